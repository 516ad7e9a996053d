/*
 * Base class for the SDK's screens. It removes the window title and keeps a static registry of
 * live instances: each one adds itself in onCreate and removes itself in onDestroy, so finishAll
 * can close every open screen at once.
 */
package com.rn.sdk.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.rn.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类
 */

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Shared static list holding strong references from onCreate until onDestroy or finishAll.
     */
    public static List<BaseActivity> activities = new ArrayList<>();


    public BaseActivity() {

    }

    /**
     * 关闭所有Activity
     */
    public static void finishAll(){
        Logger.d("BaseActivity finishAll() called:" + activities.size());
        // finish() only schedules destruction, so onDestroy's remove runs after the clear below
        // and does nothing. The list is not changed while this loop runs.
        for(int i = 0;i<activities.size();++i){
            Activity activity = activities.get(i);
            if(activity != null){
                activity.finish();
            }
        }
        activities.clear();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Runs inside super's onCreate chain before any subclass sets content, as
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }

}
