package com.solreto.note.weight.expandrecyclerview.models;

import java.util.List;

/**
 * A group of an expandable list: a title and the child items shown under it when it is expanded.
 */
public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Number of children; a group without an item list has none.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
