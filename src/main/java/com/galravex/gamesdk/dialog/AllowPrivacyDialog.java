/*
 * Shows a full-screen, non-cancelable privacy consent dialog whose text links each 《隐私政策》 and
 * 《用户协议》 mention to a web page. Builder.show creates the fragment with the host activity and adds
 * it in a transaction. onCreate falls back to getActivity when the fragment was recreated without
 * one. onCreateView builds the linked text, wires the buttons and dims the host window. onStart
 * stretches the dialog window to the display. The Agree button and the Back key dismiss the
 * dialog.
 */
package com.galravex.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galravex.gamesdk.login.view.WebViewActivity;
import com.galravex.gamesdk.network.HttpConstant;

public class AllowPrivacyDialog extends DialogFragment {
    /**
     * Used as the fragment tag when Builder.show adds the dialog.
     */
    private static final String TAG = "AboutAboutAddAccountDialog";
    /**
     * Host context; onCreateView and onDestroyView cast it to Activity, so it must be one.
     */
    private Context activity;

    /**
     * The five %s slots are filled by String.format in onCreateView; each sits inside 《》, so every
     * filled name appears bracketed and can be found by the span loop.
     */
    private final String privacyStr = "感谢您的信任和使用。\n" +
            "1. 您在使用我们的产品或服务时，我们可能会收集和使用您的下列相关信息：\n" +
            "存储-用于缓存图片数据，上传头像、发布动态时访问相册，但不会主动读取您的存储数据；\n" +
            "电话-用于获取IMEI、MAC地址等设备识别符以判断用户身份，保障您的账号安全；\n" +
            "位置信息-用于帮助您查找附近的群组、附近的人，以及提供基于地里位置的推送服务。\n" +
            "2. 在使用我们的产品或服务时，您有权访问、更正、删除您的个人信息，您也可以更改您的授权范围，或注销账号。\n" +
            "3. 我们非常重视用户的隐私和个人信息保护，您在使用我们的产品和服务时所提供的个人信息将只用于本《%s》中规定的用途。\n" +
            "欢迎您点击查看《%s》和《%s》，当您点击“同意”即表示您已充分阅读、理解并接受《%s》和《%s》，请点击“同意”开始使用我们的产品和服务。";

    /**
     * The framework calls this constructor when it restores the fragment. On that path, onCreate
     * takes activity from the host.
     */
    public AllowPrivacyDialog() {
    }

    public AllowPrivacyDialog(Context context) {
        activity = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(MCHInflaterUtils.getIdByName(activity, "layout", "dialog_allowprivacy"), container, false);


        //设置窗口样式
        WindowManager.LayoutParams lp = ((Activity) activity).getWindow().getAttributes();
        // Halves the host window's alpha; onDestroyView sets it back to 1, so the host stays
        // dimmed only while the dialog's view exists.
        lp.alpha = 0.5f;
        ((Activity) activity).getWindow().setAttributes(lp);
        TextView tv_msg = view.findViewById(MCHInflaterUtils.getIdByName(activity, "id", "tv_msg"));
        String privacy = "隐私政策", agreement = "用户协议";
        // Arguments fill the slots in order, so the text holds 《隐私政策》 three times and 《用户协议》
        // twice.
        String text = String.format(privacyStr, privacy, agreement, privacy, agreement, privacy);
        SpannableString msg = new SpannableString(text);
        for (String[] doc : new String[][]{{"《" + privacy + "》", HttpConstant.SDK_PRIVACY_URL}, {"《" + agreement + "》", HttpConstant.SDK_AGREEMENT_URL}}) {
            // Searching again from i + 1 finds every occurrence, so the privacy pass adds three
            // link spans and the agreement pass adds two.
            for (int i = text.indexOf(doc[0]); i >= 0; i = text.indexOf(doc[0], i + 1)) {
                msg.setSpan(new SdkClickableSpan(doc[1]), i, i + doc[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv_msg.setText(msg);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnDisagree = view.findViewById(MCHInflaterUtils.getControl(activity, "btn_privacy_reject"));
        Button btnAgree = view.findViewById(MCHInflaterUtils.getControl(activity, "btn_privacy_agree"));


        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids an exception when the dialog is closed after the
                // host has saved its state.
                dismissAllowingStateLoss();
            }
        });

        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Back and outside touches no longer cancel the dialog, so the key listener below
        // dismisses it on Back itself.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true stops the dialog's own Back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AllowPrivacyDialog.this.dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, MCHInflaterUtils.getIdByName(activity, "style", "mch_MCTipDialog"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //通过得到Activity的Window，来设置透明度
        WindowManager.LayoutParams lp = ((Activity) activity).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity) activity).getWindow().setAttributes(lp);
    }

    //切换横竖屏时调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        // In either orientation the window gets the display's full size; for example, a 1080x2340
        // portrait display gives a 1080x2340 window. The attributes are set before super.onStart
        // shows the dialog.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (size.x >= size.y) {
            window.getAttributes().width = size.x;
            window.getAttributes().height = size.y;
        } else {
            window.getAttributes().width = size.x;
            window.getAttributes().height = size.y;
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    public static class Builder {
        /**
         * Empty bundle set as the fragment's arguments.
         */
        private Bundle mBundle = new Bundle();
        private AllowPrivacyDialog dialog;

        private AllowPrivacyDialog create(Activity activity) {
            dialog = new AllowPrivacyDialog(activity);
            dialog.setArguments(mBundle);
            return dialog;
        }

        public AllowPrivacyDialog show(Activity activity, FragmentManager manager) {
            // Without a FragmentManager nothing is shown and null is returned.
            if (manager == null) {
                return null;
            }
            AllowPrivacyDialog show = create(activity);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(show, TAG);
            ft.show(show);
            // commitAllowingStateLoss lets show proceed after the host has saved its state; the
            // added fragment may then be lost on restore.
            ft.commitAllowingStateLoss();
            return show;
        }
    }

    /**
     * Inner, not static, so onClick can use the fragment's activity field and startActivity.
     */
    public class SdkClickableSpan extends ClickableSpan {
        String url = "";

        public SdkClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // The target URL reaches WebViewActivity as the "url" extra.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in a fixed color without an underline.
            ds.setColor(Color.parseColor("#21b1eb"));
            ds.setUnderlineText(false);
        }
    }
}
