/*
 * Shows a non-cancellable privacy-consent dialog whose text and buttons depend on the type passed
 * in: OP_ENTER for first-time consent, and any other type for a user who has already agreed and
 * may revoke. The constructor builds the view, which fills the agreement text and attaches three
 * clickable spans that each open AcctUserTermsDialog for one document. Agreeing on first entry
 * stores that the app has been entered, logs an event and reports code 0 to the callback.
 * Declining or revoking opens a WarningDialog whose confirming button terminates the process;
 * revoking also clears the stored consent.
 */
package com.rn.sdk.dialog;

import app.sdk.core.stats.event.EventTracker;
import app.sdk.util.ResourceIds;
import app.sdk.util.SharedPrefsUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rn.sdk.RNCallback;

/**
 * Reports through mCallback only when the user agrees on first entry; the callback is optional and
 * is null-checked.
 */
public class RNSdkInitDialog extends Dialog implements View.OnClickListener {

    public static final String OP_ENTER = "op_enter";
    public static final String OP_CANCEL = "op_cancel";
    private TextView mContent;
    private TextView mAgree;
    private TextView mCancel;
    /**
     * Kept as an Activity because the follow-up WarningDialog and AcctUserTermsDialog instances
     * need one.
     */
    private Activity mAct;
    /**
     * Application context, used for resource lookup, preferences and event tracking.
     */
    private Context mContext;
    /**
     * Must be non-null, because initView and onClick call equals on it directly.
     */
    private String mType;
    private RNCallback mCallback;

    public RNSdkInitDialog(@NonNull Activity ctx, String type, RNCallback callback) {
        super(ctx, ResourceIds.getStyleId(ctx.getApplication(), "rn_dialog"));
        // With back and outside touches disabled, the dialog can only be left through its two
        // buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        mCallback = callback;
        mAct = ctx;
        mType = type;
        mContext = ctx.getApplication();
        initView();
    }

