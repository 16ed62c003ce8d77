package com.solreto.note.recordPen.model;

/**
 * The reply to a recharge card exchange (TANS_EXCHANGE). The callers read none of its fields.
 */
public class CardExchangeMode {
}
