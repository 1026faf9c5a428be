/*
 * Prepares process-wide SDKs when the application starts: it starts the QbSdk X5 web environment,
 * has Utils set up its OAID handling, then initializes MiCommplatform with an app id and key read
 * from manifest metadata. Both SDK callbacks only log, so nothing here waits for or checks their
 * result before other code runs.
 */
package com.lw.xlzr.mi;

import android.app.Application;

import com.jingdian.gamesdk.common.utils_base.utils.LogUtils;
import com.jingdian.gamesdk.common.utils_base.utils.ParameterUtils;
import com.lw.xlzr.mi.utils.Utils;
import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class JDApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                LogUtils.d("JDSDK", " x5內核初始化完成");
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        Utils.getInstance().initOaid(this);
        // 小米SDK的初始化
        MiAppInfo appInfo = new MiAppInfo();
        // Every "MI" substring is removed from the metadata value, so "MI12345" becomes "12345";
        // the key on the next line gets the same treatment.
        String APPID = ParameterUtils.getMetaData(this, "MIAppId").replace("MI", "");
        String APPKEY = ParameterUtils.getMetaData(this, "MIAppKey").replace("MI", "");
        appInfo.setAppId(APPID);
        appInfo.setAppKey(APPKEY);
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> list, int code) {
                // This message is logged whatever code and list arrive, so it does not confirm
                // that initialization succeeded.
                LogUtils.d("JDSDK", "小米初始化成功！");
            }

            @Override
            public void onMiSplashEnd() {
            }
        });
    }
}
