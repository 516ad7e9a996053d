/*
 * Requests the device OAID through MdidSdkHelper and saves any non-empty result with
 * SharedPrefsUtil.saveDeviceOaid. requestOaid registers a listener and then logs the integer
 * status that InitSdk returns. The OAID itself is never returned by that call; only the listener
 * receives it, and the listener reads the context held in appContext. initJLibrary is a separate
 * static entry point that wraps JLibrary.InitEntry and logs any exception instead of rethrowing
 * it.
 */
package app.oaid;

import app.sdk.util.SharedPrefsUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidInitializer {

    /**
     * Read by the listener when it saves the OAID. It is volatile, so the value written in the
     * constructor is visible to whichever thread runs the listener.
     */
    public volatile Context appContext;

    public OaidInitializer(Context context) {
        this.appContext = context;
    }

    public void requestOaid() {
        // ret only reports how the call itself went; the identifier arrives later through
        // OnSupport.
        int ret = MdidSdkHelper.InitSdk(appContext, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
                if (idSupplier == null) {
                    Log.e("rn_sdk", "---- idSupplier is null ----");
                    return;
                }
                // Checks the supplier's own isSupported() rather than the isSupported parameter. A
                // null supplier or an unsupported one returns without saving anything.
                if (!idSupplier.isSupported()) {
                    Log.e("rn_sdk", "MIIT.MDID is NOT supported in the device");
                    return;
                }
                String oaid = idSupplier.getOAID();
                // A null or empty OAID is only logged, so any value stored earlier is left as it
                // was.
                if (TextUtils.isEmpty(oaid)) {
                    Log.e("rn_sdk", "impossible err => oaid is null(empty)");
                } else {
                    Log.i("rn_sdk", "successfully retrieve the OAID = " + oaid);
                    SharedPrefsUtil.saveDeviceOaid(appContext, oaid);
                }
            }
        });


        // Each known code gets its own log line. 1008614 is the only one logged at info level, and
        // any other code falls through to the "unknown result" error.
        if (ret == 1008612) {
            Log.e("rn_sdk", "MdidSdkHelper.InitSdk(...) => [ code = " + ret + ", msg = 不支持的设备 ]");

        } else if (ret == 1008613) {
            Log.e("rn_sdk", "MdidSdkHelper.InitSdk(...) => [ code = " + ret + ", msg = 加载配置文件出错 ]");

        } else if (ret == 1008611) {
            Log.e("rn_sdk", "MdidSdkHelper.InitSdk(...) => [ code = " + ret + ", msg = 不支持的设备厂商 ]");

        } else if (ret == 1008614) {
            Log.i("rn_sdk", "MdidSdkHelper.InitSdk(...) => [ code = " + ret + ", msg = 接口调用是异步的,结果数据会在回调中返回,回调方法不一定在UI主线程中执行 ]");

        } else if (ret == 1008615) {
            Log.e("rn_sdk", "MdidSdkHelper.InitSdk(...) => [ code = " + ret + ", msg = 反射调用出错 ]");

        } else {
            Log.e("rn_sdk", "MdidSdkHelper.InitSdk(...) => unknown result");
        }
    }

    public static void initJLibrary(Context context) {
        Log.i("rn_sdk", "JLibrary.InitEntry(...) called");

        // Only Exception is caught, so an Error thrown by InitEntry still propagates to the
        // caller.
        try {
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("rn_sdk", "JLibrary.InitEntry(...) exception => " + e.toString());
        }
    }
}
