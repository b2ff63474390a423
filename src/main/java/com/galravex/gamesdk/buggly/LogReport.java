/*
 * Reports two kinds of record to one log store: a num and page pair, or an error string. Each
 * register overload catches every exception, stores the context and a DeviceInfo for it in the
 * shared instance, and posts at once. Both posts build the same device fields and a timestamp, and
 * they differ only in the last one or two keys. The requests are enqueued asynchronously and their
 * outcome is only logged.
 */
package com.galravex.gamesdk.buggly;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogReport {
    private Context mContext;

    private static LogReport logReport;
    private DeviceInfo deviceInfo;
    private String url = "https://log.example/logstores/game-sdk-log/track";

    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Lazily creates one shared instance; init overwrites mContext and deviceInfo and then builds
     * the JSON right away within the same call.
     */
    private static LogReport getInstance() {
        if (logReport == null) {
            logReport = new LogReport();
        }
        return logReport;
    }

    /**
     * Page-report entry: num and page go into the entry as text, with a null sent as "null".
     */
    public static void register(Context context, String num, String page) {
        try {
            getInstance().init(context, num, page);
        } catch (Exception ignored) {
        }
    }

    /**
     * Error-report entry; it builds the same device fields as the page report plus an error key.
     */
    public static void register(Context context, String errorInfo) {
        try {
            getInstance().init(context, errorInfo);
        } catch (Exception ignored) {
        }
    }

    private void init(Context ctx, String num, String page) {
        mContext = ctx;
        deviceInfo = DeviceInfo.instance(mContext);
        postExceptionInfo(num, page);

    }

    private void init(Context ctx, String errorInfo) {
        mContext = ctx;
        deviceInfo = DeviceInfo.instance(mContext);
        postExceptionInfo(errorInfo);

    }

    private void postExceptionInfo(String num, String page) {
        OkHttpClient client = new OkHttpClient();

        // One entry is wrapped in the __logs__ array, with topic and source at the top level.
        JSONObject json = new JSONObject();
        try {
            json.put("__topic__", "topic");
            json.put("__source__", "source");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            jsonObject.put("androidId", deviceInfo.getId());
            jsonObject.put("gamePackageName", deviceInfo.getPackageName());
            jsonObject.put("appType", "Android");
            jsonObject.put("version", deviceInfo.getDeviceAndroidVersion());
            // Appending "" keeps the key when a value is null, writing "null", because
            // JSONObject.put with null removes the key.
            jsonObject.put("NetWorkType", DeviceInfo.getNetWorkInfo(mContext) + "");
            jsonObject.put("phoneType", DeviceInfo.getSystemModel() + "");
            // Device-local time when the record is built, in the pattern yyyy-MM-dd HH:mm:ss.
            jsonObject.put("time", simpleDateFormat.format(new Date()) + "");
            jsonObject.put("num", num + "");
            jsonObject.put("page", page + "");
            jsonArray.put(jsonObject);
            json.put("__logs__", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same two fixed headers are sent with every request from this class.
        Headers.Builder builder = new Headers.Builder();
        builder.add("x-log-apiversion", "0.6.0");
        builder.add("x-log-bodyrawsize", "1234");


        Request request = new Request.Builder()
                .headers(builder.build())
                .url(url)
                .post(RequestBody.create(json.toString(), JSON))
                .build();

        // Runs on OkHttp's dispatcher thread; register returns before the upload finishes, and a
        // new client is created for each report.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("测试", "" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is logged as text whatever the status code.
                Log.e("测试", response.body().string());
            }
        });
    }

    private void postExceptionInfo(String errorInfo) {
        OkHttpClient client = new OkHttpClient();

        JSONObject json = new JSONObject();
        try {
            json.put("__topic__", "topic");
            json.put("__source__", "source");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            jsonObject.put("androidId", deviceInfo.getId());
            jsonObject.put("gamePackageName", deviceInfo.getPackageName());
            jsonObject.put("appType", "Android");
            jsonObject.put("version", deviceInfo.getDeviceAndroidVersion());
            jsonObject.put("NetWorkType", DeviceInfo.getNetWorkInfo(mContext) + "");
            jsonObject.put("phoneType", DeviceInfo.getSystemModel() + "");
            jsonObject.put("time", simpleDateFormat.format(new Date()) + "");
            // Only this key differs from the num/page payload; a null errorInfo is sent as "null".
            jsonObject.put("error", errorInfo + "");
            jsonArray.put(jsonObject);
            json.put("__logs__", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Headers.Builder builder = new Headers.Builder();
        builder.add("x-log-apiversion", "0.6.0");
        builder.add("x-log-bodyrawsize", "1234");


        Request request = new Request.Builder()
                .headers(builder.build())
                .url(url)
                .post(RequestBody.create(json.toString(), JSON))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("测试", "" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("测试", response.body().string());
            }
        });
    }
}
