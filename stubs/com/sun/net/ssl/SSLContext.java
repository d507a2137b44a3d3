/* Stand-in for the old JSSE 1.0 API com.sun.net.ssl (removed from the JDK): the members the project calls, handing on to javax.net.ssl. */
package com.sun.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;

/** An SSL context whose peers are checked by old-style trust managers. */
public class SSLContext {

    private final javax.net.ssl.SSLContext context;

    private SSLContext(javax.net.ssl.SSLContext context) {
        this.context = context;
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    /**
     * Takes javax.net.ssl key managers, passed on unchanged, where the JDK's com.sun.net.ssl class
     * took its own KeyManager type.
     */
    public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
            throws KeyManagementException {
        javax.net.ssl.TrustManager[] managers = null;
        if (trustManagers != null) {
            managers = new javax.net.ssl.TrustManager[trustManagers.length];
            for (int i = 0; i < trustManagers.length; i++) {
                final X509TrustManager manager = (X509TrustManager) trustManagers[i];
                managers[i] = new javax.net.ssl.X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (!manager.isClientTrusted(chain)) {
                            throw new CertificateException("client not trusted");
                        }
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (!manager.isServerTrusted(chain)) {
                            throw new CertificateException("server not trusted");
                        }
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return manager.getAcceptedIssuers();
                    }
                };
            }
        }
        context.init(keyManagers, managers, random);
    }

    public SSLSocketFactory getSocketFactory() {
        return context.getSocketFactory();
    }
}
