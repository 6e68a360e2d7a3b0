/*
 * Gives each screen, once onCreate has run, a reference to itself and two helpers: one shows a
 * toast and one starts another activity and can close this one. The helpers are inner classes, so
 * they work through this activity's fields and methods. All four fields are null until onCreate
 * runs, so subclasses must call super.onCreate before using them.
 */
package com.app.flint_pt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens: gives them the activity itself, a toast helper and an activity opener.
 */
public class BaseActivity extends FragmentActivity {

    protected Activity activity;
    protected Activity appCompatActivity;
    protected CustomToast customToast;
    protected OpenActivity openActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appCompatActivity = this;
        customToast = new CustomToast();
        openActivity = new OpenActivity();
    }

    public class CustomToast {
        /** The third argument is the toast's style in the callers; every style shows as a plain toast. */
        public void showToast(String message, int duration, int style) {
            // Only message and duration reach Toast, so callers should pass Toast.LENGTH_SHORT or
            // LENGTH_LONG as duration.
            Toast.makeText(activity, message, duration).show();
        }
    }

    public class OpenActivity {
        public void open(Class<? extends Activity> activityClass, boolean finishCurrent) {
            startActivity(new Intent(activity, activityClass));
            if (finishCurrent) {
                // finish runs after startActivity, so the new screen is already requested when
                // this one leaves the back stack.
                finish();
            }
        }
    }
}
