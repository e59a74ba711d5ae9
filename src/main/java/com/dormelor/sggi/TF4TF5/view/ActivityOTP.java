/*
 * Collects a six-digit one-time code typed across six single-character boxes and sends it, with
 * the user's code, phone number and device id, to the server for checking. onCreate wires each box
 * so focus moves forward after a digit is typed and back when the box is emptied. click_Submit
 * joins the boxes into the otp field, and QuickAccessPIN posts it asynchronously. The reply
 * callback reads otp again and either opens ActivityConfirmPin, shows the server's message, or
 * clears the boxes. The incoming intent's SGID, Phone and access_token extras must be present,
 * because both the request and the next screen use them.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOTP extends BaseActivity {
    private ImageView back;
    private Intent objIntent = null;
    /**
     * Shared between the request builder and the asynchronous reply callback, which overwrite them
     * on each submit rather than keeping per-call copies.
     */
    private JSONObject objJsonInput = null, objJsonData = null;
    private JSONArray objJsonArray = null;
    private EditText txtOTP1 = null, txtOTP2 = null, txtOTP3 = null, txtOTP4 = null, txtOTP5 = null, txtOTP6 = null;
    /**
     * Set by click_Submit before QuickAccessPIN runs; the reply callback reads it later to forward
     * the code to the next screen.
     */
    String otp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        back = (ImageView) findViewById(R.id.imageView);

        txtOTP1 = (EditText) findViewById(R.id.password_one);
        txtOTP2 = (EditText) findViewById(R.id.password_two);
        txtOTP3 = (EditText) findViewById(R.id.password_three);
        txtOTP4 = (EditText) findViewById(R.id.password_four);
        txtOTP5 = (EditText) findViewById(R.id.password_five);
        txtOTP6 = (EditText) findViewById(R.id.password_six);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first box only moves forward, because there is no earlier box to return to when it
        // is emptied.
        txtOTP1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener checks the box's own text, so exactly one character moves on;
                // pasting two characters leaves focus here.
                if (txtOTP1.getText().toString().length() == 1)
                {
                    txtOTP2.requestFocus();
                }
            }
        });

        txtOTP2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A single character advances to the next box, while an empty box, as after a
                // backspace, steps back to the previous one.
                if (txtOTP2.getText().toString().length() == 1)
                {
                    txtOTP3.requestFocus();
                }
                if (txtOTP2.getText().toString().length() == 0)
                {
                    txtOTP1.requestFocus();
                }
            }
        });

        txtOTP3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (txtOTP3.getText().toString().length() == 1)
                {
                    txtOTP4.requestFocus();
                }
                if (txtOTP3.getText().toString().length() == 0)
                {
                    txtOTP2.requestFocus();
                }
            }
        });

        txtOTP4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (txtOTP4.getText().toString().length() == 1)
                {
                    txtOTP5.requestFocus();
                }
                if (txtOTP4.getText().toString().length() == 0)
                {
                    txtOTP3.requestFocus();
                }
            }
        });

        txtOTP5.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (txtOTP5.getText().toString().length() == 1)
                {
                    txtOTP6.requestFocus();
                }
                if (txtOTP5.getText().toString().length() == 0)
                {
                    txtOTP4.requestFocus();
                }
            }
        });

        txtOTP6.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change to the last box, including when it is cleared, so typing
                // the final digit or deleting it both close the keyboard.
                Utility.hideKeyboard(ActivityOTP.this);
                if (txtOTP6.getText().toString().length() == 0)
                {
                    txtOTP5.requestFocus();
                }
            }
        });
    }

    /**
     * Handler for the submit control; its (View) signature lets the layout bind it by name.
     */
    public void click_Submit(View view) {

        // Joins the boxes in order, so digits 1, 2, 3, 4, 5 and 6 in boxes one to six give
        // "123456".
        otp = txtOTP1.getText().toString() + txtOTP2.getText().toString() + txtOTP3.getText().toString() + txtOTP4.getText().toString() +
                txtOTP5.getText().toString() + txtOTP6.getText().toString();

        // Only the total length is checked: six filled boxes give length 6 and are sent, while
        // leaving the fifth box blank gives 5 and shows the EnterOTP prompt instead.
        if (otp.length() == 6) {
            QuickAccessPIN(view);
        } else {
            Utility.displayMessage(view, getString(R.string.EnterOTP));
        }
    }

    /**
     * Hides the keyboard and shows progress before building the request, so the progress dialog
     * must be dismissed on every path, both in the reply callback and in the outer catch.
     */
    private void QuickAccessPIN(final View view) {
        try {
            Utility.hideKeyboard(ActivityOTP.this);
            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            // The user code and phone are read from the extras this screen was started with; a
            // missing extra becomes a null value in the request.
            objJsonInput.put("userCode", getIntent().getStringExtra("SGID"));
            objJsonInput.put("phone", getIntent().getStringExtra("Phone"));
            objJsonInput.put("OTP", otp);
            // The PIN is sent empty and the keyword set to "OTP", so the same endpoint treats this
            // call as code verification rather than PIN registration.
            objJsonInput.put("PIN", "");
            objJsonInput.put("keyworde", "OTP");
            // ANDROID_ID identifies this device to the server alongside the code.
            objJsonInput.put("deviceId", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));

            // Posts the JSON body to the RegisterPINForTF45 endpoint; the three execute arguments
            // are the URL, the serialized body and the bearer access token from the intent.
            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String output) throws JSONException {
                    // An empty reply string is treated like a network failure and gets the same
                    // retry message.
                    if (output.length() > 0) {
                        try {
                            objJsonData = new JSONObject(output);
                            objJsonArray = objJsonData.getJSONArray("RegTagUser");
                            // Only the first entry of the RegTagUser array is read; Status "Y"
                            // means the code was accepted, and the Message text then chooses the
                            // next step.
                            if (objJsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("Y")) {
                                if (objJsonArray.getJSONObject(0).getString("Message").length() == 6) {
                                    // a six-character message needs no action here
                                } else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("OTP is correct")) {
                                    // On "OTP is correct", the identity extras and the verified
                                    // code are handed to the PIN confirmation screen, and this
                                    // screen stays on the back stack.
                                    objIntent = new Intent(ActivityOTP.this, ActivityConfirmPin.class);
                                    objIntent.putExtra("SGID", getIntent().getStringExtra("SGID"));
                                    objIntent.putExtra("Phone", getIntent().getStringExtra("Phone"));
                                    objIntent.putExtra("access_token", getIntent().getStringExtra("access_token"));
                                    objIntent.putExtra("OTP", otp);
                                    startActivity(objIntent);
                                } else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("Registration is successful, Kindly login")) {
                                    // Both success messages about logging in are just shown to the
                                    // user without leaving the screen.
                                    Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                } else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase
                                        ("PIN is successfully changed, Kindly login")) {
                                    Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                }
                            } else {
                                // The boxes are cleared from last to first so that each emptied
                                // box's watcher moves focus back one step; after clearing box two,
                                // focus rests on box one, ready for a new attempt.
                                txtOTP6.setText("");
                                txtOTP5.setText("");
                                txtOTP4.setText("");
                                txtOTP3.setText("");
                                txtOTP2.setText("");
                                txtOTP1.setText("");
                                Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A reply without the expected keys or entries is shown as a failed
                            // call, so the progress dialog below still closes.
                            Utility.displayMessage(view, "Service not reachable,Try Again.");
                        }
                    } else {
                        Utility.displayMessage(view, "Service not reachable,Try Again.");
                    }
                    // Runs after every branch of a received reply, including the parse-failure
                    // catch, so the dialog shown in QuickAccessPIN always closes once a reply
                    // arrives.
                    Utility.dismissProgress();
                }
            }).execute(new String[]{GeneralMethods.url + "/RegisterPINForTF45", objJsonInput.toString(), getIntent().getStringExtra
                    ("access_token")});

        } catch (Exception e) {
            // Catches failures while building the JSON or starting the task; no reply will come
            // then, so the dialog is closed here.
            Utility.dismissProgress();
        }
    }

    /**
     * Overrides BaseActivity's layout hook and returns the OTP screen layout that holds the six
     * boxes and the back image.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_otp;
    }
}
