/*
 * A mutable cache entry: lastModified and templates can be replaced in place, while the owning
 * cache is fixed when the entry is made.
 */
package com.dalteria.search;

import javax.xml.transform.Templates;

/**
 * A compiled stylesheet kept by the {@link EmailTransformerCache}, with the time its file was last modified.
 */
class EmailTemplateEntry {

    final EmailTransformerCache owner;
    long lastModified;
    Templates templates;

    EmailTemplateEntry(EmailTransformerCache owner, long lastModified, Templates templates) {
        this.owner = owner;
        this.lastModified = lastModified;
        this.templates = templates;
    }
}
