/*
 * Shows a one-time, non-cancellable privacy consent dialog whose text links to a user agreement
 * page and a privacy policy page. Agreement is stored under the PRIVACY_POLICY key, so later calls
 * to show report true without any dialog. A refusal is not stored, so the dialog returns on the
 * next call. The URL setters return this so they can be chained before show.
 */
package com.velvabex.gametools.extra;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvabex.gametools.R;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.uitls.Utils;

public class PrivacyPolicy {

    private String user_agreement_url = "https://docs.example/EXTRAFILE/yhxy.html";

    private String privacy_policy_url = "https://docs.example/EXTRAFILE/privacy.html";

    public interface Callback {
        void onResult(boolean agreed);
    }

    public PrivacyPolicy setUserAgreementUrl(String url) {
        user_agreement_url = url;
        return this;
    }

    public PrivacyPolicy setPrivacyPolicyUrl(String url) {
        privacy_policy_url = url;
        return this;
    }

    /**
     * The stored-flag check and the dialog both run on the activity's UI thread, so callback is
     * invoked on that thread on either path.
     */
    public void show(Activity activity, Callback callback) {
        activity.runOnUiThread(() -> {
            if (GTStorage.getStorage("PRIVACY_POLICY", false)) {
                callback.onResult(true);
                return;
            }
            final Dialog dialog = new Dialog(activity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_privacy);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            TextView cancelBtn = dialog.findViewById(R.id.disagree);
            TextView okBtn = dialog.findViewById(R.id.agree);
            SpannableString text = new SpannableString("    我们非常重视您的个人信息和隐私保护" +
                    "为了更好地保护您的个人权益，在您使用我们的产品前，" +
                    "请务必审慎阅读《用户协议》、《隐私政策》内的所有条款，如您对以上协议有任何疑问，" +
                    "可与我们客户服务部门联系，我们会给予您必要的帮助。");
            // Offsets 53 to 59 and 60 to 66, end exclusive, cover the two bracketed titles,
            // counting the four leading spaces. Editing the text before them shifts these
            // positions, and each range must change together with its color spans.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The field is read when the link is tapped, so a URL set after show still
                    // applies.
                    Utils.openBrowser(activity, user_agreement_url);
                }
            }, 53, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new BackgroundColorSpan(Color.WHITE), 53, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(0xfff1cc5f), 53, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Utils.openBrowser(activity, privacy_policy_url);
                }
            }, 60, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new BackgroundColorSpan(Color.WHITE), 60, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(0xfff1cc5f), 60, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView textView = dialog.findViewById(R.id.content);
            textView.setText(text);
            // LinkMovementMethod makes the ClickableSpans respond to taps; the transparent
            // highlight hides the selection color on tap.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
            okBtn.setOnClickListener((view) -> {
                dialog.dismiss();
                // The dialog is dismissed and the flag stored before the callback, so a callback
                // that calls show again gets true at once.
                GTStorage.setStorage("PRIVACY_POLICY", true);
                callback.onResult(true);
            });
            cancelBtn.setOnClickListener((view) -> {
                dialog.dismiss();
                // A refusal is only reported; the caller decides what follows, such as exiting.
                callback.onResult(false);
            });
        });

    }
}
