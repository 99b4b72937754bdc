package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.view.TitleView;

/**
 * 协议页面: shows the "url" extra in a WebView. The "mFormType" extra picks the title: 1 隐私政策,
 * 2 用户服务协议, 3 充值协议; any other value keeps the layout's title. The title's back control
 * closes the page (set up by BaseManagedActivity).
 */
public class HtmlActivity extends BaseManagedActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        TitleView titleView = findViewById(R.id.title_view);
        int formType = getIntent().getIntExtra("mFormType", 0);
        if (formType == 1) {
            titleView.setTitleText("隐私政策");
        } else if (formType == 2) {
            titleView.setTitleText("用户服务协议");
        } else if (formType == 3) {
            titleView.setTitleText("充值协议");
        }

        webView = findViewById(R.id.web_view);
        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
