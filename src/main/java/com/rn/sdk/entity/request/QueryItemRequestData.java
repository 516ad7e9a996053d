package com.rn.sdk.entity.request;

import app.endpoints.ApiUrls;

import android.content.Context;

import com.rn.sdk.util.RequestParamsMap;

import java.util.List;

public class QueryItemRequestData extends RequestData {

    private List<String> productdIds;

    public QueryItemRequestData(Context ctx,List<String> productdIds)
    {
        super(ctx);
        this.productdIds = productdIds;
    }

    private String getReuqestProductIds(){
        String temp = "";
        if(productdIds!=null && productdIds.size()>0)
        {
            StringBuilder sb = new StringBuilder();
            for(String id : productdIds){
                sb.append(id).append(",");
            }
            temp = sb.deleteCharAt(sb.length()-1).toString();
        }
        return temp;
    }


    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap map = super.buildRequestParams();
        map.put("productids",getReuqestProductIds());
        return map;
    }

    @Override
    public String getRequestUrl() {
        return ApiUrls.getProductListUrl(mCtx);
    }

}
