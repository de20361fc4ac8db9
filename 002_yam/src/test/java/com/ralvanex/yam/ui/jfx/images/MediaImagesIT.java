/*
 * Loads a Media image through the deployed server's media servlet, as a logged-on client would.
 * The test writes a 64×32 PNG into the MEDIA table over JDBC and builds MediaImages in a Weld
 * container with discovery turned off. It then checks that makeServletImage returns null for null
 * media and otherwise an Image whose URL ends in "/media/{id}?size=16" and which loads as 16×8.
 * The application URL property and the default Authenticator have to be set before the image
 * loads, so that the request goes to that server with BASIC credentials. The row is deleted in a
 * finally block.
 */
package com.ralvanex.yam.ui.jfx.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.yam.it.DeployedServer;
import com.ralvanex.yam.model.media.Media;
import com.ralvanex.yam.tech.web.MediaServletUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.Test;

/**
 * An image stored as Media in the server's database, loaded by the client scaled by the server's
 * media servlet, as a logged-on client. The media row is written straight to the database (no service stores media).
 */
class MediaImagesIT {

    @Test
    void mediaImageIsLoadedScaledFromTheServer() throws Exception {
        Fx.start();
        // Points the application URL at the deployed server, which the servlet URL for the image
        // is built from.
        System.setProperty(JWSUtils.APPLICATION_URL_PROPERTY, DeployedServer.URL);
        // as after log on (UserContext): java.net connections answer BASIC with the user's credentials
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(DeployedServer.ADMIN, DeployedServer.ADMIN_PASSWORD.toCharArray());
            }
        });
        // The 64×32 image has a 2:1 aspect ratio, so at size 16 the expected result is 16 wide and
        // 8 high.
        BufferedImage png = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        Media media = new Media();
        // A negative id taken from the clock gives each run its own MEDIA row.
        media.setId(-System.currentTimeMillis());

        try (Connection db = DriverManager.getConnection(DeployedServer.DB_URL, "yam", "yam");
                WeldContainer weld = new Weld().disableDiscovery().addBeanClasses(MediaImages.class, MediaServletUtils.class, JWSUtils.class).initialize()) {
            try (PreparedStatement insert = db.prepareStatement("INSERT INTO MEDIA (ID, CONTENT, LASTMODIFIED) VALUES (?, ?, CURRENT_TIMESTAMP)")) {
                insert.setLong(1, media.getId());
                insert.setBytes(2, bytes.toByteArray());
                insert.executeUpdate();
            }
            try {
                MediaImages images = weld.select(MediaImages.class).get();
                assertNull(images.makeServletImage(null, 16));
                Image image = images.makeServletImage(media, 16);
                assertTrue(image.getUrl().endsWith("/media/" + media.getId() + "?size=16"));
                // The image loads in the background: this waits up to 200 × 50 ms = 10 seconds
                // until progress reaches 1 or an error is set.
                for (int i = 0; i < 200 && image.getProgress() < 1 && !image.isError(); i++) {
                    Thread.sleep(50);
                }
                // The message supplier prints the load exception, and it is only evaluated when
                // the assertion fails.
                assertFalse(image.isError(), () -> String.valueOf(image.getException()));
                assertEquals(16, image.getWidth());
                assertEquals(8, image.getHeight());
            } finally {
                // Deleting the row in finally removes it even when an assertion above fails.
                try (PreparedStatement delete = db.prepareStatement("DELETE FROM MEDIA WHERE ID = ?")) {
                    delete.setLong(1, media.getId());
                    delete.executeUpdate();
                }
            }
        }
    }
}
