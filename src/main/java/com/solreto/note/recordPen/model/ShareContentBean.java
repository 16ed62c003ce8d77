package com.solreto.note.recordPen.model;

/**
 * Reply of the single-file share request (AllRecordFragmentPresenter.shareWord). The callers only
 * wait for it, so no fields are read.
 */
public class ShareContentBean {
}
