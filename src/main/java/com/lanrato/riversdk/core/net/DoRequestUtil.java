/*
 * Sends URL-encoded form POSTs, each on a new background thread, and delivers the parsed JSON or
 * an error string to a NetCallback on the main thread. The caller's URL keeps its path and query
 * but is moved onto the server named by manifest meta-data; without that entry the request fails
 * before anything is sent. The RequestEntity's fields are encoded in order, and device type and
 * network type are added unless the caller already supplied devicePlate. An optional
 * non-cancelable progress dialog covers the activity until the callback runs.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** form POSTs to the SDK server; answers come back on the main thread */
public class DoRequestUtil {
    private static final String TAG = "DoRequestUtil";
    /** manifest meta-data whose value replaces the scheme and host of every request URL */
    private static final String SERVER_BASE_KEY = "riversdk_server_base";
    private static final DoRequestUtil INSTANCE = new DoRequestUtil();

    public static DoRequestUtil getInstance() {
        return INSTANCE;
    }

    public void doPostRequest(Context context, String url, RequestEntity entity, NetCallback<JSONObject> callback) {
        doPostRequest(context, url, entity, false, callback);
    }

    /** showLoading: a progress dialog stays over the activity until the answer comes */
    public void doPostRequest(final Context context, String url, final RequestEntity entity, boolean showLoading, final NetCallback<JSONObject> callback) {
        // This may be null; post then fails while building the URL, and the callback receives that
        // error on the main thread.
        final String requestUrl = replaceHost(context, url);
        // Because this Handler uses the main looper, callbackSuccess and callbackError always run
        // on the UI thread, whatever thread called this method; callback must not be null.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The dialog is shown only for a live Activity context and the user cannot cancel it, so
        // it goes away only when the answer is handled below.
        final ProgressDialog loading = showLoading && context instanceof Activity && CommonUtils.isValidActivity((Activity) context)
                ? ProgressDialog.show(context, null, null, true, false) : null;
        LogHelper.i(TAG, "POST " + requestUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error = null;
                try {
                    // A body that is not a JSON object raises JSONException, which is reported
                    // through callbackError like network failures and non-200 statuses.
                    json = new JSONObject(post(requestUrl, entity));
                } catch (Exception e) {
                    error = e.toString();
                }
                final JSONObject result = json;
                final String errorMsg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isShowing guards against a dialog that has already gone.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        if (errorMsg != null) {
                            LogHelper.e(TAG, "request " + requestUrl + " failed: " + errorMsg);
                            callback.callbackError(errorMsg);
                        } else {
                            callback.callbackSuccess(result);
                        }
                    }
                });
            }
        }, "RiverSDK-request").start();
    }

    private String post(String url, RequestEntity entity) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : entity.getParams().entrySet()) {
            appendField(form, e.getKey(), e.getValue());
        }
        // This one check decides both extra fields, so a caller that sets devicePlate also gets no
        // netType. Example: fields {a=1, b=x y} give a=1&b=x+y&devicePlate=android&netType=wifi.
        if (!entity.getParams().containsKey("devicePlate")) {
            appendField(form, "devicePlate", SDKInformation.getInstance().getDeviceType());
            appendField(form, "netType", SDKInformation.getInstance().getNetType());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are 15 s, so a silent server fails the request after about 15 s to
            // connect plus up to 15 s per read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            // The form is written and the stream closed before getResponseCode, which completes
            // the request.
            out.close();
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an error without the
            // body being read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the whole body is
            // buffered before it is decoded as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Disconnect runs on success and on failure alike.
            conn.disconnect();
        }
    }

    private static void appendField(StringBuilder form, String key, String value) throws Exception {
        // '&' goes only between fields; keys and values are encoded as UTF-8, and a null value is
        // sent as empty.
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    /** keeps the path and query of url, on the server given by the meta-data riversdk_server_base; without it null (nothing is sent) */
    private static String replaceHost(Context context, String url) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String base = metaData == null ? null : metaData.getString(SERVER_BASE_KEY);
            if (base == null) {
                LogHelper.w(TAG, "no meta-data " + SERVER_BASE_KEY + ", not sent: " + url);
                return null;
            }
            String file = new URL(url).getFile();
            return base.replaceAll("/+$", "") + (file.startsWith("/") ? file : "/" + file);
        } catch (Exception e) {
            LogHelper.w(TAG, "server base not applied, not sent: " + url + " " + e);
            return null;
        }
    }
}
