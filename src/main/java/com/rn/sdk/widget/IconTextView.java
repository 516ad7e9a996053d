/*
 * A display-only row of an optional left icon, a text and an optional right icon, all set from XML
 * attributes. The layout is inflated first, then each view is filled from the TypedArray; this
 * class attaches no listeners.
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
 *  展示用左右图标+文字styleable
 */
public class IconTextView extends RelativeLayout {


    private ImageView mLeftIcon;
    private TextView mContentTv;
    private ImageView mRightIcon;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "rn_icon_textview"), this, true);

        int leftIconId = ResourceIds.getViewId(context, "rn_icon_textview_left_icon");
        int contentTvId = ResourceIds.getViewId(context, "rn_icon_textview_content");
        int rightIconId = ResourceIds.getViewId(context, "rn_icon_textview_right_icon");

        mLeftIcon = (ImageView) view.findViewById(leftIconId);
        mContentTv = (TextView) view.findViewById(contentTvId);
        mRightIcon = (ImageView) view.findViewById(rightIconId);

        // Uses the styleable array from ResourceIds with indices from getKeyIndex by name; the
        // finally block recycles the TypedArray even when a lookup throws, and an exception skips
        // the attributes after it.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.getResourceIds(context), 0, 0);
        try {
            Drawable leftIcon = typedArray.getDrawable(ResourceIds.getKeyIndex("rn_left_icon"));
            if(leftIcon != null) {
                mLeftIcon.setImageDrawable(leftIcon);
            }else{
                // An icon absent from XML is hidden with GONE so it takes no space in the row.
                mLeftIcon.setVisibility(GONE);
            }

            Drawable rightIcon = typedArray.getDrawable(ResourceIds.getKeyIndex("rn_right_icon"));
            if(rightIcon != null) {
                mRightIcon.setImageDrawable(rightIcon);
            }else{
                mRightIcon.setVisibility(GONE);
            }

            String content = typedArray.getString(ResourceIds.getKeyIndex("rn_text_content"));
            // An empty or missing rn_text_content keeps the layout's default text.
            if (!TextUtils.isEmpty(content)) {
                mContentTv.setText(content);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            typedArray.recycle();
        }
    }

}
