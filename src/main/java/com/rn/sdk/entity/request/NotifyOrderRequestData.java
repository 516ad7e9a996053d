/*
 * Reports a payment result, made of receipt data, the order number cno and the channel, to the SDK
 * response endpoint. The three values come either from an existing PayOrder or are passed in
 * directly. In the second case a new PayOrder is built from them, so getPayOrder returns an order
 * after either constructor. The caller handling the response can use it to learn which order the
 * reply belongs to.
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.entity.PayOrder;
import com.rn.sdk.util.RequestParamsMap;

public class NotifyOrderRequestData extends RequestData {

    private String receiptdata;
    private String cno;
    private String channel;

    private PayOrder payOrder;

    public NotifyOrderRequestData(Context ctx, PayOrder order) {
        super(ctx);
        this.receiptdata = order.getReceiptdata();
        this.cno = order.getCno();
        this.channel = order.getChannel();
        this.payOrder = order;
    }

    public NotifyOrderRequestData(Context ctx,String receiptdata,String cno,String channel){
        super(ctx);
        this.receiptdata = receiptdata;
        this.cno = cno;
        this.channel = channel;

        payOrder = new PayOrder(receiptdata,cno,channel);
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("receiptdata",receiptdata);
        map.put("cno",cno);
        map.put("channel",channel);

        return map;
    }

    public PayOrder getPayOrder(){
        return payOrder;
    }

    @Override
    public String getRequestParams() {
        // The channel is sent twice: inside the encoded data and again as an unencoded trailing
        // field. For example, channel "x" gives "data=<encoded>&channel=x".
        return super.getRequestParams()+"&channel="+channel;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getSdkResponseUrl(mCtx);
    }
}
