/*
 * Names of the document fields. toString returns the lower-case name, so URL.toString() is "url",
 * the key the indexer writes.
 */
package com.dalteria.scanner.storm;

/**
 * Fields of the documents written by the fast-web crawl and the advertisements.
 */
public enum FieldsEnum {
    UID("uid"), OLD_UID("old_uid"), URL("url"), COL("col"), COLNAME("colname"), TITLE("title"), ALPHA("alpha"),
    DESCRIPTION("description"), KEYWORDS("keywords"), CONTENT("content");

    private final String field;

    FieldsEnum(String field) {
        this.field = field;
    }

    @Override
    public String toString() {
        return field;
    }
}
