/*
 * A mutable cache entry: lastModified and templates can be replaced in place, while the owning
 * cache is fixed when the entry is made.
 */
package com.dalteria.search;

import javax.xml.transform.Templates;

/**
 * A compiled stylesheet kept by the {@link SearchTransformerCache}, with the time its file was last modified.
 */
class SearchTemplateEntry {

    final SearchTransformerCache owner;
    long lastModified;
    Templates templates;

    SearchTemplateEntry(SearchTransformerCache owner, long lastModified, Templates templates) {
        this.owner = owner;
        this.lastModified = lastModified;
        this.templates = templates;
    }
}
