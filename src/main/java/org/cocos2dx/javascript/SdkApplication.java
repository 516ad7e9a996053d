/*
 * Sets up the third-party SDKs once per process, when Android creates the Application, with the
 * ATSDK integration check and init running last.
 */
package org.cocos2dx.javascript;

import android.app.Application;

import com.anythink.core.api.ATSDK;
import com.anythink.network.toutiao.TTATInitManager;
import com.rn.sdk.RNSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkApplication extends Application {

    @Override
    public void onCreate() {
        // Runs before any SDK receives this context, so the Application base is ready.
        super.onCreate();
        //关闭聚合SDK的log
        ATSDK.setNetworkLogDebug(false);

        // 准备配置信息
        JSONObject rnConfigObject = new JSONObject();
        // If put throws, the trace is printed and RNSDK still initialises with the keys already
        // added.
        try {
            rnConfigObject.put("app_name", "inktadpoles");
            rnConfigObject.put("toutiao_app_id", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 初始化RNSDK
        RNSDK.getInstance().init(this, rnConfigObject);
        //关闭穿山甲的直接下载
        TTATInitManager.getInstance().setIsOpenDirectDownload(false);
        //检查聚合的Notification和Activity是否都已经集成了。
        ATSDK.integrationChecking(getApplicationContext());
        //初始化聚合SDK
        ATSDK.init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");

    }
}
