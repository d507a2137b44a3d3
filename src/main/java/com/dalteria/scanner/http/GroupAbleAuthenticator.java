/*
 * Pairs a user name and password with the URL whose host and port they apply to.
 * GroupAuthenticator registers it under getHostKey and returns its PasswordAuthentication when
 * that host asks.
 */
package com.dalteria.scanner.http;

import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * The credentials to give to one host.
 */
public class GroupAbleAuthenticator {

    private final PasswordAuthentication authentication;
    private final URL url;

    public GroupAbleAuthenticator(String user, char[] password, URL url) {
        this.authentication = new PasswordAuthentication(user, password);
        this.url = url;
    }

    /** @return the key of the host these credentials are for */
    String getHostKey() {
        return GroupAuthenticator.hostKey(url);
    }

    PasswordAuthentication getPasswordAuthentication() {
        return authentication;
    }
}
