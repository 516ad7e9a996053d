/*
 * Enforces play-time and payment limits for guest and minor accounts, picking warning dialogs from
 * the current user record and closing the anti-addiction socket when a limit is reached. One
 * shared instance holds the state that the dialogs and callbacks share: the cached user, the
 * listener, the in-battle flag, a pending dialog type, the last toast time and the mIsLogin flag.
 * init starts the socket for verified users or pure guests, and asks for real-name verification
 * when the verify code is "0". guestLoginTips and restrictionsOnLogin take the seconds played
 * today and compare them with per-type limits, each with a 60-second margin. If a limit hits
 * during battle, restrictionsOnLogin only records a dialog type, and setGameInBattle(false) shows
 * it later. restrictionsOnPay queries the pay status first, then checkProduct compares the product
 * charge with the returned limits before the pay dialog opens.
 */
package com.rn.sdk.util;

import app.sdk.socket.SocketManager;
import app.sdk.util.AppInfoUtil;
import app.sdk.util.ContextUtil;
import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.SharedPrefsUtil;
import app.sdk.util.ToastUtil;
import app.sdk.util.UserInfoUtil;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNSDK;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.dialog.BaseDialog;
import com.rn.sdk.dialog.VerifyIdInfoDialog;
import com.rn.sdk.dialog.WarningDialog;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.Product;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.QueryItemRequestData;
import com.rn.sdk.entity.response.BoundResponseData;
import com.rn.sdk.entity.response.GeneralResponseData;
import com.rn.sdk.entity.response.IdInfoVerifyResponseData;
import com.rn.sdk.entity.response.QueryItemResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.util.socket.inter.RNAntiAddictionCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every mutable field below is process-wide state on the single instance, and dialog callbacks
 * read and write it later. Methods that build dialogs must run where Android allows UI work.
 */
public class RNAntiAddictionUtil {


    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RNAntiAddictionUtil instance= null;
    /**
     * Saved by init; guestLoginTips calls connect(true) on it only when the call is not a
     * reconnect.
     */
    private SocketManager.ConnectCallback mSocketLoginResult;
    /**
     * Written only by setGameInBattle; while true, restrictionsOnLogin records exitDialogType
     * instead of showing the limit dialog.
     */
    private boolean isInGame = false;
    /**
     * All three limits are in seconds (3600, 5400, 10800). Callers cut off at limit minus 60, so
     * 3540, 5340 and 10740.
     */
    public static final int GUEST_EXPERIENCE_TIME = 60 * 60;
    public static final int CHILD_ONE_HALF_HOUR = 90 * 60;
    public static final int CHILD_THREE_HOUR = 180 * 60;
    /**
     * Pending dialog for setGameInBattle: 0 none, 1 guest bind tips, 2 child health, 3 three-hour
     * exit, 4 one-and-a-half-hour exit; set in restrictionsOnLogin, reset to 0 when consumed.
     */
    private int exitDialogType = 0;

    /**
     * Epoch milliseconds of the last throttled toast in showTimeLimitedDialog; 0 at start, so the
     * first toast always passes.
     */
    private long mLastToastTime;

    /**
     * 判断用户类型
     */
    private User mUserInfo;
    /**
     * Refreshed from RNSDK in several methods and may be null; every use checks it.
     */
    private RNAntiAddictionCallBack mMessageListener;
    /**
     * 是否登录，过滤相关弹窗
     */
    private boolean mIsLogin = false;
    /**
     * 游客提醒直接提示框
     */
    private boolean mIsGuestLoginTips = false;


    /**
     * Double-checked locking: the unsynchronised check skips the lock once the instance exists,
     * and the check inside the lock stops two threads from each building one.
     */
    public static RNAntiAddictionUtil getInstance(){
        if(null == instance)
            synchronized(RNAntiAddictionUtil.class){
                if(null == instance)
                    instance = new RNAntiAddictionUtil();
            }
         return instance;
    }

