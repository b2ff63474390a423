/*
 * Sends one error string to a remote log store as a JSON POST, together with device details taken
 * from DeviceInfo. register is the public entry point. It takes the shared, lazily created
 * instance, stores the context, fetches a DeviceInfo for it, and then builds and enqueues the
 * request. Exceptions thrown on that synchronous path are swallowed, and the network result is
 * only written to the log.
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

public class HttpErrorReport {
    private final static String TAG = "HttpErrorReport";
    private Context mContext;

    private static HttpErrorReport httpErrorReport;
    private DeviceInfo deviceInfo;
    private String url = "https://log.example/logstores/http-error/track";

    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Creates the instance on first use and returns the same one afterwards; each register call
     * overwrites its context and device info.
     */
    private static HttpErrorReport getInstance() {
        if (httpErrorReport == null) {
            httpErrorReport = new HttpErrorReport();
        }
        return httpErrorReport;
    }

    public static void register(Context context, String info) {
        try {
            getInstance().init(context, info);
        } catch (Exception ignored) {
        }
    }

    private void init(Context ctx, String info) {
        mContext = ctx;
        deviceInfo = DeviceInfo.instance(mContext);
        postExceptionInfo(info);

    }

    private void postExceptionInfo(String info) {
        OkHttpClient client = new OkHttpClient();

        // Body shape: topic and source at the top level, and a __logs__ array holding a single
        // entry.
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
            // Appending "" turns a null result into the text "null"; a bare null would make
            // JSONObject.put remove the key instead.
            jsonObject.put("NetWorkType", DeviceInfo.getNetWorkInfo(mContext) + "");
            jsonObject.put("phoneType", DeviceInfo.getSystemModel() + "");
            jsonObject.put("time", simpleDateFormat.format(new Date()) + "");
            jsonObject.put("error", info + "");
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

        // enqueue returns at once and runs the call on OkHttp's dispatcher thread, so register
        // does not wait for the upload.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is logged whatever the status code.
                Log.e(TAG, response.body().string());
            }
        });
    }
}
