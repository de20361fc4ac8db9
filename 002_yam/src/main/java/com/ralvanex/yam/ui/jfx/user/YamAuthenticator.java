/*
 * Supplies log-on credentials both to java.net's Authenticator and to HttpClient's
 * CredentialsProvider, using a transparent modal FXML dialog when needed. For each thread it
 * remembers the last credentials returned. A request whose current credentials differ from those
 * gets them at once. Otherwise the request counts as a refusal: the dialog is shown and the caller
 * blocks until credentialsTyped stores new input and wakes it. After each return a timer hides the
 * dialog unless another request comes in first.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.lang.Nvl;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.jfx.JfxFactory;
import com.ralvanex.yam.ui.jfx.images.GenericImages;
import com.sun.javafx.tk.Toolkit;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YamAuthenticator extends Authenticator implements LogonControllerListener, CredentialsProvider {
    private static final Logger log = LoggerFactory.getLogger(YamAuthenticator.class);
    
    /**
     * Milliseconds between returning credentials and hiding the dialog.
     */
    private static final int DIALOG_AUTO_CLOSE_DELAY = 1000;

    private LogonController logonController;
    private Stage stage;
    private String userName = "";
    private char[] password = new char[0];
    /**
     * Monitor that non-FX threads wait on for dialog input; credentialsTyped notifies all of them.
     */
    private final Object lock = new Object();
    /**
     * Set when credentials are returned and cleared by each new request; the hide timer checks it
     * twice, so a request made during the delay keeps the dialog open.
     */
    private boolean hidingDialog = true;

    /**
     * Keyed by thread, so a thread's first request gets the stored credentials even if another
     * thread already received the same ones.
     */
    private Map<Thread, PasswordAuthentication> lastReturnedValue = new HashMap<>();

    /**
     * Cached HttpClient credentials; getCredentials reuses them until clear or a setCredentials
     * call replaces them.
     */
    private Credentials creds;

    private ClientConfig clientConfig = Cdi.get(ClientConfig.class);
    private JfxFactory jfxFactory = Cdi.get(JfxFactory.class);

    @Override
    synchronized protected PasswordAuthentication getPasswordAuthentication() {
        // Cleared first so a hide timer still pending from an earlier return leaves the dialog up.
        hidingDialog = false;
        log.debug("getPassword {} changed= {}, authentication: last={},{}, curr={},{}", Thread.currentThread(), hasChanged());

        // New or edited credentials go out without a dialog, e.g. preloaded ones on a thread's
        // first request, where no earlier value exists.
        if (hasChanged()) {
            return returnValue();
        }

        // The dialog has been shown and its credentials came back unchanged, so they were just
        // refused. A refusal slower than the auto-hide delay (the realm delays each failed log
        // on) finds the dialog hidden: it is shown again.
        if (stage != null) {
            // Invalid password passed to the server
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    stage.show();
                    logonController.showMessage("Invalid user name or password");
                }
            });
            // Blocks until credentialsTyped delivers input; the method is synchronized, so other
            // threads asking meanwhile wait to enter it.
            waitForUserInput();
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
            waitForUserInput();
        }
        // An interrupt during the wait yields null, which getCredentials returns as no
        // credentials.
        if (Thread.currentThread().isInterrupted()) {
            return null;
        }
        return returnValue();
    }

    private boolean hasChanged() {
        // Compares the current fields with what this thread got last; a missing last value counts
        // as changed.
        return !equals(makeReturnValue(), getLastReturnedValue());
    }

    private PasswordAuthentication makeReturnValue() {
        // Built from the current fields on every call, so input typed into the dialog is picked
        // up.
        return new PasswordAuthentication(Nvl.nvl(userName), Nvl.nvl(password));
    }

    private PasswordAuthentication returnValue() {
        PasswordAuthentication ret = makeReturnValue();
        triggerHideCountDown();
        // Recorded per thread, so the same credentials requested again by this thread are taken as
        // refused.
        lastReturnedValue.put(Thread.currentThread(), ret);
        log.debug("getPasswordAuthentication() trhead={}, returning={},{}",
                Thread.currentThread(), ret.getUserName(), "****");
        return ret;
    }

    private PasswordAuthentication getLastReturnedValue() {
        return lastReturnedValue.get(Thread.currentThread());
    }

    /**
     * Compares names and password text, with a null password equal to an empty one; a null second
     * value is never equal.
     */
    public static boolean equals(PasswordAuthentication pa1, PasswordAuthentication pa2) {
        Validate.notNull(pa1 == null);
        if (pa2 == null) {
            return false;
        }
        String pass1 = pa1.getPassword() == null ? "" : new String(pa1.getPassword());
        String pass2 = pa2.getPassword() == null ? "" : new String(pa2.getPassword());

        return StringUtils.equals(pa1.getUserName(), pa2.getUserName())
                && StringUtils.equals(pass1, pass2);
    }

    @Override
    public void credentialsTyped(String userName, char[] password) {
        this.userName = Nvl.nvl(userName);
        // Fields are set before the wake-up so the woken thread reads the new input.
        this.password = (password == null) ? "".toCharArray() : password;

        synchronized (lock) {
            log.debug("lock.notifyAll();");
            lock.notifyAll();
        }
        try {
            log.debug("Toolkit.getToolkit().exitNestedEventLoop(this, null);");
            // Ends the nested loop entered by an FX-thread request; when none is running the
            // exception is logged and ignored.
            Toolkit.getToolkit().exitNestedEventLoop(this, null);
        } catch (Exception e) {
            log.debug("Wasn't in event loop");
        }
    }

    public void hideDialog() {
        if (stage != null) {
            // Only fades the root to transparent; the stage itself is not hidden here.
            final FadeTransition fadeOut = new FadeTransition(new Duration(1500), getStage().getScene().getRoot());
            fadeOut.setFromValue(1.0);
            fadeOut.setToValue(0.0);
            fadeOut.playFromStart();
        }
    }

    /* *************************************************************************
     * Private methods.
     **************************************************************************/
    private void waitForUserInput() {
        // The FX thread must keep running the dialog, so instead of blocking it pumps events in a
        // nested loop until credentialsTyped exits it.
        if (Platform.isFxApplicationThread()) {
            log.debug("FX Thread entering event loop (waiting)");
            Toolkit.getToolkit().enterNestedEventLoop(this);
            log.debug("FX Thread exited event loop");
        } else {
            synchronized (lock) {
                try {
                    log.debug("Thread " + Thread.currentThread().getName() + " waiting");
                    lock.wait();
                    log.debug("Thread " + Thread.currentThread().getName() + " woke up");
                } catch (InterruptedException e) {
                    log.debug("Thread " + Thread.currentThread().getName() + " interrupted while waiting");
                    // Restores the interrupt flag so getPasswordAuthentication sees it and returns
                    // null.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private Stage getStage() {
        // Built once on first use and then reused; logonController is set only here, so the dialog
        // is created through this method before the controller is used.
        if (stage == null) {
            stage = new Stage();

            Image icon = GenericImages.getApplicationIcon(clientConfig.getEnvironment());
            stage.getIcons().add(icon);

            FXMLLoader loader = JfxUtils.load("/yam/user/Logon.fxml");
            Parent root = loader.getRoot();
            logonController = loader.getController();
            logonController.showMessage("");

            Scene scene = jfxFactory.newScene(root);
            stage.setScene(scene);
            scene.setFill(Color.TRANSPARENT);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            logonController.setListener(this);

            // Forwards stage focus changes to the controller.
            stage.focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    logonController.stageFocusLost();
                } else {
                    logonController.stageFocusGained();
                }
            });
        }
        return stage;
    }

    private void showDialog() {
        FadeTransition fadeIn = new FadeTransition(new Duration(1500), getStage().getScene().getRoot());
        fadeIn.setFromValue(0.0);
        fadeIn.setToValue(1.0);
        fadeIn.playFromStart();

        // Pre-fills the user name last stored in the client config.
        String lastLogonUserName = clientConfig.getUserName();
        if (lastLogonUserName != null) {
            logonController.setUserName(lastLogonUserName);
        }
        getStage().show();
    }

    private void triggerHideCountDown() {
        hidingDialog = true;
        // One short-lived thread per return: it sleeps the delay, then hides on the FX thread only
        // if no new request cleared hidingDialog, checking again there because the flag may change
        // before runLater runs.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(DIALOG_AUTO_CLOSE_DELAY);
                } catch (Exception e) {

                }
                if (hidingDialog) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (hidingDialog && stage != null) {
                                stage.hide();
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    @Override
    public void setCredentials(AuthScope authscope, Credentials credentials) {
        // The scope is ignored; one set of credentials serves every scope.
        creds = credentials;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        // A null password keeps the previous char array for the dialog path, while the HttpClient
        // credentials get the null.
        if (password != null) {
            this.password = password.toCharArray();
        }
        creds = new UsernamePasswordCredentials(userName, password);
    }

    @Override
    public synchronized Credentials getCredentials(AuthScope authscope) {
        // Without cached credentials this falls back to the dialog path and caches the answer; a
        // null from an interrupt is returned uncached.
        if (creds != null) {
            return creds;
        } else {
            PasswordAuthentication pa = getPasswordAuthentication();
            if (pa == null) {
                return null;
            }
            creds = new UsernamePasswordCredentials(pa.getUserName(), new String(pa.getPassword()));
            log.debug("getCredentials() returning {} {}", pa, creds);
            return creds;
        }
    }

    public void clear() {
        // Drops the cache so the next getCredentials goes through getPasswordAuthentication again.
        creds = null;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }


}
