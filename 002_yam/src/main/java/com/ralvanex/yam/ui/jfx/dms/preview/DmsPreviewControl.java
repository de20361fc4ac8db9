/*
 * Shows a thumbnail of the head revision of one document, taken either from the first selected
 * document of a node selection or set directly. A document change reaches setRevision, which
 * clears the image, shows an indeterminate progress bar and submits a ThumbnailLoader to a pool
 * shared by all instances. The loader fetches thumbnail bytes from the revision storage service
 * and posts progress and the decoded image to the FX thread. Only the loader currently held in the
 * loader field, while the control has a scene, may touch the UI, so stale loads are discarded.
 * Parent changes drop unfinished loads and restart them.
 */
package com.ralvanex.yam.ui.jfx.dms.preview;

import com.ralvanex.jfx.bind.nodemodel.NodeModelFactory;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.lang.BasicThreadFactory;
import com.ralvanex.util.progress.ProgressListener;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.ui.jfx.dms.action.NodeSelection;

import java.io.ByteArrayInputStream;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Preview control for documents.
 *
 * It observes the node selection and displays the thumbnail of the head
 * revision of the selected document.
 *
 * A node model is registered for this control so that its state can be
 * stored and restored.
 */
@Slf4j
public class DmsPreviewControl extends VBox {

    /**
     * Pool size is half the available processors, with a minimum of one: 8 processors give 4
     * threads, and 1 processor gives max(1, 0) = 1.
     */
    private final static ExecutorService thumbnailLoaderThreadPool;

    static {
        NodeModelFactory.registerNodeModel(DmsPreviewControl.class, DmsPreviewNodeModel.class);
        int procs = Runtime.getRuntime().availableProcessors();
        int poolSize = Math.max(1, procs / 2);
        log.info("DmsPreviewControl Available processors: {}, loader thread pool: {} ", procs, poolSize);
        thumbnailLoaderThreadPool = Executors.newFixedThreadPool(poolSize, new BasicThreadFactory("Thumbnail fetcher", true, Thread.MIN_PRIORITY));
    }

    /**
     * Non-static, so it reads the control's loader, removedFromScene, revisionStorage and UI
     * fields. Each instance serves one revision at the fit size captured when it was created.
     */
    @RequiredArgsConstructor
    private class ThumbnailLoader implements Runnable {

        private final Revision rev;

        private final int fitWidth;

        private final int fitHeight;

        /**
         * Holds the failure from the fetch; it is only reported through toString.
         */
        private Exception exception;

        private byte[] thumb;

        @Override
        public String toString() {
            return "ThumbnailLoader{rev=" + rev.getId() + ", fitWidth=" + fitWidth + ", fitHeight=" + fitHeight
                    + ", eexception=" + exception + ", thumb=" + thumb + '}';
        }

        /** @return true if this instance can still be used to get the thumbnail and that it has not expired */
        private boolean isActive() {
            // A loader becomes stale once setRevision replaces it, once the parent listener nulls
            // the loader field, or while the control has no scene.
            boolean ret = this == loader && !removedFromScene;
            return ret;
        }

