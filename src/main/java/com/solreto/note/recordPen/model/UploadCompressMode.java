/*
 * Holds two public, non-final boolean flags, onlyCompress and tempUpload, set by the constructor
 * and still writable directly afterward.
 */
package com.solreto.note.recordPen.model;

import java.io.Serializable;

public class UploadCompressMode implements Serializable {
    public boolean onlyCompress; // 只压缩
    public boolean tempUpload; // 临时上传

    public UploadCompressMode(boolean onlyCompress, boolean tempUpload) {
        this.onlyCompress = onlyCompress;
        this.tempUpload = tempUpload;
    }
}
