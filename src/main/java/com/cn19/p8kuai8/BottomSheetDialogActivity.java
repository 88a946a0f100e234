/*
 * Opens a bottom-sheet dialog as soon as the activity is created, with the app_admin layout as its
 * content. The check button in that layout calls checkAppPassword, which reads the dialog's
 * password field and shows the text in a short toast. Dismissing the dialog clears
 * mBottomSheetDialog.
 */
package com.cn19.p8kuai8;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class BottomSheetDialogActivity extends AppCompatActivity {

    /**
     * Holds the dialog while it is showing; the dismiss listener sets it back to null.
     */
    private AppAdminDialog mBottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_sheet_dialog);
        showBottomSheetDialog();
    }

    void showBottomSheetDialog() {
        // Inflated without a parent, because setContentView on the dialog, not the activity, gives
        // the sheet its parent.
        View sheetDialogView = getLayoutInflater().inflate(R.layout.app_admin, null);
        mBottomSheetDialog = new AppAdminDialog(this);
        mBottomSheetDialog.setContentView(sheetDialogView);
        sheetDialogView.findViewById(R.id.check_app_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.checkAppPassword(v);
            }
        });
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * An inner class, so it can use BottomSheetDialogActivity.this as the toast context.
     */
    public class AppAdminDialog extends BottomSheetDialog {
        public AppAdminDialog(Context context){
            super(context);
        }

        public void checkAppPassword(View view){
            // The dialog's findViewById searches the sheet content set in showBottomSheetDialog,
            // not the activity's own layout.
            EditText ap = (EditText) findViewById(R.id.app_password);
            String userpwd = ap.getText().toString();
            Toast.makeText(BottomSheetDialogActivity.this, "密码是:" + userpwd, Toast.LENGTH_SHORT).show();
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }


    }
}
