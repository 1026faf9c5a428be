/*
 * Plain HTTP GET helpers and query-string building. doGetAsyn runs the blocking doGet on a new
 * thread and posts its result back to the main looper; the result is the body text or null.
 */
package com.jingdian.gamesdk.common.utils_base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 子线程GET请求，结果（失败为null）在主线程回调
     */
    public static void doGetAsyn(Context context, final String urlStr, final CallBack callBack) {
        // Built from the main looper, so the callback runs on the UI thread whichever thread
        // called doGetAsyn.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = doGet(urlStr);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onRequestComplete(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the body decoded as UTF-8 only for status 200. Any other status, a 10-second connect
     * or read timeout, or any other I/O error gives null.
     */
    private static String doGet(String urlStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 参数拼接为 &k=v&k2=v2，值按原样写入
     */
    public static String paramsConvertUrl(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Each pair is prefixed with '&' in the map's iteration order. For example, {a=1, b=2}
            // gives "&a=1&b=2", and an empty map gives "".
            sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static String paramsConvertUrlStr(Map<String, ?> params) {
        // Gives the same result as paramsConvertUrl.
        return paramsConvertUrl(params);
    }
}
