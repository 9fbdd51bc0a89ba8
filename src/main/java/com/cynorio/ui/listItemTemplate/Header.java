/*
 * Holds the label text for one date row of the list, fixed at construction and read back through
 * getHeader.
 */
package com.cynorio.ui.listItemTemplate;

/** The date row above one day's orders. */
public class Header implements Connectable {
    private final String header;

    public Header(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
