/*
 * Stand-in for the Xiaomi game SDK, which no registry serves. Its sign-in signs in one local account
 * (uid set by setUid) with a fresh session id each time; its billing answers that the payment was
 * cancelled unless setPays(true) was called. Init starts it afresh.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static MiCommplatform instance = new MiCommplatform(null);
    private final MiAppInfo appInfo;
    private String uid = "10001";
    private boolean pays;

    private MiCommplatform(MiAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform(appInfo);
        listener.finishInitProcess(new ArrayList<String>(), MiErrorCode.SUCCESS);
        listener.onMiSplashEnd();
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPays(boolean pays) {
        this.pays = pays;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (appInfo == null) {
            listener.finishLoginProcess(MiErrorCode.LOGIN_FAILED, null);
            return;
        }
        Log.d("MiCommplatform", "login of " + uid + " to app " + appInfo.getAppId());
        listener.finishLoginProcess(MiErrorCode.SUCCESS, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.d("MiCommplatform", "pay " + buyInfo + (pays ? ": paid" : ": cancelled"));
        listener.finishPayProcess(pays ? MiErrorCode.SUCCESS : MiErrorCode.PAY_CANCEL);
    }
}