    private void initContent() {
        String contentFirstEnter = "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用前，请务必审慎阅读《服务协议》和《隐私政策》以及《儿童个人信息保护政策》内的所有条款。" +
                "\n\n" +
                "在您同意App隐私政策后，我们将进行集成SDK的初始化工作，会收集您的android_id、Mac地址、IMEI、IMSI和应用安装列表，以保障App正常数据统计和安全风控。" +
                "\n\n" +
                "为方便您的查阅，可在用户登录界面、登录游戏后\"用户中心-隐私政策\"中查看完整版隐私政策内容。" +
                "\n\n" +
                "如您同意以上协议内容，请点击\"同意并继续”，开始游戏。";
        String contentHasEnter = "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用前，请务必审慎阅读《服务协议》和《隐私政策》以及《儿童个人信息保护政策》内的所有条款。" +
                "\n\n" +
                "在您同意App隐私政策后，我们将进行集成SDK的初始化工作，会收集您的android_id、Mac地址、IMEI、IMSI和应用安装列表，以保障App正常数据统计和安全风控。" +
                "\n\n" +
                "为方便您的查阅，可在用户登录界面、登录游戏后\"用户中心-隐私政策\"中查看完整版隐私政策内容。" +
                "\n\n" +
                "如果您希望不再同意此协议，请点击\"撤销同意”按钮。如果您希望关闭此弹窗，请点击\"同意”按钮";
        // Any type other than OP_ENTER, including OP_CANCEL, gets the revocation wording. Both
        // texts share the same first paragraph, so the span offsets below land on the same words
        // in either.
        String content = contentFirstEnter;
        if (!OP_ENTER.equals(mType)) {
            content = contentHasEnter;
        }
        mContent.setText(content);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(content);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showUserTermsDialog(AcctUserTermsDialog.TERMS_OF_TYPE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(ResourceIds.getColorId(mContext, "rn_red")));
                ds.setUnderlineText(false);
            }
        };

        // The first 《 opens 《服务协议》, which is six characters including both brackets, so the span
        // runs from startIndex to startIndex + 6.
        int startIndex = content.indexOf("《");
        int endIndex = startIndex + 6;
        spannableStringBuilder.setSpan(clickableSpan1, startIndex, endIndex, 0);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showUserTermsDialog(AcctUserTermsDialog.CHILD_PRIVACY_OF_TYPE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(ResourceIds.getColorId(mContext, "rn_red")));
                ds.setUnderlineText(false);
            }
        };
        // lastIndexOf finds the last bracketed title, 《儿童个人信息保护政策》. It is twelve characters
        // including brackets, hence + 12.
        int startIndex2 = content.lastIndexOf("《");
        int endIndex2 = startIndex2 + 12;
        spannableStringBuilder.setSpan(clickableSpan2, startIndex2, endIndex2, 0);

        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showUserTermsDialog(AcctUserTermsDialog.PRIVACY_OF_TYPE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(ResourceIds.getColorId(mContext, "rn_red")));
                ds.setUnderlineText(false);
            }
        };
        // This span uses fixed offsets into the shared first paragraph rather than a search. Any
        // edit to that paragraph means recomputing 52 and 58.
        spannableStringBuilder.setSpan(clickableSpan3, 52, 58, 0);
        // LinkMovementMethod is what routes taps to the spans' onClick handlers. The transparent
        // highlight keeps a coloured box from appearing on the tapped link.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        mContent.setHighlightColor(Color.TRANSPARENT);
        // Replaces the plain text set earlier with the spanned copy; the spans live on the
        // builder, not on content.
        mContent.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    private void initView() {
        setContentView(ResourceIds.getLayoutId(mContext, "rn_agreement_dialog_intimate"));
        mContent = (TextView) findViewById(ResourceIds.getViewId(mContext, "tv_content"));
        mAgree = (TextView) findViewById(ResourceIds.getViewId(mContext, "tv_agree"));
        mCancel = (TextView) findViewById(ResourceIds.getViewId(mContext, "tv_cancel"));
        // Only OP_CANCEL relabels the buttons. Other non-OP_ENTER types show the revocation text
        // but keep the layout's default labels.
        if (mType.equals(OP_CANCEL)) {
            mCancel.setText("撤销同意");
            mAgree.setText("同意");
        }
        mAgree.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        initContent();
    }

    private void showTipsDialog() {
        // Confirmation shown after pressing revoke. The left button carries out the revocation,
        // while the right one only closes this warning and does not reopen the consent dialog.
        WarningDialog mWarningDialog = new WarningDialog(mAct);
        mWarningDialog.initTwoBtnWarningDialog("不同意此协议，我们将无法为您提供服务，并立刻退出游戏。", "确认撤销", "我再想想");
        mWarningDialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                EventTracker.getInstance().trackEvent(mContext, "确认撤销");
                // Clears the stored consent and sets the first-enter flag back to true, the
                // reverse of what agreeing on first entry stores.
                SharedPrefsUtil.putBoolean(mContext, "RN_AGREE_WITH_POLICY", false);
                SharedPrefsUtil.saveFirstEnterApp(mContext, true);
                mWarningDialog.dismiss();
                // The 500 ms pause runs on a separate thread so the UI thread is not blocked
                // before the process is killed.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                        mAct.finish();
                    }
                }).start();
            }

            @Override
            public void onRightBtnClicked() {
                mWarningDialog.dismiss();
            }
        });
        mWarningDialog.show();
    }

    private void showWarDialog() {
        // Second chance after a first-time refusal. The left button exits the app; the right one
        // logs an event and re-shows this consent dialog, which onClick had dismissed.
        WarningDialog mWarningDialog = new WarningDialog(mAct);
        mWarningDialog.initTwoBtnWarningDialog("不同意此协议，我们将无法为您提供服务，并立刻退出游戏。", "不同意", "我再想想");
        mWarningDialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                EventTracker.getInstance().trackEvent(mContext, "第二次不同意");
                mWarningDialog.dismiss();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                        mAct.finish();
                    }
                }).start();
            }

            @Override
            public void onRightBtnClicked() {
                EventTracker.getInstance().trackEvent(mContext, "我再想想");
                mWarningDialog.dismiss();
                show();
            }
        });
        mWarningDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Agreeing dismisses the dialog for every type, but only OP_ENTER stores state, logs and
        // calls back. With any other type, agreeing simply closes the dialog.
        if (v == mAgree) {
            if (mType.equals(OP_ENTER)) {
                SharedPrefsUtil.saveFirstEnterApp(mContext, false);
                EventTracker.getInstance().trackEvent(mContext, "同意");
                if (mCallback != null) {
                    mCallback.onCompleted(0, "init success", null);
                }
            }
            dismiss();
        } else if (v == mCancel) {
            // The consent dialog is dismissed before the warning opens. In the OP_ENTER case it
            // comes back only through the warning's right button.
            if (mType.equals(OP_ENTER)) {
                EventTracker.getInstance().trackEvent(mContext, "第一次不同意");
                dismiss();
                showWarDialog();
            } else {
                EventTracker.getInstance().trackEvent(mContext, "撤销同意");
                dismiss();
                showTipsDialog();
            }
        }
    }

    /**
     * termsType selects which document AcctUserTermsDialog opens; each span passes its own
     * constant.
     */
    private void showUserTermsDialog(int termsType) {
        AcctUserTermsDialog dialog = new AcctUserTermsDialog(mAct, termsType);
        dialog.open();
    }
}
