/*
 * Bridges a game page running in a WebView to a backend over HTTP GET: initialization, login,
 * order creation, payment check and role reporting each build a query URL from manifest metadata
 * and cached values, send it with HttpUtils.doGetAsyn, and report the parsed outcome to the page
 * through invokeJavaScript. Messages to the page are JSON objects with code (1 success, 0
 * failure), msg, and action (1 init, 2 login, 3 order and payment). fxLogin stores the access
 * token in SPUtils, and createOrder, fxCheckPay and submitRoleInfo read it from there, so they
 * rely on a completed login. checkLogin continues into fxLogin, and a created order is handed to
 * XiaoMiCore for payment.
 */
package com.lw.xlzr.mi;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.jingdian.gamesdk.common.utils_base.cache.SPUtils;
import com.jingdian.gamesdk.common.utils_base.net.HttpUtils;
import com.jingdian.gamesdk.common.utils_base.utils.LogUtils;
import com.jingdian.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jingdian.gamesdk.common.utils_base.utils.T;
import com.lw.xlzr.mi.entity.PayEntity;
import com.lw.xlzr.mi.entity.RoleEntity;
import com.lw.xlzr.mi.utils.JDSignUtils;
import com.lw.xlzr.mi.utils.Utils;
import com.tencent.smtt.sdk.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JDCore {
    /**
     * Lazily created shared instance; getInstance is synchronized, so concurrent first calls still
     * create only one.
     */
    private static JDCore instance;

    public static synchronized JDCore getInstance() {
        if (instance == null) {
            instance = new JDCore();
        }
        return instance;
    }

    /**
     * jd-sdk sdk初始化
     */

    public void jdInit(final Activity mActivity, final WebView webView) {
        // Both ids come from manifest metadata; if either is null the page gets an action 1
        // failure and no request is sent.
        String JDAppId = ParameterUtils.getMetaData(mActivity, "JDAppId");
        String channelID = ParameterUtils.getMetaData(mActivity, "JDChannelId");
        if (JDAppId == null || channelID == null) {
            // 初始化失败
            Map<String, Object> params2 = new HashMap<>();
            params2.put("code", 0);
            params2.put("action", 1);
            params2.put("msg", "参数错误！");
            getInstance().invokeJavaScript(webView, params2);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("game_id", JDAppId);
        params.put("package_id", channelID);
        // The same device id fills both idfa and identif.
        params.put("idfa", Utils.getInstance().getDeviceId(mActivity));
        params.put("identif", Utils.getInstance().getDeviceId(mActivity));
        String url = "https://api.sdk-host.example/index.php?r=game/setting" + HttpUtils.paramsConvertUrl(params);
        LogUtils.d("JDSDK", "初始化url：" + url);

        // doGetAsyn returns at once, so the outcome reaches the page only through this callback,
        // where a null result counts as a failed request.
        HttpUtils.doGetAsyn(mActivity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    if (result == null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("code", 0);
                        params.put("action", 1);
                        params.put("msg", "初始化失败");
                        getInstance().invokeJavaScript(webView, params);
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 counts as success; the template string is cached under
                        // "template" before the page is told, so it is already stored when the
                        // page reacts.
                        if (jsonObject.getInt("code") == 1) {
                            String template = jsonObject.getJSONObject("result").getString("template");
                            SPUtils.getInstance(mActivity).put("template", template);
                            // 初始化成功
                            Map<String, Object> params2 = new HashMap<>();
                            params2.put("code", 1);
                            params2.put("action", 1);
                            params2.put("msg", "初始化成功！");
                            getInstance().invokeJavaScript(webView, params2);
                        } else {
                            Map<String, Object> params = new HashMap<>();
                            params.put("code", 0);
                            params.put("action", 1);
                            params.put("msg", "初始化失败");
                            getInstance().invokeJavaScript(webView, params);

                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks code, result or template, ends up here and
                    // is reported as an init failure.
                    e.printStackTrace();
                    fail(webView, 1, "初始化失败");
                }
            }
        });
    }

    /**
     * 向服务器校验小米登录用户的合法性，通过后调用fxLogin登录
     */

    public void checkLogin(final Activity mActivity, String sessionId, final String uid, final WebView webView) {
        // The app id gets the same "MI" removal as in JDApplication before it is sent for
        // verification.
        String APPID = ParameterUtils.getMetaData(mActivity, "MIAppId").replace("MI", "");
        Map<String, String> params = new HashMap<>();
        // Each value is URL-encoded; if encoding throws, the trace is printed and the request
        // still goes out with whatever entries were added.
        try {
            params.put("type", URLEncoder.encode("xiaomi", "utf-8"));
            params.put("appId", URLEncoder.encode(APPID, "utf-8"));
            params.put("session", URLEncoder.encode(sessionId, "utf-8"));
            params.put("uid", URLEncoder.encode(uid, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.sdk-host.example/index.php?r=user/getuserforandroid" + HttpUtils.paramsConvertUrl(params);
        HttpUtils.doGetAsyn(mActivity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null result is reported as a server timeout with action 2, without any
                // parsing.
                if (result == null) {
                    // 登录失败
                    Log.d("JDSDK", "服务器超时！");
                    Map<String, Object> params2 = new HashMap<>();
                    params2.put("code", 0);
                    params2.put("msg", "服务器超时");
                    params2.put("action", 2);
                    getInstance().invokeJavaScript(webView, params2);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String openid = null;
                    // On code 1 the trimmed guid supplies both credentials for fxLogin: a guid of
                    // " 42 " gives username "mi42" and password "42".
                    if (jsonObject.getInt("code") == 1) {
                        openid = jsonObject.getJSONObject("result").getString("guid");
                        fxLogin(mActivity, "mi" + openid.trim(), openid.trim(), webView);
                    } else {
                        // Any other code forwards the server's message text to the page as msg.
                        Log.d("JDSDK", "校验错误：" + jsonObject.getString("message"));
                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("code", 0);
                        params2.put("msg", jsonObject.getString("message"));
                        params2.put("action", 2);
                        getInstance().invokeJavaScript(webView, params2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail(webView, 2, "登录失败");
                }
            }
        });
    }

    /**
     * Authorizes the verified user with the backend, sending auto_register=true; on success it
     * caches the access token for later calls and passes the token and gameuserkey to the page.
     */
    private void fxLogin(final Activity activity, String username, String password, final WebView webView) {
        String JDAppId = ParameterUtils.getMetaData(activity, "JDAppId");
        String channelID = ParameterUtils.getMetaData(activity, "JDChannelId");
        String url = null;
        try {
            // The query is assembled by hand with each value URL-encoded, except the device id,
            // which is appended as Utils returns it.
            url = "https://api.sdk-host.example/index.php?r=auth/Authorize" +
                    "&username=" + URLEncoder.encode(username, "utf-8") +
                    "&password=" + URLEncoder.encode(password, "utf-8") +
                    "&game_id=" + URLEncoder.encode(JDAppId, "utf-8") +
                    "&package_id=" + URLEncoder.encode(channelID, "utf-8") +
                    "&auto_register=true" +
                    "&imei=" + Utils.getInstance().getDeviceId(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // url 含有密码，不写入日志
        LogUtils.d("JDSDK", "登录请求");

        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.d("JDSDK", "登录请求结果" + result);
                try {
                    // A null result becomes a login failure with action 2.
                    if (result == null) {
                        // 登录失败
                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("code", 0);
                        params2.put("msg", "登录失败");
                        params2.put("action", 2);
                        getInstance().invokeJavaScript(webView, params2);
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // Both fields are read before anything is stored, so a missing
                            // gameuserkey throws here and no new token is cached.
                            String accessToken = jsonObject.getJSONObject("result").getString("access_token");
                            String gameuserkey = jsonObject.getJSONObject("result").getString("gameuserkey");
                            SPUtils.getInstance(activity).put("access_token", accessToken);
                            Map<String, Object> params2 = new HashMap<>();
                            params2.put("code", 1);
                            params2.put("msg", "登录成功！");
                            params2.put("action", 2);
                            params2.put("access_token", accessToken);
                            params2.put("gameuserkey", gameuserkey);
                            getInstance().invokeJavaScript(webView, params2);
                        } else {
                            // On rejection the server message is shown as a toast, while the page
                            // receives only the generic failure text.
                            T.showShort(activity, jsonObject.getString("message"));
                            Map<String, Object> params2 = new HashMap<>();
                            params2.put("code", 0);
                            params2.put("msg", "登录失败");
                            params2.put("action", 2);
                            getInstance().invokeJavaScript(webView, params2);
                        }

                    }
                } catch (Exception e) {
                    // The catch takes any Exception rather than only JSONException, so runtime
                    // errors while parsing or storing also reach the page as a login failure.
                    e.printStackTrace();
                    fail(webView, 2, "登录失败");
                }
            }
        });
    }

    /**
     * 创建订单
     */
    public void createOrder(final Activity activity, final PayEntity payEntity, final WebView webView) {
        // The token saved by fxLogin; the two ids come from metadata as in jdInit.
        String access_token = SPUtils.getInstance(activity).getString("access_token");
        String JDAppId = ParameterUtils.getMetaData(activity, "JDAppId");
        String channelID = ParameterUtils.getMetaData(activity, "JDChannelId");
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("Server", URLEncoder.encode(payEntity.getServerName(), "utf-8"));
            //统一参数单位元，开发者需要把分除以100 转换成元传入
            double amount = payEntity.getMoney() / 100.00;
            LogUtils.d("JDSDK", "cp传入的支付支付金额：" + amount + "元");
            params.put("Amount", amount);
            params.put("Code", URLEncoder.encode(payEntity.getGorder(), "utf-8"));
            params.put("Player", URLEncoder.encode(payEntity.getRoleName(), "utf-8"));
            params.put("Description", URLEncoder.encode(payEntity.getProductDesc(), "utf-8"));
            //统一参数 游戏服务器回调地址
            params.put("NotifyUrl", URLEncoder.encode(payEntity.getNotifyUrl(), "utf-8"));
            // Name repeats the role name already sent as Player.
            params.put("Name", URLEncoder.encode(payEntity.getRoleName(), "utf-8"));
            params.put("access_token", URLEncoder.encode(access_token, "utf-8"));
            params.put("game_id", URLEncoder.encode(JDAppId, "utf-8"));
            params.put("package_id", URLEncoder.encode(channelID, "utf-8"));
            params.put("EXT", URLEncoder.encode(payEntity.getExtension(), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.sdk-host.example/index.php?r=order/orderCreate" + HttpUtils.paramsConvertUrl(params);
        LogUtils.d("JDSDK", "创建订单url：" + url);
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null result only shows a toast; unlike the other failure paths, nothing is
                // sent to the page here.
                if (result == null) {
                    T.show(activity, "创建订单服失败!", Toast.LENGTH_LONG);
                } else {
                    LogUtils.d("JDSDK", "创建订单服务器返回：" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On code 1 the backend order number goes with the original PayEntity to
                        // XiaoMiCore.xiaoMiPay, which takes over the payment; no message is sent
                        // to the page from here.
                        if (jsonObject.getInt("code") == 1) {
                            String order_no = jsonObject.getJSONObject("result").getString("order_no");
                            XiaoMiCore.getInstance().xiaoMiPay(activity, payEntity, order_no, webView);
                        } else {
                            Map<String, Object> params = new HashMap<>();
                            params.put("code", 0);
                            params.put("msg", "创建订单失败！");
                            params.put("action", 3);
                            getInstance().invokeJavaScript(webView, params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing order_no is reported as an action 3 failure.
                        fail(webView, 3, "创建订单失败！");
                    }
                }
            }
        });
    }

    /**
     * 服务器验证支付结果
     */
    public void fxCheckPay(final Activity activity, String order_no, final WebView webView) {
        // Queries the order's state with order_no plus the cached token and metadata ids; these
        // values go to paramsConvertUrl without the URL-encoding used in createOrder.
        String access_token = SPUtils.getInstance(activity).getString("access_token");
        String JDAppId = ParameterUtils.getMetaData(activity, "JDAppId");
        String channelID = ParameterUtils.getMetaData(activity, "JDChannelId");
        Map<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        params.put("access_token", access_token);
        params.put("game_id", JDAppId);
        params.put("package_id", channelID);
        String url = "https://api.sdk-host.example/index.php?r=order/check" + HttpUtils.paramsConvertUrl(params);
        LogUtils.d("fxCheckPay: " + url);

        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.d("onRequestComplete: " + result);
                // As in createOrder, a null result only shows a toast and the page is not told.
                if (result == null) {
                    T.show(activity, "检查订单异常!", Toast.LENGTH_LONG);

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Three outcomes, all with action 3: code 0 means the payment was
                        // cancelled, code 1 means it succeeded, and any other code forwards the
                        // server message as a failure.
                        if (jsonObject.getInt("code") == 0) {
                            // 取消支付
                            Map<String, Object> params = new HashMap<>();
                            params.put("code", 0);
                            params.put("msg", "取消支付！");
                            params.put("action", 3);
                            getInstance().invokeJavaScript(webView, params);
                        } else if (jsonObject.getInt("code") == 1) {
                            // 支付成功
                            Map<String, Object> params = new HashMap<>();
                            params.put("code", 1);
                            params.put("msg", "支付成功！");
                            params.put("action", 3);
                            getInstance().invokeJavaScript(webView, params);
                        } else {
                            LogUtils.d("JDSDK", "支付失败:" + jsonObject.getString("message"));
                            Map<String, Object> params = new HashMap<>();
                            params.put("code", 0);
                            params.put("msg", jsonObject.getString("message"));
                            params.put("action", 3);
                            getInstance().invokeJavaScript(webView, params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fail(webView, 3, "检查订单异常!");
                    }
                }
            }
        });
    }


    /**
     * 上报角色信息
     */
    public void submitRoleInfo(final Activity activity, RoleEntity roleEntity, WebView webView) {
        String route = "";
        // Events 1 to 4 select the routes create, login, levelup or rename; any other value leaves
        // route as the empty string and the report is still sent.
        switch (roleEntity.getEvent()) {
            case 1: // 创建角色
                LogUtils.d("JDSDK", "角色创建信息上报参数：" + roleEntity.toString());
                route = "create";
                break;
            case 2://游戏登录
                LogUtils.d("JDSDK", "角色信息登录上报参数：" + roleEntity.toString());
                route = "login";
                break;
            case 3:
                LogUtils.d("JDSDK", "角色信息升级上报参数：" + roleEntity.toString());
                route = "levelup";
                break;
            case 4:
                LogUtils.d("JDSDK", "角色信息修改上报参数：" + roleEntity.toString());
                route = "rename";
                break;
            default:
                break;
        }

        // Token from fxLogin; every value is URL-encoded before the signature is computed.
        String access_token = SPUtils.getInstance(activity).getString("access_token");
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("access_token", URLEncoder.encode(access_token, "utf-8"));
            params.put("route", URLEncoder.encode(route, "utf-8"));
            params.put("player_id", URLEncoder.encode(roleEntity.getRoleID(), "utf-8"));
            params.put("server_id", URLEncoder.encode(roleEntity.getServerID(), "utf-8"));
            params.put("server_name", URLEncoder.encode(roleEntity.getServerName(), "utf-8"));
            params.put("player_name", URLEncoder.encode(roleEntity.getRoleName(), "utf-8"));
            params.put("player_level", URLEncoder.encode(roleEntity.getRoleLevel(), "utf-8"));
            params.put("device_id", URLEncoder.encode(Utils.getInstance().getDeviceId(activity), "utf-8"));
            // The signature covers the encoded params before sign is added, so sign is not part of
            // its own input; the same map then builds the URL.
            String sign = JDSignUtils.getVivoSign(params, "YOUR_SIGN_KEY");
            LogUtils.d("JDSDK", "上报签名：" + sign);
            params.put("sign", sign);
            // This route uses paramsConvertUrlStr, while the other requests use paramsConvertUrl.
            String url = "https://api.sdk-host.example/index.php?r=pay/upGradeGameRoles" + HttpUtils.paramsConvertUrlStr(params);
            LogUtils.d("JDSDK", "角色信息上报url：" + url);
            // The response is only logged and the page is never told the outcome; any exception
            // from encoding, signing or sending is caught below and only printed.
            HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    LogUtils.d("JDSDK", "角色信息服务器回调：" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 给js发送失败结果
    void fail(WebView webView, int action, String msg) {
        // Builds the common failure message: code 0 with the caller's action and msg, sent through
        // invokeJavaScript.
        Map<String, Object> params = new HashMap<>();
        params.put("code", 0);
        params.put("action", action);
        params.put("msg", msg);
        invokeJavaScript(webView, params);
    }

    // 给js发送数据
    public void invokeJavaScript(final WebView webView, Map params) {
        // The map becomes a JSONObject whose text is also valid JavaScript object-literal syntax,
        // so it can be placed directly into a call expression.
        final JSONObject json = new JSONObject(params);
        LogUtils.d("JDSDK", "返回给JS的数据：" + json);
        // webView.post queues the load on the view's message queue, so loadUrl runs on the UI
        // thread even when called from an HTTP callback; the page needs a global nativeCallback
        // function to receive the object.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:nativeCallback(" + json + ")");
            }
        });
    }


}
