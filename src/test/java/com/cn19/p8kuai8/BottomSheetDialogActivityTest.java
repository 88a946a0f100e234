/*
 * A single Robolectric test: starting BottomSheetDialogActivity shows a BottomSheetDialog, and its
 * 确定 button toasts the password typed into the sheet.
 */
package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomSheetDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetDialogActivityTest {

    @Test
    public void showsTheSheetAndItsButtonToastsThePassword() {
        Robolectric.buildActivity(BottomSheetDialogActivity.class).setup();
        // setup runs onCreate through onResume, and the sheet is the only dialog opened, so it is
        // the latest one.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.app_password)).setText("admin888");
        withText(sheet.getWindow().getDecorView(), "确定").performClick();
        assertEquals("密码是:admin888", ShadowToast.getTextOfLatestToast());
    }
}
