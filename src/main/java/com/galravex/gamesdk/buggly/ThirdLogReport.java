/*
 * Posts one record built from five caller strings and the SDK identifiers in HttpConstant to its
 * own log store. register takes no Context, so unlike the other reporters the record has no device
 * fields; the arguments go straight from the shared instance to the request builder. Any exception
 * while building or enqueuing is swallowed. The upload runs asynchronously and its outcome is only
 * logged.
 */
package com.galravex.gamesdk.buggly;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galravex.gamesdk.network.HttpConstant;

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

public class ThirdLogReport {
    private Context mContext;

    private String crashTip = "应用开小差了，稍后重启！";
    private static ThirdLogReport thirdLogReport;

    private String url = "https://log.example/logstores/guanggao/track";
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private DeviceInfo deviceInfo;

    /**
     * Created on first use and reused; init keeps no per-call state, since every value is passed
     * through as arguments.
     */
    private static ThirdLogReport getInstance() {
        if (thirdLogReport == null) {
            thirdLogReport = new ThirdLogReport();
        }
        return thirdLogReport;
    }

    public static void register(String content, String thirdType, String module, String lines, String userid) {
        try {
            getInstance().init(content, thirdType, module, lines, userid);
        } catch (Exception ignored) {
        }
    }

    private void init(String content, String thirdType, String module, String lines, String userid) {
        postExceptionInfo(content, thirdType, module, lines, userid);

    }

    private void postExceptionInfo(String content, String thirdType, String module, String lines, String userid) {
        OkHttpClient client = new OkHttpClient();

        JSONObject json = new JSONObject();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            json.put("__topic__", "topic");
            json.put("__source__", "source");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // Arguments are put as given, so a null one drops its key from the entry, because
            // JSONObject.put with null removes the mapping.
            jsonObject.put("content", content);
            jsonObject.put("appType", "Android");
            jsonObject.put("lines", lines);
            jsonObject.put("module", module);
            jsonObject.put("thirdType", thirdType);
            // HttpConstant values are read as they stand at the moment the report is built.
            jsonObject.put("channelId", HttpConstant.SDK_CHANNEL_ID);
            jsonObject.put("packName", HttpConstant.SDK_PACK_NAME);
            jsonObject.put("appId", HttpConstant.SDK_APPID);
            // Device-local time in yyyy-MM-dd HH:mm:ss.
            jsonObject.put("time", simpleDateFormat.format(new Date()));
            jsonObject.put("userid", userid);
            jsonArray.put(jsonObject);
            json.put("__logs__", jsonArray);
        } catch (JSONException e) {
            // On a failed put the request is still sent with the fields added so far.
            e.printStackTrace();
        }

        Headers.Builder builder = new Headers.Builder();
        //设置版本参数
        builder.add("x-log-apiversion", "0.6.0");
        builder.add("x-log-bodyrawsize", "1234");
        Request request = new Request.Builder()
                .headers(builder.build())
                //上传日志地址
                .url(this.url)
                .post(RequestBody.create(json.toString(), JSON))
                .build();
        // enqueue returns at once; the callbacks run on OkHttp's dispatcher thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("测试", "" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is logged as text whatever the status.
                Log.e("日志上报：", response.body().string());
            }
        });
    }

    private void showTip() {
        Toast.makeText(mContext, crashTip, Toast.LENGTH_LONG).show();
    }
}
