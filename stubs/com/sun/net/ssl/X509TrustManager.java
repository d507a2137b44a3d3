/* Stand-in for the old JSSE 1.0 API com.sun.net.ssl (removed from the JDK): the members the project calls, handing on to javax.net.ssl. */
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

/** Decides which X.509 certificate chains to trust. */
public interface X509TrustManager extends TrustManager {

    boolean isClientTrusted(X509Certificate[] chain);

    boolean isServerTrusted(X509Certificate[] chain);

    X509Certificate[] getAcceptedIssuers();
}
