/*
 * Tests EgStartSm against a manager on the local machine: a restart over http, refusal of an https
 * certificate the JVM does not trust, and rotation of the manager error log. The Windows services
 * involved are stopped after each test.
 */
package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class EgStartSmTest {
    static Path log = new File(EgConfigInfo.egMgrErrorFile).toPath();

    @BeforeClass
    public static void createLogs() {
        log.getParent().toFile().mkdirs();
    }

    @After
    public void stopServices() throws Exception {
        // waitFor makes each stop finish before the next test begins.
        Runtime.getRuntime().exec("cmd.exe /c net stop egsmTomcat").waitFor();
        Runtime.getRuntime().exec("cmd.exe /c net stop eGmon_sm").waitFor();
    }

    @Test
    public void restartsManagerThenSelfMonitor() throws Exception {
        new EgStartSm(new String[] {"http://127.0.0.1:8080/"});
        assertTrue(new File(System.getenv("EG_SERVICES_DIR"), "eGmon_sm.running").exists());
        assertTrue(Files.readString(log).contains(" INFO  eG SuperManager Started successfully!"));
    }

    @Test
    public void refusesAnUntrustedCertificate() throws Exception {
        // A separate JVM with the same eg.home and class path lets the test read the exit status,
        // 255, that EgStartSm is expected to end with.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Deg.home=" + EgConfigInfo.egHome,
            "-cp", System.getProperty("java.class.path"), "com.eg.EgStartSm", "https://127.0.0.1:8443/").inheritIO().start();
        assertEquals(255, run.waitFor());
        assertFalse(new File(System.getenv("EG_SERVICES_DIR"), "eGmon_sm.running").exists());
    }

    @Test
    public void logRotatesAtFiveMegabytes() throws Exception {
        // A log of exactly 5,000,000 bytes is expected to rotate on the next write, and the regex
        // then requires the new log to hold only that one line.
        Files.write(log, new byte[5000000]);
        EgStartSm.logToErrorFile("INFO ", "eG SuperManager", "rotated");
        assertEquals(5000000, new File(log + ".1").length());
        assertTrue(Files.readString(log).matches(".* INFO  eG SuperManager rotated\n"));
    }
}
