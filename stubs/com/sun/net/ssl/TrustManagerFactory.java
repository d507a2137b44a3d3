/* Stand-in for the old JSSE 1.0 API com.sun.net.ssl (removed from the JDK): the members the project calls, handing on to javax.net.ssl. */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** Makes trust managers from a key store (the JDK's default trust store for null). */
public class TrustManagerFactory {

    private final javax.net.ssl.TrustManagerFactory factory;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
        this.factory = factory;
    }

    /**
     * Only the algorithm-name form of getInstance exists in this stub, while the public class also
     * has forms that take a provider name or a Provider.
     */
    public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    public static String getDefaultAlgorithm() {
        return javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
    }

    public void init(KeyStore keyStore) throws KeyStoreException {
        factory.init(keyStore);
    }

    public TrustManager[] getTrustManagers() {
        javax.net.ssl.TrustManager[] managers = factory.getTrustManagers();
        TrustManager[] result = new TrustManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            final javax.net.ssl.X509TrustManager manager = (javax.net.ssl.X509TrustManager) managers[i];
            result[i] = new X509TrustManager() {
                public boolean isClientTrusted(X509Certificate[] chain) {
                    try {
                        manager.checkClientTrusted(chain, chain[0].getPublicKey().getAlgorithm());
                        return true;
                    } catch (CertificateException e) {
                        return false;
                    }
                }

                public boolean isServerTrusted(X509Certificate[] chain) {
                    try {
                        manager.checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm());
                        return true;
                    } catch (CertificateException e) {
                        return false;
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return manager.getAcceptedIssuers();
                }
            };
        }
        return result;
    }
}
