package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client under Java Web Start: javaws (Debian's icedtea-netx) starts it from the deployed
 * server's yam.jnlp, on a display (DISPLAY, e.g. Xvfb). The jars are signed by the build
 * (target/jnlp/yam-jnlp.p12), whose certificate a javaws user trusts here (README).
 */
class WebStartIT {

    private static final String JNLP = DeployedServer.URL + "/yam.jnlp";

    private static final Set<ProcessHandle> STARTED = ConcurrentHashMap.newKeySet();

    /**
     * The main window is built once the client has logged on, to the server of the codebase: the
     * URL setting points nowhere.
     */
    @Test
    void javawsStartsTheClientAgainstTheCodebaseServer(@TempDir Path home) throws Exception {
        String user = DeployedServer.uniqueName("jws");
        DeployedServer.newUser(user, "Secret-1", "USER");
        List<String> out = new CopyOnWriteArrayList<>();
        Process javaws = javaws(home, out, user, "Secret-1", "ralvanex.application.url=http://localhost:1/nowhere");
        try {
            assertTrue(waitFor(javaws, out, "initGui(Stage) ok", 1, 180), String.join("\n", out));
        } finally {
            stop(javaws);
        }
    }

    /**
     * With yam.auto.update naming the JNLP file, a redeployed server (a new build) makes the client
     * start again through javaws.
     */
    @Test
    void aNewServerBuildRelaunchesTheClient(@TempDir Path home) throws Exception {
        String user = DeployedServer.uniqueName("jwsup");
        DeployedServer.newUser(user, "Secret-1", "USER");
        List<String> out = new CopyOnWriteArrayList<>();
        Process javaws = javaws(home, out, user, "Secret-1", "yam.auto.update=yam.jnlp");
        try {
            assertTrue(waitFor(javaws, out, "HearBeat launched", 1, 180), String.join("\n", out));
            Process deploy = new ProcessBuilder("../payara/payara5/bin/asadmin", "deploy", "--force=true",
                    "../004_yam/target/yam.war").inheritIO().start();
            assertTrue(deploy.waitFor() == 0, "redeploy failed");
            // the relaunched client (same output) shows the logon dialog
            assertTrue(waitFor(javaws, out, "Yam Main static block", 2, 240), String.join("\n", out));
            assertTrue(out.stream().anyMatch(l -> l.contains("Relaunching " + JNLP)), String.join("\n", out));
        } finally {
            stop(javaws);
        }
    }

    /**
     * Starts javaws for yam.jnlp with its own settings and cache under home, trusting the build's
     * signing key; its output (and that of the javaws it starts) goes to out.
     */
    private static Process javaws(Path home, List<String> out, String user, String password, String property)
            throws Exception {
        Path config = home.resolve("config/icedtea-web");
        Files.createDirectories(config.resolve("security"));
        Files.writeString(config.resolve("deployment.properties"),
                "deployment.manifest.attributes.check=NONE\ndeployment.javaws.shortcut=NEVER\n");
        KeyStore signer = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/jnlp/yam-jnlp.p12")) {
            signer.load(in, "changeit".toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("yam", signer.getCertificate("yam"));
        try (OutputStream o = new FileOutputStream(config.resolve("security/trusted.certs").toFile())) {
            trusted.store(o, "changeit".toCharArray());
        }
        List<String> command = new ArrayList<>(List.of("javaws", "-J--add-opens=java.base/java.lang=ALL-UNNAMED",
                "-property", "ralvanex.autologin=true", "ralvanex.autologin.user=" + user,
                "ralvanex.autologin.password=" + password, property, "-jnlp", JNLP));
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        pb.environment().put("XDG_CONFIG_HOME", home.resolve("config").toString());
        pb.environment().put("XDG_CACHE_HOME", home.resolve("cache").toString());
        Process p = pb.start();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    out.add(line);
                }
            } catch (Exception e) {
                out.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        return p;
    }

    /**
     * @return whether the text came in count lines of out within the seconds
     */
    private static boolean waitFor(Process javaws, List<String> out, String text, int count, int seconds)
            throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // a relaunched javaws outlives its parent client: keep every process seen
            javaws.descendants().forEach(STARTED::add);
            new ArrayList<>(STARTED).forEach(ph -> ph.descendants().forEach(STARTED::add));
            if (out.stream().filter(l -> l.contains(text)).count() >= count) {
                return true;
            }
            Thread.sleep(500);
        }
        return false;
    }

    /**
     * Ends javaws and every process seen under it, relaunched javaws too.
     */
    private static void stop(Process javaws) {
        javaws.descendants().forEach(STARTED::add);
        new ArrayList<>(STARTED).forEach(ph -> ph.descendants().forEach(STARTED::add));
        STARTED.forEach(ProcessHandle::destroyForcibly);
        javaws.destroyForcibly();
        STARTED.clear();
    }
}
