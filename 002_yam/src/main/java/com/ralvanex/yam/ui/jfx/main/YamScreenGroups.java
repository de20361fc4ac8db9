package com.ralvanex.yam.ui.jfx.main;

import com.ralvanex.yam.ui.jfx.template.DmsTemplateController;
import com.ralvanex.yam.ui.jfx.template.TemplatesController;

import java.util.Arrays;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

/**
 * Produces the navigation bar's screen groups of the client: the screens that have a
 * ScreenDefinition, one group each.
 */
@ApplicationScoped
public class YamScreenGroups {

    @Produces
    public List<ScreenGroup> getScreenGroups() {
        return Arrays.asList(
                new ScreenGroup("Templates", TemplatesController.SCREEN_DEFINITION),
                new ScreenGroup("DMS", DmsTemplateController.SCREEN_DEFINITION));
    }
}
