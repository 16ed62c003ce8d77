package com.solreto.note.recordPen.model;

import java.io.Serializable;

/**
 * Reply of a submitted online transcription (FILE_TRANSFER_ONLINE); no caller reads its fields.
 */
public class SubmitTransferResultMode implements Serializable {
}