        @Override
        public void run() {
            // Skips the fetch if the loader went stale while queued in the pool, for example after
            // another document was selected.
            if (!isActive()) {
                log.debug("Loader expired");
                return;
            }

            try {
                log.debug("{} Fetching thumbnail from {}", this, revisionStorage);
                thumb = revisionStorage.getThumbnail(rev, fitWidth, fitHeight, new ProgressListener() {
                    @Override
                    public void progress(final double progress) {
                        // Activity is checked both before posting and again on the FX thread,
                        // because the loader can be replaced between the two.
                        if (ThumbnailLoader.this.isActive()) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (ThumbnailLoader.this.isActive()) {
                                        progressIndicator.setProgress(progress);
                                    }
                                }
                            });
                        }
                    }
                });
                log.debug("{} Thumb retrieved: {}", this, (thumb != null));
                // A null thumbnail or a stale loader ends in stopProgresBar, which only changes
                // the UI if the loader is still active when it runs on the FX thread.
                if (!isActive() || thumb == null) {
                    log.debug("{} Could not get thumbnail for {}", this, rev);
                    stopProgresBar();
                } else {
                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            if (ThumbnailLoader.this.isActive()) {
                                progressIndicator.setProgress(1.0);
                                // The bytes are decoded on the FX thread, and the image view then
                                // scales the image to the fit size with its ratio preserved.
                                Image image = new Image(new ByteArrayInputStream(thumb));
                                log.debug("setting image to= {}", image);
                                imageViewPane.setImage(image);
                                log.debug("vbox.width={} vbox.height={} sp.width={} sp.height={} imageview.width={} imageview.height={}",
                                        getWidth(), getHeight(), sp.getWidth(), sp.getHeight(), imageViewPane.getFitWidth(), imageViewPane.getFitHeight());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                exception = e;
                log.debug("Thumbnail not available for {}", rev);
                log.trace("Exception fetching thumbnail", e);
                if (isActive()) {
                    // A failure seen by a stale loader leaves the UI alone, since a newer load or
                    // no load owns it.
                    stopProgresBar();
                }
            }
        }

        /**
         * Progress 1.0 hides the progress bar through its visibility binding, and clearing the
         * image hides the image view, so an unavailable thumbnail leaves the control blank.
         */
        private void stopProgresBar() {
            log.debug("Stopping progress bar");
            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    log.debug("Stopping progress bar in fx thread");
                    if (ThumbnailLoader.this.isActive()) {
                        log.debug("Stopping progress bar in fx thread as active");
                        progressIndicator.setProgress(1.0);
                        imageViewPane.setImage(null);
                    }
                }
            });
        }
    }

    private final ImageView imageViewPane;
    private final ProgressBar progressIndicator;
    /**
     * Default size is 250 by 250. These values are bound to the image view's fit size and
     * truncated to int when a loader is created.
     */
    private final DoubleProperty fitHeight = new SimpleDoubleProperty(250);
    private final DoubleProperty fitWidth = new SimpleDoubleProperty(250);

    private final ObjectProperty<NodeSelection> nodeSelection = new SimpleObjectProperty();
    private final ObjectProperty<Document> documentProperty = new SimpleObjectProperty();

    private final ObjectProperty<Revision> revisionProperty = new SimpleObjectProperty();

    /**
     * Last revision passed to setRevision, compared against new revisions so the same revision is
     * not reloaded.
     */
    private Revision revision;

    private ThumbnailLoader loader;

    private final RevisionStorageService revisionStorage;
       
    private final StackPane sp;
    
    /**
     * Updated by the scene listener and true while the control has no scene, which makes every
     * loader inactive.
     */
    private boolean removedFromScene;

    public DmsPreviewControl() {
        this.setAlignment(Pos.CENTER);
        this.revisionStorage = Cdi.get(RevisionStorageService.class);
        long ts = System.currentTimeMillis();
        sp = new StackPane();

        this.imageViewPane = new ImageView();
        imageViewPane.setPreserveRatio(true);

        this.progressIndicator = new ProgressBar();
        progressIndicator.setPrefSize(90, 20);
        progressIndicator.setMaxSize(90, 20);

        sp.getChildren().add(imageViewPane);
        sp.getChildren().add(progressIndicator);

        this.getChildren().add(sp);

        initialize();
        ts = System.currentTimeMillis() - ts;
        log.debug("DmsPreviewControl loading took {}", ts);

        sceneProperty().addListener(new ChangeListener<Scene>() {

            @Override
            public void changed(ObservableValue<? extends Scene> observable, Scene oldValue, Scene newValue) {
                removedFromScene = newValue == null;
            }
        });
        
        debug();
    }

    /** Logs this control for debugging. */
    private void debug() {
        log.debug("debug= {}", this);
    }

    public ImageView getImageView() {
        return imageViewPane;
    }

    public ObjectProperty nodeSelectionProperty() {
        return nodeSelection;
    }

    public ObjectProperty<Document> documentProperty() {
        return documentProperty;
    }

    public void setDocument(Document d) {
        documentProperty.set(d);
    }

    public DoubleProperty fitHeightProperty() {
        return fitHeight;
    }

    public Double getFitHeight() {
        return fitHeight.get();
    }

    public void setFitHeight(Double value) {
        fitHeight.set(value);
    }

    public DoubleProperty fitWidthProperty() {
        return fitWidth;
    }

    public Double getFitWidth() {
        return fitWidth.get();
    }

    public void setFitWidth(Double value) {
        fitWidth.set(value);
    }

    public final void initialize() {
        log.debug("init");
        // The progress bar shows only while a load is unfinished (progress not 1) and a document
        // is set. The image view shows only when the control is visible and an image is present.
        // Binding managed to visible keeps hidden nodes out of layout.
        progressIndicator.visibleProperty().bind(progressIndicator.progressProperty().isNotEqualTo(1).and(documentProperty.isNotNull()));
        progressIndicator.managedProperty().bind(progressIndicator.visibleProperty());
        imageViewPane.visibleProperty().bind(this.visibleProperty().and(imageViewPane.imageProperty().isNotNull()));
        imageViewPane.managedProperty().bind(imageViewPane.visibleProperty());

        imageViewPane.setSmooth(true);
        imageViewPane.fitWidthProperty().bind(fitWidth);
        imageViewPane.fitHeightProperty().bind(fitHeight);

        nodeSelection.addListener(new ChangeListener<NodeSelection>() {

            @Override
            public void changed(ObservableValue<? extends NodeSelection> ov, NodeSelection t, NodeSelection t1) {
                // The preview follows the first selected document, and a selection without
                // documents clears it.
                if (t1.getSelectedDocumentsCount() > 0) {
                    Document d = t1.getSelectedDocuments().get(0);
                    documentProperty.set(d);
                } else {
                    documentProperty.set(null);
                }
            }
        });

        parentProperty().addListener(new ChangeListener<Parent>() {

            @Override
            public void changed(ObservableValue<? extends Parent> ov, Parent t, Parent t1) {
                // Dropping the loader on removal from a parent stops an in-flight load from
                // updating this control. An unfinished load is started again when the control
                // is added back to a parent.
                if (t1 == null) {
                    loader = null;
                } else if (progressIndicator.getProgress() != 1) {
                    // Resetting revision to null defeats the equality check in setRevision, so the
                    // same head revision is fetched again. runLater defers this until the parent
                    // change has been handled.
                    revision = null;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            Document d = documentProperty.get();
                            if (d != null) {
                                setRevision(d.getHeadRevision());
                            }
                        }
                    });
                }
            }
        });

        documentProperty.addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable o) {
                Document d = documentProperty.get();
                log.debug("DocumentProperty changed to {}", d);
                if (d != null) {
                    log.debug("Document head revision: {}", d.getHeadRevision());
                    setRevision(d.getHeadRevision());
                } else {
                    setRevision(null);
                }
            }
        });
        // A ProgressBar created with the default constructor starts indeterminate at -1. Setting
        // it to 1 keeps it hidden until the first load.
        progressIndicator.setProgress(1d);
        log.debug("init ok");
    }

    private void setRevision(Revision r) {
        log.debug("Displaying revision {}", r);
        // A revision equal to the current one is ignored, so repeated document notifications do
        // not restart a running load.
        if (!Objects.equals(revision, r)) {
            this.revisionProperty.set(r);
            revision = r;
            imageViewPane.setImage(null);
            if (revision != null) {
                // -1 makes the bar indeterminate and, because it is not 1, visible while a
                // document is set.
                progressIndicator.setProgress(-1);
                // Assigning a new loader makes any earlier loader inactive. Fit sizes are
                // truncated, so a width of 250.7 requests 250.
                loader = new ThumbnailLoader(revision, (int)fitWidth.get(), (int)fitHeight.get());
                thumbnailLoaderThreadPool.submit(loader);
            } else {
                // With no revision, clearing the loader stops an in-flight load from showing its
                // result.
                loader = null;
            }
        }
    }

    public ImageView getImageViewPane() {
        return imageViewPane;
    }
}
