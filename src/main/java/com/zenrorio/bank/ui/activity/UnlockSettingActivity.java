/*
 * Shows the unlock settings layout; no views are wired up in code.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;

import com.zenrorio.bank.R;

public class UnlockSettingActivity extends BaseManagedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_setting);
    }
}
