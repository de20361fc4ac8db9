/*
 * Resolves and creates the directories used for document management, then picks a name for each
 * work file. There are two roots, a local app-data dms directory and a shared user dms directory,
 * both fixed at class initialization. Mirrors map to a subdirectory under one of these roots. Each
 * directory getter creates the directory with mkdirs before returning it. makeWorkFile puts a
 * revision's document title inside a work directory, and fileInDirectory makes sure every resolved
 * name stays under its directory.
 */
package com.ralvanex.yam.service.dms;

import com.ralvanex.util.io.RalvanexFileUtils;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.mirror.MirrorType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryUtils {

  
    private static final Logger log = LoggerFactory.getLogger(DirectoryUtils.class);

    /**
     * Both roots are computed once when the class loads, from RalvanexFileUtils, and then reused
     * by every getter.
     */
    private static final File DMS_LOCAL_DATA_DIR = new File(RalvanexFileUtils.getRalvanexAppDataDirectory(), "dms");
    private static final File DMS_SHARE_DATA_DIR = new File(RalvanexFileUtils.getRalvanexUserDirectory(), "dms");

    /**
     * mkdirs also creates any missing parents, so a caller gets a path whose directory chain has
     * been created on request.
     */
    private static File getDir(File dir, String name) {
        File f = new File(dir, name);
        f.mkdirs();
        return f;
    }

    public static File getLocalDir(String name) {
        return getDir(DMS_LOCAL_DATA_DIR, name);
    }

    public static File getSharedDir(String name) {
        return getDir(DMS_SHARE_DATA_DIR, name);
    }
    
    /**
     * A LOCAL mirror maps to a local directory named after its type. Any other type goes under the
     * shared root with "-" and the mirror id appended. For example, a type named X with id 7 gives
     * a directory named "X-7".
     */
    private static File getDir(Mirror mirror){
        String dirName = mirror.getType().name();
        if(mirror.getType() != MirrorType.LOCAL){
            dirName = dirName+"-"+mirror.getId();
            return getSharedDir(dirName);
        }
        return getLocalDir(dirName);
    }

     public static File getWorkDir(Mirror mirror) {
        return getDir(getDir(mirror),"work");
    }
    /**
     * Builds "<local root>/<title>/work" directly, without going through the Mirror-based lookup
     * above.
     */
    public static File getWorkDir(String title) {
         File f = new File(getLocalDir(title), "work");
         f.mkdirs();
         return f;
     }


    public static File getDataDir(Mirror mirror) {
        return getDir(getDir(mirror),"data");
    }

    /**
     * The String overload resolves its work directory from a title under the local root. The
     * Mirror overload resolves its work directory through the mirror's type and id.
     */
    public static File makeWorkFile(String directory, Revision revision) {
        File workDir = DirectoryUtils.getWorkDir(directory);
        return makeWorkFile(workDir, revision);
    }

    public static File makeWorkFile(Mirror mirror, Revision revision) {
        File workDir = DirectoryUtils.getWorkDir(mirror);
        return makeWorkFile(workDir, revision);

    }

    public static File makeWorkFile(File directory, Revision revision) {
        // The title goes through fileInDirectory, so a title that resolves outside the directory
        // throws IllegalArgumentException instead of returning a path.
        File work = fileInDirectory(directory, revision.getDocument().getTitle());
        // If the delete succeeds, the original path is returned and no longer exists on disk, so
        // callers get the plain title.
        if (work.exists()) {
            try {
                
                if (!work.delete()) {
                    throw new IOException("Could not delete " + work);
                }
            } catch (Throwable e) {
                // The numbered fallback runs when delete fails or throws. Numbering starts at 2,
                // giving "<baseName> (2)", then (3), until a name is free; ".<extension>" is added
                // when extension is not blank.
                log.debug("Work file exsits " + work);
                int copy = 2;
                while (work.exists()) {
                    String baseName = revision.getDocument().getBaseName();
                    // The extension is taken from the text after the last dot of the title, while
                    // the base name comes from the document. For the title "a.b.pdf", the
                    // extension is "pdf".
                    String extension = StringUtils.substringAfterLast(revision.getDocument().getTitle(), ".");
                    String temptativeFileName = baseName + " (" + copy + ")";
                    if (!StringUtils.isBlank(extension)) {
                        temptativeFileName = temptativeFileName + "." + extension;
                    }
                    work = fileInDirectory(directory, temptativeFileName);
                    copy++;
                    log.debug("Attempting Work file " + work);
                }
           
            }
        }
        return work;
    }

    /**
     * Both paths are compared in canonical form, so ".." segments and links are resolved first. A
     * separator is appended to the base so that "/w" does not accept "/w2/x". A failure to resolve
     * canonical paths is rethrown as UncheckedIOException.
     */
    private static File fileInDirectory(File directory, String name) {
        File f = new File(directory, name);
        try {
            String base = directory.getCanonicalPath();
            String path = f.getCanonicalPath();
            if (!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                throw new IllegalArgumentException("Invalid file name: " + name);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }

 

}
