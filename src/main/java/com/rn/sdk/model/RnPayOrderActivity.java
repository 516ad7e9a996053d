/*
 * Shows the signed-in user's pay orders and their total amount, and loads them once for each
 * activity instance. onCreate reads the uid, role id and server id from shared preferences and
 * looks up every layout, view id and format string by name through ResourceIds. The first onResume
 * starts the request behind a cancellable loading dialog. The TaskExecutor callback passes the
 * response to handleResponse, which parses the order array on a background thread into the shared
 * orders list and then posts to the UI thread to show the list and the total. Tapping a row's
 * contact view reports that order's number through UserCenterActivity.callback with code 3.
 */
package com.rn.sdk.model;

import app.sdk.core.widget.LoadingDialog;
import app.sdk.util.ResourceIds;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.ToastUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rn.sdk.RNCallback;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.RnPayOrder;
import com.rn.sdk.entity.request.GetPayOrdersRequestData;
import com.rn.sdk.entity.response.GetOrdersResponseData;
import com.rn.sdk.execute.TaskExecutor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnPayOrderActivity extends BaseActivity {
    /**
     * Filled by the parsing thread, then read by the adapter and the click handler once
     * updateOrderList has posted to the UI thread; volatile makes the null written by clearAndExit
     * visible across threads.
     */
    private volatile ArrayList<RnPayOrder> orders = new ArrayList<>();
    private ListView listView;
    private String userIdFormat;
    private TextView uidTextView;
    private String uid = "";
    private String serverIdFormat;
    private TextView serverIdTextView;
    private String roleId = "";
    private String serverId = "";
    private String totalAmountFormat;
    private TextView totalAmountTextView;
    private String productNameFormat;
    private String cnoFormat;
    private String createTimeFormat;
    private String amountFormat;
    /**
     * Set on the first onResume, so coming back from the background does not start a second
     * request.
     */
    private volatile boolean loadStarted = false;
    private ImageView backButton;
    /**
     * Kept after handleResponse so updateOrderList can read the total amount on the UI thread.
     */
    private GetOrdersResponseData ordersResponse;//接口返回数据

    private TaskExecutor.TaskCallback ordersCallback = new TaskExecutor.TaskCallback() {
        @Override
        public void onCompleted(NetworkResponse networkResponse) {
            handleResponse(networkResponse);
        }
    };

    /**
     * <p>加载订单列表</p>
     */
    private void loadOrders() {
        // The dialog is shown before the request starts, so cancelling it can mark the load
        // cancelled before the response arrives. The request uses the ids read in onCreate.
        showLoadingDialog();
        TaskExecutor executor = new TaskExecutor(new GetPayOrdersRequestData(getBaseContext(), uid, roleId, serverId));
        executor.execute(ordersCallback);
    }

    private LoadingDialog loadingDialog;

    private void showLoadingDialog() {
        // A new dialog is created on each call; cancelling it leads to onLoadCancelled, which
        // finishes the activity.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setOnCancelListener(cancelListener);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private BaseAdapter ordersAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // orders is null after clearAndExit, so the count falls back to 0.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int i) {
            return orders == null ? null : orders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View root, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // for rows that are inflated fresh.
            if (root == null) {
                Log.i("rn", "--- build the new view ---");
                holder = new ViewHolder();
                root = inflater.inflate(itemViewLayoutId, null);

                TextView productNameTextView = root.findViewById(productNameViewId);
                TextView cnoTextView = root.findViewById(cnoViewId);
                TextView createTimeTextView = root.findViewById(createTimeViewId);
                TextView amountTextView = root.findViewById(amountViewId);
                TextView contactTextView = root.findViewById(contactViewId);

                holder.productNameView = productNameTextView;
                holder.cnoView = cnoTextView;
                holder.createTimeView = createTimeTextView;
                holder.amountView = amountTextView;
                holder.contactView = contactTextView;

                root.setTag(holder);

            } else {
                holder = (ViewHolder) root.getTag();
            }
            // Each item format string from onCreate takes a single argument from the order.
            RnPayOrder payOrder = orders.get(i);
            holder.productNameView.setText(String.format(productNameFormat, payOrder.productName));
            holder.cnoView.setText(String.format(cnoFormat, payOrder.cno));
            holder.createTimeView.setText(String.format(createTimeFormat, payOrder.createTime));
            holder.amountView.setText(String.format(amountFormat, payOrder.amount));
            //一个问题，目前所有的联系商家都用了一个点击事件；那就需要标明
            holder.contactView.setTag(i + "");
            // With position 2 the tag is "2"; itemClickListener parses it back and calls
            // notifyOrderSelected(2).
            holder.contactView.setOnClickListener(itemClickListener);
            return root;
        }

        private class ViewHolder {
            TextView productNameView;
            TextView cnoView;
            TextView createTimeView;
            TextView amountView;
            TextView contactView;
        }
    };
    private int listViewId;
    private int itemViewLayoutId;
    private int productNameViewId;
    private int cnoViewId;
    private int createTimeViewId;
    private int amountViewId;
    private int contactViewId;
    private LayoutInflater inflater;
    /**
     * Only tags set in getView are expected here; a view without a tag is ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String positionStr = (String) view.getTag();
            if (positionStr != null) {
                int position = Integer.parseInt(positionStr);
                notifyOrderSelected(position);
            }


        }
    };
    /**
     * Set when the loading dialog is cancelled; handleResponse checks it so a response that
     * arrives after the activity has finished is dropped.
     */
    private volatile boolean loadCancelled = false;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            onLoadCancelled();
        }
    };

    private void onLoadCancelled() {
        Log.e("rn", "loading orders is cancelled");
        loadCancelled = true;
        RnPayOrderActivity.this.finish();
    }

    //解析返回的接口信息，item添加到订单列表中，更新列表
    private void parseOrders(final String ordersJson) {
        // Parsing runs off the UI thread. handleResponse has already cleared orders, so only the
        // entries from this response end up in the list.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (ordersJson != null && !TextUtils.isEmpty(ordersJson))
                    try {
                        JSONArray jsonArray = new JSONArray(ordersJson);
                        int count = jsonArray.length();
                        Log.e("rn", "count of the orders = " + count);
                        for (int i = 0; i < count; i++) {
                            // An entry that gives a null order or fails isValid is skipped. For
                            // example, in three entries with one malformed, two orders are added.
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            RnPayOrder payOrder = RnPayOrder.buildFromJsonObject(jsonObject);
                            if (payOrder != null && payOrder.isValid()) {
                                //可能会存在data为空或格式不对的情况，这种情况就丢弃
                                orders.add(payOrder);
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("rn", "JSONException: " + e);
                        e.printStackTrace();
                    }
                // Runs after a JSONException or an empty string as well, so the total and the "no
                // orders" toast are still shown.
                updateOrderList();
            }
        });
        t.start();
    }

    /**
     * Posts to the UI thread because parseOrders calls this method from its worker thread.
     */
    private void updateOrderList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is attached only when there is at least one order; otherwise the
                // list stays GONE, as set in onCreate. The total is then turned into a string, so
                // a total of 30 is shown through totalAmountFormat as "30".
                if (orders != null && orders.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(ordersAdapter);
                } else {
                    ToastUtil.showToast(RnPayOrderActivity.this.getBaseContext(), "暂无订单");
                }

                //更新总价格
                totalAmountTextView.setText(String.format(totalAmountFormat, ""+ordersResponse.getTotalAmount()));

            }

        });


    }

    /**
     * Checks for cancellation first, then closes the dialog and clears old orders. Only a
     * successful response whose body code is 0 goes on to parsing. A null response is shown as
     * error -404, a failed response shows its own error, and a non-zero body code shows that code
     * and message. In all three error cases the list stays hidden.
     */
    private void handleResponse(NetworkResponse response) {
        if (loadCancelled) {
            Log.e("rn", "The Loading Process Is Already Cancelled");
            return;
        }

        dismissLoadingDialog();
        orders.clear();
        if (response == null) {
            ToastUtil.showError(this, new com.rn.sdk.entity.Error(-404, "Network Error"));
        } else if (!response.isSuccess()) {
            ToastUtil.showError(this, response.getError());
        } else {
            ordersResponse = new GetOrdersResponseData(response.getResponse());
            if (ordersResponse.code == 0) {
                parseOrders(ordersResponse.getOrdersInJsonArrayString());
            } else {
                ToastUtil.showError(this, new com.rn.sdk.entity.Error(ordersResponse.code, ordersResponse.msg));
            }
        }

    }

    /**
     * The callback gets code 3, the order number with a label prefix, and this activity. If
     * UserCenterActivity.callback is null, nothing is reported.
     */
    private void notifyOrderSelected(int position) {
        Log.i("rn", "-- btn at " + position + " clicked --");

        // 可提供订单号等信息
        final String cno = "订单号：" + orders.get(position).cno;

        RNCallback callback = UserCenterActivity.callback;
        if (callback != null)
            callback.onCompleted(3, cno, RnPayOrderActivity.this);
    }

    /**
     * Every resource is looked up by name at runtime through ResourceIds, not through generated R
     * constants.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.getLayoutId(getBaseContext(), "rn_payorder_activity"));
        this.uid = SharedPrefsUtil.getUid(getBaseContext());
        this.roleId = SharedPrefsUtil.getRoleId(getBaseContext());
        this.serverId = SharedPrefsUtil.getServerId(getBaseContext());
        this.inflater = LayoutInflater.from(getBaseContext());

        //返回
        this.backButton = findViewById(ResourceIds.getViewId(getBaseContext(), "rn_payorder_back_iv"));
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clearAndExit();
            }
        });

        //当前用户id
        this.userIdFormat = getResources().getString(
                ResourceIds.getStringId(getBaseContext(), "rn_pay_orders_user_id"));
        this.uidTextView = findViewById(ResourceIds.getViewId(getBaseContext(), "rn_payorder_uid_tv"));
        uidTextView.setText(String.format(userIdFormat, uid));

        //当前用户服id
        this.serverIdFormat = getResources().getString(
                ResourceIds.getStringId(getBaseContext(), "rn_pay_orders_server_id"));
        this.serverIdTextView = findViewById(ResourceIds.getViewId(getBaseContext(), "rn_payorder_serverid_tv"));
        serverIdTextView.setText(String.format(serverIdFormat, serverId));

        //总价格初始化
        this.totalAmountFormat = getResources().getString(
                ResourceIds.getStringId(getBaseContext(), "rn_pay_orders_total_amount"));
        this.totalAmountTextView = findViewById(ResourceIds.getViewId(getBaseContext(), "rn_payorder_total_amount_tv"));
        // A single space stands in for the total until updateOrderList writes the real amount.
        totalAmountTextView.setText(String.format(totalAmountFormat," "));

        //ListView 刚开始隐藏，待接口返回数据后再更新数据和展示
        this.listViewId = ResourceIds.getViewId(getBaseContext(), "rn_payorder_listview");
        this.listView = findViewById(listViewId);
        // Stays hidden until updateOrderList finds at least one order.
        listView.setVisibility(View.GONE);
        this.productNameFormat = getResources().getString(
                ResourceIds.getStringId(getBaseContext(), "rn_pay_orders_item_pname"));
        this.cnoFormat = getResources().getString(
                ResourceIds.getStringId(getBaseContext(), "rn_pay_orders_item_cno"));
        this.createTimeFormat = getResources().getString(
                ResourceIds.getStringId(getBaseContext(), "rn_pay_orders_item_time"));
        this.amountFormat = getResources().getString(
                ResourceIds.getStringId(getBaseContext(), "rn_pay_orders_item_money"));

        // The item layout and view ids are cached here so getView does not look them up for every
        // row.
        this.itemViewLayoutId = ResourceIds.getLayoutId(getBaseContext(), "rn_pay_order_item_view");
        this.productNameViewId = ResourceIds.getViewId(getBaseContext(), "rn_pay_order_product_name_tv");
        this.cnoViewId = ResourceIds.getViewId(getBaseContext(), "rn_pay_order_cno_tv");
        this.createTimeViewId = ResourceIds.getViewId(getBaseContext(), "rn_pay_order_create_time_tv");
        this.amountViewId = ResourceIds.getViewId(getBaseContext(), "rn_pay_order_amount_tv");
        this.contactViewId = ResourceIds.getViewId(getBaseContext(), "rn_pay_order_contact_tv");
    }

    /**
     * Loads only on the first resume, guarded by loadStarted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!loadStarted) {
            loadStarted = true;
            loadOrders();
        }
    }

    /**
     * The list is cleared and the adapter notified while orders is still non-null, so the list
     * sees 0 rows. The field is then set to null, which getCount and getItem treat as empty.
     */
    private void clearAndExit() {
        orders.clear();
        ordersAdapter.notifyDataSetChanged();
        orders = null;
        RnPayOrderActivity.this.finish();
    }
}
