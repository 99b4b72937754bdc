/*
 * Drives the feedback and about-us screens from the menu as a logged-in user. It checks that the
 * feedback form refuses an empty message, reaches the server and then closes, and that the user
 * agreement row opens an HtmlActivity with the right title and URL.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrorio.bank.ui.activity.AboutUSActivity;
import com.zenrorio.bank.ui.activity.FeedBackActivity;
import com.zenrorio.bank.ui.activity.HtmlActivity;

import org.junit.Test;

/** Jobs 17 and 18: feedback reaches the server; about us opens the agreement pages. */
public class FeedbackAboutTest extends AccountTestBase {

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() {
        loginAs("13800170001");
        FeedBackActivity feedback = fromMenu(R.id.tv_feed_back, FeedBackActivity.class);
        type(feedback, R.id.et_phone, "13800170001");
        // Only the phone is filled in at this point, so the submit must be refused with a toast
        // before any message is stored.
        tap(feedback, R.id.tv_submit);
        waitForToast("请输入留言内容");
        type(feedback, R.id.et_message, "希望增加电子发票");
        tap(feedback, R.id.tv_submit);
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(server.feedbacks().contains("希望增加电子发票"));
        // The screen finishes itself only after a successful submit.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutUsOpensAgreements() {
        loginAs("13800180001");
        AboutUSActivity about = fromMenu(R.id.tv_about_us, AboutUSActivity.class);
        tap(about, R.id.ll_protocol_user);
        HtmlActivity page = follow(about, HtmlActivity.class);
        ViewGroup title = page.findViewById(R.id.title_view);
        // The title text is read from the second child of the title view group, so a change to the
        // order of that layout's children breaks this check.
        assertEquals("用户服务协议", ((TextView) title.getChildAt(1)).getText().toString());
        assertEquals("https://pay.example/s1/reg_agreement.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
