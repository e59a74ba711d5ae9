/*
 * Home screen with four cards (TF4, TF5, EV4 and EV5). Each card opens ActivityObserveSafetyNew
 * with a different Title extra, so one form screen serves all four report types. A font loaded
 * from assets is applied to the toolbar title and the four card labels, and on API 21 and later
 * the card layouts get a ripple background. The settings button opens ActivitySettings, with a
 * shared-element transition where the platform supports one. The back key does not close the
 * screen; it asks whether to log out, and confirming clears the session and restarts at the login
 * screen in a new task.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;

public class ActivityHome extends BaseActivity  {

        /**
         * Loaded once in onCreate and shared by every label that needs the custom font.
         */
        Typeface tf = null;
        /**
         * Reused by each click handler; each handler fills it in and starts it straight away.
         */
        private Intent objIntent = null;
        private Toolbar toolbar = null;
        private TextView toolbarTitle = null;
        private FloatingActionButton fab = null;

        private CardView cvTF4 = null, cvTF5 = null;
        private LinearLayout loTF4 = null, loTF5 = null;
        private TextView lbTF4 = null, lbTF5 = null, lbTF4Title = null, lbTF5Title = null;

        private CardView cvEV4 = null, cvEV5 = null;
        private LinearLayout loEV4 = null, loEV5 = null;
        private TextView lbEV4 = null, lbEV5 = null, lbEV4Title = null, lbEV5Title = null;

        @Override
        protected int getLayoutResourceId() {
            return R.layout.activity_home;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // createFromAsset throws if sans.ttf is not in the assets folder, so the screen cannot
            // open without that file.
            tf = Typeface.createFromAsset(getAssets(), "sans.ttf");
            cvTF4 = (CardView) findViewById(R.id.cvTF4);
            cvTF5 = (CardView) findViewById(R.id.cvTF5);
            lbTF4 = (TextView) findViewById(R.id.lbTF4);
            lbTF5 = (TextView) findViewById(R.id.lbTF5);
            lbTF4Title = (TextView) findViewById(R.id.lbTF4Title);
            lbTF5Title = (TextView) findViewById(R.id.lbTF5Title);

            loTF4 = (LinearLayout) findViewById(R.id.loTF4);
            loTF5 = (LinearLayout) findViewById(R.id.loTF5);

            cvEV4 = (CardView) findViewById(R.id.cvEV4);
            cvEV5 = (CardView) findViewById(R.id.cvEV5);
            lbEV4 = (TextView) findViewById(R.id.lbEV4);
            lbEV5 = (TextView) findViewById(R.id.lbEV5);
            lbEV4Title = (TextView) findViewById(R.id.lbEV4Title);
            lbEV5Title = (TextView) findViewById(R.id.lbEV5Title);

            loEV4 = (LinearLayout) findViewById(R.id.loEV4);
            loEV5 = (LinearLayout) findViewById(R.id.loEV5);


            toolbarTitle = (TextView) findViewById(R.id.lbTitle);
            fab = (FloatingActionButton) findViewById(R.id.fab);


            toolbarTitle.setTypeface(tf);
            lbTF4.setTypeface(tf);
            lbTF5.setTypeface(tf);
            lbEV4.setTypeface(tf);
            lbEV5.setTypeface(tf);

            // The ripple selector is set only on API 21 and later. Older devices keep whatever
            // background the layout defines for these four layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                loTF4.setBackgroundResource(R.drawable.selector_sync_ripple);
                loTF5.setBackgroundResource(R.drawable.selector_sync_ripple);
                loEV4.setBackgroundResource(R.drawable.selector_sync_ripple);
                loEV5.setBackgroundResource(R.drawable.selector_sync_ripple);

            }
        }

        public void click_TF(View view) {
            // The clicked view's id picks the card. Ids other than the two TF cards fall to
            // default and do nothing.
            switch (view.getId()) {
                case R.id.cvTF4:
                    objIntent = new Intent(ActivityHome.this, ActivityObserveSafetyNew.class);
                    objIntent.putExtra("Title", "Near Miss Incident (TF4)");
                    startActivity(objIntent);
                    break;
                case R.id.cvTF5:
                    objIntent = new Intent(ActivityHome.this, ActivityObserveSafetyNew.class);
                    objIntent.putExtra("Title", "Unsafe Condition (TF5)");
                    startActivity(objIntent);
                    break;
                default:
                    break;
            }
        }

        public void click_EVE(View view) {
            // The same pattern as click_TF, but for the two EV cards. Other ids are ignored.
            switch (view.getId()) {
                case R.id.cvEV4:
                    objIntent = new Intent(ActivityHome.this, ActivityObserveSafetyNew.class);
                    objIntent.putExtra("Title", "Undesired Event (EV4)");
                    startActivity(objIntent);
                    break;
                case R.id.cvEV5:
                    objIntent = new Intent(ActivityHome.this, ActivityObserveSafetyNew.class);
                    // Unlike the other three cards, the EV5 title comes from a string resource
                    // rather than a literal.
                    objIntent.putExtra("Title", getString(R.string.dangerousactEV5));
                    startActivity(objIntent);
                    break;
                default:
                    break;
            }
        }

        public void click_Settings(View view) {
            objIntent = new Intent(ActivityHome.this, ActivitySettings.class);
            // On API 21 and later the fab is passed as a shared element named "fab" for the scene
            // transition. Earlier versions start the activity with no animation options.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                startActivity(objIntent, ActivityOptions.makeSceneTransitionAnimation(this, fab, "fab").toBundle());
            else
                startActivity(objIntent);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key is consumed and super is never called, so back never finishes this
            // activity directly; it only shows the logout prompt. The menu key is also consumed
            // and does nothing.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitByBackKey();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        protected void exitByBackKey() {
            // The dialog is built and shown fresh on every back press.
            new AlertDialog.Builder(ActivityHome.this)
                    .setMessage(getString(R.string.Doyouwanttologout))
                    .setPositiveButton(getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    // The session is cleared before the login screen starts. The
                                    // combined flags then clear the existing task, this screen
                                    // included, so back from login cannot return here.
                                    SharedPrefManager.logout();
                                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // Sets an EXIT flag for the login screen; this class does not
                                    // read it.
                                    intent.putExtra("EXIT", true);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }


}
