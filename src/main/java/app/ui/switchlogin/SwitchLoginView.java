/*
 * Drives the switch-account screen inside an AccountDialog. initView must run first: it sets the
 * layout, resolves view IDs by name, wires the listeners, creates the presenter and loading
 * dialog, and shows the first stored user or a reset screen. currentUser is the user on screen,
 * and the login button sends that user's token through the presenter, whose results come back into
 * showLoadingView, dismissLoadingView, showError and onLoginSuccess. The drop-down toggles a list
 * of stored users, and deletions from that list re-read storage to keep currentUser valid. Back,
 * other-login, success and error code 108 each end by calling back into the AccountDialog.
 */
package app.ui.switchlogin;

import app.sdk.util.CurrentLoginUserUtil;
import app.sdk.util.ResourceIds;
import app.sdk.util.ToastUtil;
import app.sdk.util.UserInfoUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.sdk.core.widget.LoadingDialog;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.switchlogin.SwitchLoginContract;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RNAntiAddictionUtil;

import java.util.List;

/**
 * 切换用户界面允许用户在切换账户时使用。
 * 此界面会读取本地保存的用户列表，点击登陆按钮会使用当前显示的用户尝试自动登录。
 */
public class SwitchLoginView implements SwitchLoginContract.View,
        View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

    /**
     * Resource IDs are looked up by name and cached here. Zero, the field default, marks an ID not
     * yet looked up, so a repeated initView skips the lookup.
     */
    private int layoutId;
    private int backButtonId;
    private int userTypeIconId;
    private int userNameTextId;
    private int dropDownIconId;
    private int userListId;
    private int loginButtonId;
    private int otherLoginTextId;

    private Activity activity;
    private Context context;
    private AccountDialog accountDialog;

    private View backView;
    private ImageView userTypeIcon;
    private TextView userNameText;
    private ImageView dropDownIcon;
    private ListView userList;
    private Button loginButton;
    private TextView otherLoginText;

    private LoadingDialog loadingDialog;

    private SwitchLoginPresenter presenter;
    /**
     * This is the user shown on screen. Login uses it, and error 108 deletes it. resetUserView
     * sets it to null.
     */
    private volatile User currentUser;

    public SwitchLoginView(Activity activity, AccountDialog accountDialog) {
        this.activity = activity;
        // The application context is used for resources, storage and the presenter, while the
        // Activity is kept for the LoadingDialog.
        this.context = activity.getApplicationContext();
        this.accountDialog = accountDialog;
    }

    @Override
    public void initView() {
        Logger.d("SwitchLoginView initView called");

        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId(context, "rn_switch_login");
        }
        // The content is set before any findViewById call because the lookups below search this
        // layout.
        accountDialog.setContentView(layoutId);

        if (backButtonId == 0) {
            backButtonId = ResourceIds.getViewId(context, "rn_switch_login_back");
        }

        if (userTypeIconId == 0) {
            userTypeIconId = ResourceIds.getViewId(context, "rn_switch_login_user_type_iv");
        }

        if (userNameTextId == 0) {
            userNameTextId = ResourceIds.getViewId(context, "rn_switch_login_user_name_tv");
        }

        if (dropDownIconId == 0) {
            dropDownIconId = ResourceIds.getViewId(context, "rn_switch_login_drop_down_iv");
        }

        if (userListId == 0) {
            userListId = ResourceIds.getViewId(context, "rn_switch_login_lv");
        }

        if (loginButtonId == 0) {
            loginButtonId = ResourceIds.getViewId(context, "rn_switch_login_btn");
        }

        if (otherLoginTextId == 0) {
            otherLoginTextId = ResourceIds.getViewId(context, "rn_switch_other_tv");

        }

        backView = accountDialog.findViewById(backButtonId);
        userTypeIcon = (ImageView) accountDialog.findViewById(userTypeIconId);
        userNameText = (TextView) accountDialog.findViewById(userNameTextId);
        dropDownIcon = (ImageView) accountDialog.findViewById(dropDownIconId);
        userList = (ListView) accountDialog.findViewById(userListId);
        loginButton = (Button) accountDialog.findViewById(loginButtonId);
        otherLoginText = (TextView) accountDialog.findViewById(otherLoginTextId);

        backView.setOnClickListener(this);
        dropDownIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
        userList.setOnItemClickListener(this);

        // The presenter reports back to this view. Cancelling the loading dialog reaches onCancel,
        // which cancels the running login.
        presenter = new SwitchLoginPresenterImpl(context, this);
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnCancelListener(this);

        // Storage order decides the default: the first stored user is shown, and with no users the
        // screen is disabled.
        List<User> users = UserInfoUtil.getAllUsers(context);
        if (users != null && users.size() > 0) {
            showUser(users.get(0));
        } else {
            resetUserView();
        }
    }

    @Override
    public void showLoadingView() {
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingView() {
        // The guard makes a second dismiss, or one made before initView created the dialog, do
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoginSuccess(LoginResponseData response) {
        Logger.d("SwitchLoginView onLoginSuccess() called");
        // The anti-addiction socket is closed only when the current login user's control state is
        // true, and this happens before the success is passed to the dialog.
        if (CurrentLoginUserUtil.getCurrentUser(context).getControlState()) {
            RNAntiAddictionUtil.getInstance().closeSocket();
        }
        accountDialog.callbackSuccess(response);
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        ToastUtil.showError(context, error);
        // Error code 108 also removes currentUser from local storage and cancels the dialog. Other
        // codes only show a toast.
        if (error.getCode() == 108) {
            UserInfoUtil.deleteUser(context, currentUser);
            accountDialog.callbackCancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (backView == view) {
            onBackClicked();
        } else if (dropDownIcon == view) {
            toggleUserList();
        } else if (loginButton == view) {
            loginCurrentUser();
        } else if (otherLoginText == view) {
            logout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Picking a row makes that user the shown user and collapses the list.
        showUser((User) userList.getItemAtPosition(index));
        userList.setVisibility(View.GONE);
    }

    /**
     * 点击返回时取消切换登录
     */
    private void onBackClicked() {
        Logger.d("SwitchLoginView login() called");
        accountDialog.callbackCancel();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.d("SwitchLoginView onCancel() called");
        if (presenter != null) {
            presenter.cancel();
        }
    }

    /**
     * 展开或收起本地保存的用户列表
     */
    private void toggleUserList() {
        // Storage is re-read on each expand, so the adapter gets a fresh list. With no stored
        // users the list stays hidden.
        if (userList.getVisibility() == View.GONE) {
            List<User> users = UserInfoUtil.getAllUsers(context);
            if (users != null && users.size() > 0) {
                userList.setVisibility(View.VISIBLE);
                UserListAdapter adapter = new UserListAdapter(context, users, new UserListAdapter.OnDeleteListener() {
                    @Override
                    public void onDelete(View parent) {
                        // Storage is re-read after a delete. Once no users remain, the screen is
                        // reset and the list hidden; a deleted current user gives way to the first.
                        List<User> users = UserInfoUtil.getAllUsers(context);
                        if (users == null || users.size() == 0) {
                            resetUserView();
                            if (parent != null) {
                                parent.setVisibility(View.GONE);
                            }
                        } else if (!UserInfoUtil.readUserMap(context).containsKey(currentUser.getUid())) {
                            showUser(users.get(0));
                        }
                    }
                });
                userList.setAdapter(adapter);
            }
        } else {
            userList.setVisibility(View.GONE);
        }
    }

    /**
     * 现在本地用户列表中，此按钮用于使用当前选择的用户尝试自动登陆
     */
    private void loginCurrentUser() {
        Logger.d("SwitchLoginView login() called");
        // Nothing is sent without a shown user and a token, for example after resetUserView has
        // set currentUser to null.
        if (currentUser == null || currentUser.getToken() == null) {
            return;
        }
        presenter.login(currentUser.getToken());
    }

    /**
     * 在本地用户列表中时，此按钮用于登出
     */
    private void logout() {
        accountDialog.callbackLogout();
    }

    /**
     * 在界面上显示用户信息
     * @param user 要显示的用户，为 null 时不做处理
     */
    private void showUser(User user) {
        if (user != null) {
            currentUser = user;

            // Guest users get the guest icon, replaced by the QQ icon when linked to QQ or
            // otherwise the WX icon when linked to WX, so QQ wins if both are linked. Every other
            // type gets the phone icon.
            if ("guest".equals(currentUser.getType())) {
                userTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "rn_guest_icon"));
                if (currentUser.isLinkedToQQ()) {
                    userTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "rn_qq_icon"));
                } else if (currentUser.isLinkedToWX()) {
                    userTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "rn_wx_icon"));
                }
            } else {
                userTypeIcon.setImageResource(ResourceIds.getDrawableId(context, "rn_phone_icon"));
            }

            userNameText.setText(currentUser.getName());
        }
    }

    /**
     * 在没有可切换的用户的情况下，界面重置
     */
    private void resetUserView() {
        // With currentUser cleared, loginCurrentUser returns early. The disabled login button and
        // the unclickable drop-down keep input from reaching the list or the presenter.
        currentUser = null;

        userTypeIcon.setVisibility(View.INVISIBLE);
        userNameText.setText("");
        dropDownIcon.setClickable(false);
        loginButton.setEnabled(false);
    }
}
