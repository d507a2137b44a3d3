package com.dalteria.scanner.akka.business.http.httpx;

public class SiteMapEngine$InstanceHolder {

        static SiteMapEngine getInstance() {
            return instance;
        }

        // Created when the holder class is first loaded
        private final static SiteMapEngine instance = new SiteMapEngine();
    }
