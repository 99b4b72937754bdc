/*
 * Shows the about page and opens its two agreement rows in HtmlActivity. Each row passes the page
 * address as the url extra, with a mFormType of 2 for the user agreement and 1 for the privacy
 * policy. The tv_yins row opens a dialog from AppDialogControl instead of a web page.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.dialog.AppDialogControl;

/*
    关于我们

 */
public class AboutUSActivity extends BaseManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        RxView.clicks(findViewById(R.id.ll_protocol_user)).subscribe(unit -> { //用户协议
            Intent intent = new Intent(AboutUSActivity.this, HtmlActivity.class);
            intent.putExtra("url", "https://pay.example/s1/reg_agreement.html");
            intent.putExtra("mFormType", 2);
            startActivity(intent);
        });

        RxView.clicks(findViewById(R.id.ll_protocol_company)).subscribe(unit -> {//隐私政策
            Intent intent = new Intent(AboutUSActivity.this, HtmlActivity.class);
            intent.putExtra("url", "https://pay.example/s1/privacy_policy.html");
            intent.putExtra("mFormType", 1);
            startActivity(intent);
        });
        RxView.clicks(findViewById(R.id.tv_yins)).subscribe(unit -> {
            // Passes null for both remaining arguments of showYinsDialog.
            AppDialogControl.getInstance().showYinsDialog(AboutUSActivity.this, null,null);
        });
    }
}
