/*
 * Turns the "product" object of a query response into a list of Product entries. Each key becomes
 * one entry and is passed as the first constructor argument.
 */
package com.rn.sdk.entity.response;

import com.rn.sdk.entity.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class QueryItemResponseData extends ResponseData {

    private List<Product> products;

    public QueryItemResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    public void parseData(JSONObject json) {
        // A fresh list is made on each parse, so getProductList returns null only when parseData
        // never ran.
        products = new ArrayList<Product>();
        String productString = json.optString("product");
        try {
            // Any exception ends the loop, for example a missing "product", which makes this parse
            // of "" throw, or an entry that is not an object. Products added before the exception
            // are kept; later ones are lost.
            JSONObject productObject = new JSONObject(productString);
            Iterator<String> keys = productObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject itemProduct = productObject.optJSONObject(key);
                String name = itemProduct.optString("product_name", "");
                String desc = itemProduct.optString("summary", "");
                String price = itemProduct.optString("price", "");
                String gold = itemProduct.optString("gold", "");
                Product product = new Product(key, name, desc, price, gold);
                products.add(product);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Product> getProductList() {
        return products;
    }
}