    /**
     * 登录时
     * @param activity
     */
    public void init(final Activity activity, SocketManager.ConnectCallback socketLoginResult) {
        /**
         * 判断用户类型
         */
        mUserInfo = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
        // Stored before the socket starts so guestLoginTips can report the first connection
        // through it.
        mSocketLoginResult = socketLoginResult;
        /**
         * 实名认证成功或者游客登录请求游戏健康信息
         */
        if(mUserInfo.isverify() || mUserInfo.isPureGuest()) {
            /**
             * Socket进行游戏防沉迷控制
             */
            exitDialogType = 0;
            // exitDialogType is cleared so that setGameInBattle does not show a type left over
            // from an earlier session.
            SocketManager.getInstance().start(activity, socketLoginResult);
        }
        this.mMessageListener = RNSDK.getInstance().getRNAntiAddictionListener();
        /**
         * 尚未进行实名认证
         */
        if(!mUserInfo.isPureGuest() && "0".equals(mUserInfo.getVerifyCode())) {
            // isLogin true reaches showRealNameDialog, which copies it into mIsLogin so the next
            // time notice is a full dialog rather than a toast.
            showRealNameTips(activity,true);
        }
    }

    /**
     * One-button notice. Confirming closes every BaseDialog, then this one, then tells the
     * listener the user went offline.
     */
    public void offLine(final Activity activity){
        final WarningDialog dialog = new WarningDialog(activity);
        dialog.initOneBtnWarningDialog(ContextUtil.getStringResource(activity.getApplicationContext(),"rn_offline_tips"),
                ContextUtil.getStringResource(activity.getApplicationContext(), "rn_sure"));
        dialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                BaseDialog.dismissAll();
                dialog.dismiss();
                if (mMessageListener != null) {
                    mMessageListener.offline();
                }
            }

