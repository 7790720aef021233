/*
 * Loads the url extra with JavaScript enabled, takes the title from each finished page, and sends
 * both the back arrow and the back key through the page history first.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrotia.pet.R;

/**
 * 网页：打开 url 额外参数给出的地址，标题取网页标题。
 */
public class WebActivity extends BaseContainerActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page finish, so the title follows in-page navigation too.
                hideLoadingFrame();
                titleView.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_topback) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through visited pages; back leaves the screen only when there is no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
