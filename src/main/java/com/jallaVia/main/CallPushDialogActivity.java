/*
 * Shows a non-cancelable two-button dialog as soon as the activity is created. The positive button
 * opens MainActivity with the incoming "target" extra passed on and "reload" set to true, then
 * finishes. The negative button only finishes. Since the dialog cannot be dismissed by back or an
 * outside tap, the user has to pick one of the two buttons.
 */
package com.jallaVia.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * プッシュ遷移ダイアログ表示のActivity
 *
 */
public class CallPushDialogActivity extends RnbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Final so the click listener can read it. If the launching intent had no "target" extra
        // this is null, and that null is what MainActivity receives.
        final String mTarget = getIntent().getStringExtra("target");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("\uff3b\u30aa\u30b9\u30b9\u30e1\u52d5\u753b\uff3d\u306b\u65b0\u7740\u60c5\u5831\uff01");
        builder.setMessage("\uff3b\u30aa\u30b9\u30b9\u30e1\u52d5\u753b\uff3d\u306b\u79fb\u52d5\u3057\u3066\u8996\u8074\u3057\u307e\u3059\u304b\uff1f");
        builder.setPositiveButton(R.string.youtube_dialog_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CallPushDialogActivity.this,
                                MainActivity.class);
                        intent.putExtra("target", mTarget);
                        intent.putExtra("reload", true);
                        startActivity(intent);
                        // Finishing after the launch keeps this dialog host off the back stack.
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.youtube_dialog_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.create().show();
    }

}
