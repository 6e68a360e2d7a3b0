/*
 * Wraps one ProgressDialog per activity that back presses and outside taps can't dismiss. The
 * isShowing checks let show and dismiss be called more than once in a row without showing a second
 * dialog.
 */
package com.app.flint_pt.api;

import android.app.Activity;
import android.app.ProgressDialog;

/** A modal spinner shown while a request runs. */
public class Dialog_CustomProgress {

    private final ProgressDialog progressDialog;

    public Dialog_CustomProgress(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
    }

    public void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
