/* Stand-in for the old JSSE 1.0 API com.sun.net.ssl (removed from the JDK): the members the project calls, handing on to javax.net.ssl. */
package com.sun.net.ssl;

/** Decides which peers to trust. */
public interface TrustManager {
}
