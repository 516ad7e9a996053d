/*
 * Acts as a singleton front end through which a game drives login, payment, role reporting,
 * anti-addiction checks, the user center, customer service, event tracking and lifecycle hooks.
 * Most methods either hand work to a helper class or wrap a RequestData in a NetworkRequestTask
 * through executeRequestWithCallback. Startup needs init(Application, JSONObject) first, which
 * stores mApp and mParams, and then initSdk(Activity), which reads them; if initSdk runs first,
 * mApp.getApplicationContext() throws NullPointerException. Shared state is kept in a few fields:
 * the login callback set by login, the role cached on a successful report, and the anti-addiction
 * listener set from outside. Ad-module calls are made only when MetaDataUtil.getContainsLog does
 * not return "0".
 */
package com.rn.sdk;

import app.events.DeviceActivator;
import app.events.EventUploader;
import app.events.UpdateChecker;
import app.network.NetworkRequestTask;
import app.oaid.OaidInitializer;
import app.phone.bound.PhoneBoundView;
import app.sdk.util.AppInfoUtil;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.MetaDataUtil;
import app.sdk.util.PrivacyChecker;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.core.stats.event.EventTracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.dialog.BaseDialog;
import com.rn.sdk.dialog.PayDialog;
import com.rn.sdk.entity.R2GameRoleInfo;
import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.IdInfoVerifyRequestData;
import com.rn.sdk.entity.request.PhoneBoundRequestData;
import com.rn.sdk.entity.request.QueryPayStatusRequestData;
import com.rn.sdk.entity.request.QueryUserStatusRequestData;
import com.rn.sdk.entity.request.ReportRoleInfoRequestData;
import com.rn.sdk.entity.request.RequestData;
import com.rn.sdk.entity.request.RoleListRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.GeneralResponseData;
import com.rn.sdk.model.BaseActivity;
import com.rn.sdk.model.RNPermissionRequestActivity;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RNAntiAddictionUtil;
import com.rn.sdk.util.socket.inter.RNAntiAddictionCallBack;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融合SDK 基础功能调用类。
 */
public class RNSDK {

    /**
     * Stored only by setRNAntiAddictionCallBack and read back by getRNAntiAddictionListener. It
     * stays null until a caller sets it.
     */
    private RNAntiAddictionCallBack mAntCallBack;

    /**
     * Assigned by initSdk. The field is public, so any caller can also overwrite it directly.
     */
    public Activity mActivity;

    /**
     * Replaced only when a reportRoleInfo request returns code 0. A failed report keeps the
     * earlier value, so getR2GameRoleInfo gives the last successful report, or null if none has
     * succeeded.
     */
    private R2GameRoleInfo roleInfo = null;

    public Activity getGameActivity() {
        return mActivity;
    }

    private Application mApp;


    /**
     * When init has not run, this logs an error but still returns null, so callers depend on the
     * init order.
     */
    public Application getApplication() {
        if (mApp == null) {
            Logger.e("please complete sdk_plugin  initialization first");
        }
        return mApp;
    }

    /**
     * Replaced on each login call and exposed through getLoginCallBack.
     */
    private RNCallback mLoginCallBack;
    /**
     * Set by the public init. It may be null, and initSdk substitutes an empty object in that
     * case.
     */
    private JSONObject mParams;

    private AccountDialog rnAccountDialog;

    private RNSDK() {
        Logger.i("RNSDK instance created");
    }

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile RNSDK SINGLETON;

    /**
     * The outer check skips the lock once the instance exists. The inner check, made while holding
     * the lock, stops two threads that both passed the outer check from each creating an instance.
     */
    public static RNSDK getInstance() {
        if (SINGLETON == null) {
            synchronized (RNSDK.class) {
                if (SINGLETON == null) {
                    SINGLETON = new RNSDK();
                }
            }
        }
        return SINGLETON;
    }


