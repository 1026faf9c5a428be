/*
 * Runs MiCommplatform login and payment and routes each result code to JDCore. A successful login
 * goes to checkLogin with the session id and uid. A successful payment goes to fxCheckPay with the
 * order number, and any other code goes to fail with a message.
 */
package com.lw.xlzr.mi;

import android.app.Activity;

import com.lw.xlzr.mi.entity.PayEntity;
import com.tencent.smtt.sdk.WebView;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.MiErrorCode;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class XiaoMiCore {
    private static XiaoMiCore instance;

    /**
     * Synchronized, so two first callers cannot create two instances; the class keeps no other
     * state.
     */
    public static synchronized XiaoMiCore getInstance() {
        if (instance == null) {
            instance = new XiaoMiCore();
        }
        return instance;
    }

    /**
     * 小米登录，成功后向服务器校验
     */
    public void xiaoMiLogin(final Activity activity, final WebView webView) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo account) {
                if (code == MiErrorCode.SUCCESS) {
                    JDCore.getInstance().checkLogin(activity, account.getSessionId(), account.getUid(), webView);
                } else {
                    // fail gets 2 here and 3 in xiaoMiPay, which keeps login failures apart from
                    // payment failures.
                    JDCore.getInstance().fail(webView, 2, "小米登录失败");
                }
            }
        });
    }

    /**
     * 小米支付，成功后向服务器查单
     */
    public void xiaoMiPay(final Activity activity, PayEntity payEntity, final String orderNo, final WebView webView) {
        MiBuyInfo buyInfo = new MiBuyInfo();
        // The caller's order number becomes the cp order id, and the same number is later given to
        // fxCheckPay.
        buyInfo.setCpOrderId(orderNo);
        buyInfo.setAmount(payEntity.getMoney());
        MiCommplatform.getInstance().miUniPay(activity, buyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                if (code == MiErrorCode.SUCCESS) {
                    JDCore.getInstance().fxCheckPay(activity, orderNo, webView);
                } else {
                    // Only PAY_CANCEL gets the cancel message; every other non-success code gets
                    // the general payment-failed one.
                    JDCore.getInstance().fail(webView, 3, code == MiErrorCode.PAY_CANCEL ? "取消支付" : "支付失败");
                }
            }
        });
    }
}
