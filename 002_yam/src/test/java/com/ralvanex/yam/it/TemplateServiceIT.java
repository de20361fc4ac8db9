/*
 * Logs on as administrator and checks the UserMessageEmail template through TemplateService: the
 * listed size equals the length of its content and it has a thumbnail. After uploading a generated
 * ODT, the returned DTO, the content read back and the listed size must all match the new bytes.
 * The original content is written back in finally, so a failed assertion still restores the
 * template for later tests.
 */
package com.ralvanex.yam.it;

import static com.ralvanex.yam.it.DeployedServer.ADMIN;
import static com.ralvanex.yam.it.DeployedServer.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralvanex.yam.model.template.TemplateDTO;
import com.ralvanex.yam.service.template.TemplateService;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * TemplateService as the Templates screen uses it, on the template the migration tool stores
 * (UserMessageEmail): list, read the content, upload new content and read it back.
 */
class TemplateServiceIT {

    private static final String ID = "UserMessageEmail";

    @Test
    void updatedContentIsListedAndReadBack() throws Exception {
        DeployedServer.logon(ADMIN, ADMIN_PASSWORD);
        TemplateService templates = DeployedServer.service(TemplateService.class);
        TemplateDTO listed = templates.findAllTemplates().stream().filter(t -> ID.equals(t.getId())).findFirst().orElseThrow();
        byte[] original = templates.getTemplateContent(ID);
        assertEquals(original.length, listed.getSize());
        assertNotNull(listed.getThumbnail());

        // The timestamp makes each upload differ from the stored content, so the content
        // comparison cannot pass on the old bytes.
        byte[] edited = odt("<<messageBody>> (edited " + System.currentTimeMillis() + ")");
        try {
            TemplateDTO updated = templates.updateTemplate(ID, edited);
            assertEquals(edited.length, updated.getSize());
            assertArrayEquals(edited, templates.getTemplateContent(ID));
            assertEquals(edited.length, templates.findAllTemplates().stream().filter(t -> ID.equals(t.getId())).findFirst().orElseThrow().getSize());
        } finally {
            templates.updateTemplate(ID, original);
        }
    }

    /**
     * A one-paragraph ODT document.
     */
    private static byte[] odt(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("content.xml"));
            // Only content.xml is written, with no mimetype or manifest entry; escaping < and >
            // keeps the <<messageBody>> placeholder as text inside the paragraph.
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-content"
                    + " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                    + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\"><office:body><office:text><text:p>"
                    + text.replace("<", "&lt;").replace(">", "&gt;")
                    + "</text:p></office:text></office:body></office:document-content>").getBytes("UTF-8"));
        }
        // The try has closed the zip before its bytes are taken, so the archive is complete.
        return out.toByteArray();
    }
}
