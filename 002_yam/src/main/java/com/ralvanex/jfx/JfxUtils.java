package com.ralvanex.jfx;

import com.ralvanex.util.cdi.Cdi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.value.ObservableBooleanValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

/**
 * JavaFX helpers: CDI-aware FXML loading, icons, display bindings and snapshots.
 */
public final class JfxUtils {

    /**
     * Classpath folder that all FXML paths are relative to.
     */
    public static final String FXML_ROOT = "/fxml";

    private JfxUtils() {
    }

    /**
     * A loader, not yet loaded, for the FXML at FXML_ROOT + path. Controllers named by
     * fx:controller are created through CDI.
     */
    public static FXMLLoader loader(String path) {
        return loader(path, null);
    }

    /**
     * As {@link #loader(String)}, with the resource bundle for %key texts.
     */
    public static FXMLLoader loader(String path, ResourceBundle rb) {
        URL url = JfxUtils.class.getResource(FXML_ROOT + path);
        if (url == null) {
            throw new IllegalArgumentException("FXML not found on the classpath: " + FXML_ROOT + path);
        }
        FXMLLoader loader = new FXMLLoader(url, rb);
        loader.setControllerFactory(Cdi::get);
        return loader;
    }

    /**
     * A loader that has already loaded the FXML at FXML_ROOT + path.
     */
    public static FXMLLoader load(String path) {
        FXMLLoader loader = loader(path);
        try {
            loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load " + path, e);
        }
        return loader;
    }

    /**
     * An ImageView that shows the image scaled to fit a size x size square.
     */
    public static ImageView makeIcon(Image img, int size) {
        ImageView iv = new ImageView(img);
        iv.setFitWidth(size);
        iv.setFitHeight(size);
        iv.setPreserveRatio(true);
        iv.setSmooth(true);
        return iv;
    }

    /**
     * @return the image decoded from data, or null if there is no data
     */
    public static Image makeImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return new Image(new ByteArrayInputStream(data));
    }

    /**
     * @return the stage showing the node, or null if the node is not in a stage
     */
    public static Stage getStage(Node node) {
        if (node == null || node.getScene() == null) {
            return null;
        }
        Window window = node.getScene().getWindow();
        return window instanceof Stage ? (Stage) window : null;
    }

    /**
     * Shows the nodes while cond is true and hides them otherwise, freeing their space.
     */
    public static void bindDisplayed(ObservableBooleanValue cond, Node... nodes) {
        for (Node node : nodes) {
            node.visibleProperty().bind(cond);
            node.managedProperty().bind(cond);
        }
    }

    /**
     * Shows the node while cond is true and hides it otherwise, freeing its space.
     */
    public static void bindDisplayed(Node node, ObservableBooleanValue cond) {
        bindDisplayed(cond, node);
    }

    /**
     * @return the node itself or its nearest ancestor that is an instance of type, or null
     */
    public static <T> T findFirstParent(Node node, Class<T> type) {
        for (Node n = node; n != null; n = n.getParent()) {
            if (type.isInstance(n)) {
                return type.cast(n);
            }
        }
        return null;
    }

    /**
     * Adds the style class unless the node already has it.
     */
    public static void addStyleClass(Node node, String styleClass) {
        if (!node.getStyleClass().contains(styleClass)) {
            node.getStyleClass().add(styleClass);
        }
    }

    /**
     * Runs r on the FX thread and waits for it; an exception thrown by r is rethrown here.
     */
    public static void runAndWait(Runnable r) throws Exception {
        if (Platform.isFxApplicationThread()) {
            r.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(r, null);
        Platform.runLater(task);
        try {
            task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * A PNG screenshot of the node. Must be called on the FX thread.
     */
    public static byte[] snapshot(Node node) {
        WritableImage image = node.snapshot(null, null);
        int w = (int) image.getWidth();
        int h = (int) image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixelReader().getPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), pixels, 0, w);
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        bi.setRGB(0, 0, w, h, pixels, 0, w);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
