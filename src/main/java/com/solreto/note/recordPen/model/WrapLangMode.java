package com.solreto.note.recordPen.model;

import com.solreto.note.weight.expandrecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * A group of the language list: the languages sharing one parent, headed by its first member.
 * A group with no items stands for that single language.
 */
public class WrapLangMode extends ExpandableGroup<TranslateLanModel> {
    private final TranslateLanModel baiduLanModel;

    public WrapLangMode(String title, List<TranslateLanModel> items, TranslateLanModel baiduLanModel) {
        super(title, items);
        this.baiduLanModel = baiduLanModel;
    }

    /**
     * The language that names and represents the group.
     */
    public TranslateLanModel getBaiduLanModel() {
        return baiduLanModel;
    }
}
