/*
 * Base for full-screen translucent dialogs that records every new instance in a static list of
 * weak references, so dismissAll can close all of them together.
 */
package com.rn.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;

import com.rn.sdk.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * desc: 基类Dialog
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Weak references keep registration from holding dialogs alive; entries are removed only when
     * dismissAll clears the whole list.
     */
    public static List<WeakReference<BaseDialog>> mDialogList = new ArrayList<WeakReference<BaseDialog>>();

    public BaseDialog(@NonNull Activity act) {
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialogList.add(new WeakReference<BaseDialog>(this));
    }

    /**
     * 关闭所有的在显示中的弹框
     */
    public static void dismissAll() {
        // Dismiss listeners are removed first so none of them runs during the mass close;
        // collected entries are skipped. An exception stops the loop and leaves the list
        // uncleared.
        Logger.d("BaseDialog dismissAll() called:" + mDialogList.size());
        try {
            for (int i = 0; i < mDialogList.size(); i++) {
                BaseDialog dialog = mDialogList.get(i).get();
                if (dialog != null) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
            }
            mDialogList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
