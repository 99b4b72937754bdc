/*
 * Debug screen whose button sends a verification request and prints the outcome, with the request
 * run on the IO scheduler and the callback on the main thread. Unlike the other screens here, it
 * extends AppCompatActivity directly rather than BaseManagedActivity, so no loading dialog or
 * other base-class behaviour is involved.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrorio.bank.R;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Button btCode = findViewById(R.id.bt_code);
        // Each tap sends a fixed mobile and code to the verification endpoint and prints the
        // response to standard output, or a failed call's error.
        btCode.setOnClickListener(view ->
                HttpManager.getInstance()
                        .getService(ApiService.class)
                        .requestVerify("13900000000", "123456")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            System.out.println(data.toString());
                        }, Throwable::printStackTrace)
        );

        findViewById(R.id.bt_dialog).setOnClickListener(v -> {
        });


    }

}
