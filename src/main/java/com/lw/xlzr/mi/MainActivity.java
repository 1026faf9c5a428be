/*
 * Hosts the game page in one WebView and lets its script call native code through JsBridge,
 * registered as JDSDK. Each bridge method moves onto the UI thread and hands off to JDCore or
 * XiaoMiCore. The WebView is passed along so those classes can answer the page.
 */
package com.lw.xlzr.mi;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.jingdian.gamesdk.common.utils_base.utils.ParameterUtils;
import com.lw.xlzr.mi.entity.PayEntity;
import com.lw.xlzr.mi.entity.RoleEntity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl, so the interface exists when the page's scripts first run.
        webView.addJavascriptInterface(new JsBridge(), "JDSDK");
        setContentView(webView);
        // getMetaData gives null when JDGameUrl is absent from the manifest.
        webView.loadUrl(ParameterUtils.getMetaData(this, "JDGameUrl"));
    }

    /**
     * 页面通过 window.JDSDK 调用
     */
    public class JsBridge {
        @JavascriptInterface
        public void init() {
            // Bridge methods are called on a WebView background thread, but WebView and SDK calls
            // belong on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JDCore.getInstance().jdInit(MainActivity.this, webView);
                }
            });
        }

        @JavascriptInterface
        public void login() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XiaoMiCore.getInstance().xiaoMiLogin(MainActivity.this, webView);
                }
            });
        }

        @JavascriptInterface
        public void pay(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Malformed JSON is only printed, so the page gets no answer for that call.
                    try {
                        JDCore.getInstance().createOrder(MainActivity.this, new PayEntity(new JSONObject(json)), webView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void submitRoleInfo(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Handled the same way as pay: a parse error sends nothing back to the page.
                    try {
                        JDCore.getInstance().submitRoleInfo(MainActivity.this, new RoleEntity(new JSONObject(json)), webView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
