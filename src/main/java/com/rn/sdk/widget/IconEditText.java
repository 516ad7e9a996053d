/*
 * An input field with optional icons on each side, configured from XML attributes looked up by
 * name through ResourceIds. A left-icon tap goes to OnIconClickListener, a right-icon tap toggles
 * password masking, and each text change goes to AccountInputListener with this view as source.
 * init inflates the layout first because the attribute reads fill the views it finds.
 */
package com.rn.sdk.widget;

import app.sdk.core.listener.AccountInputListener;
import app.sdk.util.ResourceIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 *  左右带图标的输入框控件，输入类型（电话/密码/数字）
 */
public class IconEditText extends LinearLayout implements TextWatcher, View.OnClickListener {
    private Context mCtx;

    private EditText mEt;
    private ImageView mLeftIcon;
    private ImageView mRightIcon;

    public IconEditText(Context context) {
        this(context, null);
    }

    public IconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        View view = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context,"rn_icon_edittext"), this, true);

        int leftIconId = ResourceIds.getViewId(context,"rn_icon_edittext_left_icon");
        int etId = ResourceIds.getViewId(context,"rn_icon_edittext_et");
        int rightIconId = ResourceIds.getViewId(context,"rn_icon_edittext_right_icon");

        mLeftIcon = (ImageView)view.findViewById(leftIconId);
        mLeftIcon.setOnClickListener(this);

        mEt = (EditText)view.findViewById(etId);
        mEt.addTextChangedListener(this);

        mRightIcon = (ImageView)view.findViewById(rightIconId);
        mRightIcon.setOnClickListener(this);



        // Reads with the styleable array from ResourceIds and indices from getKeyIndex; the
        // finally block recycles the TypedArray even when a lookup throws, and an exception only
        // leaves the remaining attributes unapplied.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.getResourceIds(context), 0, 0);
        try{
            Drawable leftIcon = typedArray.getDrawable(ResourceIds.getKeyIndex("rn_left_icon"));
            if(leftIcon != null) {
                mLeftIcon.setImageDrawable(leftIcon);
            }else{
                // An icon not given in XML is hidden with GONE, so it takes no space in the row.
                mLeftIcon.setVisibility(GONE);
            }

            Drawable rightIcon = typedArray.getDrawable(ResourceIds.getKeyIndex("rn_right_icon"));
            if(rightIcon != null) {
                mRightIcon.setImageDrawable(rightIcon);
            }else{
                mRightIcon.setVisibility(GONE);
            }


            String hint = typedArray.getString(ResourceIds.getKeyIndex("rn_et_hint"));
            // A missing or empty hint keeps whatever the layout defines.
            if (!TextUtils.isEmpty(hint)) {
                mEt.setHint(hint);
            }

            //输入类型 支持 电话 密码 数字
            String type = typedArray.getString(ResourceIds.getKeyIndex("rn_input_type"));
            // "phone", "password" and "number" pick the input type, and any other value or none
            // keeps the layout's own type; with "password" the EditText installs the password
            // transformation, so the field starts masked.
            if ("phone".equals(type)) {
                mEt.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if ("password".equals(type)) {
                mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if ("number".equals(type)) {
                mEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        finally{
            typedArray.recycle();
        }
    }


    /**
     * Clearing through setText also fires onTextChanged, so the listener receives "".
     */
    public void cleanContent() {
        mEt.setText("");
    }

    /**
     * Returns the text trimmed of surrounding whitespace, or "" when the editor returns no text
     * object.
     */
    public String getContent() {
        if (mEt.getText()==null ||  mEt.getText().toString() == null){
            return "";
        }
        return mEt.getText().toString().trim();
    }


    @Override
    public void onClick(View view) {
        if (mLeftIcon == view) {
            if (onIconClickListener != null) {
                onIconClickListener.onIconClick(this);
            }
        } else if (mRightIcon == view) {
            // The right icon toggles masking whatever the input type; it has no separate listener.
            togglePasswordTextShow();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (onTextChangedListener != null &&  charSequence!=null) {
            onTextChangedListener.onTextChanged(this, charSequence.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    public interface OnIconClickListener {
        void onIconClick(View view);
    }

    private OnIconClickListener onIconClickListener;

    /**
     * 左侧图标点击事件
     */
    public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
        this.onIconClickListener = onIconClickListener;
    }


    private AccountInputListener onTextChangedListener;

    /**
     * 输入框文字改变事件
     */
    public void setOnTextChangedListener(AccountInputListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    /**
     * 密码显示/隐藏切换
     */
    public void togglePasswordTextShow() {
        // Compares against the shared PasswordTransformationMethod instance: on a match the text
        // is revealed and the icon set to rn_set_pwd, otherwise the text is masked and the icon
        // set to rn_set_pwd_closed.
        if (mEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            // 密码可见
            mEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mRightIcon.setImageResource(ResourceIds.getDrawableId(mCtx,"rn_set_pwd"));
        } else {
            // 密码隐藏
            mEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mRightIcon.setImageResource(ResourceIds.getDrawableId(mCtx,"rn_set_pwd_closed"));
        }

        // Puts the cursor at the length of the trimmed content after the transformation changes,
        // e.g. index 3 for "abc".
        if (!TextUtils.isEmpty(getContent())) {
            mEt.setSelection(getContent().length());
        }
    }

    public boolean setFocus() {
        return mEt.requestFocus();
    }
}
