package com.eg;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Asked only when the host name matches none of the certificate's names, and then refuses it,
 * for the manager's own status URL.
 */
public class MyHostnameVerifier implements HostnameVerifier {
    public boolean verify(String hostname, SSLSession session) {
        return false;
    }
}
