/*
 * Collects a four-character PIN twice across eight single-character boxes and moves focus between
 * boxes as characters are typed or deleted. On submit it checks both rows and then posts the PIN
 * to the server. onCreate wires the boxes, and click_Submit joins each row into pin and
 * pinConfirm. Only when both are four characters and equal ignoring case does it call
 * QuickAccessPIN. That call sends the PIN with SGID, Phone, OTP and access_token from the
 * launching intent plus the device's ANDROID_ID, and reads the first RegTagUser entry of the reply
 * to decide between returning to login and showing the server's message.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfirmPin extends BaseActivity {
    private ImageView back;
    /**
     * Shared between a submit and its reply: objJsonInput is rebuilt on every submit, and
     * objJsonData and objJsonArray are overwritten by each reply.
     */
    private android.content.Intent objIntent = null;
    private org.json.JSONObject objJsonInput = null;
    private org.json.JSONObject objJsonData = null;
    private org.json.JSONArray objJsonArray = null;

    /**
     * Boxes 1 to 4 form the PIN row and boxes 5 to 8 the confirmation row, and each watcher below
     * moves focus using its box's text length.
     */
    private EditText txtPinAccess1 = null;
    private EditText txtPinAccess2 = null;
    private EditText txtPinAccess3 = null;
    private EditText txtPinAccess4 = null;
    private EditText txtPinAccess5 = null;
    private EditText txtPinAccess6 = null;
    private EditText txtPinAccess7 = null;
    private EditText txtPinAccess8 = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_confirm_pin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        back = (ImageView) findViewById(R.id.imageView);

        txtPinAccess1 = (EditText) findViewById(R.id.password_one);
        txtPinAccess2 = (EditText) findViewById(R.id.password_two);
        txtPinAccess3 = (EditText) findViewById(R.id.password_three);
        txtPinAccess4 = (EditText) findViewById(R.id.password_four);
        txtPinAccess5 = (EditText) findViewById(R.id.password_five);
        txtPinAccess6 = (EditText) findViewById(R.id.password_six);
        txtPinAccess7 = (EditText) findViewById(R.id.password_seven);
        txtPinAccess8 = (EditText) findViewById(R.id.password_eight);

        // The back arrow only closes this screen, and nothing typed is sent.
        back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });

        // Box 1 only moves forward: one character passes focus to box 2. Because there is no
        // earlier box, clearing it leaves focus where it is.
        txtPinAccess1.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (txtPinAccess1.getText().toString().length() == 1)
                {
                    txtPinAccess2.requestFocus();
                }

            }
        });

        // Middle boxes move both ways. One character advances to the next box, and an emptied box
        // steps back to the previous one. For example, typing 1, 2, 3 lands focus on box 4, and
        // deleting box 3's character sends focus back to box 2.
        txtPinAccess2.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (txtPinAccess2.getText().toString().length() == 1)
                {
                    txtPinAccess3.requestFocus();
                }
                if (txtPinAccess2.getText().toString().length() == 0)
                {
                    txtPinAccess1.requestFocus();
                }
            }
        });


        txtPinAccess3.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (txtPinAccess3.getText().toString().length() == 1)
                {
                    txtPinAccess4.requestFocus();
                }
                if (txtPinAccess3.getText().toString().length() == 0)
                {
                    txtPinAccess2.requestFocus();
                }
            }
        });

        txtPinAccess4.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Box 4 ends the PIN row, so any change hides the keyboard instead of moving into box
            // 5, and the user must tap box 5 to start the confirmation. Clearing it still steps
            // back to box 3.
            @Override
            public void afterTextChanged(android.text.Editable s) {
                Utility.hideKeyboard(ActivityConfirmPin.this);
                if (txtPinAccess4.getText().toString().length() == 0)
                {
                    txtPinAccess3.requestFocus();
                }

            }
        });

        // Box 5 starts the confirmation row: it advances to box 6 but never steps back into box 4
        // when cleared, which keeps the two rows separate.
        txtPinAccess5.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (txtPinAccess5.getText().toString().length() == 1)
                {
                    txtPinAccess6.requestFocus();
                }

            }
        });
        // Boxes 6 and 7 follow the same two-way rule as boxes 2 and 3, staying within the
        // confirmation row.
        txtPinAccess6.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (txtPinAccess6.getText().toString().length() == 1)
                {
                    txtPinAccess7.requestFocus();
                }

                if (txtPinAccess6.getText().toString().length() == 0)
                {
                    txtPinAccess5.requestFocus();
                }

            }
        });
        txtPinAccess7.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (txtPinAccess7.getText().toString().length() == 1)
                {
                    txtPinAccess8.requestFocus();
                }
                if (txtPinAccess7.getText().toString().length() == 0)
                {
                    txtPinAccess6.requestFocus();
                }

            }
        });

        txtPinAccess8.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // As with box 4, any change to the last box hides the keyboard, and clearing it
                // also returns focus to box 7.
                Utility.hideKeyboard(ActivityConfirmPin.this);
                if (txtPinAccess8.getText().toString().length() == 0)
                {
                    txtPinAccess7.requestFocus();
                }
            }
        });

    }

    /**
     * Set by click_Submit. QuickAccessPIN sends only pin, so pinConfirm serves only the
     * comparison.
     */
    String pin = null;
    String pinConfirm = null;

    /**
     * The checks run in order and stop at the first failure: PIN length, then confirmation length,
     * then match. The tapped view is passed on as the anchor for every message.
     */
    public void click_Submit(View view)
    {
        // An empty box shortens the joined string. For example, boxes 1, empty, 3, 4 give 134,
        // whose length of 3 fails the check below. The length test counts the whole row, not each
        // box.
        pin = txtPinAccess1.getText().toString() + txtPinAccess2.getText().toString() + txtPinAccess3.getText().toString() + txtPinAccess4.getText().toString();
        pinConfirm = txtPinAccess5.getText().toString() + txtPinAccess6.getText().toString() + txtPinAccess7.getText().toString() + txtPinAccess8.getText().toString();

        if(pin.length()!=4)
        {
            Utility.displayMessage(view, getString(R.string.EnterPIN));
        }

        else if(pinConfirm.length()!=4)
        {
            Utility.displayMessage(view, getString(R.string.EnterConfirmPIN));
        }

        else if(!pin.equalsIgnoreCase(pinConfirm))
        {
            // Reached only when both rows have four characters but differ; the comparison ignores
            // letter case.
            Utility.displayMessage(view, getString(R.string.PINnumberdoesnotmatch));
        }
        else
        {
            // Only this branch, with both rows complete and equal, contacts the server.
            QuickAccessPIN(view);
        }
    }

    private void QuickAccessPIN(final View view) {
        try {
            // The progress dialog opened here is closed either at the end of the reply callback or
            // in the outer catch if the request cannot be built or started.
            Utility.hideKeyboard(this);
            Utility.showProgress(this);
            objJsonInput = new JSONObject();
            // SGID, Phone, OTP and access_token must come from the intent that opened this screen.
            // A missing extra is returned as null, and org.json's put with a null value leaves
            // that key out of the request.
            objJsonInput.put("userCode", getIntent().getStringExtra("SGID"));
            objJsonInput.put("phone", getIntent().getStringExtra("Phone"));
            objJsonInput.put("OTP", getIntent().getStringExtra("OTP"));
            objJsonInput.put("PIN", pin);
            objJsonInput.put("keyworde","PIN");
            // ANDROID_ID is read from Settings.Secure again on each submit and sent so the server
            // can identify the device.
            objJsonInput.put("deviceId", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

            // execute receives the endpoint URL, the JSON body as a string and the access token,
            // in that order, and the callback below handles the reply.
            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String strJson) throws JSONException {
                    // An empty reply string is reported as an unreachable service, the same
                    // message as a malformed reply.
                    if (strJson.length() > 0) {
                        try {
                            objJsonData = new JSONObject(strJson);
                            objJsonArray = objJsonData.getJSONArray("RegTagUser");
                            // Only the first element of RegTagUser is read; an empty array throws
                            // JSONException, which the catch below reports.
                            if (objJsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("Y")) {
                                // Messages are matched by exact text, ignoring case. A success
                                // status whose message matches none of these branches shows
                                // nothing and leaves the user on this screen.
                                if(objJsonArray.getJSONObject(0).getString("Message").length()==6||objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("OTP is correct"))
                                {
                                    // OTP responses need no action here
                                }
                                else if(objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("Registration is successful, Kindly login"))
                                {
                                    // FLAG_ACTIVITY_CLEAR_TOP closes this screen and anything else
                                    // above a login screen already in the task, so pressing back
                                    // from login does not return here.
                                    objIntent = new Intent(ActivityConfirmPin.this, ActivityLogin.class);
                                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(objIntent);
                                    Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                }
                                else if(objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("PIN is successfully changed, Kindly login"))
                                {
                                    // Same navigation as the registration branch above; the two
                                    // branches differ only in the message text they match.
                                    objIntent = new Intent(ActivityConfirmPin.this, ActivityLogin.class);
                                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(objIntent);
                                    Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                }

                            } else {
                                // Any status other than Y shows the server's own message, and the
                                // user stays on this screen to retry.
                                Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A reply without the expected keys or entries is shown as a failed
                            // call, so the progress dialog below still closes.
                            Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                        }
                    } else {
                        Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                    }
                    // The progress dialog closes here, after every reply, or in the catch below
                    // when the request cannot be built.
                    Utility.dismissProgress();
                }
            }).execute(GeneralMethods.url + "/RegisterPINForTF45", objJsonInput.toString(),getIntent().getStringExtra("access_token"));
        } catch (Exception e) {
            // Any exception while building or starting the request only closes the dialog, and the
            // user sees no message.
            Utility.dismissProgress();
        }
    }


}