    /**
     * 绑定手机号。
     *
     * @param context  Uiact句柄
     * @param phoneNum 手机号码
     * @param code     验证码
     * @param callback 响应回调
     */
    public void bindPhone(Context context, String phoneNum, String code, RNCallback callback) {
        executeRequestWithCallback(new PhoneBoundRequestData(context, phoneNum, code),
                callback);
    }

    /**
     * 开始请求指定的网络请求。
     *
     * @param data     请求参数
     * @param callback 请求返回
     */
    public void executeRequestWithCallback(RequestData data, RNCallback callback) {
        // Every request method in this class funnels through here, and a new task object is built
        // for each call. The callback receives whatever code, message and data the task delivers.
        new NetworkRequestTask(data).executeWithCallback(callback);
    }

    /**
     * 退出游戏。
     *
     * @param currentActivity 游戏正在跑的Activity
     * @param callback        退出回调
     */
    public void exit(final Activity currentActivity, final RNCallback callback) {
        Logger.d("RNSDK.exit(...) called, thread id = " + Thread.currentThread().getId());
        // The result is compared with equals on the literal, so a null value also counts as not
        // "0" and still calls AdAPI.exit.
        String containsLog = MetaDataUtil.getContainsLog(currentActivity.getBaseContext());
        if (!"0".equals(containsLog)) {
            AdAPI.exit(currentActivity, null);
        }
        // The caller always gets code 0 and "success", whatever the ad module did. A null callback
        // is skipped.
        if (callback != null) {
            callback.onCompleted(0, "success", null);
        }
    }


    /**
     * 获取当前登录用户的充值状态。
     *
     * @param context  固定Activity句柄
     * @param callback 响应回调
     */
    public void queryPayStatus(Context context, RNCallback callback) {
        executeRequestWithCallback(new QueryPayStatusRequestData(context), callback);
    }

