/*
 * Gives each screen that extends it a layout chosen by the subclass and a session check on every
 * resume. onCreate inflates whatever getLayoutResourceId returns. onResume asks Utility how much
 * of the stored session is left, and at zero or below it shows a dialog. That dialog can't be
 * dismissed, and its one button clears the session and restarts at the login screen.
 */
package com.dormelor.sggi.TF4TF5.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.view.ActivityConfirmPin;
import com.dormelor.sggi.TF4TF5.view.ActivityForgotPin;
import com.dormelor.sggi.TF4TF5.view.ActivityLogin;
import com.dormelor.sggi.TF4TF5.view.ActivityOTP;
import com.dormelor.sggi.TF4TF5.view.ActivitySetPin;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses return their layout resource here; onCreate hands it to setContentView before any
     * subclass code can look up its views.
     */
    protected abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login screen and the PIN screens used before anyone signs in are skipped, so an
        // expired session never raises the logout prompt there.
        if (!(this instanceof ActivityLogin || this instanceof ActivitySetPin || this instanceof ActivityOTP
                || this instanceof ActivityConfirmPin || this instanceof ActivityForgotPin)) {
            // The remaining time is derived from the expiry stored in shared preferences; only
            // zero or less leads to an action, the logout prompt.
            long duration = Utility.getExpiryTime(SharedPrefManager.getExpirationTime());
            if (duration <= 0) {
                logoutPopup();
            } else if (duration < 60) {
            } else if (duration == 60) {
            }
        }
    }

    public void logoutPopup() {
        // Built before the listener below so the click handler can dismiss this same dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
        LayoutInflater factory = getLayoutInflater();
        View dialogView = factory.inflate(R.layout.layout_confirm, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.textView5);
        Button btnDone = (Button) dialogView.findViewById(R.id.btnDone);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        title.setText(getString(R.string.Logout));
        txtMessage.setText(getString(R.string.sessionexpired));
        btnDone.setText(getString(R.string.Yes));
        btnCancel.setText(getString(R.string.No));

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SharedPrefManager.logout();
                Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                // These flags start a fresh task and drop every screen above it, so going back
                // from login can't return to a screen of the expired session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Only the confirm button stays, and with setCancelable(false) below, logging out is the
        // one way to leave the dialog.
        btnCancel.setVisibility(View.GONE);
        // Full screen, as the dashboard's confirm dialog asks for it.
        dialogView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
