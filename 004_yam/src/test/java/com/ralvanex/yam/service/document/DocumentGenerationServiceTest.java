/*
 * Renders the login details e-mail with the real Docmosis engine, on template files read from disk
 * and served by a fake TemplateServiceLocal. deploy wires a DocumentGenerationService with fakes
 * in one fixed order: templates first, then the store that uses them, then the service. Both tests
 * share this static setup. The first checks the ODT text for the wrapper and content fields; the
 * second checks that the HTML variant comes back inside a zip after post-processing.
 */
package com.ralvanex.yam.service.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.util.compress.ZipUtils;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.TemplateDocument;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.model.template.Template;
import com.ralvanex.yam.model.template.model.LogonDetailsEmail;
import com.ralvanex.yam.model.template.model.StandardEmail;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.template.TemplateServiceLocal;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.test.Fakes;
import com.docmosis.SystemManager;
import com.docmosis.odf.OdfPackage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Renders the login details e-mail (LOGON_DETAILS inside the STANDARD_EMAIL wrapper) from the
 * template files the migration tool ships: the wrapper as a DMS TemplateDocument, the content as a
 * legacy Template row, as DocmosisTemplateStore finds them.
 */
class DocumentGenerationServiceTest {

    /**
     * A relative path, resolved against the working directory, so the test expects to run from its
     * own module's directory.
     */
    private static final Path TEMPLATES = Path.of("../005_db/src/main/resources/templates");

    private static DocumentGenerationService service;

    private static ServerConfig config;

    @BeforeAll
    static void deploy() throws Exception {
        SystemManager.initialise(); // as LifecycleListener does at deployment
        config = Fakes.serverConfig(Fakes.appProperties());
        User admin = new User();
        admin.setUserName("admin");
        TemplateDocument wrapper = new TemplateDocument(new Revision(read("StandardEmail.odt"), "StandardEmail.odt", admin));
        wrapper.setTemplateId("STANDARD_EMAIL");
        Template content = new Template();
        content.setId("LOGON_DETAILS");
        content.setName("Login Details Email");
        content.setContent(read("LogonDetailsEmail.odt"));
        content.checkState();
        // findTemplate returns the content template only for its own id. Every other method
        // returns the wrapper only when the first argument is its template id, and null otherwise.
        TemplateServiceLocal templates = Fakes.fake(TemplateServiceLocal.class, (proxy, method, args) ->
                method.getName().equals("findTemplate") ? (args[0].equals(content.getId()) ? content : null)
                : (args[0].equals(wrapper.getTemplateId()) ? wrapper : null));
        DocmosisTemplateStore store = new DocmosisTemplateStore();
        // Fakes.set fills a field by name, so these strings must match the field names of the
        // classes under test.
        Fakes.set(store, "ejb", templates);
        service = new DocumentGenerationService();
        Fakes.set(service, "appConfig", config);
        Fakes.set(service, "templateStore", store);
        Fakes.set(service, "templateServiceLocal", templates);
    }

    private static byte[] read(String file) throws Exception {
        return Files.readAllBytes(TEMPLATES.resolve(file));
    }

    private static StandardEmail loginDetails() {
        User ann = new User();
        ann.setUserName("ann");
        ann.setPassword("pw-4711");
        return new StandardEmail("Login Details", "Yam Admin", new LogonDetailsEmail(ann, "http://localhost:8080/yam"));
    }

    @Test
    void renderFillsTheWrapperAndItsContentIntoAnOdt() throws Exception {
        StandardEmail email = loginDetails();
        // StandardEmail compares by its title, sender name and content, so an equal copy built
        // from the getters must compare equal.
        assertEquals(email, new StandardEmail(email.getTitle(), email.getSenderName(), email.getContent()));
        byte[] odt = service.render(email, DocumentFormat.ODT);
        // content.xml inside the ODF package holds the document text, so the filled-in values can
        // be found there as plain strings.
        String text = new String(OdfPackage.read(odt).get("content.xml"), StandardCharsets.UTF_8);
        for (String expected : new String[]{"Login Details", "User name: ann", "Password: pw-4711",
            "Log on at http://localhost:8080/yam", "details for " + config.getAppName(), "Yam Admin"}) {
            assertTrue(text.contains(expected), expected + " not in " + text);
        }
    }

    @Test
    void renderHtmlGivesAZipWithThePostProcessedPage() throws Exception {
        // The HTML page is taken from the zip entry whose name ends in .html.
        String html = ZipUtils.getString(service.renderHtml(loginDetails()), ".html");
        assertTrue(html.contains("Password: pw-4711") && html.contains("User name: ann"), html);
        // This CSS rule shows that post-processing ran on the generated page.
        assertTrue(html.contains("P { margin-top: 0; margin-bottom: 0; }"), html);
    }
}
