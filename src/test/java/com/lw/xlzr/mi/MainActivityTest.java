/*
 * Robolectric tests that drive MainActivity through its JsBridge the way the page would. HTTPS
 * requests go through a proxy into the local SdkServer, whose orders and reports the tests
 * inspect. MiCommplatform is steered with setUid and setPays. Each reply to the page is read back
 * from the last javascript:nativeCallback(...) URL the WebView loaded.
 */
package com.lw.xlzr.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.jingdian.gamesdk.common.utils_base.cache.SPUtils;
import com.lw.xlzr.mi.utils.JDSignUtils;
import com.tencent.smtt.sdk.WebView;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * org.json accepts the unquoted keys and single quotes. money 600 is in fen and shows up on
     * the server as Amount "6.0".
     */
    private static final String PAY = "{serverName: 's1', money: 600, gorder: 'G1', roleName: 'hero',"
            + " productDesc: 'gems', notifyUrl: 'http://game.example/notify', extension: 'x'}";
    private SdkServer server;
    private MainActivity activity;
    private android.webkit.WebView view;
    private MainActivity.JsBridge page;

    @Before
    public void launch() throws Exception {
        server = new SdkServer();
        // Set before the activity is built, so every HTTPS connection the app makes is sent to the
        // server's CONNECT proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // getView exposes the underlying android.webkit.WebView, whose shadow records loaded URLs
        // and registered interfaces.
        view = (android.webkit.WebView) webView.getView();
        // The tests call the bridge directly instead of through page script.
        page = (MainActivity.JsBridge) shadowOf(view).getJavascriptInterface("JDSDK");
    }

    @After
    public void stopServer() throws Exception {
        // Together with @Before, this gives each test its own server with empty users, orders and
        // reports.
        server.stop();
    }

    @Test
    public void launchStartsTheAppAndLoadsTheGamePage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JDApplication);
        assertTrue(ShadowLog.getLogsForTag("JDSDK").stream().anyMatch(l -> l.msg.equals("小米初始化成功！")));
        assertEquals("https://h5.game.example/index.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void initKeepsTheTemplate() throws Exception {
        page.init();
        JSONObject answer = answer();
        assertEquals(1, answer.getInt("code"));
        assertEquals(1, answer.getInt("action"));
        // "default" is the template that the server's game/setting route returns.
        assertEquals("default", SPUtils.getInstance(activity).getString("template"));
    }

    @Test
    public void initFailsWithoutServerOrIds() throws Exception {
        server.stop();
        page.init();
        assertEquals("初始化失败", answer().getString("msg"));
        // Removing JDChannelId makes the next init fail with the parameter error and code 0.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("JDChannelId");
        page.init();
        JSONObject answer = answer();
        assertEquals(0, answer.getInt("code"));
        assertEquals("参数错误！", answer.getString("msg"));
    }

    @Test
    public void loginGivesEachAccountItsOwnKey() throws Exception {
        JSONObject first = login();
        assertEquals(2, first.getInt("action"));
        assertEquals(first.getString("access_token"), SPUtils.getInstance(activity).getString("access_token"));
        // A new uid signs in as a new account, and the server gives each new user a random
        // gameuserkey.
        MiCommplatform.getInstance().setUid("20002");
        JSONObject second = login();
        assertNotEquals(first.getString("gameuserkey"), second.getString("gameuserkey"));
    }

    @Test
    public void loginFailsWithoutServer() throws Exception {
        server.stop();
        page.login();
        JSONObject answer = answer();
        assertEquals(0, answer.getInt("code"));
        assertEquals(2, answer.getInt("action"));
        assertEquals("服务器超时", answer.getString("msg"));
    }

    @Test
    public void payIsConfirmedByTheServer() throws Exception {
        login();
        // Both the Mi payment and the server's order check now succeed. The recorded order carries
        // the 600-fen amount as 6.0 and gorder as Code.
        MiCommplatform.getInstance().setPays(true);
        server.payOrders(true);
        page.pay(PAY);
        JSONObject answer = answer();
        assertEquals(1, answer.getInt("code"));
        assertEquals(3, answer.getInt("action"));
        assertEquals("支付成功！", answer.getString("msg"));
        Map<String, String> order = server.orders.values().iterator().next();
        assertEquals("6.0", order.get("Amount"));
        assertEquals("G1", order.get("Code"));
    }

    @Test
    public void payFailsBeforeLoginOrUnpaid() throws Exception {
        // The test runs three stages. Before login, creating the order fails. After login, the Mi
        // payment is cancelled, which gives XiaoMiCore's cancel message. Once Mi pays, the
        // still-unpaid server order gives a different message with code 0.
        page.pay(PAY);
        assertEquals("创建订单失败！", answer().getString("msg"));
        login();
        page.pay(PAY);
        assertEquals("取消支付", answer().getString("msg"));
        MiCommplatform.getInstance().setPays(true);
        page.pay(PAY);
        JSONObject answer = answer();
        assertEquals(0, answer.getInt("code"));
        assertEquals("取消支付！", answer.getString("msg"));
    }

    @Test
    public void roleReportIsSigned() throws Exception {
        login();
        page.submitRoleInfo("{event: 3, roleID: 'r1', serverID: '7', serverName: 's1', roleName: 'hero', roleLevel: 12}");
        // The report is sent in the background, so the test waits until the server holds it. Event
        // 3 becomes route levelup, and level 12 arrives as "12".
        idleUntil(() -> !server.reports.isEmpty());
        Map<String, Object> report = new HashMap<>(server.reports.get(0));
        assertEquals("levelup", report.get("route"));
        assertEquals("12", report.get("player_level"));
        // The route parameter r and the sign itself are dropped, so the sign is recomputed over
        // the remaining fields only.
        report.remove("r");
        Object sign = report.remove("sign");
        assertEquals(JDSignUtils.getVivoSign(report, "YOUR_SIGN_KEY"), sign);
    }

    @Test
    public void signSortsKeysAndLeavesOutEmptyValues() {
        Map<String, Object> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        // md5("a=1&b=2&" + md5("k"))
        assertEquals("b78fd3acead1737015dc5df9236fe3ad", JDSignUtils.getVivoSign(params, "k"));
    }

    private JSONObject login() throws Exception {
        page.login();
        JSONObject answer = answer();
        assertEquals(1, answer.getInt("code"));
        return answer;
    }

    private JSONObject answer() throws Exception {
        // Polls until a reply is loaded. The prefix "javascript:nativeCallback(" is 26 characters,
        // and cutting it and the final ")" leaves the JSON.
        idleUntil(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:nativeCallback("));
        String url = shadowOf(view).getLastLoadedUrl();
        // Loading about:blank replaces the last URL, so the next answer() waits for a new reply
        // instead of rereading this one.
        view.loadUrl("about:blank");
        return new JSONObject(url.substring(26, url.length() - 1));
    }

    private void idleUntil(Callable<Boolean> done) throws Exception {
        // Runs up to 1000 rounds of queued main-looper tasks with a 10 ms sleep each, about 10
        // seconds in all. Network work finishes on other threads and posts back to the main
        // looper. The final assert fails if the condition never held.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
