/*
 * Answers versioned jar download requests with either the whole pack200-gzip archive or a JarDiff
 * patch from the client's current version to the requested one. DownloadRequest supplies the file
 * locations: the packed jar, the cache of unpacked jars and the diff cache. getDownloadResponse
 * chooses between whole archive and patch, and it fills the unpacked cache in the background or
 * inline as each case needs. Cache files are written to a temporary file first and then renamed
 * into place, so a finished file replaces the old name in one step.
 */
package com.ralvanex.yam.jnlp.servlet;

import com.ralvanex.yam.jnlp.servlet.jardiff.JarDiff;

import java.beans.ConstructorProperties;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Pack200;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarHandler {

    private static final Logger log = LoggerFactory.getLogger(JarHandler.class);

    private final ServletContext servletContext;
    private HashMap<String, DownloadResponse> cache = new HashMap<>();

    
    /**
     * Returns null when the request names no version or the packed jar is missing. Otherwise it
     * returns a file response carrying the requested version id.
     */
    public DownloadResponse getDownloadResponse(DownloadRequest dr) throws IOException {
        //Ignore non-versioned jars
        if (dr.getRequestedVersion() == null) {
            log.debug("Ignoring non versioned jar request " + dr);
            return null;
        }
        
        log.debug("Processing versioned jar request " + dr);
                
        File packGzJarFile = dr.getRequestedVersionJarPackGzFile();
        
         //if the actual jar doesn't exist, return a 404
        if (!packGzJarFile.exists()) {
            log.error("Could not locate " + packGzJarFile);
            return null;
        }
        
        //if there is no usable current version in the unpacked jars cache, return the full packed version
        boolean returnFullPackGzJar = false;
        // The requested version is known to be non-null here, and equals(null) is false, so a null
        // current version falls through to the next branch. The whole archive is chosen when both
        // versions are the same, when there is no current version, or when the current version's
        // unpacked jar is not cached, since a diff needs both unpacked jars.
        if (dr.getRequestedVersion().equals(dr.getCurrentVersion())) {
            log.info("Request current versionId is same as current version id, returning entire jar");
            returnFullPackGzJar = true;
        } else if (dr.getCurrentVersion() == null) {
            log.info("Request current versionId is null, returning entire jar");
            returnFullPackGzJar = true;
        } else {
            File currVersionJar = dr.getCurrentVersionCacheJarFile();
            if (!currVersionJar.exists()) {
                log.info("Current version unpacked jar {} not in cache, returning entire jar {}", currVersionJar);
                returnFullPackGzJar = true;
            } else {
                log.info("Current version unpacked jar {} (size = {}) exists in cache, will create jar diff", currVersionJar, currVersionJar.length());
            }
        }

        File requestedVersionCacheJar = dr.getRequestedVersionCacheJarFile();
        // When the whole archive is sent, the unpack runs in the background so that a later diff
        // request can find the requested jar already cached. This response does not wait for the
        // unpack.
        if (returnFullPackGzJar) {
            //Kick of unpack operation for full jar in the background, since we are going to return it immediately
            if (!requestedVersionCacheJar.exists()) {
                log.info("Requested version unpacked jar not in cache, unpacking asynchronously {}", requestedVersionCacheJar);
                unpackAsynch(packGzJarFile, requestedVersionCacheJar);
            }
            log.info("returning entire jar {}", packGzJarFile);
            FileDownloadResponse ret = new FileDownloadResponse(packGzJarFile);
            // The pack200-gzip encoding and MIME type tell the client to unpack the body itself.
            ret.setContentEncoding(DownloadResponse.PACK200_GZIP_ENCODING);
            ret.setMimeType(DownloadResponse.PACK200_MIME_TYPE);
            ret.setVersionId(dr.getRequestedVersion());
            return ret;
        } else {
            File diff = dr.getDiffCacheFile();
            // An existing diff file is reused as it is. One is built only when it is absent.
            if (!diff.exists()) {
                if (!requestedVersionCacheJar.exists()) {
                    log.info("Requested version unpacked jar not in cache, unpacking to cache {}", requestedVersionCacheJar);
                    // This unpack is synchronous because createPatch below needs the requested jar
                    // unpacked right away.
                    unpack(packGzJarFile, requestedVersionCacheJar);
                }

                //Unpack operation is complete, build diff in a temp file
                log.info("JarDiff {} not in cache, creating , currentVersionSize={}, requesteVersinSize={} ",
                        diff, dr.getCurrentVersionCacheJarFile().length(), requestedVersionCacheJar.length());
                // The patch is written to a temporary file and only then moved onto the cache
                // name, so that name never points at a half-written diff.
                File diffTemp = File.createTempFile(diff.getName(), ".tmp");
                try (FileOutputStream fos = new FileOutputStream(diffTemp)) {
                    JarDiff.createPatch(dr.getCurrentVersionCacheJarFile(), requestedVersionCacheJar, fos, true);
                }
                log.info("JarDiff created in temp file size {}", diffTemp.length());
                FileUtils.deleteQuietly(diff);
                diffTemp.renameTo(diff);
                log.info("JarDiff (not packed) stored in cache {} size={}", diff.length());
            } else {
                log.info("JarDiff existed in cache, returning diff {} length={}", diff, diff.length());
            }

            // The diff is sent as a plain JarDiff, with no content encoding set.
            FileDownloadResponse ret = new FileDownloadResponse(diff);
            ret.setMimeType(DownloadResponse.JARDIFF_MIMETYPE);
            ret.setVersionId(dr.getRequestedVersion());
            return ret;
        }
    }

    /**
     * Unpacks the file in a background thread.
     *
     * @param jarPackGzSource the pack200-gzip source
     * @param jarDest the jar to write
     */
    private static void unpackAsynch(final File jarPackGzSource, final File jarDest) {
        // The thread is neither tracked nor joined. An error is only logged, since the HTTP
        // response has already been chosen.
        new Thread(() -> {
            try {
                unpack(jarPackGzSource, jarDest);
            } catch (Exception e) {
                log.error("Exception in asynchronous unpack operation", e);
            }
        }).start();
    }

    /**
     * Data flows from the file through gunzip and a buffer into the Pack200 unpacker, which writes
     * a jar to a temporary file. The inner try closes the JarOutputStream first, which finishes
     * the jar before the rename replaces jarDest. The elapsed time is logged in milliseconds.
     */
    private static void unpack(File jarPackGzSource, File jarDest) throws IOException {
        File temp = File.createTempFile(jarDest.getName(), ".tmp");
        log.info("unpacking {} to {}", jarPackGzSource, jarDest);
        long ts = System.currentTimeMillis();
        try (InputStream in = new BufferedInputStream(new GZIPInputStream(new FileInputStream(jarPackGzSource)))) {
            try (JarOutputStream out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
                Pack200.Unpacker unpacker = Pack200.newUnpacker();
                unpacker.unpack(in, out);
            }
        }
        FileUtils.deleteQuietly(jarDest);
        temp.renameTo(jarDest);
        ts = System.currentTimeMillis() - ts;
        log.info("unpacking {} to {} took {} ms.", jarPackGzSource, jarDest, ts);
    }

    /**
     * Reverses unpack: it opens the jar without signature verification, packs it with Pack200,
     * gzips the result into a temporary file and renames it onto destination.
     */
    private static void pack(File source, File destination) throws IOException {
        long ts = System.currentTimeMillis();
        log.debug("Packing \n\t{} size={} to \n\t{}", source, source.length(), destination);

        File temp = File.createTempFile(destination.getName(), ".tmp");

        try (JarFile jar = new JarFile(source, false)) {
            try (OutputStream out = new FileOutputStream(temp)) {
                // The instance initializer of this anonymous subclass sets the protected deflater
                // to level 9, the highest compression.
                GZIPOutputStream gzipOut = new GZIPOutputStream(out) { {
                        def.setLevel(9);
                    };
                };
                BufferedOutputStream bos = new BufferedOutputStream(gzipOut);
                Pack200.Packer packer = Pack200.newPacker();
                packer.pack(jar, bos);
                // Flushing pushes buffered bytes into the gzip stream, and finish writes the gzip
                // trailer. The buffered and gzip streams are never closed, so without these calls
                // the file closed by try-with-resources would lack its tail.
                bos.flush();
                gzipOut.finish();
            }
        }
        log.debug("pack operation to temp file finished size = {}, renaming {} to {}", temp.length(), temp, destination);
        FileUtils.deleteQuietly(destination);
        temp.renameTo(destination);
        ts = System.currentTimeMillis() - ts;
        log.debug("after renaming packed file {}, size is {} took {} ms.", destination, destination.length(), ts);
    }

    /**
     * Unpacks one fixed packed file in /tmp to a fixed jar path, using the same routine as the
     * servlet path.
     */
    public static void main(String[] args) throws Exception {
        File source = new File("/tmp/com.ralvanex-JobTracking-app-1.1.19-SNAPSHOT.20150429.164652-local-maven-repo-to-1.1.19-SNAPSHOT.20150429.165037-local-maven-repo.jardiff.pack.gz8049565465949587518.tmp");
        File target = new File("/tmp/ralvanex-jws-cache/xxx.jardiff");

        unpack(source, target);
    }

    /**
     * Names the constructor parameter so that bean tools can match it to the servletContext
     * property.
     */
    @ConstructorProperties({"servletContext"})
    public JarHandler(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
}
