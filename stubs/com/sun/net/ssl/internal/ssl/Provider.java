/* Stand-in for the old JSSE 1.0 API com.sun.net.ssl (removed from the JDK): the members the project calls, handing on to javax.net.ssl. */
package com.sun.net.ssl.internal.ssl;

/** The old JSSE provider; the JDK's own JSSE provider does the work now, so it adds nothing. */
public final class Provider extends java.security.Provider {

    public Provider() {
        // Named SunJSSE-1.0, unlike the JDK's class, which registers as SunJSSE.
        super("SunJSSE-1.0", "1.0", "JSSE 1.0 API names, handled by the JDK's JSSE");
    }
}
