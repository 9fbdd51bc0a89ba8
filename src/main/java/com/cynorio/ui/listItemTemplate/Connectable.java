package com.cynorio.ui.listItemTemplate;

/** A row of the orders list: a Header or an Order. */
public interface Connectable {
}
