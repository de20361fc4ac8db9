/*
 * Loads the Templates screen from its FXML against a TemplateService that is a dynamic proxy and
 * holds one template in a static map. The controller's service fields are set by reflection, and
 * Weld supplies the tile controllers and JfxMessages. The first test checks the tile's labels,
 * then calls the tile controller's fileModified directly and presses Yes in the dialog; the upload
 * is seen through the latch and the new size label. The second test sets the service to down and
 * expects a single growl message. Both tests share the static state, so each one sets down itself.
 */
package com.ralvanex.yam.ui.jfx.template;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.message.JfxMessages;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.io.FileMonitor;
import com.ralvanex.yam.model.template.TemplateDTO;
import com.ralvanex.yam.service.template.TemplateService;
import com.ralvanex.yam.tech.LibreOfficeUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.TilePane;
import javafx.stage.Window;

import javax.enterprise.inject.Produces;
import javax.imageio.ImageIO;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Templates screen on a template service holding one template: its tile, the upload of a
 * template saved in LibreOffice, and the message when the service is unavailable.
 */
class TemplatesScreenTest {

    /**
     * Started in start and shut down in stop; Cdi.get in screen resolves the service and messages
     * from this container.
     */
    private static WeldContainer weld;

    /** Template id to content, as the server holds them; null when the service is down. */
    static Map<String, byte[]> contents = new ConcurrentHashMap<>();

    /**
     * Read inside the proxy on whatever thread calls the service; while it is true, every call
     * throws.
     */
    static volatile boolean down;

    /**
     * Counted down by updateTemplate; with a count of 1, await returns at the first upload.
     */
    static final CountDownLatch uploaded = new CountDownLatch(1);

    /**
     * The template service the screen and its tiles get.
     */
    public static class Services {

        @Produces
        TemplateService templateService() {
            // The proxy dispatches on the method name alone and returns null for any method it
            // does not know.
            return (TemplateService) Proxy.newProxyInstance(TemplatesScreenTest.class.getClassLoader(), new Class<?>[]{TemplateService.class},
                    (proxy, method, args) -> {
                        if (down) {
                            throw new IllegalStateException("connection refused");
                        }
                        switch (method.getName()) {
                            case "findAllTemplates":
                                // dto reads the size from contents, so the template's content has
                                // to be in the map before the screen loads.
                                return List.of(dto("UserMessageEmail"));
                            case "getTemplateContent":
                                return contents.get((String) args[0]);
                            // Stores the new bytes, releases the latch and returns a fresh DTO
                            // whose size is that of the new content.
                            case "updateTemplate":
                                contents.put((String) args[0], (byte[]) args[1]);
                                uploaded.countDown();
                                return dto((String) args[0]);
                            default:
                                return null;
                        }
                    });
        }
    }

    /**
     * Builds the DTO with its size taken from the stored content and a blank 18×25 PNG as the
     * thumbnail.
     */
    static TemplateDTO dto(String id) throws Exception {
        TemplateDTO dto = new TemplateDTO();
        dto.setId(id);
        dto.setName("User Message Email");
        dto.setSize(contents.get(id).length);
        dto.setLastModified(new Date());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(18, 25, BufferedImage.TYPE_INT_RGB), "png", png);
        dto.setThumbnail(png.toByteArray());
        return dto;
    }

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
        // TemplateControl.Controller is registered so that each tile can get its controller from
        // the container.
        weld = new Weld().disableDiscovery().addBeanClasses(Services.class, JfxMessages.class, TemplateControl.Controller.class).initialize();
    }

    @AfterAll
    static void stop() {
        weld.shutdown();
    }

    /** The screen as the screens controller loads it, with the controller's services. */
    private static Parent screen() throws Exception {
        // The controller factory returns this one prepared instance for any class the FXML asks
        // for, so the screen uses the controller whose fields were set by reflection.
        return Fx.call(() -> {
            TemplatesController controller = new TemplatesController();
            set(controller, "templates", Cdi.get(TemplateService.class));
            set(controller, "jfxMessages", Cdi.get(JfxMessages.class));
            FXMLLoader loader = JfxUtils.loader(TemplatesController.SCREEN_DEFINITION.getFxml());
            loader.setControllerFactory(c -> controller);
            return loader.<Parent>load();
        });
    }

    /**
     * Only fields declared on the target's own class are found, not inherited ones.
     */
    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static String text(Node root, String id) {
        return ((Label) root.lookup("#" + id)).getText();
    }

    @Test
    void aTileShowsTheTemplateAndASavedEditIsUploadedWhenConfirmed() throws Exception {
        down = false;
        // 2048 bytes are shown on the tile as "2 KB".
        contents.put("UserMessageEmail", new byte[2048]);
        Parent screen = screen();
        TemplateControl tile = Fx.call(() -> {
            TilePane tiles = (TilePane) screen.lookup("#tilePane");
            assertEquals(1, tiles.getChildren().size());
            return (TemplateControl) tiles.getChildren().get(0);
        });
        Fx.run(() -> {
            assertEquals("User Message Email", text(tile, "name"));
            assertEquals("2 KB", text(tile, "size"));
            assertTrue(!text(tile, "lastModified").isEmpty());
            assertNotNull(((ImageView) tile.lookup("#thumbnail")).getImage());
            // The LibreOffice download link is visible exactly when LibreOffice is not installed.
            assertEquals(!LibreOfficeUtils.isLibreOfficeInstalled(), screen.lookup("#downloadLibreOffice").isVisible());
        });

        // LibreOffice saved the edited file: the tile asks whether to upload it; Yes uploads it
        File saved = File.createTempFile("User Message Email", ".odt");
        saved.deleteOnExit();
        byte[] edited = new byte[3072];
        edited[0] = 42;
        Files.write(saved.toPath(), edited);
        Field controllerField = TemplateControl.class.getDeclaredField("controller");
        controllerField.setAccessible(true);
        // The tile's private controller is fetched so that fileModified can be called the way a
        // FileMonitor would call it when the file is saved.
        TemplateControl.Controller controller = (TemplateControl.Controller) controllerField.get(tile);
        controller.fileModified(new FileMonitor(saved, 1000, controller), null, new Date());
        // The Yes press is queued with Platform.runLater; it fires the YES button of the first
        // window whose root is a DialogPane.
        Platform.runLater(() -> Window.getWindows().stream()
                .filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (Button) ((DialogPane) w.getScene().getRoot()).lookupButton(ButtonType.YES))
                .findFirst().get().fire());
        // Waits up to 20 seconds for updateTemplate to receive the edited bytes.
        assertTrue(uploaded.await(20, TimeUnit.SECONDS));
        assertArrayEquals(edited, contents.get("UserMessageEmail"));
        // The 3072 bytes now read "3 KB", so the tile has been refreshed from the DTO that the
        // update returned.
        Fx.run(() -> assertEquals("3 KB", text(tile, "size")));
    }

    @Test
    void anUnavailableServiceShowsTheMessage() throws Exception {
        // Set before the screen loads, so findAllTemplates throws at once and the screen shows
        // exactly one growl label with the message.
        down = true;
        Parent screen = screen();
        List<String> shown = Fx.call(() -> {
            List<String> texts = new ArrayList<>();
            screen.lookupAll(".growl").forEach(n -> texts.add(((Label) n).getText()));
            return texts;
        });
        assertEquals(List.of("Document Service Is Currently Unavailable"), shown);
    }
}
