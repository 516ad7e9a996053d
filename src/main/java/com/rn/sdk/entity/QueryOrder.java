/*
 * Immutable record of an order query (cno, channel, content type, name and id, plus an integer
 * currency amount) that also defines status codes as strings.
 */
package com.rn.sdk.entity;

public class QueryOrder {

    /**
     * Statuses are the strings "0", "1" and "2", so compare them with equals, not as numbers.
     */
    public static final String SUCCESS_STATUS = "0";
    public static final String PENDING_STATUS = "1";
    public static final String FAIL_STATUS = "2";
    private String cno;
    private String channel;
    private String contentType;
    private String contentName;
    private String contentId;
    /**
     * Kept as an int, unlike the charge and amount values in the other entities, which are
     * strings.
     */
    private int currencyAmount;

    public QueryOrder(String cno, String channel, String contentType, String contentName, String contentId, int currencyAmount) {
        this.cno = cno;
        this.channel = channel;
        this.contentType = contentType;
        this.contentName = contentName;
        this.contentId = contentId;
        this.currencyAmount = currencyAmount;
    }

    public String getChannel() {
        return channel;
    }

    public String getCno() {
        return cno;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentType() {
        return contentType;
    }

    public int getCurrencyAmount() {
        return currencyAmount;
    }

    @Override
    public String toString() {
        return "QueryOrder [cno=" + cno + ", channel=" + channel + ", contentType=" + contentType + ", contentName=" + contentName + ", contentId="
                + contentId + ", currencyAmount=" + currencyAmount + "]";
    }
}
