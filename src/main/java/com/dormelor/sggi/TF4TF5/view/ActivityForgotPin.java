/*
 * Collects an SGID and mobile number, checks that both are filled in, and posts them as JSON to
 * the RegisterPIN endpoint through HttpAsyncTaskPostToken. A progress dialog is shown before the
 * request and closed in the response callback, or in the outer catch if building or starting the
 * request throws. When the reply reports success and its message is six characters long,
 * ActivityOTP is opened with the SGID, phone, that message as the OTP, and the returned jwtToken.
 * Other replies are shown as messages on the clicked view.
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
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPostToken;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForgotPin extends BaseActivity {

    private EditText txtSGID, txtMobile;
    private ImageView back;

    private Intent objIntent = null;
    private JSONObject objJsonInput = null, objJsonData = null;
    private JSONArray objJsonArray = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_forgot_pin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        back = (ImageView) findViewById(R.id.imageView);
        txtSGID = (EditText) findViewById(R.id.txtSGID);
        txtMobile = (EditText) findViewById(R.id.txtMobile);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    public void click_Mobile(View view) {
    }

    public void click_Email(View view) {
    }

    public void click_Submit(View view) {
        // Checks run in order, so with both fields empty only the SGID prompt is shown. Both
        // fields go unchanged into the request, without trimming.
        if (txtSGID.getText().toString().length() == 0)
            Utility.displayMessage(view, getString(R.string.EnterSGID));
        else if (txtMobile.getText().toString().length() == 0)
            Utility.displayMessage(view, getString(R.string.EnterMobileNumber));
        else {
                QuickAccessPIN(view);
        }
    }

    private void QuickAccessPIN(final View view) {

        try {
            Utility.hideKeyboard(this);
            Utility.showProgress(this);
            // The request object is rebuilt on every submit, so no values from an earlier attempt
            // stay in it.
            objJsonInput = new JSONObject();
            objJsonInput.put("userCode", txtSGID.getText().toString());
            objJsonInput.put("phone", txtMobile.getText().toString());
            // OTP and PIN are sent as empty strings here; keyworde carries the fixed value
            // FOGTSGID.
            objJsonInput.put("OTP", "");
            objJsonInput.put("PIN", "");
            objJsonInput.put("keyworde", "FOGTSGID");
            // The device id is the platform's ANDROID_ID for this device and app signing key.
            objJsonInput.put("deviceId", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

            new HttpAsyncTaskPostToken(new HttpAsyncTaskPostToken.AsyncResponse() {
                @Override
                public void processFinish(String output, Integer status) throws JSONException {
                    // Status 1 means a body was received and is parsed. Status 0 and 2 show fixed
                    // messages. Any other status shows nothing, but the progress dialog is still
                    // dismissed below.
                    if (status == 1) {
                        if (output.length() > 0) {

                            try {
                                objJsonData = new JSONObject(output);
                                // Only the first element of the RegTagUser array is read. For
                                // example,
                                // {"RegTagUser":[{"Status":"Y","Message":"123456","jwtToken":"t"}]}
                                // has a six-character message, so it opens ActivityOTP.
                                objJsonArray = objJsonData.getJSONArray("RegTagUser");

                                if (objJsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("Y")) {
                                    // A six-character message carries the OTP
                                    if(objJsonArray.getJSONObject(0).getString("Message").length() == 6 ) {
                                        objIntent = new Intent(ActivityForgotPin.this, ActivityOTP.class);
                                        objIntent.putExtra("SGID", txtSGID.getText().toString());
                                        objIntent.putExtra("Phone", txtMobile.getText().toString());
                                        objIntent.putExtra("OTP", objJsonArray.getJSONObject(0).getString("Message"));
                                        objIntent.putExtra("access_token", objJsonArray.getJSONObject(0).getString("jwtToken"));
                                        // This activity is not finished, so backing out of the OTP
                                        // screen returns here with the fields still filled in.
                                        startActivity(objIntent);
                                    }else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("OTP is correct")) {
                                    }else if(objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("Registration is successful, Kindly login"))
                                    {
                                        Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                    }
                                    else if(objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("PIN is successfully changed, Kindly login"))
                                    {
                                        Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                    }
                                } else {
                                    // Any Status other than Y, compared case-insensitively, shows
                                    // the server's own Message text.
                                    Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                }
                            } catch (JSONException e) {
                                // A reply without the expected keys or entries is shown as a failed
                                // call, so the progress dialog below still closes.
                                Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                            }
                        } else
                            Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                    } else if (status == 0)
                        Utility.displayMessage(view, "Invalid SGID / Mobile number");
                    else if (status == 2)
                        Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                    // Runs after every branch, including the caught JSONException, so the dialog
                    // closes on every status value.
                    Utility.dismissProgress();
                }
            }).execute(GeneralMethods.url + "/RegisterPIN", objJsonInput.toString());
        } catch (Exception e) {
            // A failure while building or starting the request only closes the progress dialog and
            // shows no message.
            Utility.dismissProgress();
        }
    }

}
