/*
 * One row of an account settings screen: an icon, a label, a status text and a dot shown while the
 * item is not yet set. Icon and label come from XML attributes, and finishSetting or
 * finishSettings later update the status text and dot. A tap on the inner row layout is passed to
 * OnSettingClickListener with this view as the argument, and setEnabled acts on that inner layout.
 */
package com.rn.sdk.widget;

import app.sdk.util.ResourceIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 账户管理单项配置
 */
public class SettingView extends RelativeLayout implements View.OnClickListener {
    private Context mCtx;

    private RelativeLayout mRelativeLayout;
    private View mDotView;
    private TextView mFlagView;
    private ImageView mIcon;
    private TextView mContentView;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context,"rn_setting_view"), this, true);

        int layoutId = ResourceIds.getViewId(context,"rn_setting_view_layout");
        int dotViewId = ResourceIds.getViewId(context,"rn_setting_view_dot_view");
        int flagViewId = ResourceIds.getViewId(context,"rn_setting_view_setting_tv");
        int iconId = ResourceIds.getViewId(context,"rn_setting_view_icon");
        int contentViewId = ResourceIds.getViewId(context,"rn_setting_view_tv");

        mRelativeLayout = (RelativeLayout)view.findViewById(layoutId);
        mDotView = view.findViewById(dotViewId);
        mFlagView = (TextView)view.findViewById(flagViewId);
        mIcon = (ImageView)view.findViewById(iconId);
        mContentView = (TextView)view.findViewById(contentViewId);

        // The click is taken on the inner layout, not on this view itself.
        mRelativeLayout.setOnClickListener(this);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.getResourceIds(context), 0, 0);
        try{
            Drawable iconDrawable = typedArray.getDrawable(ResourceIds.getKeyIndex("rn_setting_icon"));
            // Without rn_setting_icon the icon keeps what the layout gives it; unlike IconTextView
            // it is not hidden.
            if (iconDrawable != null) {
                mIcon.setImageDrawable(iconDrawable);
            }

            String content = typedArray.getString(ResourceIds.getKeyIndex("rn_text_content"));
            if (!TextUtils.isEmpty(content)) {
                mContentView.setText(content);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally{
            if(typedArray != null){
                typedArray.recycle();
            }
        }
    }

    /**
     * true shows the already-set text and hides the dot; false shows the not-set text and shows
     * the dot.
     */
    public void finishSetting(boolean isSetting) {
        if (isSetting) {
            mFlagView.setText(ResourceIds.getStringId(mCtx,"rn_user_center_account_manage_already_setting"));
            mDotView.setVisibility(GONE);
        } else {
            mFlagView.setText(ResourceIds.getStringId(mCtx,"rn_user_center_account_manage_no_setting"));
            mDotView.setVisibility(VISIBLE);
        }
    }

    /**
     * text is a string resource name, not display text; it is resolved through ResourceIds in both
     * states, so only the dot's visibility depends on isSetting.
     */
    public void finishSettings(boolean isSetting,String text) {
        if (isSetting) {
            mFlagView.setText(ResourceIds.getStringId(mCtx,text));
            mDotView.setVisibility(GONE);
        } else {
            mFlagView.setText(ResourceIds.getStringId(mCtx,text));
            mDotView.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        if (mRelativeLayout == view) {
            if (listener != null) {
                listener.onClick(this);
            }
        }
    }

    public interface OnSettingClickListener {
        void onClick(View view);
    }

    private OnSettingClickListener listener;

    /**
     * Sets the listener for taps on the row; null stops notifications.
     */
    public void setOnIconClickListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Applies only to the inner layout and leaves this view's own enabled flag unchanged; a
     * disabled inner layout does not deliver clicks, so the listener is not called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mRelativeLayout.setEnabled(enabled);
    }
}
