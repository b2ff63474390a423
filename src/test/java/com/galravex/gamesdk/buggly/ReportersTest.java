/*
 * Checks that the three log reporters each post exactly one JSON entry, under "__logs__", to their
 * own log-store path. Robolectric supplies the Android context and a MockWebServer stands in for
 * the log store. setUp starts the server, builds an activity and rewrites each reporter's url
 * field by reflection, so it must run before any register call. Each test then calls a register
 * method and reads the recorded request through takeEntry. takeEntry checks the path and
 * API-version header and hands back the entry, whose fields the test compares.
 */
package com.galravex.gamesdk.buggly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import com.galravex.gamesdk.network.HttpConstant;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReportersTest {
    /**
     * Checks only the digit pattern yyyy-MM-dd HH:mm:ss, not ranges: a month of 13 would still
     * match.
     */
    private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
    private MockWebServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Three queued replies, one per reporter; each test here posts at most one request, so
        // some stay unused.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{}"));
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The real log store can't be reached here: each reporter posts to this server instead.
        pointAtServer(HttpErrorReport.class, "/logstores/http-error/track");
        pointAtServer(LogReport.class, "/logstores/game-sdk-log/track");
        pointAtServer(ThirdLogReport.class, "/logstores/guanggao/track");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Swaps the url field of the object returned by the reporter's static getInstance for an
     * address on the local server. Each test starts a new server on its own port, so setUp redoes
     * this every time.
     */
    private void pointAtServer(Class<?> reporter, String path) {
        Object instance = ReflectionHelpers.callStaticMethod(reporter, "getInstance");
        ReflectionHelpers.setField(instance, "url", server.url(path).toString());
    }

    /** Takes the next request, checks its path and header, and returns its one log entry. */
    private JSONObject takeEntry(String path) throws Exception {
        // Waits up to ten seconds so a post made on another thread is still caught; if nothing
        // arrives the request is null and getPath fails the test.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        assertEquals("0.6.0", request.getHeader("x-log-apiversion"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // One register call must give exactly one entry; an empty or batched array fails here.
        assertEquals(1, body.getJSONArray("__logs__").length());
        return body.getJSONArray("__logs__").getJSONObject(0);
    }

    @Test
    public void httpErrorReportPostsDeviceDetailsAndError() throws Exception {
        // Robolectric's secure settings hold the ANDROID_ID that DeviceInfo.getId reads, so
        // androidId can be compared with a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        HttpErrorReport.register(activity, "timeout on /login");

        JSONObject entry = takeEntry("/logstores/http-error/track");
        assertEquals("a1b2c3", entry.getString("androidId"));
        assertEquals(activity.getPackageName(), entry.getString("gamePackageName"));
        assertEquals(Build.VERSION.RELEASE, entry.getString("version"));
        assertEquals(Build.MODEL, entry.getString("phoneType"));
        assertTrue(entry.getString("time").matches(TIME));
        assertEquals("timeout on /login", entry.getString("error"));
    }

    @Test
    public void logReportPostsNumAndPage() throws Exception {
        LogReport.register(activity, "7", "login");

        JSONObject entry = takeEntry("/logstores/game-sdk-log/track");
        assertEquals("7", entry.getString("num"));
        assertEquals("login", entry.getString("page"));
        assertEquals(activity.getPackageName(), entry.getString("gamePackageName"));
        // The num/page form and the error form make separate kinds of entry: this one carries no
        // error key.
        assertFalse(entry.has("error"));
    }

    @Test
    public void logReportPostsErrorAndNullNetworkAsText() throws Exception {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // With no active network, DeviceInfo.getNetWorkInfo returns null; the entry's NetWorkType
        // must then read as the text "null".
        shadowOf(manager).setActiveNetworkInfo(null);

        LogReport.register(activity, "NullPointerException");

        JSONObject entry = takeEntry("/logstores/game-sdk-log/track");
        assertEquals("NullPointerException", entry.getString("error"));
        assertEquals("null", entry.getString("NetWorkType"));
        assertFalse(entry.has("num"));
    }

    @Test
    public void thirdLogReportPostsItsValuesAndSdkIdsAndDropsNulls() throws Exception {
        // These static fields keep their values for later tests in the same run; no other test in
        // this file reads them.
        HttpConstant.SDK_CHANNEL_ID = "ch9";
        HttpConstant.SDK_PACK_NAME = "com.example.game";
        HttpConstant.SDK_APPID = "app42";

        // The null last argument belongs to the userid field, which the final assertion expects to
        // be left out rather than sent.
        ThirdLogReport.register("ad failed", "ads", "banner", "12", null);

        JSONObject entry = takeEntry("/logstores/guanggao/track");
        assertEquals("ad failed", entry.getString("content"));
        assertEquals("ads", entry.getString("thirdType"));
        assertEquals("banner", entry.getString("module"));
        assertEquals("12", entry.getString("lines"));
        assertEquals("ch9", entry.getString("channelId"));
        assertEquals("com.example.game", entry.getString("packName"));
        assertEquals("app42", entry.getString("appId"));
        assertTrue(entry.getString("time").matches(TIME));
        assertFalse(entry.has("userid"));
    }

    @Test
    public void registerWithNullContextThrowsNothingAndPostsNothing() throws Exception {
        // Null contexts must neither throw nor post; ThirdLogReport takes no context, so it is not
        // called here.
        HttpErrorReport.register(null, "error");
        LogReport.register(null, "1", "page");
        LogReport.register(null, "error");

        // A post from any of the three calls above would be recorded within this second and fail
        // the check.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }
}
