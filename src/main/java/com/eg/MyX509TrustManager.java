/*
 * Wraps the platform's default X509 trust manager and passes every check and issuer query to it,
 * so it accepts exactly the chains that manager accepts.
 */
package com.eg;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificate chains that the JVM's trust store trusts (javax.net.ssl.trustStore, else cacerts),
 * for the manager's own status URL.
 */
public class MyX509TrustManager implements X509TrustManager {
    private X509TrustManager trusted;

    public MyX509TrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the JVM's default trust store.
        factory.init((KeyStore) null);
        trusted = (X509TrustManager) factory.getTrustManagers()[0];
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trusted.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the default trust store does not vouch for the server's
        // chain.
        trusted.checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return trusted.getAcceptedIssuers();
    }
}
