/*
 * Drives the DMS as a fresh user and watches the effects from outside the server: the database
 * over JDBC through sql, the Drive side on disk through driveMeta, and content over HTTP through
 * get. Every test uses the static dms, user and mirrorId that logon sets once, so logon must run
 * first. Because results come from timed batches, each check is polled by await until it holds or
 * 150 seconds pass.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.util.io.RalvanexCompressionUtils;
import com.ralvanex.util.io.CompressionType;
import com.ralvanex.yam.model.dms.mirror.DeviceInfo;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.mirror.MirrorType;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.mirror.MirrorService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The DMS storage providers of the server's application.properties: 1, the folder
 * /tmp/yam-storage/files, and 2, Google Drive, here the Drive stand-in (stubs/gdrive) on port 8091
 * keeping its files in /tmp/yam-storage/gdrive. The batches run on timers (sync every 10 s, cleanup
 * every minute), so each check waits for its result.
 */
class StorageProvidersIT {

    /**
     * The file provider writes each revision's content here, as one file named after the revision
     * id.
     */
    private static final File FILES = new File("/tmp/yam-storage/files");
    /**
     * Each Drive file is a directory here named after its Drive id, holding meta.json and its
     * content under rev- followed by the head revision id.
     */
    private static final File DRIVE = new File("/tmp/yam-storage/gdrive");

    private static DmsService dms;
    /**
     * Id of the LOCAL mirror saved for user; addDocument passes it with every new document.
     */
    private static long mirrorId;
    private static User user;

    @BeforeAll
    static void logon() throws Exception {
        String name = DeployedServer.uniqueName("storage");
        DeployedServer.newUser(name, "pw", "USER");
        DeployedServer.logon(name, "pw");
        // login returns the server's User, which each new Revision needs as its author.
        user = DeployedServer.userService().login().getUser();
        dms = DeployedServer.service(DmsService.class);
        // save returns the stored Mirror, and only its id is kept.
        mirrorId = DeployedServer.service(MirrorService.class).save(new Mirror(user, DeviceInfo.localDevice(), MirrorType.LOCAL)).getId();
    }

    /**
     * Job 1: both providers were loaded from the properties, in their order, and their clients
     * work: the file provider's folder exists and the DMS root folder is on Drive.
     */
    @Test
    void providersAreLoaded() throws Exception {
        // The loader runs 10 s after deployment.
        await(() -> "FILE 0 /tmp/yam-storage/files".equals(sql("SELECT dtype || ' ' || downloadorder || ' ' || folder FROM dmsstorageprovider WHERE id = ? AND active", 1))
                && "GDRIVE 1 root".equals(sql("SELECT dtype || ' ' || downloadorder || ' ' || rootfolderid FROM dmsstorageprovider WHERE id = ? AND active", 2))
                && FILES.isDirectory() && driveMeta("Documents", "\"parents\":[\"root\"]") != null);
    }

    /**
     * Job 2: a folder and a document added, renamed, trashed, untrashed, moved and removed in the
     * DMS are mirrored on Drive; the revision content lands in the file provider's folder.
     */
    @Test
    void nodeChangesAreMirrored() throws Exception {
        // Unique titles let driveMeta find these nodes by title among whatever earlier runs left
        // in DRIVE.
        String title = DeployedServer.uniqueName("folder");
        Folder folder = dms.addFolder(FolderId.ROOT.getId(), title);
        Folder other = dms.addFolder(FolderId.ROOT.getId(), title + "-other");
        byte[] content = ("storage " + title).getBytes(StandardCharsets.UTF_8);
        Document doc = addDocument(folder.getId(), content, title + ".txt");
        // The head revision id names the content file in FILES.
        String revisionId = doc.getHeadRevision().getId();

        // A parents list holding the folder's Drive id places title.txt inside that folder.
        await(() -> new File(FILES, revisionId).isFile() && driveMeta(title + ".txt", "\"parents\":[\"" + driveId(title) + "\"]") != null);
        assertArrayEquals(content, Files.readAllBytes(new File(FILES, revisionId).toPath()));
        // The Drive copy is read from the file's directory, under rev- plus the head revision id
        // taken from its meta.json.
        assertArrayEquals(content, Files.readAllBytes(new File(new File(DRIVE, driveId(title + ".txt")), "rev-" + headRevision(title + ".txt")).toPath()));

        dms.rename(doc.getId(), title + "-renamed.txt");
        // An empty also matches any JSON, so this waits only for the new title to appear.
        await(() -> driveMeta(title + "-renamed.txt", "") != null);
        dms.trash(doc.getId());
        // Each await finishes before the next call, so trashed and then untrashed are seen in that
        // order through explicitlyTrashed.
        await(() -> driveMeta(title + "-renamed.txt", "\"explicitlyTrashed\":true") != null);
        dms.untrash(doc.getId());
        await(() -> driveMeta(title + "-renamed.txt", "\"explicitlyTrashed\":false") != null);
        // move takes the target first and the node second, as copy does below.
        dms.move(other.getId(), doc.getId());
        await(() -> driveMeta(title + "-renamed.txt", "\"parents\":[\"" + driveId(title + "-other") + "\"]") != null);
        // The id is read before remove, since once the file has gone driveId would fail its
        // assertNotNull.
        String fileId = driveId(title + "-renamed.txt");
        dms.remove(doc.getId());
        // Removal shows as the whole directory of that Drive id disappearing.
        await(() -> !new File(DRIVE, fileId).exists());
    }

