/*
 * Lets a fragment show or dismiss a loading dialog by forwarding the call to its host activity.
 */
package com.zenrorio.bank.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrorio.bank.ui.activity.BaseManagedActivity;

public class BaseFragment extends Fragment {

    public void showLoadDialog(int rId) {

        showLoadDialog(getString(rId));
    }

    public void showLoadDialog(String message) {

        FragmentActivity activity = getActivity();
        // A detached fragment has a null activity, which also fails this instanceof test, so the
        // call quietly does nothing; so does any host that is not a BaseManagedActivity.
        if (!(activity instanceof BaseManagedActivity)) return;
        ((BaseManagedActivity)activity).showLoadDialog(message);
    }

    public void dismissLoadDialog() {

        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseManagedActivity)) return;
        ((BaseManagedActivity)activity).dismissLoadDialog();
    }
}
