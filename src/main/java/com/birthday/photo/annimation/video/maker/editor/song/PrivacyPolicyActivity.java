package com.birthday.photo.annimation.video.maker.editor.song;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.animation.effect.video.apps.activity.StartAppScreenActivity;

/**
 * Privacy policy screen. Shows the page of the assets named by the privacy_policy_page string.
 * Home finishes itself when it opens this screen, so Back opens home again.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy_policy);
        this.webView = (WebView) findViewById(R.id.privacyWebView);
        this.webView.loadUrl("file:///android_asset/" + getString(R.string.privacy_policy_page));
    }

    @Override
    public final void onBackPressed() {
        startActivity(new Intent(this, StartAppScreenActivity.class));
        finish();
    }
}
