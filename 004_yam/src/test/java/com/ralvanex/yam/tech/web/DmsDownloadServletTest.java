/*
 * Downloads one revision through DmsDownloadServlet once for each CompressionType, chosen through
 * a system property. The revision comes from a fake DMS service and real storage. Each pass checks
 * the status and the compression header, then decompresses the body the way a client would and
 * compares it with the original bytes.
 */
package com.ralvanex.yam.tech.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.io.CompressionType;
import com.ralvanex.util.io.RalvanexCompressionUtils;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.DmsServiceLocal;
import com.ralvanex.yam.service.dms.storage.StorageServiceImpl;
import com.ralvanex.yam.test.Fakes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

/**
 * A revision download is compressed with the configured CompressionType, named in the
 * RalvanexCompression header, and the client's decompression gives back the revision's bytes.
 */
class DmsDownloadServletTest {

    @Test
    void compressedDownloadRoundTrips() throws Exception {
        // "revision text " is 14 characters, so the content is 14000 bytes of repeated text that
        // every compression type can shrink.
        byte[] content = StringUtils.repeat("revision text ", 1000).getBytes(StandardCharsets.UTF_8);
        User owner = new User();
        owner.setUserName("owner");
        Revision revision = Folder.newRoot("Documents", owner).addDocument(content, "notes.txt", owner).getHeadRevision();
        DmsDownloadServlet servlet = new DmsDownloadServlet();
        // Only findRevisionLocal with id "r1" returns the revision; every other call gets null.
        Fakes.set(servlet, "service", Fakes.fake(DmsServiceLocal.class, (p, m, a) -> m.getName().equals("findRevisionLocal") && "r1".equals(a[0]) ? revision : null));
        Fakes.set(servlet, "storage", new StorageServiceImpl());
        Fakes.set(servlet, "ralvanexUtilConfig", new RalvanexUtilConfig());

        for (CompressionType type : CompressionType.values()) {
            // The property is set before each request, so the test relies on the config reading it
            // at request time rather than once.
            System.setProperty(RalvanexUtilConfig.RPC_COMPRESSION, type.name());
            try {
                Fakes.Response resp = new Fakes.Response();
                servlet.doGet(Fakes.request(null, Collections.emptyMap(), Collections.singletonMap("id", "r1"), new byte[0]), resp.asServletResponse());

                assertEquals(200, resp.status);
                String header = resp.headers.get(RalvanexCompressionUtils.HEADER);
                // An uncompressed download carries no header at all.
                if (type == CompressionType.NONE) {
                    assertNull(header);
                } else {
                    assertEquals(type.name(), header);
                }
                byte[] sent = resp.body.toByteArray();
                // A missing header is decompressed as NONE, as a client does.
                try (InputStream in = RalvanexCompressionUtils.newUncompressingInputStream(header == null ? CompressionType.NONE : CompressionType.valueOf(header), new ByteArrayInputStream(sent))) {
                    assertArrayEquals(content, IOUtils.toByteArray(in), type.name());
                }
            } finally {
                // Cleared in finally so that a failed pass does not leave the property set for
                // later passes or other tests.
                System.clearProperty(RalvanexUtilConfig.RPC_COMPRESSION);
            }
        }
    }
}
