/*
 * A mutable cache entry: lastModified and templates are not final, so they can be replaced
 * together, while owner, the cache it belongs to, is fixed at creation.
 */
package com.dalteria.search;

import javax.xml.transform.Templates;

/**
 * A compiled stylesheet kept by the {@link CategoryTransformerCache}, with the time its file was last modified.
 */
class CategoryTemplateEntry {

    final CategoryTransformerCache owner;
    long lastModified;
    Templates templates;

    CategoryTemplateEntry(CategoryTransformerCache owner, long lastModified, Templates templates) {
        this.owner = owner;
        this.lastModified = lastModified;
        this.templates = templates;
    }
}
