/*
 * Base activity for the app's AppCompat screens: onCreate stores the activity itself in mActivity,
 * so subclasses can pass it wherever a plain Activity is wanted.
 */
package com.cn19.p8kuai8;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }
}
