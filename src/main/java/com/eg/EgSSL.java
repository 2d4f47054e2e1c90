package com.eg;

/**
 * Readies the JVM's https client for the manager.
 */
public class EgSSL {
    private static EgSSL instance = new EgSSL();

    public static EgSSL getInstance() {
        return instance;
    }

    /** The TLS protocols that HttpsURLConnection may use. */
    public static void enableSSL() {
        System.setProperty("https.protocols", "TLSv1.2,TLSv1.3");
    }
}
