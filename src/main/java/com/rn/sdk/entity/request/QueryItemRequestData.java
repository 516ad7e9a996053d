/*
 * Queries product details for a list of product ids, which are sent as one comma-separated string
 * under "productids".
 */
package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

import java.util.List;

public class QueryItemRequestData extends RequestData {

    private List<String> productIds;

    public QueryItemRequestData(Context ctx,List<String> productIds)
    {
        super(ctx);
        this.productIds = productIds;
    }

    /**
     * Joins the ids with commas and then deletes the trailing comma. For example, ["a","b"] gives
     * "a,b", while a null or empty list gives "". A null element is appended as the text "null".
     */
    private String getRequestProductIds(){
        String joinedIds = "";
        if(productIds!=null && productIds.size()>0)
        {
            StringBuilder sb = new StringBuilder();
            for(String id : productIds){
                sb.append(id).append(",");
            }
            joinedIds = sb.deleteCharAt(sb.length()-1).toString();
        }
        return joinedIds;
    }


    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("productids",getRequestProductIds());
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getProductListUrl(mCtx);
    }

}