            @Override
            public void onRightBtnClicked() {

            }
        });
        dialog.show();
    }

    /**
     *@param activity
     * 重新建立防沉迷TCP连接，并检查实名状态
     */
    public void closeAndReconnect(Activity activity) {
        /**
         * 判断用户类型
         */
        mUserInfo = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
        // 是否开启了防沉迷功能
        boolean control = mUserInfo.getControlState();
        // When the control state is off, nothing happens at all, not even the listener refresh.
        if(control) {
            // Same rule as init: only verified users and pure guests get a socket.
            if(mUserInfo.isverify() || mUserInfo.isPureGuest())
                SocketManager.getInstance().closeAndReconnect(activity);
            this.mMessageListener = RNSDK.getInstance().getRNAntiAddictionListener();
            /**
             * 尚未进行实名认证
             */
            if(!mUserInfo.isPureGuest() && "0".equals(mUserInfo.getVerifyCode())) {
                // isLogin false here, unlike init, so mIsLogin is not turned on by this path.
                showRealNameTips(activity,false);
            }
        }
    }

    /**
     * Entering battle only records the flag. Leaving battle shows the dialog that
     * restrictionsOnLogin deferred, using the same resource names it uses for types 3 and 4.
     */
    public void setGameInBattle(Activity activity, boolean isInGame){
        this.isInGame = isInGame;
        if(!isInGame){
            if(exitDialogType == 1){
                showGuestBindTipsDialog(activity);
            }else if(exitDialogType == 2){
                showChildHealthDialog(activity);
            }else if(exitDialogType == 3){
                showExitDialog(activity,"rn_three_hour_hint");
            }else if(exitDialogType == 4){
                showExitDialog(activity,"rn_one_half_hour_hint");
            }
            // Reset after showing so that the next exit from battle does not repeat the dialog.
            exitDialogType = 0;
        }
    }

    /**
     * Thin wrappers over the socket manager, with no checks of user type or control state.
     */
    public void closeSocket(){
        SocketManager.getInstance().close();
    }

    public void reconnectSocket(Activity activity){
        SocketManager.getInstance().reconnect(activity);
    }

    /**
     * 游客、未成年游戏时长提醒
     * @param loginTime            当前时间戳（秒），用于判断夜间时段
     * @param onlineTime           今日已游戏时长（秒）
     * @param reConnect            是否为重连
     */
    public void guestLoginTips(final Activity activity, long loginTime, long onlineTime, boolean reConnect) {
        // 游客游戏时长接近60分钟时，弹窗建议绑定账号
        mUserInfo = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
        // Only pure guests and minors get a notice; any other user type only reaches the connect
        // callback at the end.
        Logger.d("rn_sdk_SocketManager guestLoginTips =>" + mUserInfo.getType());
        if(mUserInfo.isPureGuest()) {
            // Guests are cut off at 3540 seconds; the socket is closed before the bind prompt
            // appears.
            if (onlineTime >= GUEST_EXPERIENCE_TIME - 60) {
                SocketManager.getInstance().close();
                showGuestBindTipsDialog(activity);
            }else{
                // Example: onlineTime 1200 leaves 2400 seconds, shown as 40 minutes.
                showTimeLimitedDialog(activity,true,GUEST_EXPERIENCE_TIME,onlineTime,reConnect);
            }
        }else if(mUserInfo.isChild()) {
            // loginTime is in seconds and isNightTime takes milliseconds, so it is scaled by 1000.
            // In the night window the minor is cut off whatever the time played.
            if(AppInfoUtil.isNightTime(loginTime*1000)) {
                SocketManager.getInstance().close();
                showChildHealthDialog(activity);
            }else {
                // Holiday flag 1 gives 10800 seconds, anything else 5400. For example, a
                // non-holiday onlineTime of 5340 reaches the cut-off.
                int limitTime = 0;
                if(1 == mUserInfo.getHoliday())
                    limitTime = CHILD_THREE_HOUR;
                else
                    limitTime = CHILD_ONE_HALF_HOUR;
                if (onlineTime >=  limitTime- 60) {
                    SocketManager.getInstance().close();
                    // Unlike restrictionsOnLogin, this shows the exit dialog at once, whether or
                    // not in battle, and clears any pending type.
                    exitDialogType = 0;
                    showExitDialog(activity,"rn_child_logout_tips");
                }else{
                    showTimeLimitedDialog(activity,false,limitTime,onlineTime,reConnect);
                }
            }
        }

        // Runs after any dialog above has been shown, and also for users who are neither guest nor
        // child.
        if (!reConnect && mSocketLoginResult != null){
            mSocketLoginResult.connect(true);
        }
    }

    /**
     * 玩家支付方法
     */
    public void restrictionsOnPay(final Activity activity, final RNPayData payData, final RNCallback payCallback) {
        // Flow: query pay status; on code 0 read max_price and money, then either check the
        // product or show the monthly limit notice.
        RNSDK.getInstance().queryPayStatus(activity, new RNCallback() {
            @Override
            public void onCompleted(int code, String msg, Object data) {
                if (code == 0 && data != null) {
                    GeneralResponseData responseData = (GeneralResponseData) data;
                    try {
                        JSONObject dataJson = new JSONObject(responseData.getDataJsonStr());
                        // optInt gives 0 for a missing key, so a response without money leads to
                        // the monthly limit notice.
                        int max_price = dataJson.optInt("max_price");
                        int money = dataJson.optInt("money");
                        Logger.e("restrictionsOnPay queryPayStatus max_price:" + max_price
                                + ";money:" + money);
                        if(money > 0){
                            checkProduct(activity, payData, payCallback, max_price, money);
                        }
                        else{
                            getInstance().showChildPaymentTips(activity, "rn_child_pay_month_limited_tips");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(payCallback != null){
                            // -8001 marks a pay-status body that is not valid JSON.
                            payCallback.onCompleted(-8001, e.getMessage(), null);
                        }
                    }
                }
                else{
                    if(payCallback != null){
                        // A non-zero code or null data is passed to the caller unchanged.
                        payCallback.onCompleted(code, msg, null);
                    }
                }
            }
        });
    }

    /**
     * 根据今日游戏时长进行防沉迷限制
     * @param activity
     * @param isForceExit
     * @param onlineTime
     */
    public void restrictionsOnLogin(Activity activity, boolean isForceExit, long onlineTime) {
        /**
         * 判断用户类型
         */
        mUserInfo = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
        // Unlike guestLoginTips, limit dialogs here wait while isInGame is true and are recorded
        // in exitDialogType instead.
        Logger.d("rn_sdk_SocketManager restrictionsOnLogin =>" + mUserInfo.getType());
        if(mUserInfo.isPureGuest()) {
            /**
             * 游戏体验60min
             */
            if (onlineTime >= GUEST_EXPERIENCE_TIME-60) {
                SocketManager.getInstance().close();
                // The type is recorded even when the dialog is shown at once, so a later
                // setGameInBattle(false) shows it again before resetting.
                exitDialogType = 1;
                if(!isInGame)
                    showGuestBindTipsDialog(activity);
            }else{
                // remainingTime / 60 truncates. Any value from 300 to 359 seconds gives 5, and 60
                // to 119 gives 1. A toast appears only when a call lands in that window, and again
                // for each call inside it.
                long remainingTime = GUEST_EXPERIENCE_TIME - onlineTime;
                Logger.d("rn_sdk_SocketManager Guest今日游戏时长仅剩秒 =>" + remainingTime);
                int remainingMinutes = (int)(remainingTime / 60);
                Logger.d("rn_sdk_SocketManager Guest今日游戏时长仅剩分钟 =>" + remainingMinutes);
                if (remainingMinutes == 5) {
                    Logger.d("rn_sdk_SocketManager Guest今日游戏时长仅剩5分钟 =>");
                    Toast.makeText(activity,"今日游戏时长仅剩5分钟！",Toast.LENGTH_SHORT).show();
                }

                if (remainingMinutes == 1) {
                    Logger.d("rn_sdk_SocketManager Guest今日游戏时长仅剩1分钟 =>");
                    Toast.makeText(activity,"今日游戏时长仅剩1分钟！",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(mUserInfo.isChild()){
            // For minors a forced exit skips all time checks and leads to the health dialog.
            if(isForceExit){
                SocketManager.getInstance().close();
                exitDialogType = 2;
                if(!isInGame)
                    showChildHealthDialog(activity);
            }else{

                Logger.d("rn_sdk_SocketManager getHoliday =>" + mUserInfo.getHoliday());
                if (1 == mUserInfo.getHoliday() ) {
                    // Holiday cut-off is 10740 seconds.
                    if (onlineTime >= CHILD_THREE_HOUR-60) {
                        Logger.d("rn_sdk_SocketManager CHILD_THREE_HOUR =>");
                        SocketManager.getInstance().close();
                        exitDialogType = 3;
                        if(!isInGame)
                            showExitDialog(activity,"rn_three_hour_hint");
                    } else {
                        long remainingTime = CHILD_THREE_HOUR - onlineTime;
                        Logger.d("rn_sdk_SocketManager Child今日游戏时长仅剩秒 =>" + remainingTime);
                        // Example: onlineTime 10500 leaves 300 seconds, which is 5 minutes, so the
                        // 5-minute toast shows.
                        int remainingMinutes = (int)(remainingTime / 60);
                        Logger.d("rn_sdk_SocketManager Child今日游戏时长仅剩分钟 =>" + remainingMinutes);
                        if (remainingMinutes == 5) {
                            Logger.d("rn_sdk_SocketManager Child今日游戏剩余时长仅剩5分钟 =>");
                            Toast.makeText(activity,"今日游戏剩余时长仅剩5分钟！",Toast.LENGTH_SHORT).show();
                        }

                        if (remainingMinutes == 1) {
                            Logger.d("rn_sdk_SocketManager Child今日游戏时长仅剩1分钟 =>");
                            Toast.makeText(activity,"今日游戏剩余时长仅剩1分钟！",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    // Non-holiday cut-off is 5340 seconds.
                    if(onlineTime >= CHILD_ONE_HALF_HOUR-60) {
                        Logger.d("rn_sdk_SocketManager CHILD_ONE_HALF_HOUR=>");
                        SocketManager.getInstance().close();
                        exitDialogType = 4;
                        if(!isInGame)
                            showExitDialog(activity,"rn_one_half_hour_hint");
                    }else{
                        long remainingTime = CHILD_ONE_HALF_HOUR - onlineTime;
                        Logger.d("rn_sdk_SocketManager Child今日游戏时长仅剩秒 =>" + remainingTime);
                        // Example: onlineTime 5250 leaves 150 seconds, which is 2 minutes, so
                        // neither toast shows.
                        int remainingMinutes = (int)(remainingTime / 60);
                        Logger.d("rn_sdk_SocketManager Child今日游戏时长仅剩分钟 =>" + remainingMinutes);
                        if (remainingMinutes == 5) {
                            Logger.d("rn_sdk_SocketManager Child今日游戏剩余时长仅剩5分钟 =>");
                            Toast.makeText(activity,"今日游戏剩余时长仅剩5分钟！",Toast.LENGTH_SHORT).show();
                        }

                        if (remainingMinutes == 1) {
                            Logger.d("rn_sdk_SocketManager Child今日游戏时长仅剩1分钟 =>");
                            Toast.makeText(activity,"今日游戏剩余时长仅剩1分钟！",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * 账号绑定弹窗
     * @param activity
     */
    public void bindAccount(final Activity activity, String type) {
        // The op is "bound"; the type argument chooses the phone input view ("bound" from the
        // payment notice, "bound_verify" from the guest limit notice).
        final AccountDialog dialog = new AccountDialog(activity);
        dialog.setOp("bound");
        dialog.displayPhoneInputView(type);
        dialog.setCallback(new RNCallback() {
            @Override
            public void onCompleted(final int result, String message, Object data) {
                // On success the user record is updated first, so showRealNameTips and the
                // listener see the bound account.
                if (result == 0 && data != null) {
                    BoundResponseData responseData = (BoundResponseData) data;
                    updateUserBindInfo(activity, responseData);
                    showRealNameTips(activity, false);
                    dialog.dismiss();
                    if(mMessageListener != null){
                        mMessageListener.bindAccount(0, "success", null);
                    }
                } else if(3 == result){
                    // 打开客服页面
                    Intent activityIntent = new Intent(activity, RnCustomerServiceActivity.class);
                    activityIntent.putExtra("open_source", 100);
                    String uid = SharedPrefsUtil.getUid(activity.getBaseContext());
                    String roleid = SharedPrefsUtil.getRoleId(activity.getBaseContext());
                    String serverid = SharedPrefsUtil.getServerId(activity.getBaseContext());
                    activityIntent.putExtra("uid", uid);
                    activityIntent.putExtra("roleid", roleid);
                    activityIntent.putExtra("serverid", serverid);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(activityIntent);
                } else if (-1 == result) {
                    // -1 closes the dialog without telling the listener.
                    dialog.dismiss();
                } else{
                    // Any other code is reported to the listener and the dialog stays open for
                    // another try.
                    if(mMessageListener != null){
                        mMessageListener.bindAccount(result, message, null);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 更新玩家帐号绑定信息
     * @param bindResult
     */
    private void updateUserBindInfo(Activity activity, BoundResponseData bindResult){
            // With an empty phone nothing changes: the user is neither saved nor is the socket
            // closed.
            mUserInfo = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
            String phone = bindResult.getPhone();
            if(!TextUtils.isEmpty(phone)){
                mUserInfo.setName(phone);
                mUserInfo.setType("phone");
                /**
                 * 更新登录用户数据
                 */
                CurrentLoginUserUtil.saveUser(activity.getBaseContext(), mUserInfo);
                // Both user stores get the same record so they stay in step.
                UserInfoUtil.saveUser(activity.getBaseContext(), mUserInfo);

                /**
                 * 关闭防沉迷TCP连接
                 */
                SocketManager.getInstance().close();
            }
    }


    /**
     * 剩余游戏时长提示
     * @param activity
     * @param isGuest
     * @param limitTime     今日可游戏总时长（秒）
     * @param onlineTime    今日已游戏时长（秒）
     * @param reConnect
     */

    private void showTimeLimitedDialog(final Activity activity, boolean isGuest, int limitTime, long onlineTime, boolean reConnect){
        // Shows how much play time is left, either as a throttled toast or as a one-button dialog.
        Logger.d("rn_sdk_SocketManager showTimeLimitedDialog =>");
            String hint_msg = "";
            // Example: limitTime 5400, onlineTime 3000, so 2400 seconds remain, shown as 40
            // minutes.
            long remainingTime = limitTime - onlineTime;
            Logger.d("rn_sdk_SocketManager showTimeLimitedDialog 剩余秒=>" +remainingTime);
            // Integer division truncates: 2459 seconds shows as 40 minutes.
            int remainingMinutes = (int)(remainingTime/60);
            if(isGuest){
                // The chosen resource string is a format whose placeholder takes the whole minutes
                // left.
                hint_msg = String.format(ContextUtil.getStringResource(activity.getBaseContext(),"rn_guest_remain_time_tips"), remainingMinutes);
            }else{
                hint_msg = String.format(ContextUtil.getStringResource(activity.getBaseContext(),"rn_child_remain_time_tips"), remainingMinutes);
            }
        Logger.d("rn_sdk_SocketManager 剩余分钟 =>" + remainingMinutes);
        Logger.d("rn_sdk_SocketManager !isReConnect =>" + !reConnect);
            // On a reconnect the notice is a toast throttled to once per 5 minutes (300000 ms).
            // mLastToastTime starts at 0, so the first toast always shows. While mIsLogin is set,
            // a full dialog is shown instead, and confirming it clears the flag.
            if(reConnect && !mIsLogin){
                Logger.d("rn_sdk_SocketManager showTimeLimitedDialog  Toast=>");
                // 5分钟内只提示一次
                if(System.currentTimeMillis() - mLastToastTime >= 1000*60*5) {
                    Logger.d("rn_sdk_SocketManager showTimeLimitedDialog  Toast=>1");
                    ToastUtil.showToast(activity, hint_msg);
                    mLastToastTime = System.currentTimeMillis();
                }else{
                    Logger.d("rn_sdk_SocketManager showTimeLimitedDialog  Toast=>2");
                }
            }else {
                // Built on the game activity held by RNSDK rather than on the activity passed in,
                // which is used only for strings.
                final WarningDialog dialog = new WarningDialog(RNSDK.getInstance().getGameActivity());
                dialog.initOneBtnWarningDialog(hint_msg, ContextUtil.getStringResource(activity.getApplicationContext(), "rn_sure"));
                dialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
                    @Override
                    public void onLeftBtnClicked() {
                        // Confirming clears mIsLogin, so later reconnect notices go back to the
                        // throttled toast.
                        mIsLogin = false;
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClicked() {

                    }
                });
                dialog.show();
            }
    }

    /**
     * 实名认证
     */
    public void showRealNameTips(final Activity activity, boolean isLogin){
       Logger.e("rn_sdk_SocketManager showRealNameTips =>" + (activity != null));
        mMessageListener = RNSDK.getInstance().getRNAntiAddictionListener();
        // Left button goes to verification, right button logs out and notifies the listener.
        final WarningDialog dialog = new WarningDialog(RNSDK.getInstance().getGameActivity());
        dialog.initTwoBtnWarningDialog(ContextUtil.getStringResource(activity.getBaseContext(), "rn_verify_id_tips"),
                ContextUtil.getStringResource(activity.getBaseContext(), "rn_verify_id_go_btn_txt"),
                ContextUtil.getStringResource(activity.getBaseContext(), "rn_logout_game"));
        dialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                // isLogin is passed on so showRealNameDialog can set mIsLogin.
                showRealNameDialog(activity,isLogin);
                dialog.dismiss();
            }

            @Override
            public void onRightBtnClicked() {
                RNSDK.getInstance().logout(activity);
                if (mMessageListener != null) {
                    mMessageListener.logout();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 实名信息认证弹窗
     */
    public void showRealNameDialog(final Activity activity, boolean isLogin){
        // Reloads the user so the checks below see the latest verify state.
        mUserInfo = CurrentLoginUserUtil.getCurrentUser(activity.getBaseContext());
        mMessageListener = RNSDK.getInstance().getRNAntiAddictionListener();
        // An already verified user gets the success callback again instead of a form.
        if (mUserInfo.isverify()){
            //已完成实名认证
            if(mMessageListener != null)
                mMessageListener.realNameCompleted(0, "success");
            ToastUtil.showToast(activity, "检测到当前用户已实名");
        }else{
            String verifyCode = mUserInfo.getVerifyCode();
            // Verify codes "2" and "3" only give a toast; no form opens.
            if("2".equals(verifyCode) || "3".equals(verifyCode)){
                ToastUtil.showToast(activity, "检测到当前用户信息正在实名中");
            }else{
                // Set before the form opens, so time notices become dialogs until one is
                // confirmed.
                mIsLogin = isLogin;
                final VerifyIdInfoDialog dialog = new VerifyIdInfoDialog(activity);
                dialog.setCallback(new RNCallback() {
                    @Override
                    public void onCompleted(int code, String msg, Object data) {
                        if (code == 0) {
                            // Status "1" counts as success, "0" as failure, and any other value as
                            // still under review.
                            IdInfoVerifyResponseData responseData = (IdInfoVerifyResponseData) data;
                            String status = responseData.getStatus();
                            if("1".equals(status)) {
                                Logger.d("rn_sdk_SocketManager 实名认证成功 =>" + mUserInfo.getType());
                                mUserInfo.setAge(responseData.getAge());
                                mUserInfo.setIsverify(true);
                                if (mMessageListener != null) {
                                    // 提示玩家实名认证成功
                                    mMessageListener.realNameCompleted(0, "success");
                                }
                                dialog.dismiss();
                            }else{
                                // On "0" the form stays open for a retry; any other non-success
                                // status closes it.
                                mUserInfo.setIsverify(false);
                                if("0".equals(status)){
                                    ToastUtil.showToast(activity, "实名认证失败");
                                }else{
                                    ToastUtil.showToast(activity, "实名信息认证中");
                                    dialog.dismiss();
                                }
                            }
                            // The status is always stored as the verify code, so the "0" checks in
                            // init and closeAndReconnect see the newest result.
                            mUserInfo.setVerifyCode(status);
                            /**更新登录用户数据**/
                            CurrentLoginUserUtil.saveUser(activity.getBaseContext(), mUserInfo);
                            UserInfoUtil.saveUser(activity.getBaseContext(), mUserInfo);
                            // The reconnect comes only after success and after both stores are
                            // saved.
                            if("1".equals(status))
                                SocketManager.getInstance().reconnect(activity);
                        } else {
                            // A non-zero code leaves the user record unchanged and the form open.
                            Logger.e("rn_sdk_SocketManager 实名验证失败 =>");
                            ToastUtil.showToast(activity, "实名信息认证失败："+code);
                        }
                    }
                });
                dialog.show();
            }
        }
    }


    /**
     * 游客绑定账号提示弹窗
     * @param activity
     */
    private void showGuestBindTipsDialog(final Activity activity){
        // Left button opens account binding with "bound_verify"; right button logs out and
        // notifies the listener.
        final WarningDialog dialog = new WarningDialog(activity);

        dialog.initTwoBtnWarningDialog(ContextUtil.getStringResource(activity.getBaseContext(),"rn_guest_flag_bind_tips"),
                ContextUtil.getStringResource(activity.getBaseContext(),"rn_guest_flag_bind_now"),
                ContextUtil.getStringResource(activity.getBaseContext(),"rn_logout_game"));
        dialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                dialog.dismiss();
                // This dialog is dismissed before the bind dialog opens.
                bindAccount(activity, "bound_verify");
            }

            @Override
            public void onRightBtnClicked() {
                RNSDK.getInstance().logout(activity);
                if (mMessageListener != null) {
                    mMessageListener.logout();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 未成年健康游戏提示弹窗
     * @param activity
     */
    public void showChildHealthDialog(final Activity activity){

        // Left button exits the whole game; right button logs out and notifies the listener.
        final WarningDialog dialog = new WarningDialog(activity);
        dialog.initTwoBtnWarningDialog(ContextUtil.getStringResource(activity.getBaseContext(), "rn_healthy_game_tips"),
                ContextUtil.getStringResource(activity.getBaseContext(), "rn_verify_id_exit_btn_txt"),
                ContextUtil.getStringResource(activity.getBaseContext(), "rn_logout_game"));
        dialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                dialog.dismiss();
                exitTheGame(activity);
            }

            @Override
            public void onRightBtnClicked() {
                RNSDK.getInstance().logout(activity);
                if (mMessageListener != null) {
                    mMessageListener.logout();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 未成年游戏累计时长达到限制时的退出提示弹窗
     * @param activity
     * @param resid
     */
    public void showExitDialog(final Activity activity, String resid) {
        // resid picks the message, for example "rn_three_hour_hint" or "rn_child_logout_tips"; the
        // buttons match the health dialog.
        final WarningDialog dialog = new WarningDialog(activity);
        dialog.initTwoBtnWarningDialog(ContextUtil.getStringResource(activity.getApplicationContext(), resid),
                ContextUtil.getStringResource(activity.getApplicationContext(), "rn_verify_id_exit_btn_txt"),
                ContextUtil.getStringResource(activity.getApplicationContext(), "rn_logout_game"));
        dialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                dialog.dismiss();
                exitTheGame(activity);
            }

            @Override
            public void onRightBtnClicked() {
                RNSDK.getInstance().logout(activity);
                if (mMessageListener != null) {
                    mMessageListener.logout();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * 防沉迷退出游戏的方法---游客、未成年
     */
    private void exitTheGame(Activity activity){
        // Whatever result RNSDK.exit reports, the callback ends this app's own process.
        RNSDK.getInstance().exit(activity, new RNCallback() {
            @Override
            public void onCompleted(int result, String message, Object data) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            activity.finish();
            }
        });
    }

    /**
     * 游客登录，游戏内支付提醒弹窗
     * @param activity
     */
    public void showGuestPaymentTips(final Activity activity) {
        // Left button binds with type "bound"; right button only closes the notice, so payment is
        // not blocked.
        final WarningDialog dialog = new WarningDialog(activity,"");
        dialog.initTwoBtnWarningDialog(ContextUtil.getStringResource(activity.getApplicationContext(), "rn_pay_guest_hint_tips"),
                ContextUtil.getStringResource(activity.getApplicationContext(), "rn_guest_flag_bind_now"),
                ContextUtil.getStringResource(activity.getApplicationContext(), "rn_pay_guest_ignore_tips"));
        dialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                Log.e("rn", "left btn clicked");
                dialog.dismiss();
                bindAccount(activity, "bound");
            }

            @Override
            public void onRightBtnClicked() {
                Log.e("rn", "right btn clicked");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 未成年玩家，游戏内支付金额超过限制，弹窗
     * @param activity
     * @param resid
     */
    public void showChildPaymentTips(final Activity activity, String resid){
        // resid picks which limit is described; the single button only closes the notice.
        final WarningDialog dialog = new WarningDialog(activity,"");
        dialog.initOneBtnWarningDialog(ContextUtil.getStringResource(activity.getApplicationContext(), resid),
                ContextUtil.getStringResource(activity.getApplicationContext(),"rn_sure"));
        dialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                Log.e("rn", "left btn clicked");
                dialog.dismiss();
            }

            @Override
            public void onRightBtnClicked() {

            }
        });
        dialog.show();
    }

    /**
     * Example: max_price 100 and money 50. A charge of "648" exceeds max_price; "60" exceeds
     * money, which gives the monthly notice; "30" opens the pay dialog.
     */
    private void checkProduct(final Activity activity, final RNPayData payData,
                              final RNCallback payCallback, final int max_price, final int money){
        List<String> ids = new ArrayList<String>();
        // Only the one product being bought is queried, so only the first list entry is used
        // below.
        ids.add(payData.getProductid());

        QueryItemRequestData requestData = new QueryItemRequestData(activity.getApplicationContext(), ids);
        TaskExecutor executor = new TaskExecutor(requestData);
        executor.execute(new TaskExecutor.TaskCallback() {
            @Override
            public void onCompleted(NetworkResponse result) {
                QueryItemResponseData responseData = new QueryItemResponseData(result.getResponse());
                List<Product> data = responseData.getProductList();
                // An empty product list or an empty charge shows nothing and opens no pay dialog.
                if (data != null && data.size() > 0) {
                    if (!TextUtils.isEmpty(data.get(0).getCharge())){
                        double total = Double.parseDouble(data.get(0).getCharge());
                        // The single-purchase cap is checked before the monthly amount, so a
                        // charge over both shows the max-price notice.
                        if(total > max_price){
                            // 单笔购买金额超过限制
                            getInstance().showChildPaymentTips(activity, "rn_child_pay_max_price_limited_tips");
                        }
                        else if(total > money){
                            // 消费能力限制：预计达到月累计限额
                            getInstance().showChildPaymentTips(activity, "rn_child_pay_month_limited_tips");
                        }
                        else{
                            RNSDK.getInstance().showPayDialog(activity, payData, payCallback);
                        }
                    }
                }

            }
        });
    }

}
