package com.ralvanex.yam.ui.jfx.background;

import com.ralvanex.jfx.concurrent.ApplicationTask;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Shows the running background tasks (title, message, progress and a cancel button), one row per
 * task; hidden while none runs. Declared in the main window's FXML.
 */
public class BackgroundControl extends VBox {

    private final BackgroundController controller = new BackgroundController();

    public BackgroundControl() {
        setSpacing(2);
        getStyleClass().add("background-tasks");
        managedProperty().bind(visibleProperty());
        ObservableList<ApplicationTask<?>> tasks = controller.getRunningTasks();
        tasks.addListener((ListChangeListener<ApplicationTask<?>>) c -> showTasks(tasks));
        showTasks(tasks);
    }

    public BackgroundController getController() {
        return controller;
    }

    private void showTasks(ObservableList<ApplicationTask<?>> tasks) {
        getChildren().clear();
        for (ApplicationTask<?> task : tasks) {
            getChildren().add(makeRow(task));
        }
        setVisible(!tasks.isEmpty());
    }

    private static HBox makeRow(ApplicationTask<?> task) {
        Label title = new Label();
        title.textProperty().bind(task.titleProperty());
        Label message = new Label();
        message.textProperty().bind(task.messageProperty());
        ProgressBar progress = new ProgressBar();
        progress.progressProperty().bind(task.progressProperty());
        Button cancel = new Button("Cancel");
        cancel.setOnAction(e -> task.cancel());
        HBox row = new HBox(6, title, progress, message, cancel);
        row.setAlignment(Pos.CENTER_LEFT);
        return row;
    }

    /**
     * Gives access to the tasks the control shows.
     */
    public static class BackgroundController {

        /**
         * @return the launched application tasks that have not ended, in launch order
         */
        public ObservableList<ApplicationTask<?>> getRunningTasks() {
            return ApplicationTask.getRunningTasks();
        }
    }
}
