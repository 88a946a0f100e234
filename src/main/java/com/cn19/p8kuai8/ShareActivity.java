package com.cn19.p8kuai8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cn19.p8kuai8.Lib19.Resource19;

/**
 * Started by sendShare (action android.intent.action.myshare): hands the text that myShare offers
 * for copying to the system's share chooser, and closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, Resource19.AppIntro + "\n" + Resource19.AppUrl);
        startActivity(Intent.createChooser(send, "转发给朋友"));
        finish();
    }
}
