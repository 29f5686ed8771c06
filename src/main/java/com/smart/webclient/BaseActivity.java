/*
 * Gives each screen that extends it one progress dialog that the user can't cancel. The dialog is
 * shown with a new message on every call and dismissed only while it is showing.
 */
package com.smart.webclient;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the app's screens: a modal progress dialog with a message.
 */
public class BaseActivity extends Activity {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog(String message) {
        // Built on first use and reused afterwards, so later calls only change the text of one
        // dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
