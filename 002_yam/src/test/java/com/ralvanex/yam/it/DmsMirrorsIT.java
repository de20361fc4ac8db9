/*
 * Checks the client's DMS mirrors against the deployed server after logOnClient. The `@BeforeAll`
 * creates a working folder under the root folder, and three ordered tests upload documents through
 * RevisionStorageService. Each test then polls the server with DeployedServer.await until the
 * expected state appears. Test 2 starts a second client process and keeps it in fileServer so
 * cleanUp can stop it. find reloads a document's server state through its head revision.
 */
package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.progress.ProgressListener;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.model.dms.mirror.DeviceInfo;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.mirror.MirrorType;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.service.dms.mirror.MirrorService;
import com.ralvanex.yam.service.dms.mirror.client.SmbMirrorClient;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The client's mirrors after log on: the local revision cache with its uploads, a shared mirror
 * over SMB served by a second client started with -Dyam.dms.mirror=SAMBA_SERVER (bin/client-start.sh,
 * Samba from bin/samba-start.sh), and the working-copy monitor.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DmsMirrorsIT {

    /**
     * Progress callback that ignores every update.
     */
    private static final ProgressListener NO_PROGRESS = p -> {
    };

    private DmsService dms;
    private RevisionStorageService storage;
    private MirrorService mirrors;
    private Folder work;
    private File dir;
    /**
     * Null unless test 2 started the second client.
     */
    private Process fileServer;

    @BeforeAll
    void logOn() throws Exception {
        DeployedServer.logOnClient();
        dms = Cdi.get(DmsService.class);
        storage = Cdi.get(RevisionStorageService.class);
        mirrors = Cdi.get(MirrorService.class);
        work = dms.addFolder(FolderId.ROOT.getId(), DeployedServer.uniqueName("mirrors-"));
        dir = Files.createTempDirectory("mirrors-it").toFile();
    }

    @AfterAll
    void cleanUp() {
        if (fileServer != null) {
            // The second client is stopped before the folder is deleted.
            fileServer.destroy();
        }
        dms.trash(work.getId());
        dms.remove(work.getId());
    }

    /**
     * Writes the file, makes a document of it with one revision by the logged-on user and hands it
     * to storage. The returned object is the local one, so server state is read through find.
     */
    private Document upload(String name, String content) throws Exception {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), content);
        Document d = work.newDocument(f);
        d.addRevision(new Revision(f, Cdi.get(UserContext.class).getUser()));
        storage.addDocument(work.getId(), d);
        return d;
    }

    private Document find(Document d) {
        // Looks up the head revision on the server, then its document, then that document's node,
        // giving the server's current copy.
        return (Document) dms.findNode(dms.findRevision(d.getHeadRevision().getId()).getDocument().getId());
    }

    @Test
    @Order(1)
    void localMirrorKeepsUploadsAndServesReadsWithTheServerAsLastResort() throws Exception {
        Document d = upload("local.txt", "local mirror");
        Revision r = d.getHeadRevision();
        // The local mirror caches a revision as a file named by the revision id in its data
        // directory.
        File cached = new File(storage.getLocalMirror().getDataDirectory(), r.getId());
        assertEquals("local mirror", Files.readString(cached.toPath()));
        assertTrue(DeployedServer.await(30, () -> find(d).getHeadRevision().getSynchStatus() == RevisionSynchStatus.UPLOADED), "uploaded through /dms/upload");

        // With the cached file gone, getRevision must still return the content. The cached copy
        // should then come back within 10 s.
        assertTrue(cached.delete());
        assertEquals("local mirror", Files.readString(storage.getRevision(r, NO_PROGRESS).toPath()));
        assertTrue(DeployedServer.await(10, cached::exists), "the direct download is pushed back to the local mirror");
    }

    @Test
    @Order(2)
    void sambaMirrorOfAFileServerClientTakesRevisionsAndPrefetchesRecentOnes() throws Exception {
        // Starts a second client with a SAMBA_SERVER mirror that logs on as the administrator by
        // itself. Its output goes to target/file-server-client.log.
        fileServer = new ProcessBuilder("../bin/client-start.sh", "-Dyam.dms.mirror=SAMBA_SERVER",
                "-D" + RalvanexUtilConfig.AUTO_LOGIN + "=true",
                "-D" + RalvanexUtilConfig.AUTO_LOGIN_USER + "=" + DeployedServer.ADMIN,
                "-D" + RalvanexUtilConfig.AUTO_LOGIN_PASSWORD + "=" + DeployedServer.ADMIN_PASSWORD)
                .redirectErrorStream(true).redirectOutput(new File("target/file-server-client.log")).start();
        DeviceInfo device = DeviceInfo.localDevice();
        // One-element array so the lambda can hand the mirror it found back to this method.
        Optional<Mirror>[] shared = new Optional[1];
        // Waits up to 180 s for a SAMBA_SERVER mirror on the same OS user home that has a path.
        assertTrue(DeployedServer.await(180, () -> (shared[0] = mirrors.getSharedMirrors(device, MirrorType.LOCAL).stream()
                .filter(m -> m.getType() == MirrorType.SAMBA_SERVER && device.getOsUserHome().equals(m.getOsUserHome()) && m.getPath() != null)
                .findFirst()).isPresent()), "the file server client registers its share (target/file-server-client.log)");
        Mirror mirror = shared[0].get();
        // The share's data directory is read directly as local files to check what the SMB client
        // wrote.
        File share = new File(mirror.getDataDirectory());

        SmbMirrorClient smb = Cdi.get(SmbMirrorClient.class);
        // The client is bound to the mirror before any store or read.
        smb.init(mirror);
        File f = new File(dir, "smb.txt");
        Files.writeString(f.toPath(), "over smb");
        Revision r = new Revision(f, Cdi.get(UserContext.class).getUser());
        smb.store(r);
        assertEquals("over smb", Files.readString(new File(share, r.getId()).toPath()));
        byte[] thumb = {1, 2, 3};
        // A 32 × 32 thumbnail is stored under Revision.getThumbnailFileName and must read back
        // byte for byte.
        smb.storeThumbnail(r, 32, 32, thumb);
        assertTrue(new File(share, Revision.getThumbnailFileName(r.getId(), 32, 32)).exists());
        assertArrayEquals(thumb, smb.getThumbnail(r, 32, 32, NO_PROGRESS));

        Document d = upload("recent.txt", "prefetched");
        String id = d.getHeadRevision().getId();
        assertTrue(DeployedServer.await(30, () -> find(d).getHeadRevision().getSynchStatus() == RevisionSynchStatus.UPLOADED));
        // The share's copy is deleted once the revision reached the server. The file server client
        // must fetch it again within 60 s.
        new File(share, id).delete();
        assertTrue(DeployedServer.await(60, () -> new File(share, id).exists()), "the file server's downloader fetches the recent revision");
        assertEquals("prefetched", Files.readString(smb.getRevision(find(d).getHeadRevision(), NO_PROGRESS).toPath()));
    }

    @Test
    @Order(3)
    void workingCopyMonitorNoticesAModifiedWorkingCopy() throws Exception {
        Document d = find(upload("draft.txt", "draft"));
        long mirrorId = storage.getLocalMirror().getId();
        // The document is locked before the working copy is registered and unlocked at the end.
        dms.lock(d.getId());
        File copy = storage.getRevision(d.getHeadRevision(), NO_PROGRESS);
        // The file just fetched from storage is registered as the working copy on this client's
        // local mirror.
        dms.createWorkingCopy(d.getHeadRevision().getId(), mirrorId, copy.getAbsolutePath());
        assertTrue(mirrors.getWorkingCopies(mirrorId).stream().anyMatch(w -> w.getId().equals(d.getId())));

        Files.writeString(copy.toPath(), "edited");
        long modified = copy.lastModified();
        // lastModified is in milliseconds, and the monitor must record exactly that value as
        // getWorkingCopyModifiedOn within 60 s.
        assertTrue(DeployedServer.await(60, () -> find(d).getWorkingCopyModifiedOn().getTime() == modified), "touched by the monitor");
        dms.unlock(d.getId());
    }
}
