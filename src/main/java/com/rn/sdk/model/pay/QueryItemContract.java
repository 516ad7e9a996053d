/*
 * Declares what an item-query screen offers: BaseView's calls plus onQueryItemSuccess with the
 * QueryItemResponseData.
 */
package com.rn.sdk.model.pay;

import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.QueryItemResponseData;

public interface QueryItemContract {

    interface View extends BaseView {

        void showLoadingView();
        void dismissLoadingView();
        void onQueryItemSuccess(QueryItemResponseData data);
    }
}
