/*
 * Shows one of two fixed web pages in a WebView under a title, chosen by the "intentAction" extra.
 * A progress dialog is opened before loading and is hidden by the WebViewClient when a page
 * finishes. In night mode the same callback recolours the page text to suit the dark background.
 */
package com.ixviro.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviro.R;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.CustomSharedPreference;

public class WebViewActivity extends AppCompatActivity {

protected CommonFunctions commonFunctions;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    commonFunctions = new CommonFunctions(this);
    // The theme is set before the layout is inflated so that it takes effect.
    commonFunctions.setTheme(this);
    setContentView(R.layout.activity_web_view);
    ImageView ivBack = findViewById(R.id.ivBack);
    ivBack.setVisibility(View.VISIBLE);
    TextView tvTitle = findViewById(R.id.tvTitle);
    commonFunctions.ShowProgressDialog(getString(R.string.toast_please_wait));
    WebView webView = findViewById(R.id.webView);
    // JavaScript must be enabled for the javascript: URL injected in onPageFinished to run.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


    // The background follows night mode so the area behind the page matches the theme.
    webView.setBackgroundColor(Color.parseColor(CustomSharedPreference.getInstance(this)
            .isNightModeEnabled() ? "#212121" : "#EDEDED"));
    webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs after each finished load, including followed links, so the dialog is
            // hidden and the text recoloured each time.
            commonFunctions.HideProgressDialog();
            if(CustomSharedPreference.getInstance(WebViewActivity.this).isNightModeEnabled()) {
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#FFFFFF\");");
            }
        }
    });

    if (getIntent() != null) {
        String action = getIntent().getStringExtra("intentAction");
        if (action != null) {
            // Any other action loads no page and leaves the title unset.
            switch (action) {
                case "privacyPolicy":
                    webView.loadUrl("https://prod.app.example/privacy-policy");
                    tvTitle.setText(getString(R.string.privacy_policy));
                    break;
                case "termsConditions":
                    webView.loadUrl("https://prod.app.example/term-condition");
                    tvTitle.setText(getString(R.string.term_conditions));
                    break;
            }
        }
    }

    ivBack.setOnClickListener(view -> this.finish());
}
}
