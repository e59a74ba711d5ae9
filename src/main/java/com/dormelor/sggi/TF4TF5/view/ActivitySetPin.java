/*
 * Collects an SGID and mobile number and sends them, with the device's Android ID, to the
 * "/CheckTF45User" service. click_Submit checks that both fields are filled and then calls
 * QuickAccessPIN, which posts the request through HttpAsyncTaskPostToken. The callback branches on
 * the returned status. A reply with status "Y" and a six-character message opens ActivityOTP,
 * passing the SGID, the phone number and the access token. Other replies are shown to the user as
 * messages.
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

public class ActivitySetPin extends BaseActivity {

    private EditText txtSGID, txtMobile;
    private ImageView back;
    private Intent objIntent = null;
    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back image only finishes this screen.
        back = (ImageView) findViewById(R.id.imageView);
        txtSGID = (EditText) findViewById(R.id.txtSGID);
        txtMobile = (EditText) findViewById(R.id.txtMobile);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The SGID is checked before the mobile number, so only one prompt shows at a time. Only
     * length is checked; the request is sent once both fields are non-empty.
     */
    public void click_Submit(View view) {
        if (txtSGID.getText().toString().length() == 0) {
            Utility.displayMessage(view, getString(R.string.EnterSGID));
        } else if (txtMobile.getText().toString().length() == 0) {
            Utility.displayMessage(view, getString(R.string.EnterMobileNumber));
        } else {
            QuickAccessPIN(view);
        }
    }

    public void click_Email(View view) {

    }

    public void click_Mobile(View view) {

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_set_pin;
    }

    private void QuickAccessPIN(final View view) {
        try {
            Utility.hideKeyboard(ActivitySetPin.this);
            Utility.showProgress(ActivitySetPin.this);
            objJsonInput = new JSONObject();
            objJsonInput.put("userCode", txtSGID.getText().toString());
            objJsonInput.put("phone", txtMobile.getText().toString());
            // OTP and PIN go out empty; this request carries only the SGID and the phone number.
            objJsonInput.put("OTP", "");
            objJsonInput.put("PIN", "");
            objJsonInput.put("keyworde", "SGID");
            // ANDROID_ID identifies this device to the service.
            objJsonInput.put("deviceId", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            HttpAsyncTaskPostToken objTaskRead = new HttpAsyncTaskPostToken(new HttpAsyncTaskPostToken.AsyncResponse() {
                @Override
                public void processFinish(String output, Integer status) throws JSONException {
                    // status 1 means a reply came back, 0 means the credentials were refused
                    // and 2 means the service could not be reached; any other value shows nothing
                    // and only closes the dialog.
                    if (status == 1) {
                        if (output.length() > 0) {
                            try {
                                // "ActiveFlag" holds JSON as a string, so it is parsed a second
                                // time to reach the "RegTagUser" array; only the array's first
                                // entry is read.
                                JSONObject reply = new JSONObject(output);
                                String dataFromService = reply.getString("ActiveFlag");
                                String accessToken = reply.getString("access_token");
                                objJsonData = new JSONObject(dataFromService);
                                objJsonArray = objJsonData.getJSONArray("RegTagUser");

                                // The status comparison ignores case, so "Y" and "y" both count as
                                // success.
                                if (objJsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("Y")) {
                                    // A six-character message leads on to the OTP screen
                                    if (objJsonArray.getJSONObject(0).getString("Message").length() == 6) {
                                        // The token from the outer reply is passed to ActivityOTP.
                                        // This screen is not finished, so it stays on the back
                                        // stack.
                                        objIntent = new Intent(ActivitySetPin.this, ActivityOTP.class);
                                        objIntent.putExtra("SGID", txtSGID.getText().toString());
                                        objIntent.putExtra("Phone", txtMobile.getText().toString());
                                        objIntent.putExtra("access_token", accessToken);
                                        startActivity(objIntent);
                                    } else {
                                        // Messages are compared ignoring case. Only the two login
                                        // texts are displayed; a "Y" reply with any other message
                                        // that is not six characters long shows nothing.
                                        if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("OTP is correct")) {
                                        } else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("Registration is successful, Kindly login")) {
                                            Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                        } else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("PIN is successfully changed, Kindly login")) {
                                            Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
                                        }
                                    }
                                } else {
                                    // For any status other than "Y", the service's own message is
                                    // shown.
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
                    } else if (status == 0) {
                        Utility.displayMessage(view, "Invalid SGID / Mobile number");
                    } else if (status == 2) {
                        Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
                    }
                    // The dialog closes after every status branch, including the JSON error case.
                    Utility.dismissProgress();
                }
            });
            // The endpoint is the base address from GeneralMethods.url followed by this path.
            objTaskRead.execute(GeneralMethods.url + "/CheckTF45User", objJsonInput.toString());

        } catch (Exception ee) {
            // If building or starting the request fails, the dialog is closed and no message is
            // shown.
            Utility.dismissProgress();
        }
    }
}