    /**
     * 查询当前用户状态（防沉迷相关）。
     *
     * @param activity 当前Activity
     * @param callback 网络请求响应回调
     */
    public void queryUserStatus(final Activity activity, final RNCallback callback) {
        // The caller's callback is wrapped so that the cached user's verification state is
        // refreshed before the response is forwarded.
        executeRequestWithCallback(new QueryUserStatusRequestData(activity.getBaseContext()),
                new RNCallback() {

                    @Override
                    public void onCompleted(int code, String message, Object data) {
                        Logger.d("RNSDK queryUserStatus() called, "
                                + " data= " + data);
                        // Only code 0 with non-null data is parsed. The cast assumes the task
                        // delivers a GeneralResponseData on success.
                        if (code == 0 && data != null) {
                            GeneralResponseData responseData = (GeneralResponseData) data;
                            User user = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
                            // Pure guests are skipped, so their stored record is never changed
                            // here.
                            if (!user.isPureGuest()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData.getDataJsonStr());
                                    Logger.d("RNSDK queryUserStatus() called, "
                                            + " jsonObject= " + jsonObject.toString());
                                    String verify = jsonObject.optString("verify");
                                    // Saving and reconnecting happen only when the server's verify
                                    // value differs from the stored one. For example, stored "0"
                                    // and a returned "1" set isverify to true, store the age and
                                    // reconnect, while a later "1" does nothing.
                                    if (!verify.equals(user.getVerifyCode())) {
                                        // 验证状态变化时重连防沉迷长连接
                                        user.setIsverify("1".equals(verify));
                                        user.setVerifyCode(verify);
                                        user.setAge(jsonObject.optInt("age"));
                                        CurrentLoginUserUtil.saveUser(activity.getBaseContext(), user);
                                        // The reconnect runs only after the updated user has been
                                        // saved.
                                        RNAntiAddictionUtil.getInstance().closeAndReconnect(activity);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The caller always receives the unmodified code, message and data,
                        // whether or not the cache changed.
                        if (callback != null) {
                            callback.onCompleted(code, message, data);
                        }
                    }
                });
    }

    /**
     * 应用层上报玩家游戏参数。
     *
     * @param roleid     玩家角色id
     * @param roleName   角色名称
     * @param level      角色等级
     * @param power      角色战力
     * @param vipLevel   vip等级
     * @param serverId   游戏区服Id
     * @param ext        详细Json扩展字段
     * @param callback   响应回调
     */
    public void reportRoleInfo(final Context context,
                               final String roleid, final String roleName,
                               final String level, final String power,
                               final String vipLevel, final String serverId,
                               final String ext, final RNCallback callback) {
        // The callback is wrapped so that the role can be cached locally, but only on success.
        executeRequestWithCallback(new ReportRoleInfoRequestData(context, roleid, roleName,
                        level, power, vipLevel, serverId, ext),
                new RNCallback() {
                    @Override
                    public void onCompleted(int returnCode, String errorReason, Object data) {
                        if (returnCode == 0) {
                            // power and vipLevel are sent to the server but are not copied into
                            // the cached role. The user id comes from the currently stored user.
                            roleInfo = new R2GameRoleInfo();
                            User user = CurrentLoginUserUtil.getCurrentUser(context);
                            roleInfo.setUser_id(user.getUid());
                            roleInfo.setRole_id(roleid);
                            roleInfo.setRoleName(roleName);
                            roleInfo.setLevel(level);
                            roleInfo.setServer_id(serverId);
                            roleInfo.setExt(ext);
                            if (callback != null) {
                                // On success the server's message is replaced by "success". On
                                // failure the server's code and reason are passed on, and data is
                                // dropped as null.
                                callback.onCompleted(0, "success", data);
                            }
                        } else if (callback != null) {
                            callback.onCompleted(returnCode, errorReason, null);
                        }
                    }
                });
    }

    /**
     * 获取角色列表。
     *
     * @param context  Activity句柄
     * @param callback 请求回调
     */
    public void getRoleList(Context context, RNCallback callback) {
        executeRequestWithCallback(new RoleListRequestData(context), callback);
    }

    /**
     * 获取验证码，绑定账号使用。
     *
     * @param context     Activity
     * @param phoneNumber 手机号
     * @param callback    注册回调
     */
    public void getVerifyCodeForBinding(Context context, String phoneNumber, RNCallback callback) {
        executeRequestWithCallback(new SendMsgRequestData(context, phoneNumber, "2"),
                callback);
    }

    /**
     * 获取更新地址。
     *
     * @param context  Activity上下文
     * @param callback 网络请求回调
     */
    public void getUpdateUrl(Context context, RNCallback callback) {
        Logger.d("RNSDK getUpdateUrl() called, thread id = " + Thread.currentThread().getId());
        // A fresh UpdateChecker is created per call, and it reports through the given callback.
        new UpdateChecker().checkUpdate(context, callback);
    }

    /**
     * 登录流程。
     *
     * @param gameActivity 主Game的Activity
     * @param callback     登录结果回调
     */
    public void login(Activity gameActivity, RNCallback callback) {
        Logger.d("RNSDK.login(...) called in the thread id = " + Thread.currentThread().getId());
        // Each login call replaces the stored callback, which getLoginCallBack then returns.
        mLoginCallBack = callback;
        rnAccountDialog = new AccountDialog(gameActivity, mLoginCallBack);
        // The op is set before startTheLoginProcess is called on the newly created dialog.
        rnAccountDialog.setOp("login");
        rnAccountDialog.startTheLoginProcess();
    }

    /**
     * 应用信息及打点初始化。
     *
     * @param context Application上下文句柄
     */
    private void init(Application context) {
        // Called only from the public init, after mApp and mParams are assigned.
        Logger.d("RNSDK.init(...) called in the thread id = " + Thread.currentThread().getId());

        // The two fingerprint results are discarded. Any exception from these three steps is
        // caught and printed, so EventTracker setup below still runs.
        try {
            AppInfoUtil.initUniqIdOnFirstRun(context);
            AppInfoUtil.getMd5Fingerprint(context);
            AppInfoUtil.getSha1Fingerprint(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 打点初始化。
        EventTracker.getInstance().setup(context);
    }


    /**
     * 登出清楚相关缓存等。
     *
     * @param context Activity
     */
    public void logout(Context context) {
        Logger.d("RNSDK.logout(...) called, thread id = " + Thread.currentThread().getId());
        // Tracker setup is re-run with the given context before the session state is torn down.
        EventTracker.getInstance().setup(context);

        // 登出关闭防沉迷长连接。
        RNAntiAddictionUtil.getInstance().closeSocket();

        // 清理当前登录的用户。
        CurrentLoginUserUtil.removeUser(context);

        // 关闭所有已经打开的页面
        BaseActivity.finishAll();

        // 关闭所有弹框
        BaseDialog.dismissAll();

        // Ad logout uses the same gate as the other ad calls. It runs after the user is removed
        // and all pages and dialogs are closed.
        String containsLog = MetaDataUtil.getContainsLog(context);
        if (!"0".equals(containsLog)) {
            AdAPI.logout(context);
        }
    }

    /**
     * 打开用户中心
     */

    private void showUserCenter(Context context, RNCallback rnCallback) {
        Logger.d("RNSDK.showUserCenter() called, thread id = " + Thread.currentThread().getId());
        // gmButtonMode is reset to 0 before each launch of the user center.
        PhoneBoundView.gmButtonMode = 0;
        UserCenterActivity.launch(context, rnCallback);
    }

    /**
     * 展示用户中心
     *
     * @param context    Activity上下文
     * @param uid        用户id
     * @param roleid     角色id
     * @param serverid   区服id
     * @param rnCallback 请求回调
     */
    public void showUserCenter(Context context, String uid, String roleid, String serverid,
                               RNCallback rnCallback) {
        Logger.d("RNSDK.showUserCenter(.....) called, thread id = " + Thread.currentThread().getId());
        Logger.d("user center uid = " + uid);
        Logger.d("user center roleid = " + roleid);
        Logger.d("user center serverid = " + serverid);

        // The ids are persisted before the private overload launches the user center page.
        SharedPrefsUtil.saveUid(context, uid);
        SharedPrefsUtil.saveRoleId(context, roleid);
        SharedPrefsUtil.saveServerId(context, serverid);
        showUserCenter(context, rnCallback);
    }

    /**
     * The pay flow branches on the stored user. With the control state off, the pay dialog opens
     * directly. With it on, a pure guest sees guest tips, a child under 8 sees the limited tips, a
     * child aged 8 or more goes through restrictionsOnPay, and any other user gets the dialog. For
     * example, age 7 shows tips and age 10 goes to restrictionsOnPay. In both tip branches
     * rnCallback is not passed on, so this method never calls it there.
     */
    public void pay(Activity activity, RNPayData rnPayData, RNCallback rnCallback) {
        Logger.d("RNSDK.pay(...) called in thread = " + Thread.currentThread().getId());
        // rnPayData.toString() is called unconditionally, so rnPayData must be non-null.
        Logger.d("RNPayData => " + rnPayData.toString());
        User user = CurrentLoginUserUtil.getCurrentUser(activity.getApplicationContext());
        if (user.getControlState()) {
            if (user.isPureGuest()) {
                RNAntiAddictionUtil.getInstance().showGuestPaymentTips(activity);
            } else {
                if (user.isChild()) {
                    if (user.getAge() < 8) {
                        RNAntiAddictionUtil.getInstance().showChildPaymentTips(activity, "rn_child_pay_limited_tips");
                    } else {
                        RNAntiAddictionUtil.getInstance().restrictionsOnPay(activity, rnPayData, rnCallback);
                    }
                } else {
                    showPayDialog(activity, rnPayData, rnCallback);
                }
            }
        } else {
            showPayDialog(activity, rnPayData, rnCallback);
        }
    }

    /**
     * 获取最近一次上报成功的角色信息。
     */
    public R2GameRoleInfo getR2GameRoleInfo() {
        return roleInfo;
    }

    /**
     * 显示支付计费弹框拿到计费返回结果。
     *
     * @param activity   主Activity
     * @param rnPayData  支付数据
     * @param rnCallback 支付结果回调
     */
    public void showPayDialog(Activity activity, RNPayData rnPayData, RNCallback rnCallback) {
        // A new PayDialog is built for each call and shown at once.
        new PayDialog(activity, rnPayData, rnCallback).show();
    }

    /**
     * 生命周期同步回调。
     *
     * @param activity 最上层的Activity句柄
     */
    public void onResume(Activity activity) {
        Logger.d("RNSDK.onResume(...) called");
        // Lifecycle forwarding to the ad module uses the same "0" gate as exit.
        String containsLog = MetaDataUtil.getContainsLog(activity.getBaseContext());
        if (!"0".equals(containsLog)) {
            AdAPI.onResume(activity);
        }
    }


    /**
     * 生命周期同步回调。
     *
     * @param activity 最上层的Activity句柄
     */
    public void onPause(Activity activity) {
        Logger.d("RNSDK.onPause(...) called");
        // Same gate as onResume, read from the activity's base context.
        String containsLog = MetaDataUtil.getContainsLog(activity.getBaseContext());
        if (!"0".equals(containsLog)) {
            AdAPI.onPause(activity);
        }
    }

    /**
     * 补充真实姓名信息。
     *
     * @param activity 当前的Activity最上层句柄
     */
    public void verifyIdInfo(Activity activity) {
        // Unlike the Context overload, which sends the verification request directly, this one
        // only shows the anti-addiction real-name dialog.
        RNAntiAddictionUtil.getInstance().showRealNameDialog(activity, false);
    }

    /**
     * 绑定手机号码。
     *
     * @param callingActivity 当前的Activity最上层句柄
     */
    public void bindPhone(Activity callingActivity) {
        // Unlike the request-based bindPhone overload, this one delegates to the anti-addiction
        // helper's binding UI.
        RNAntiAddictionUtil.getInstance().bindAccount(callingActivity, "bound");
    }

    /**
     * 设置游戏是否处于战斗中。
     *
     * @param activity 游戏主Activity
     * @param state    是否处于战斗中
     */
    public void setGameInBattle(Activity activity, boolean state) {
        RNAntiAddictionUtil.getInstance().setGameInBattle(activity, state);
    }


    /**
     * 打开客服中心。
     *
     * @see RnCustomerServiceActivity
     */
    public void openCustomerServiceCenter(Context context,
                                          String uid,
                                          String roleId,
                                          String serverId,
                                          RNCallback callback) {
        Logger.d("RNSDK.openCustomerServiceCenter(...)"
                + " called in thread = " + Thread.currentThread().getId());
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an Activity.
        Intent intent = new Intent(context, RnCustomerServiceActivity.class);
        intent.putExtra("open_source", 1);
        intent.putExtra("uid", uid);
        intent.putExtra("roleid", roleId);
        intent.putExtra("serverid", serverId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The callback is held only through a weak reference in a static field, which is assigned
        // before startActivity. The caller must keep its own strong reference or the callback may
        // be collected, and each call replaces the previous reference.
        RnCustomerServiceActivity.callbackRef = new WeakReference<>(callback);
        context.startActivity(intent);
    }

    /**
     * 事件打点。
     *
     * @param context Activity上下文
     * @param event   事件内容
     */
    public void track(Context context, RNEventData event) {
        Logger.d("RNSDK track() called, thread id = " + Thread.currentThread().getId());
        Logger.d("event:" + event.toString());
        // Events recorded here go through EventUploader. trackCPEvent uses EventTracker, and
        // trackCustomEvent uses the gated ad module.
        EventUploader.getInstance(context).recordEvent(context, event);
    }

    /**
     * 事件打点。
     *
     * @param context Activity上下文
     * @param roleId  角色id
     * @param params  传入渠道定义的参数
     * @param evtName 事件内容
     */
    public void trackCPEvent(Context context, String evtName, HashMap<String, String> params, String roleId) {
        EventTracker.getInstance().trackEvent(context, evtName, params, roleId);
    }

    /**
     * 自定义事件打点。
     *
     * @param context Activity上下文
     * @param params  事件内容
     */
    public void trackCustomEvent(Context context, JSONObject params) {
        Logger.d("RNSDK.trackCustomEvent(...) called, params : " + params);
        String containsLog = MetaDataUtil.getContainsLog(context);
        if (!"0".equals(containsLog)) {
            AdAPI.trackCustomEvent(context, params);
        }
    }

    /**
     * 补充真实姓名。
     *
     * @param context 上下文
     */
    public void verifyIdInfo(Context context, String realName, String idNum, String cardType, RNCallback callback) {
        executeRequestWithCallback(new IdInfoVerifyRequestData(context,
                realName, idNum, cardType), callback);
    }

    /**
     * 显示隐私政策弹框。
     *
     * @param activity       Ui act.
     * @param callback       隐私检测回调
     */
    public void showPrivacyDialog(Activity activity, RNCallback callback) {
        PrivacyChecker.getInstance().queryPrivacyVersion(activity, callback);
    }


    /**
     * 设置隐私政策状态，保存取反后的值。
     */
    public void setPrivacyState(Activity activity, boolean agreed) {
        // The saved flag is the inverse of agreed, so agreed set to true stores false as the
        // first-enter state.
        SharedPrefsUtil.saveFirstEnterApp(activity, !agreed);
    }

    public void requestPermissions(Activity activity, String reason, String[] permissions, RNPermissionRequestActivity.CallBack callBack) {
        RNPermissionRequestActivity.start(activity, reason, permissions, callBack);
    }

    public RNAntiAddictionCallBack getRNAntiAddictionListener() {
        return mAntCallBack;
    }

    public RNCallback getLoginCallBack() {
        return mLoginCallBack;
    }

    public JSONObject getJsonParams() {
        return mParams;
    }

    public void setRNAntiAddictionCallBack(RNAntiAddictionCallBack antiAddictionCallBack) {
        this.mAntCallBack = antiAddictionCallBack;
    }

    /**
     * This must run before initSdk and getApplication, because it is the only place mApp is
     * assigned.
     */
    public void init(Application context, JSONObject params) {
        Logger.d("RNSDK.init(Context context, JSONObject params) called");
        mApp = context;
        mParams = params;
        init(context);
    }

    public void initSdk(Activity act) {
        Logger.d("RNSDK.initSdk() called");
        mActivity = act;
        try {
            // OAID failures are caught and printed, so device activation and upload still run.
            OaidInitializer.initJLibrary(mApp);
            OaidInitializer oaidInitializer = new OaidInitializer(mApp);
            oaidInitializer.requestOaid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceActivator.getInstance(mApp).activate();
        EventUploader.getInstance(mApp).startUpload();

        // A null or empty mParams is replaced by a fresh empty object, so AdAPI.init never
        // receives null. For example, init with new JSONObject() leads here to a new empty object
        // being passed.
        JSONObject params = new JSONObject();
        if (null != mParams && mParams.length() > 0) {
            params = mParams;
        }

        // The gate reads mApp here, not the activity, so init must have run.
        String containsLog = MetaDataUtil.getContainsLog(mApp.getApplicationContext());
        if (!"0".equals(containsLog)) {
            AdAPI.init(mApp, params);
        }
    }
}
