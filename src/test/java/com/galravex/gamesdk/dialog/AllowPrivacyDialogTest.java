/*
 * Drives AllowPrivacyDialog under Robolectric. setUp sets the two document addresses in
 * HttpConstant and builds a host activity. show() then builds the dialog through its Builder on
 * that activity's fragment manager and idles the main looper so the commit runs. Tests check the
 * consent text, and that the host window's alpha is 0.5 while the dialog shows and returns to 1
 * once it is dismissed, also across activity recreation. They also check that back dismisses the
 * dialog and that each linked document name opens WebViewActivity with its own address.
 */
package com.galravex.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravex.gamesdk.login.view.WebViewActivity;
import com.galravex.gamesdk.network.HttpConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AllowPrivacyDialogTest {
    private static final String PRIVACY_URL = "https://game.example/privacy.html";
    private static final String AGREEMENT_URL = "https://game.example/agreement.html";
    private Activity activity;

    @Before
    public void setUp() {
        // Set before any dialog is shown, so the links' addresses can be compared with these
        // constants.
        HttpConstant.SDK_PRIVACY_URL = PRIVACY_URL;
        HttpConstant.SDK_AGREEMENT_URL = AGREEMENT_URL;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AllowPrivacyDialog show() {
        AllowPrivacyDialog dialog = new AllowPrivacyDialog.Builder().show(activity, activity.getFragmentManager());
        // Fragment transactions commit on the main looper; without this idle, getView and
        // getDialog could still be null.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private <T extends View> T find(AllowPrivacyDialog dialog, String name) {
        // Resolves the id from its resource name, such as "tv_msg", and searches only the dialog's
        // own view tree.
        return dialog.getView().findViewById(MCHInflaterUtils.getControl(activity, name));
    }

    private float hostAlpha() {
        // Alpha of the host window's layout params, which the dialog lowers while it shows.
        return activity.getWindow().getAttributes().alpha;
    }

    @Test
    public void showsConsentTextDimsHostAndAgreeDismisses() {
        AllowPrivacyDialog dialog = show();

        assertTrue(dialog.getDialog().isShowing());
        String text = this.<TextView>find(dialog, "tv_msg").getText().toString();
        assertTrue(text.startsWith("感谢您的信任和使用。"));
        assertTrue(text.contains("本《隐私政策》中规定的用途"));
        assertTrue(text.contains("接受《用户协议》和《隐私政策》"));
        // Zero delta: the dialog must set exactly 0.5, not merely dim.
        assertEquals(0.5f, hostAlpha(), 0f);

        find(dialog, "btn_privacy_agree").performClick();
        ShadowLooper.idleMainLooper();

        // isAdded turns false only after the removal transaction runs, which is why the looper is
        // idled first.
        assertFalse(dialog.isAdded());
        assertEquals(1f, hostAlpha(), 0f);
    }

    @Test
    public void dialogSurvivesRecreationOfItsActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        show();

        // The rebuilt activity has a fresh window with alpha 1, so the 0.5 checked below proves
        // the restored dialog dims again.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();

        // The restored fragment is a new instance made from saved state, so it is fetched from the
        // manager rather than reusing the earlier reference.
        AllowPrivacyDialog restored = (AllowPrivacyDialog) activity.getFragmentManager().getFragments().get(0);
        assertTrue(restored.getDialog().isShowing());
        assertEquals(0.5f, hostAlpha(), 0f);
        find(restored, "btn_privacy_agree").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1f, hostAlpha(), 0f);
    }

    @Test
    public void backKeyDismissesAndNullManagerShowsNothing() {
        AllowPrivacyDialog dialog = show();

        // Only a down event is sent, so the dialog must dismiss on the down event alone.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isAdded());
        assertEquals(1f, hostAlpha(), 0f);
        // A null fragment manager makes show return null and add no fragment.
        assertNull(new AllowPrivacyDialog.Builder().show(activity, null));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void eachDocumentNameLinksToItsOwnAddress() {
        Spanned text = (Spanned) this.<TextView>find(show(), "tv_msg").getText();

        AllowPrivacyDialog.SdkClickableSpan[] spans = text.getSpans(0, text.length(), AllowPrivacyDialog.SdkClickableSpan.class);
        // Five linked document names in the text; each span's url field is read directly.
        assertEquals(5, spans.length);
        for (AllowPrivacyDialog.SdkClickableSpan span : spans) {
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // The privacy policy name must map to PRIVACY_URL and anything else to AGREEMENT_URL;
            // the next line rules out any third name.
            assertEquals(linked.equals("《隐私政策》") ? PRIVACY_URL : AGREEMENT_URL, span.url);
            assertTrue(linked.equals("《隐私政策》") || linked.equals("《用户协议》"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnAgreementOpensItInWebViewActivity() {
        TextView tvMsg = find(show(), "tv_msg");
        assertTrue(tvMsg.getMovementMethod() instanceof LinkMovementMethod);

        // A tap on the middle of the first 《用户协议》, as the movement method sees it.
        int offset = tvMsg.getText().toString().indexOf("《用户协议》") + 3;
        int line = tvMsg.getLayout().getLineForOffset(offset);
        // Scrolls the target line to the top of the view so the touch lands on visible text.
        tvMsg.scrollTo(0, tvMsg.getLayout().getLineTop(line));
        // LinkMovementMethod subtracts the total padding and adds the scroll to map touches back
        // to layout positions, so this adds the padding and subtracts the scroll.
        float x = tvMsg.getLayout().getPrimaryHorizontal(offset) + tvMsg.getTotalPaddingLeft() - tvMsg.getScrollX();
        // One pixel below the line's top edge, so the vertical lookup picks this line and not the
        // one above.
        float y = tvMsg.getLayout().getLineTop(line) + tvMsg.getTotalPaddingTop() - tvMsg.getScrollY() + 1;
        tvMsg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The span's click fires on the up event at the same point, after the down.
        tvMsg.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();

        // The click must start WebViewActivity and pass the agreement address in the "url" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AGREEMENT_URL, started.getStringExtra("url"));

        // The WebView that onCreate sets as the content view is the first child of
        // android.R.id.content; its shadow records the address given to loadUrl.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AGREEMENT_URL, shadowOf(webView).getLastLoadedUrl());
    }
}
