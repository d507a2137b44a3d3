/*
 * Keeps one credential set per "host:port" key in a static concurrent map shared by all instances.
 * register replaces any earlier entry with the same key.
 */
package com.dalteria.scanner.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives java.net connections the credentials registered for their host, and none to
 * other hosts.
 */
public class GroupAuthenticator extends Authenticator {

    private static final Map<String, GroupAbleAuthenticator> registry = new ConcurrentHashMap<String, GroupAbleAuthenticator>();

    public static void register(GroupAbleAuthenticator authenticator) {
        registry.put(authenticator.getHostKey(), authenticator);
    }

    public static void remove(URL url) {
        registry.remove(hostKey(url));
    }

    static String hostKey(URL url) {
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        return url.getHost().toLowerCase() + ":" + port;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        URL url = getRequestingURL();
        // With no requesting URL, the key is built from the requesting host and port in the same
        // form. An unregistered host gets null, so no credentials are given.
        String key = url != null ? hostKey(url) : getRequestingHost().toLowerCase() + ":" + getRequestingPort();
        GroupAbleAuthenticator authenticator = registry.get(key);
        return authenticator == null ? null : authenticator.getPasswordAuthentication();
    }
}
