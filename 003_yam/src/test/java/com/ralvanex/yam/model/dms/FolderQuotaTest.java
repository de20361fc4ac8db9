/*
 * Builds folder trees in memory, sets quotas and checks the remaining quota and the validation
 * messages given before files are added. Documents are added either as byte arrays or as real
 * files written into a JUnit temporary directory. The shared owner from user() acts in every call,
 * and NodeRulesTest imports user() as well. PdfFolder supplies a folder whose documents, and those
 * of the folders made under it, accept only the pdf extension.
 */
package com.ralvanex.yam.model.dms;

import com.ralvanex.yam.model.user.User;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Folder quotas and the checks made before files are added to a folder.
 */
class FolderQuotaTest {

    private final User user = user("owner");

    /**
     * Static and package-visible so other tests can import it; only the user name is set.
     */
    static User user(String name) {
        User u = new User();
        u.setUserName(name);
        return u;
    }

    /**
     * Accepts PDF documents only, in its subfolders too.
     */
    static class PdfFolder extends Folder {
        @Override
        public Folder newFolder() {
            return new PdfFolder();
        }

        @Override
        public Document newDocument() {
            // An anonymous Document whose only valid extension is "pdf", which is the list the
            // validation message later shows as "[pdf]".
            return new Document() {
                @Override
                public List<String> getValidExtensions() {
                    return Arrays.asList("pdf");
                }
            };
        }
    }

    /**
     * Writes size zero bytes to dir/name and returns the file, whose length is what the quota
     * check compares. Missing parent directories are created first, which "sub/notes.txt" needs.
     */
    private static File file(Path dir, String name, int size) throws IOException {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.write(p, new byte[size]).toFile();
    }

    @Test
    void effectiveQuotaIsTheSmallestRemainingOnThePath() throws IOException {
        // A allows 1000 bytes and B, inside A, allows 5000. Root has no quota, and null stands for
        // no limit on the path.
        Folder root = Folder.newRoot("Root", user);
        Folder a = root.addFolder("A", user);
        a.setQuota(1000L);
        Folder b = a.addFolder("B", user);
        b.setQuota(5000L);
        assertNull(root.getEffectiveRemainingQuota());

        a.addDocument(new byte[300], "x.pdf", user);
        // 300 bytes in A leave B its own 5000, but the effective value is the smallest on the
        // path: min(1000 - 300, 5000) = 700.
        assertEquals(700L, b.getEffectiveRemainingQuota());
        b.addDocument(new byte[200], "y.pdf", user);
        assertEquals(4800L, b.getRemainingQuota());
        // The 200 bytes in B count against A too: B keeps 5000 - 200 = 4800, A keeps 1000 - 300 -
        // 200 = 500, so 500 is effective.
        assertEquals(500L, b.getEffectiveRemainingQuota());

        // One byte over the limit is refused, exactly the limit fits.
        assertThrows(IllegalArgumentException.class, () -> b.addDocument(new byte[501], "z.pdf", user));
        b.addDocument(new byte[500], "z.pdf", user);
        // A is now full: 1000 - 300 - 200 - 500 = 0.
        assertEquals(0L, a.getEffectiveRemainingQuota());
    }

    @Test
    void addFileValidationChecksQuotaExtensionsAndReadOnly(@TempDir Path dir) throws IOException {
        Folder root = Folder.newRoot("Root", user);
        Folder limited = root.addFolder("Limited", user);
        limited.setQuota(500L);
        // 501 bytes against a 500-byte quota give one message; exactly 500 gives an empty list.
        assertEquals(List.of("Insuficcient Quota"), limited.getAddFileValidationErrors(user, null, List.of(file(dir, "big.pdf", 501))));
        assertEquals(List.of(), limited.getAddFileValidationErrors(user, null, List.of(file(dir, "small.pdf", 500))));

        PdfFolder pdfs = new PdfFolder();
        pdfs.setTitle("Pdfs");
        // Attached through addFolder(user, folder) so the subclass is kept, rather than made by
        // title.
        root.addFolder(user, pdfs);
        File sub = dir.resolve("sub").toFile();
        file(dir, "sub/notes.txt", 1);
        file(dir, "sub/scan.pdf", 1);
        // Validation descends into the directory sub, so its notes.txt gives the second error
        // while scan.pdf and ok.pdf give none; the errors come in the order of the files.
        List<String> errors = pdfs.getAddFileValidationErrors(user, null, List.of(file(dir, "ok.pdf", 1), file(dir, "a.txt", 1), sub));
        assertEquals(2, errors.size(), errors.toString());
        assertTrue(errors.get(0).contains("a.txt") && errors.get(0).contains("'txt' is not one of: [pdf]"), errors.get(0));
        assertTrue(errors.get(1).contains("notes.txt"), errors.get(1));

        // A ManagedFolder refuses every document and every new folder, and each message names the
        // file path and the folder title.
        ManagedFolder system = new ManagedFolder("System", user);
        errors = system.getAddFileValidationErrors(user, null, List.of(file(dir, "ok.pdf", 1), sub));
        assertEquals(List.of("Document " + dir.resolve("ok.pdf") + " cannot be added to System",
                "Folder " + sub.getPath() + " cannot be created under System"), errors);
    }
}
