/*
 * Follows both links of the privacy dialog that LoginActivity shows on opening, then the recharge
 * agreement link, into HtmlActivity. Each page's title and the URL its WebView was asked to load
 * are checked. page() does the shared part: it opens the HtmlActivity that the caller started, as
 * follow() does, and reads the title from the second child of title_view. The privacy dialog is
 * closed with its positive button before the recharge part.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrorio.bank.ui.activity.HtmlActivity;
import com.zenrorio.bank.ui.activity.JiaRechargeActivity;
import com.zenrorio.bank.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the agreement pages, opened from the privacy dialog's two links and from recharge. */
public class AgreementTest extends AppTestBase {

    @Test
    public void linksOpenTitledPagesWithTheirUrl() {
        LoginActivity login = open(LoginActivity.class);
        // The privacy dialog opens by itself with LoginActivity, so the latest shown dialog is
        // that one.
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView content = privacy.findViewById(R.id.dialog_view_content);
        Spanned text = (Spanned) content.getText();
        // The rows of pages are matched to links by index, so the spans must come back in the
        // order they appear in the text; the span text is checked before the click.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[][] pages = {
                {"《示例钱包用户服务协议》", "用户服务协议", "https://app.example/s1/reg_agreement.html"},
                {"《隐私政策》", "隐私政策", "https://app.example/s1/privacy_policy.html"}};
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(pages[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            // onClick starts HtmlActivity from login, which page() then opens and checks.
            links[i].onClick(content);
            page(login, pages[i][1], pages[i][2]);
        }
        tap(privacy.findViewById(R.id.dialog_view_positive));

        loginAs("13911010003");
        JiaRechargeActivity recharge = open(JiaRechargeActivity.class);
        tap(recharge, R.id.tv_protocol_recharge);
        HtmlActivity html = page(recharge, "充值协议", "https://pay.example/s1/recharge_agreement.html");
        tap(((ViewGroup) html.findViewById(R.id.title_view)).getChildAt(0)); // the title's back control
        assertTrue(html.isFinishing());
    }

    private static HtmlActivity page(Activity from, String title, String url) {
        HtmlActivity html = follow(from, HtmlActivity.class);
        ViewGroup titleView = html.findViewById(R.id.title_view);
        // The title text is child 1 of title_view, child 0 being the back control tapped further
        // down.
        assertEquals(title, ((TextView) titleView.getChildAt(1)).getText().toString());
        // getLastLoadedUrl gives the URL that loadUrl last received.
        assertEquals(url, shadowOf((WebView) html.findViewById(R.id.web_view)).getLastLoadedUrl());
        return html;
    }
}
