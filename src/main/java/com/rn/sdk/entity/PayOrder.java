/*
 * Immutable holder for the receiptdata, cno and channel strings, read back through getters and
 * printed by toString.
 */
package com.rn.sdk.entity;

public class PayOrder {

    private String cno;
    private String channel;
    private String receiptdata;

    /**
     * Parameters come in the order receiptdata, cno, channel, unlike the field order, so callers
     * must pass the receipt first.
     */
    public PayOrder(String receiptdata, String cno, String channel) {
        super();
        this.receiptdata = receiptdata;
        this.cno = cno;
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public String getCno() {
        return cno;
    }

    public String getReceiptdata() {
        return receiptdata;
    }

    @Override
    public String toString() {
        return "PayOrder [receiptdata=" + receiptdata + ", cno=" + cno + ", channel=" + channel
                + "]";
    }
}
