/*
 * Creates scenes and attaches the application stylesheets to them. setCss adds four fixed sheets
 * from /css first, then the theme base sheet, app.css and the theme app sheet. JavaFX gives later
 * sheets priority, so theme sheets override the fixed ones. refreshCss strips every sheet
 * recognised by CSS_FILE_NAMES and calls setCss again, so a changed theme path takes effect
 * without adding duplicates.
 */
package com.ralvanex.yam.tech.jfx;

import com.ralvanex.jfx.layout.SceneFactory;
import com.ralvanex.yam.tech.ClientConfig;

import java.net.URL;
import java.util.ListIterator;

import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class JfxFactory implements SceneFactory {

    private static final Logger log = LoggerFactory.getLogger(JfxFactory.class);
    @Inject
    private ClientConfig config;

    /**
     * Matched as substrings of stylesheet URLs, so a theme's base.css or app.css is also removed
     * on refresh.
     */
    private static final String[] CSS_FILE_NAMES = {
        "action.css",
        "base.css",
        "validation.css",
        "dms.css",
        "app.css"
    };

    @Override
    public Scene newScene(Parent parent) {
        Scene scene = new Scene(parent);
        setCss(scene);
        return scene;
    }

    /**
     * Removes and adds the Yam stylesheets again from the scene.
     */
    public void refreshCss(Scene scene) {
        Validate.notNull(scene);

        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // live list.
        ListIterator<String> iter = scene.getStylesheets().listIterator();

        while (iter.hasNext()) {
            String css = iter.next();
            if (StringUtils.indexOfAny(css, CSS_FILE_NAMES) >= 0) {
                iter.remove();
            }
        }

        setCss(scene);

    }

    @Override
    public void setCss(Scene scene) {
        Validate.notNull(scene);

        String cssThemePath = config.getCssThemePath();

        log.debug("cssThemePath={}", cssThemePath);

        addStyleSheet(scene, "/css/action.css");
        addStyleSheet(scene, "/css/base.css");
        addStyleSheet(scene, "/css/dms.css");
        addStyleSheet(scene, "/css/validation.css");

        // The theme base sheet follows the fixed sheets and the theme app sheet follows
        // /css/app.css, so each theme sheet outranks its default.
        addStyleSheet(scene, cssThemePath + "/base.css");
        addStyleSheet(scene, "/css/app.css");
        addStyleSheet(scene, cssThemePath + "/app.css");
    }

    private void addStyleSheet(Scene scene, String resourcePath) {
        // The leading slash resolves from the classpath root; a missing resource yields null and
        // is skipped without any log.
        URL url = this.getClass().getResource(resourcePath);
        if (url != null) {
            try {
                String ret = url.toExternalForm();
                log.debug("adding stylesheet resourcePath={} url={} externalForm={}", resourcePath, url, ret);
                scene.getStylesheets().add(ret);
            } catch (Exception e) {
                log.warn("Could not add styleSheet: {} at url={}", resourcePath, url);
            }
        }
    }
}
