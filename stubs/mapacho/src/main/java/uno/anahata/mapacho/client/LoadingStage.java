/* Stand-in for the mapacho launcher's preloader (uno.anahata.mapacho.client.LoadingStage, not available): only the members yam calls. */
package uno.anahata.mapacho.client;

import javafx.application.Preloader;

/**
 * The loading window of the mapacho launcher. The stand-in holds only the notifications an
 * application sends it through Application.notifyPreloader; without a preloader they are ignored.
 */
public class LoadingStage {

    /**
     * A message to show in the loading window.
     */
    public static class MessageNotification implements Preloader.PreloaderNotification {

        private final String message;

        public MessageNotification(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Shows, hides or closes the loading window.
     */
    public enum StateNotification implements Preloader.PreloaderNotification {
        SHOW, HIDE, DISPOSE
    }
}
