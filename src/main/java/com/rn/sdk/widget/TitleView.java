/*
 * A title bar that inflates its layout into itself, shows a back icon and a title, and reports
 * back-icon clicks to an OnBackListener. Title text and colour can come from XML attributes that
 * are resolved by name through ResourceIds.
 */
package com.rn.sdk.widget;

import app.sdk.util.ResourceIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：返回按钮 + 标题
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {

    private ImageView mBackView;
    private TextView mTitleView;

    /**
     * Null until setOnBackListener is called; back clicks before that are dropped.
     */
    private OnBackListener listener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // RelativeLayout.
        View view = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "rn_title_view"), this, true);

        mBackView = (ImageView) view.findViewById(ResourceIds.getViewId(context, "rn_title_view_back"));
        mTitleView = (TextView) view.findViewById(ResourceIds.getViewId(context, "rn_title_view_tv"));

        mBackView.setOnClickListener(this);

        // Title text and colour come from the custom attributes; without them the layout's own
        // stay.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.getResourceIds(context), 0, 0);
        try {
            // getKeyIndex gives the position of the named attribute within the array that
            // getResourceIds supplied to obtainStyledAttributes.
            String title = typedArray.getString(ResourceIds.getKeyIndex("rn_title"));
            if (!TextUtils.isEmpty(title)) {
                mTitleView.setText(title);
            }

            int colorIndex = ResourceIds.getKeyIndex("rn_text_color");
            if (typedArray.hasValue(colorIndex)) {
                // The current colour also serves as the getColor fallback.
                mTitleView.setTextColor(typedArray.getColor(colorIndex, mTitleView.getCurrentTextColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void onClick(View view) {
        if (mBackView == view) {
            if (listener != null) {
                listener.onBack(mBackView);
            }
        }
    }

    public interface OnBackListener {
        void onBack(View backView);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.listener = listener;
    }
}