    /**
     * Job 2: once both providers hold a revision its data leaves the database, and the server then
     * serves its content and thumbnail from the providers.
     */
    @Test
    void cleanedRevisionIsServedFromProviders() throws Exception {
        // Real PNG bytes let the server build a thumbnail later in the test.
        String title = DeployedServer.uniqueName("image") + ".png";
        byte[] png = png(40, 20);
        Document doc = addDocument(FolderId.ROOT.getId(), png, title);
        String revisionId = doc.getHeadRevision().getId();

        // sql gives null only for a row whose data_id is NULL and "" when no row matches, so a
        // missing revision keeps the loop waiting; the count comes back as the string "2".
        await(() -> sql("SELECT data_id FROM dmsrevision WHERE id = ?", revisionId) == null
                && sql("SELECT count(*) FROM dmsrevisionstorage WHERE revision_id = ?", revisionId).equals("2"));
        // With the data gone from the database, matching bytes show the server read them from a
        // provider.
        assertArrayEquals(png, get("/dms/download/?id=" + revisionId));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(get("/dms/preview/?id=" + revisionId + "&maxWidth=10&maxHeight=10")));
        // The 40x20 image bounded by 10x10 must come back with its longer side at 10; only that
        // side is checked.
        assertEquals(10, Math.max(thumbnail.getWidth(), thumbnail.getHeight()));
    }

    /**
     * Job 2: RevisionCopyBatch fills a copied document's revision from its master.
     */
    @Test
    void copiedRevisionIsFilled() throws Exception {
        String title = DeployedServer.uniqueName("copy");
        Folder target = dms.addFolder(FolderId.ROOT.getId(), title);
        byte[] content = ("copy " + title).getBytes(StandardCharsets.UTF_8);
        Document doc = addDocument(FolderId.ROOT.getId(), content, title + ".txt");
        // The copy is placed in target, so the queries below find its revision through the node's
        // parent_id.
        dms.copy(target.getId(), doc.getId());

        // The copy is the only node under target, so the first row is its revision.
        await(() -> "UPLOADED".equals(sql("SELECT r.synchstatus FROM dmsrevision r JOIN dmsnode n ON r.document_id = n.id WHERE n.parent_id = ?", target.getId())));
        String copyId = sql("SELECT r.id FROM dmsrevision r JOIN dmsnode n ON r.document_id = n.id WHERE n.parent_id = ?", target.getId());
        // The copy's revision must download as the master's bytes.
        assertArrayEquals(content, get("/dms/download/?id=" + copyId));
    }

    private static Document addDocument(long folderId, byte[] content, String name) throws Exception {
        // Each new document starts with one revision authored by user and is tied to the shared
        // mirror.
        return dms.addDocument(folderId, mirrorId, new Document(new Revision(content, name, user)));
    }

    /**
     * @return the stand-in's meta.json of the file with this title whose JSON contains also, or null
     */
    private static String driveMeta(String title, String also) throws Exception {
        // listFiles returns null when DRIVE is not a readable directory, and then nothing matches.
        File[] dirs = DRIVE.listFiles(File::isDirectory);
        if (dirs != null) {
            for (File d : dirs) {
                File meta = new File(d, "meta.json");
                if (meta.isFile()) {
                    String json = new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8);
                    // The title is matched as the literal text "title":"<title>", which needs JSON
                    // written without spaces around the colon; the first matching directory in
                    // listFiles order wins.
                    if (json.contains("\"title\":\"" + title + "\"") && json.contains(also)) {
                        return json;
                    }
                }
            }
        }
        return null;
    }

    private static String driveId(String title) throws Exception {
        String json = driveMeta(title, "");
        // Fails the test instead of returning null, so callers can build paths from the id
        // directly.
        assertNotNull(json, title + " not on Drive");
        return field(json, "id");
    }

    private static String headRevision(String title) throws Exception {
        return field(driveMeta(title, ""), "headRevisionId");
    }

    private static String field(String json, String name) {
        // Skips the quote, the name and the three characters ":" after it: for id the prefix
        // "id":" is 6 characters, name.length() + 4, so i lands on the value's first character.
        int i = json.indexOf("\"" + name + "\":\"") + name.length() + 4;
        // The value ends at the next quote, so only string values without quotes are read whole.
        return json.substring(i, json.indexOf('"', i));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // 150 seconds cover the 10 s sync timer and the one-minute cleanup several times over.
        long end = System.currentTimeMillis() + 150_000;
        while (!condition.call()) {
            // The deadline is checked only after a failed call, so a condition that already holds
            // never sleeps; otherwise it is re-evaluated once a second.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(1000);
        }
    }

    private static Connection db() throws Exception {
        // A new connection for each query, closed by sql's try-with-resources.
        return DriverManager.getConnection(DeployedServer.DB_URL, "yam", "yam");
    }

    private static String sql(String query, Object param) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(query)) {
            ps.setObject(1, param);
            try (ResultSet rs = ps.executeQuery()) {
                // Returns only the first column of the first row, as a string; callers put the
                // literal on the left of equals where the value may be null.
                return rs.next() ? rs.getString(1) : "";
            }
        }
    }

    /**
     * GET on the server as the administrator, uncompressed as the client does.
     */
    private static byte[] get(String path) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(DeployedServer.URL + path).openConnection();
        // Basic authentication sent with the first request, the administrator's name and password
        // encoded as UTF-8 then Base64.
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (DeployedServer.ADMIN + ":" + DeployedServer.ADMIN_PASSWORD).getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, con.getResponseCode(), path);
        // The header's value names a CompressionType constant; without it the body is read as is.
        String compression = con.getHeaderField(RalvanexCompressionUtils.HEADER);
        try (InputStream in = compression == null ? con.getInputStream()
                : RalvanexCompressionUtils.newUncompressingInputStream(CompressionType.valueOf(compression), con.getInputStream())) {
            return in.readAllBytes();
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black RGB image of the given size, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
