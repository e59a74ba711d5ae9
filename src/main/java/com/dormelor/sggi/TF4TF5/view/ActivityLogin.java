/*
 * A login screen with two ways in: an SGID and password, or a four-digit quick access PIN. A
 * password login first posts a form-encoded password grant to the token service, saves the
 * returned access and refresh tokens, then calls CheckTagUser with keyword "PAS". A PIN login goes
 * straight to CheckTagUser with "PIN". A successful check stores the user's details and JWT in
 * shared preferences, marks the login session, fills the local master tables if they are empty,
 * and opens the dashboard. A separate dialog walks through SGID and mobile, then OTP, then a new
 * PIN, tracking its step in quickAccessCount and the button's text. The request and response JSON
 * fields are shared and overwritten by each call.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPostSSOToken;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPostToken;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.SafetyMaster;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled by the click handlers and read later by the network callbacks. userName,
 * password and pin must therefore be set before CheckTagUser builds its request.
 */
public class ActivityLogin extends BaseActivity {
	private Typeface tf						= null;
	private Intent objIntent				= null;
	private SafetyDBHelper safetyDBHelper	= null;
	/**
	 * One request object and one parsed reply, with its current array, are reused by every network
	 * call in this class. Each new call or callback overwrites them, so they only hold the most
	 * recent exchange.
	 */
	private JSONObject objJsonInput			= null;
	private JSONObject objJsonData			= null;
	private JSONArray objJsonArray			= null;
	private TextView txtUserName			= null; 
	private TextView txtPassword			= null;
	private Button btnLogin					= null;
	private Button btnLoginUser				= null;
	private Button btnLoginAccess			= null;
	/**
	 * userName and password are set only by click_Login, and pin only by click_Login1. All three
	 * stay null until their handler runs, and CheckTagUser sends all three whichever mode started
	 * it.
	 */
	private String userName					= null;
	private String password					= null;
	private String pin						= null;
	private SharedPreferences sharedPreferences	= null;
	/**
	 * This is the row count of the local plant master table, read after a successful login. Zero
	 * starts the master download in getMasterDetails.
	 */
	private int plantMasterCount			= 0;
	private static final String TAG			= "Login";
	final Context context					= this;
	private RelativeLayout layoutUserId		= null;
	private RelativeLayout layoutAccessPin	= null;
	private Group user_id_group			= null;
	private Group quick_access_group	= null;
	private Group footer_group 			= null;
	private TextView txtQuickAccess			= null;
	private TextView txtForgetAccess		= null;
	private EditText txtPinAccess1 			= null;
	private EditText txtPinAccess2 			= null;
	private EditText txtPinAccess3			= null;
	private EditText txtPinAccess4			= null;
	private EditText txtUserId				= null;
	private EditText txtUserMobile			= null;
	private EditText txtUserAccessOTP		= null;
	private EditText txtHiddenForgetPinAccess	= null;
	private EditText txtHiddenConfirmForgetPinAccess 	= null;
	private EditText txtForgetAccessPin1 				= null;
	private EditText txtForgetAccessPin2 				= null;
	private EditText txtForgetAccessPin3 				= null;
	private EditText txtForgetAccessPin4 				= null;
	private EditText txtForgetConfirmAccessPin1 		= null;
	private EditText txtForgetConfirmAccessPin2 		= null;
	private EditText txtForgetConfirmAccessPin3 		= null;
	private EditText txtForgetConfirmAccessPin4 		= null;
	private Button btnQuickAccess			= null;
	private Button dialogbtnSetQuickAccess	= null;
	/**
	 * A new dialog is built on each click_QuickAccess. The dialog field references below
	 * (txtUserId, the PIN boxes, the hidden fields) always point into the latest one.
	 */
	private Dialog openDialog				= null;
	private LinearLayout pin_content_layout	= null;
	private LinearLayout pin1_content_layout= null;
	/**
	 * This first holds expires_in in seconds from the token reply, then CheckTagUser replaces it
	 * with an absolute time in milliseconds before storing it.
	 */
	private long expirationTime;
	private long currentTime;
	/**
	 * Counts the quick access dialog's steps. 0 means SGID and mobile are expected, and 1 means
	 * the OTP is expected. It is raised when the server answers with a six-character message and
	 * reset each time the dialog opens.
	 */
	private int quickAccessCount			= 0;
	/**
	 * The dialog's input layout, which the Slide transitions animate when fields appear.
	 */
	private ViewGroup transitionsContainer = null;
	/**
	 * Scratch rows and lists filled by getMasterDetails while parsing the master reply, then
	 * handed to SafetyDBHelper for insertion.
	 */
	private SafetyMaster plantMaster 					= null;
	private SafetyMaster functionMaster 				= null;
	private SafetyMaster subfunctionMaster 				= null;
	private SafetyMaster categoryMaster 				= null;
	private ArrayList<SafetyMaster> plantMasters = null;
	private ArrayList<SafetyMaster> functionMasters =  null;
	private ArrayList<SafetyMaster> subfunctionMasters =  null;
	private ArrayList<SafetyMaster> categoryMasters = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If a login session is already saved, this starts the dashboard and calls finish().
		// finish() does not leave onCreate, so the view setup below still runs.
		checkLoginSession();

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// An intent carrying EXIT set to true closes this screen. As with the session check, the
		// remaining setup still executes after finish().
		if(getIntent().getBooleanExtra("EXIT", false))
		{
			finish();
		}
		
		// This typeface is applied to every label, PIN box and button looked up below, and later
		// to the dialog's fields.
		tf = Typeface.createFromAsset(getAssets(), "sans.ttf"); 
		
		try 
		{
			// createDataBase may throw IOException. That is only logged, so startup continues with
			// the helper already assigned.
			safetyDBHelper = new SafetyDBHelper(this);
			safetyDBHelper.createDataBase();
		} 
		catch (IOException ioe) {
			Log.e(TAG, ioe.getMessage().toString());
		}
		
		btnLogin	= (Button) findViewById(R.id.btnLogin);
		btnLoginUser	= (Button) findViewById(R.id.btnLoginUser);
		btnLoginAccess	= (Button) findViewById(R.id.btnLoginAccess);

		txtUserName 		= (TextView) findViewById(R.id.txtUserName);
		txtPassword 		= (TextView) findViewById(R.id.txtPassword);

		user_id_group	= (Group) findViewById(R.id.user_id_group);
		quick_access_group	= (Group) findViewById(R.id.quick_access_group);
		footer_group	= (Group) findViewById(R.id.footer_group);
		txtQuickAccess	= (TextView) findViewById(R.id.txtsetquickaccess);
		txtForgetAccess	= (TextView) findViewById(R.id.txtforgetaccess);
		txtPinAccess1       = (EditText) findViewById(R.id.pin_first_edittext);
		txtPinAccess2       = (EditText) findViewById(R.id.pin_second_edittext);
		txtPinAccess3       = (EditText) findViewById(R.id.pin_third_edittext);
		txtPinAccess4       = (EditText) findViewById(R.id.pin_forth_edittext);
		btnQuickAccess	= (Button) findViewById(R.id.btnQuickAccess);
		
		txtUserName.setTypeface(tf);
		txtPassword.setTypeface(tf);

		txtQuickAccess.setTypeface(tf);
		txtForgetAccess.setTypeface(tf);
		txtPinAccess1.setTypeface(tf);
		txtPinAccess2.setTypeface(tf);
		txtPinAccess3.setTypeface(tf);
		txtPinAccess4.setTypeface(tf);

		btnQuickAccess.setTypeface(tf);


		BitmapFactory.decodeResource(getResources(), R.drawable.background);

		// Each PIN box shows the activated style before a change and returns to the default style
		// during it. After the change, a box holding one character moves focus to the next box;
		// for example, typing 7 in box 1 sends focus to box 2.
		txtPinAccess1.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				setFocusedPinBackground(txtPinAccess1);

			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				setDefaultPinBackground(txtPinAccess1);

			}

			public void afterTextChanged(Editable s) {

				if (txtPinAccess1.getText().toString().length()==1)
				{
					txtPinAccess2.requestFocus();
				}


			}
		});
		txtPinAccess2.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				setFocusedPinBackground(txtPinAccess2);

			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				setDefaultPinBackground(txtPinAccess2);

			}

			public void afterTextChanged(Editable s) {
				if(txtPinAccess2.getText().toString().length()==1)
				{
					txtPinAccess3.requestFocus();
				}
				// Emptying box 2 sends focus back to box 1, so backspacing walks leftward through
				// the boxes. Box 3 does the same toward box 2.
				if(txtPinAccess2.getText().toString().length()==0)
				{
					txtPinAccess1.requestFocus();
				}
			}

		});
		txtPinAccess3.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				setFocusedPinBackground(txtPinAccess3);

			}

			public void onTextChanged(CharSequence s, int start,  int before, int count) {
				setDefaultPinBackground(txtPinAccess3);

			}

			public void afterTextChanged(Editable s) {
				if (txtPinAccess3.getText().toString().length() == 1)
				{
					txtPinAccess4.requestFocus();
				}
				if(txtPinAccess3.getText().toString().length()==0)
				{
					txtPinAccess2.requestFocus();
				}

			}

		});
		txtPinAccess4.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				setFocusedPinBackground(txtPinAccess4);

			}

			public void onTextChanged(CharSequence s, int start,   int before, int count) {
				setDefaultPinBackground(txtPinAccess4);

			}

			// Any change in the last box hides the keyboard, including the change that fills it.
			// An emptied fourth box sends focus back to box 3.
			public void afterTextChanged(Editable s) {
				Utility.hideKeyboard(ActivityLogin.this);
				if(txtPinAccess4.getText().toString().length()==0)
				{
					txtPinAccess3.requestFocus();
				}

			}

		});

	}
	
	/**
	 * This also initialises sharedPreferences. CheckTagUser writes the user details through that
	 * field, and getMasterDetails reads the SGID from it, so this must run before either of them.
	 */
	private void checkLoginSession() {
		sharedPreferences = SharedPrefManager.getSharedPrefInstance(this);

		if (SharedPrefManager.getLoginSession()) {
			objIntent = new Intent(this, ActivityDashboard.class);
			startActivity(objIntent);
			finish();
		}
	}
	
	/**
	 * Does nothing for a null view. Otherwise it hides the soft keyboard attached to that view's
	 * window.
	 */
	public void hideSoftKeyboard(final EditText view) {
		if (view == null)  return;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The two helpers swap a PIN box between the default and activated text field drawables, and
	 * give the visual cue of which box is current.
	 */
	private void setDefaultPinBackground(EditText edittext) {
		setViewBackground(edittext, getResources().getDrawable(R.drawable.abc_textfield_default_mtrl_alpha));
	}

	private void setFocusedPinBackground(EditText edittext) {
		setViewBackground(edittext, getResources().getDrawable(R.drawable.abc_textfield_activated_mtrl_alpha));
	}
	/**
	 * Uses setBackground from Jelly Bean on and the older setBackgroundDrawable below it. A null
	 * view or drawable leaves the view untouched.
	 */
	public void setViewBackground(View view, Drawable drawable) {

		if (view == null || drawable == null) return;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * The field is made focusable, including in touch mode, before requestFocus. This lets the
	 * hidden PIN fields take focus even though the user never taps them directly.
	 */
	public static void setFocus(EditText edittext){

		if(edittext == null) return;

		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
	}

	/**
	 * Does nothing for a null view. It asks the input method to show the keyboard for that view,
	 * and the dialog uses it on the hidden PIN fields.
	 */
	public void showSoftKeyboard(final EditText view) {

		if(view == null)  return;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}


	/**
	 * The SGID is trimmed but the password is not. When both are empty, only the SGID message is
	 * shown. With both present, the token request in getRefreshToken starts the login chain.
	 */
	public void click_Login(View view) {
		userName	= txtUserName.getText().toString().trim();
		password	= txtPassword.getText().toString();
		String msg	= "";
		
		if(userName.length() == 0)
			msg	= getString(R.string.enterSGID);
		else if(password.length() == 0)
			msg	= getString(R.string.enterpassword);
		
		if(msg.length() == 0)
			getRefreshToken(view);
		else 
			Utility.displayMessage(view, msg);
	}

	/**
	 * Switches to the quick access mode and clears the four PIN boxes. The access tab is the one
	 * selectedLeftTabBackground marks as selected.
	 */
	public void click_Access(View view){
		Utility.hideKeyboard(ActivityLogin.this);
		selectedLeftTabBackground();
		txtPinAccess1.setText("");
		txtPinAccess2.setText("");
		txtPinAccess3.setText("");
		txtPinAccess4.setText("");

	}

	/**
	 * Switches back to SGID and password mode and clears both fields, so nothing typed earlier is
	 * submitted by mistake.
	 */
	public void click_UserId(View view){
		Utility.hideKeyboard(ActivityLogin.this);
		selectedRightTabBackground();
		txtUserName.setText("");
		txtPassword.setText("");

	}

	/**
	 * The two tab helpers mirror each other. This one hides the SGID group, shows the quick access
	 * and footer groups, and gives the access button the selected background and white text.
	 */
	private void selectedLeftTabBackground() {
		user_id_group.setVisibility(View.GONE);
		quick_access_group.setVisibility(View.VISIBLE);
		footer_group.setVisibility(View.VISIBLE);
		btnLoginUser.setBackgroundResource(R.drawable.unselected_left_tab);
		btnLoginAccess.setBackgroundResource(R.drawable.selected_right_tab);
		btnLoginAccess.setTextColor(getResources().getColor(R.color.colorWhite));
		btnLoginUser.setTextColor(getResources().getColor(R.color.colorBlock));


	}

	private void selectedRightTabBackground() {
		user_id_group.setVisibility(View.VISIBLE);
		quick_access_group.setVisibility(View.GONE);
		footer_group.setVisibility(View.GONE);
		btnLoginUser.setBackgroundResource(R.drawable.selected_left_tab);
		btnLoginAccess.setBackgroundResource(R.drawable.unslected_right_tab);
		btnLoginAccess.setTextColor(getResources().getColor(R.color.colorBlock));
		btnLoginUser.setTextColor(getResources().getColor(R.color.colorWhite));
	}

	/**
	 * The PIN is the four boxes joined in order. For example, boxes "1", "2", "" and "4" give
	 * "124", whose length 3 clears all boxes and shows "Invalid PIN". Only exactly four characters
	 * reach CheckTagUser with keyword "PIN".
	 */
	public void click_Login1(View view) {

		try {
			pin = (null != txtPinAccess1.getText().toString() ? txtPinAccess1.getText().toString():"")+(null != txtPinAccess2.getText().toString() ? txtPinAccess2.getText().toString():"")+(null !=txtPinAccess3.getText().toString() ? txtPinAccess3.getText().toString():"")+(null != txtPinAccess4.getText().toString() ? txtPinAccess4.getText().toString():"");


            String msg = "";
            if (pin.length() == 0)
                msg = "Enter PIN";
            else if (pin.length() != 4) {
                txtPinAccess1.setText("");
                txtPinAccess2.setText("");
                txtPinAccess3.setText("");
                txtPinAccess4.setText("");
                msg = "Invalid PIN";
            }

            if(msg.length() == 0)
                CheckTagUser(view, "PIN");
            else
                Utility.displayMessage(view, msg);

        }
        catch (Exception exp) {
            Utility.dismissProgress();
        }

    }

	/**
	 * Opens the separate set-PIN screen. This activity stays open underneath it.
	 */
	public void click_setPIN(View view){
		objIntent = new Intent(this, ActivitySetPin.class);
		startActivity(objIntent);

	}

	/**
	 * Opens the separate forgot-PIN screen, also leaving this activity in place.
	 */
	public void click_forgetPIN(View view){
		objIntent = new Intent(this, ActivityForgotPin.class);
		startActivity(objIntent);
	}

	/**
	 * v is the view that opened the dialog. Its id decides the mode: txtforgetaccess selects the
	 * forget flow, whose keywords carry the FOGT prefix, and any other view selects the set flow.
	 */
	public void click_QuickAccess(final View v) {
		try {
			// custom dialog
			openDialog = new Dialog(context);

			openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The dialog cannot be cancelled, and its key listener passes every key on. It closes
			// through the toolbar back arrow or a success reply in QuickAccessPIN.
			openDialog.setCancelable(false);

			openDialog.setContentView(R.layout.customdialog_setquickaccess);

			openDialog.setOnKeyListener(new Dialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					return false;
				}
			});

			transitionsContainer = (ViewGroup) openDialog.findViewById(R.id.layout_userinputaccess);

			Toolbar toolbar = (Toolbar) openDialog.findViewById(R.id.toolbar);
			final TextView toolbar_title = (TextView) openDialog.findViewById(R.id.toolbar_title);

			// Only the forget flow changes the title. The set flow keeps the title from the
			// layout.
			if(v.getId() == R.id.txtforgetaccess){
				toolbar_title.setText("Forget Quick Access Pin");
			}

			txtUserId = (EditText) openDialog.findViewById(R.id.txtUserId);
			txtUserMobile = (EditText) openDialog.findViewById(R.id.txtUsermobile);
			txtUserAccessOTP = (EditText) openDialog.findViewById(R.id.txtUseraccessotp);
			txtForgetAccessPin1 = (EditText) openDialog.findViewById(R.id.pin_first_edittext);
			txtForgetAccessPin2 = (EditText) openDialog.findViewById(R.id.pin_second_edittext);
			txtForgetAccessPin3 = (EditText) openDialog.findViewById(R.id.pin_third_edittext);
			txtForgetAccessPin4 = (EditText) openDialog.findViewById(R.id.pin_forth_edittext);
			// The hidden field holds the real PIN typed by the user, and the four visible boxes
			// only display it. The confirm PIN uses a second hidden field and four more boxes in
			// the same way.
			txtHiddenForgetPinAccess = (EditText) openDialog.findViewById(R.id.pin_hidden_edittext);

			txtForgetConfirmAccessPin1 = (EditText) openDialog.findViewById(R.id.pin1_first_edittext);
			txtForgetConfirmAccessPin2 = (EditText) openDialog.findViewById(R.id.pin1_second_edittext);
			txtForgetConfirmAccessPin3 = (EditText) openDialog.findViewById(R.id.pin1_third_edittext);
			txtForgetConfirmAccessPin4 = (EditText) openDialog.findViewById(R.id.pin1_forth_edittext);
			txtHiddenConfirmForgetPinAccess = (EditText) openDialog.findViewById(R.id.pin1_hidden_edittext);

			pin_content_layout= (LinearLayout) openDialog.findViewById(R.id.pin_content_layout);
			pin1_content_layout= (LinearLayout) openDialog.findViewById(R.id.pin1_content_layout);


			dialogbtnSetQuickAccess=(Button) openDialog.findViewById(R.id.btnaccess);
			
			// The selector background is applied only from Lollipop on. Older devices keep the
			// layout's button background.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				dialogbtnSetQuickAccess.setBackgroundResource(R.drawable.selector_custom);
			} 
			                
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openDialog.dismiss(); 
				}
			});

	        toolbar_title.setTypeface(tf);
	        txtUserId.setTypeface(tf);
	        txtUserMobile.setTypeface(tf);
	        txtUserAccessOTP.setTypeface(tf);
	        dialogbtnSetQuickAccess.setTypeface(tf);
	        // Each new dialog starts at the SGID and mobile step.
	        quickAccessCount = 0;

			// Backspace on the hidden PIN field clears the last shown digit
			txtHiddenForgetPinAccess.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
						switch (v.getId()) {
							case R.id.pin_hidden_edittext:
								if (keyCode == KeyEvent.KEYCODE_DEL) {
									// For example, hidden text "123" plus DEL clears box 3 and
									// leaves "12". Returning true consumes the key, so the field's
									// own deletion does not remove a second character.
									if(txtHiddenForgetPinAccess.getText().length()==4){
										txtForgetAccessPin4.setText("");
									}else if(txtHiddenForgetPinAccess.getText().length()==3){
										txtForgetAccessPin3.setText("");
									}else if(txtHiddenForgetPinAccess.getText().length()==2){
										txtForgetAccessPin2.setText("");
									}else if(txtHiddenForgetPinAccess.getText().length()==1){
										txtForgetAccessPin1.setText("");
									}
									if(txtHiddenForgetPinAccess.length()>0)
									txtHiddenForgetPinAccess.setText(txtHiddenForgetPinAccess.getText().subSequence(0, txtHiddenForgetPinAccess.length()-1));
									return true;
								}
								break;
							default:
								break;
						}
					}
					return false;

				}

			});

			// Same backspace handling for the confirm PIN's hidden field and its four boxes.
			txtHiddenConfirmForgetPinAccess.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
						switch (v.getId()) {
							case R.id.pin1_hidden_edittext:
								if (keyCode == KeyEvent.KEYCODE_DEL) {
									if(txtHiddenConfirmForgetPinAccess.getText().length()==4){
										txtForgetConfirmAccessPin4.setText("");
									}else if(txtHiddenConfirmForgetPinAccess.getText().length()==3){
										txtForgetConfirmAccessPin3.setText("");
									}else if(txtHiddenConfirmForgetPinAccess.getText().length()==2){
										txtForgetConfirmAccessPin2.setText("");
									}else if(txtHiddenConfirmForgetPinAccess.getText().length()==1){
										txtForgetConfirmAccessPin1.setText("");
									}
									if(txtHiddenConfirmForgetPinAccess.length()>0)
									txtHiddenConfirmForgetPinAccess.setText(txtHiddenConfirmForgetPinAccess.getText().subSequence(0, txtHiddenConfirmForgetPinAccess.length()-1));
									return true;
								}
								break;
							default:
								break;
						}
					}
					return false;

				}

			});

			// Mirror the hidden PIN field's characters into the four visible boxes
			txtHiddenForgetPinAccess.addTextChangedListener(new TextWatcher() {
				// Only the newest character is written, into the box matching the new length. For
				// example, "12" puts 2 in box 2, clears boxes 3 and 4, and gives box 3 the
				// activated style. Earlier boxes keep what they already show.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					setDefaultPinBackground(txtForgetAccessPin1);
					setDefaultPinBackground(txtForgetAccessPin2);
					setDefaultPinBackground(txtForgetAccessPin3);
					setDefaultPinBackground(txtForgetAccessPin4);
					if(s.length() == 0){

						setFocusedPinBackground(txtForgetAccessPin1);

						txtForgetAccessPin1.setText("");
					}else if(s.length() == 1){

						setFocusedPinBackground(txtForgetAccessPin2);

						txtForgetAccessPin1.setText(""+s.charAt(0));
						txtForgetAccessPin2.setText("");
						txtForgetAccessPin3.setText("");
						txtForgetAccessPin4.setText("");

					}else if(s.length() == 2){

						setFocusedPinBackground(txtForgetAccessPin3);

						txtForgetAccessPin2.setText(""+s.charAt(1));
						txtForgetAccessPin3.setText("");
						txtForgetAccessPin4.setText("");
					}else if(s.length() == 3){

						setFocusedPinBackground(txtForgetAccessPin4);

						txtForgetAccessPin3.setText(""+s.charAt(2));
						txtForgetAccessPin4.setText("");
					}else if(s.length() == 4){

						// At four characters no box gets the activated style, because there is no
						// next digit to enter.
						setDefaultPinBackground(txtForgetAccessPin4);

						txtForgetAccessPin4.setText(""+s.charAt(3));

					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {


				}
			});

			// Same mirroring for the confirm PIN: its hidden field's characters go into the second
			// row of boxes.
			txtHiddenConfirmForgetPinAccess.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					setDefaultPinBackground(txtForgetConfirmAccessPin1);
					setDefaultPinBackground(txtForgetConfirmAccessPin2);
					setDefaultPinBackground(txtForgetConfirmAccessPin3);
					setDefaultPinBackground(txtForgetConfirmAccessPin4);
					if(s.length() == 0){

						setFocusedPinBackground(txtForgetConfirmAccessPin1);

						txtForgetConfirmAccessPin1.setText("");
					}else if(s.length() == 1){

						setFocusedPinBackground(txtForgetConfirmAccessPin2);

						txtForgetConfirmAccessPin1.setText(""+s.charAt(0));
						txtForgetConfirmAccessPin2.setText("");
						txtForgetConfirmAccessPin3.setText("");
						txtForgetConfirmAccessPin4.setText("");
					}else if(s.length() == 2){

						setFocusedPinBackground(txtForgetConfirmAccessPin3);

						txtForgetConfirmAccessPin2.setText(""+s.charAt(1));
						txtForgetConfirmAccessPin3.setText("");
						txtForgetConfirmAccessPin4.setText("");
					}else if(s.length() == 3){

						setFocusedPinBackground(txtForgetConfirmAccessPin4);

						txtForgetConfirmAccessPin3.setText(""+s.charAt(2));
						txtForgetConfirmAccessPin4.setText("");
					}else if(s.length() == 4){

						setDefaultPinBackground(txtForgetConfirmAccessPin4);

						txtForgetConfirmAccessPin4.setText(""+s.charAt(3));

					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {


				}
			});

			// Focus landing on any visible box is forwarded to the hidden field with the keyboard
			// opened, so typed digits always reach the hidden field and are mirrored back.
			txtForgetAccessPin1.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus){
						setFocus(txtHiddenForgetPinAccess);
						showSoftKeyboard(txtHiddenForgetPinAccess);

					}
				}
			});

			txtForgetAccessPin2.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus){

						setFocus(txtHiddenForgetPinAccess);

						showSoftKeyboard(txtHiddenForgetPinAccess);
					}
				}
			});

			txtForgetAccessPin3.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus){
						setFocus(txtHiddenForgetPinAccess);

						showSoftKeyboard(txtHiddenForgetPinAccess);

					}
				}
			});

			txtForgetAccessPin4.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus){
						setFocus(txtHiddenForgetPinAccess);

						showSoftKeyboard(txtHiddenForgetPinAccess);
					}
				}
			});

			// The confirm row forwards focus to its own hidden field, which keeps the two PINs in
			// separate inputs.
			txtForgetConfirmAccessPin1.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus){
						setFocus(txtHiddenConfirmForgetPinAccess);

						showSoftKeyboard(txtHiddenConfirmForgetPinAccess);
					}
				}
			});

			txtForgetConfirmAccessPin2.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus){
						setFocus(txtHiddenConfirmForgetPinAccess);

						showSoftKeyboard(txtHiddenConfirmForgetPinAccess);
					}
				}
			});

			txtForgetConfirmAccessPin3.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus){
						setFocus(txtHiddenConfirmForgetPinAccess);

						showSoftKeyboard(txtHiddenConfirmForgetPinAccess);
					}
				}
			});

			txtForgetConfirmAccessPin4.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus){
						setFocus(txtHiddenConfirmForgetPinAccess);

						showSoftKeyboard(txtHiddenConfirmForgetPinAccess);
					}
				}
			});

	        // The button's text and quickAccessCount together choose the step. "Next" at 0 checks
	        // SGID and mobile, "Next" at 1 checks the OTP, and "Submit" checks both PINs. Each
	        // passing step calls QuickAccessPIN with the keyword for that step and the dialog's
	        // mode.
	        dialogbtnSetQuickAccess.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view_pin) { 	             
					if(dialogbtnSetQuickAccess.getText().toString().equalsIgnoreCase("Next") && quickAccessCount == 0){

						if(txtUserId.getText().toString().length() == 0)
							Utility.displayMessage(view_pin, "Enter SGID");
						else if(txtUserMobile.getText().toString().length() == 0)
							Utility.displayMessage(view_pin, "Enter Mobile Number");
						else {

							if(v.getId() == R.id.txtforgetaccess){
								QuickAccessPIN(view_pin, v, "FOGTSGID");
							}else {
								QuickAccessPIN(view_pin, v, "SGID");
							}
						}

					} else if(dialogbtnSetQuickAccess.getText().toString().equalsIgnoreCase("Next") && quickAccessCount == 1){

						if(txtUserAccessOTP.getText().toString().length() == 0)
							Utility.displayMessage(view_pin, "Enter OTP");
						else {

							if(v.getId() == R.id.txtforgetaccess){
								QuickAccessPIN(view_pin, v, "FOGTOTP");
							}else {
								QuickAccessPIN(view_pin, v, "OTP");
							}
						}

					} else if(dialogbtnSetQuickAccess.getText().toString().equalsIgnoreCase("Submit")){
						// Both PINs must be exactly four characters and equal before the final
						// request is sent. The first failing check decides the message shown.
						if(txtHiddenForgetPinAccess.getText().toString().length() != 4 ){
							Utility.displayMessage(view_pin, "Enter PIN");
						} else if(txtHiddenConfirmForgetPinAccess.getText().toString().length() != 4 ){
							Utility.displayMessage(view_pin, "Enter Confirm PIN");
						} else if(!txtHiddenConfirmForgetPinAccess.getText().toString().equalsIgnoreCase(txtHiddenForgetPinAccess.getText().toString())){
							Utility.displayMessage(view_pin, "PIN mismatch");
						} else if(txtHiddenConfirmForgetPinAccess.getText().toString().equalsIgnoreCase(txtHiddenForgetPinAccess.getText().toString())){

							if(v.getId() == R.id.txtforgetaccess){
								QuickAccessPIN(view_pin, v, "FOGTPIN");
							}else {
								QuickAccessPIN(view_pin, v, "PIN");
							}
						}
					}
				}
			});
	        
	        // The window animation is set before show() so that the opening itself is animated.
	        openDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
			openDialog.show();
		} catch (Exception exp) {
			Utility.dismissProgress();
		}
	}

	/**
	 * Every step sends all the dialog's fields, with those not yet filled as empty strings, and
	 * keyworde tells the server which step this is. The reply's first RegTagUser entry drives the
	 * dialog forward.
	 */
	private void QuickAccessPIN(final View dialog_view, final View view, String keyworde) {
		try {

	      	// ANDROID_ID sends this device's identifier along with the request so the server can
	      	// tie the PIN to it.
	      	String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	      	
			Utility.hideKeyboard(ActivityLogin.this);
			Utility.showProgress(ActivityLogin.this);
			
			objJsonInput = new JSONObject();
			objJsonInput.put("userCode", txtUserId.getText().toString());
			objJsonInput.put("phone", txtUserMobile.getText().toString());
			objJsonInput.put("OTP", txtUserAccessOTP.getText().toString());
			objJsonInput.put("PIN", txtHiddenForgetPinAccess.getText().toString());
			objJsonInput.put("keyworde", keyworde);
			objJsonInput.put("deviceId", deviceId);

	      	
	      	HttpAsyncTask objAsyncTask = new HttpAsyncTask(new HttpAsyncTask.AsyncResponse() {

				@Override
				public void processFinish(String result) throws JSONException {
					if(result.length() > 0) {

						try {
							objJsonData = new JSONObject(result);
							objJsonArray = objJsonData.getJSONArray("RegTagUser");

							// A Status of Y with a six-character Message is taken as the OTP
							// having been sent. That case locks SGID and mobile, slides in the OTP
							// field, and moves quickAccessCount to 1.
							if (objJsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("Y")) {
								if (objJsonArray.getJSONObject(0).getString("Message").length() == 6) {
									hideSoftKeyboard(txtUserMobile);
									txtUserId.setEnabled(false);
									txtUserMobile.setEnabled(false);
								
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
										Slide slide = new Slide();
										slide.setSlideEdge(Gravity.RIGHT);
										slide.setDuration(1000);
										TransitionManager.beginDelayedTransition(transitionsContainer, slide);    
									}
									txtUserAccessOTP.setVisibility(View.VISIBLE);
									quickAccessCount++;
								} else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("OTP is correct")) {
									hideSoftKeyboard(txtUserAccessOTP);
									txtUserId.setVisibility(View.GONE);
									txtUserMobile.setVisibility(View.GONE);
									txtUserAccessOTP.setVisibility(View.GONE);
									dialogbtnSetQuickAccess.setText("Submit");
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
										Slide slide = new Slide();
										slide.setSlideEdge(Gravity.RIGHT);
										slide.setDuration(1000);
										TransitionManager.beginDelayedTransition(transitionsContainer, slide);
									}
									pin_content_layout.setVisibility(View.VISIBLE);
									pin1_content_layout.setVisibility(View.VISIBLE);
								}else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("Registration is successful, Kindly login")){
									openDialog.dismiss();
									Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
								}else if (objJsonArray.getJSONObject(0).getString("Message").equalsIgnoreCase("PIN is successfully changed, Kindly login")){
									openDialog.dismiss();
									Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
								}
							} else {
								Utility.displayMessage(view, objJsonArray.getJSONObject(0).getString("Message"));
							}
						} catch (JSONException e) {
							// A reply without the expected keys or entries is shown as a failed call, so
							// the progress dialog below still closes.
							Utility.displayMessage(view, "Service not reachable,Try Again.");
						}
					 }else{
				      		Utility.displayMessage(view, "Service not reachable,Try Again.");
				      	}
					// This line runs after every reply, including malformed and empty ones, so the
					// progress dialog closes in each of those cases.
					Utility.dismissProgress();
				}
			});
	      	
			objAsyncTask.execute(new String[]{"RegisterPINForTF45", objJsonInput.toString()});
		
		} catch (Exception exp) {
			Utility.dismissProgress();
		}
	}
	
	/**
	 * Checks the user against the service using keyword "PAS" after a password token or "PIN" from
	 * the quick access tab. The saved access and refresh tokens are sent with the request.
	 */
	private void CheckTagUser(final View view, String keyword) {
		try {

	      	String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	      	
			Utility.hideKeyboard(ActivityLogin.this);
			Utility.showProgress(ActivityLogin.this);
			
			objJsonInput = new JSONObject();
			objJsonInput.put("userCode", userName);
			objJsonInput.put("password", password);
			objJsonInput.put("keyword", keyword);
			objJsonInput.put("PIN", pin);
			objJsonInput.put("deviceId", deviceId);
			objJsonInput.put("access_token", SharedPrefManager.getAccessToken());
			objJsonInput.put("refresh_token", SharedPrefManager.getRefreshToken());




			HttpAsyncTaskPostToken objAsyncTask = new HttpAsyncTaskPostToken(new HttpAsyncTaskPostToken.AsyncResponse() {
				@Override
				public void processFinish(String result, Integer jwtstatus) throws JSONException {
					// The progress dialog closes before parsing, so a JSONException thrown from
					// this callback does not leave it showing.
					Utility.dismissProgress();
					// jwtstatus selects the outcome: 1 parses the reply, 0 shows "Not authorized"
					// and clears all inputs, and 2 shows the not-reachable message. Other values
					// show nothing.
					if(jwtstatus == 1){
						// A status of 1 with an empty result shows no message.
						if(result.length() > 0){


							objJsonData = new JSONObject(result);
							objJsonArray = objJsonData.getJSONArray("TagUser");

							// Only Status S together with Active Y logs the user in. An inactive
							// user gets "Not authorized" with all inputs cleared, and any other
							// Status shows a generic error.
							if(objJsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("S")) {
								if(objJsonArray.getJSONObject(0).getString("Active").equalsIgnoreCase("Y")){
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("SGID", objJsonArray.getJSONObject(0).getString("SGID"));
									editor.putString("EmployeeID", objJsonArray.getJSONObject(0).getString("EmployeeID"));
									editor.putString("UserName", objJsonArray.getJSONObject(0).getString("UserName"));
									editor.putString("SIF", objJsonArray.getJSONObject(0).getString("SIF"));
									// role is stored only when the reply has it. The other keys
									// are required, and getString throws if one is absent.
									if(objJsonArray.getJSONObject(0).has("role")) {
										editor.putString("role", objJsonArray.getJSONObject(0).getString("role"));
									}
									editor.putString("JWT_access_token", objJsonArray.getJSONObject(0).getString("jwtToken"));
									// commit writes synchronously, so the stored details exist
									// before the session flag is set and the dashboard starts.
									editor.commit();
									SharedPrefManager.setLoginSession(true);
									expirationTime = Long.parseLong(objJsonArray.getJSONObject(0).getString("expires_in"));

									Date calDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTime();
									DateFormat objSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
									objSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
									String formattedDate = objSimpleDateFormat.format(calDate);
									String[] arrTime = formattedDate.split(":");
									int hours = Integer.parseInt(arrTime[0]);
									int mins = Integer.parseInt(arrTime[1]);
									int second = Integer.parseInt(arrTime[2]);

									long currentTimeMillis = System.currentTimeMillis();

									// expires_in is in seconds
									expirationTime = currentTimeMillis + expirationTime * 1000;

									// With expires_in of 3600 and a current time of 1,000,000 ms,
									// the stored expiry is 1,000,000 + 3,600,000 = 4,600,000 ms.
									SharedPrefManager.setExpirationTime(expirationTime);



									SharedPrefManager.setJWTAccessToken(objJsonArray.getJSONObject(0).getString("jwtToken"));

									// An empty plant table starts the master download. That
									// request runs asynchronously, and the dashboard is started
									// and this activity finished without waiting for it.
									plantMasterCount = safetyDBHelper.getSafetyPlantMasterCount();

									if(plantMasterCount == 0){
										getMasterDetails();
									}

									objIntent = new Intent(ActivityLogin.this, ActivityDashboard.class);
									startActivity(objIntent);

									finish();
								}else{
									Utility.displayMessage(view, "Not authorized...!");
									txtUserName.setText("");
									txtPassword.setText("");
									txtPinAccess1.setText("");
									txtPinAccess2.setText("");
									txtPinAccess3.setText("");
									txtPinAccess4.setText("");
								}

							} else {
								Utility.displayMessage(view, "Error occurred...!");
							}
						 }
					}else if(jwtstatus == 0){
							Utility.displayMessage(view, "Not authorized...!");
							txtUserName.setText("");
							txtPassword.setText("");
							txtPinAccess4.setText("");
							txtPinAccess3.setText("");
							txtPinAccess2.setText("");
							txtPinAccess1.setText("");
					}else if(jwtstatus == 2){
						Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
					}
				}
			});
	      	
			objAsyncTask.execute(new String[]{GeneralMethods.url+"/CheckTF45User", objJsonInput.toString()});
		
		} catch (Exception exp) {
			Utility.dismissProgress();
		}
		
	}
	
	/**
	 * The reply's Plant, Function, SubFunction and Environmental arrays are each parsed into
	 * SafetyMaster rows and inserted in that order. If a key is missing, parsing stops there,
	 * after the earlier tables have been inserted.
	 */
	private void getMasterDetails() {

		plantMasters = new ArrayList<>();
		functionMasters = new ArrayList<>();
		subfunctionMasters = new ArrayList<>();
		categoryMasters = new ArrayList<>();
		// Get the master details from the server for the user's SGID
		Utility.showProgress(ActivityLogin.this);
		try {
			
			objJsonInput = new JSONObject();
			// The SGID comes from the preferences that CheckTagUser wrote just before this call.
			// The password is sent empty, and the JWT passed with the request goes along with the
			// SGID.
			objJsonInput.put("userCode", sharedPreferences.getString("SGID", ""));
			objJsonInput.put("password", "");
																																																									
			HttpAsyncTaskPost objAsyncTask = new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {

				@Override
				public void processFinish(String result) throws JSONException {
					if(result.length() > 0) {

						objJsonData = new JSONObject(result);
						objJsonArray = objJsonData.getJSONArray("Plant");
						for (int i = 0; i < objJsonArray.length(); i++) {

							plantMaster = new SafetyMaster();
							plantMaster.setSafetyPlantCode(objJsonArray.getJSONObject(i).getString("PlantCode"));
							plantMaster.setSafetyPlant(objJsonArray.getJSONObject(i).getString("PlantDesc"));

							plantMasters.add(plantMaster);
						}
						safetyDBHelper.insertPlantMaster(plantMasters);

						objJsonArray = objJsonData.getJSONArray("Function");
						for (int i = 0; i < objJsonArray.length(); i++) {

							functionMaster = new SafetyMaster();
							functionMaster.setSafetyPlantCode(objJsonArray.getJSONObject(i).getString("PlantCode"));
							functionMaster.setFunctionCode(objJsonArray.getJSONObject(i).getString("FunctionCode"));
							functionMaster.setFunction(objJsonArray.getJSONObject(i).getString("FunctionDesc"));

							functionMasters.add(functionMaster);
						}
						safetyDBHelper.insertFunctionMaster(functionMasters);

						objJsonArray = objJsonData.getJSONArray("SubFunction");
						for (int i = 0; i < objJsonArray.length(); i++) {

							subfunctionMaster = new SafetyMaster();
							subfunctionMaster.setFunctionCode(objJsonArray.getJSONObject(i).getString("FunctionCode"));
							subfunctionMaster.setSubfunctionCode(objJsonArray.getJSONObject(i).getString("SubFunctionCode"));
							subfunctionMaster.setSubfunction(objJsonArray.getJSONObject(i).getString("SubFunctionDesc"));

							subfunctionMasters.add(subfunctionMaster);
						}
						safetyDBHelper.insertSubFunctionMaster(subfunctionMasters);

						objJsonArray = objJsonData.getJSONArray("Environmental");
						for (int i = 0; i < objJsonArray.length(); i++) {

							categoryMaster = new SafetyMaster();
							categoryMaster.setCategory(objJsonArray.getJSONObject(i).getString("Category"));
							categoryMaster.setCategoryEvent(objJsonArray.getJSONObject(i).getString("EventDesc"));

							categoryMasters.add(categoryMaster);
						}
						safetyDBHelper.insertCategoryMaster(categoryMasters);

					} 
					
					Utility.dismissProgress();
				}
			});

			// The third element is the JWT access token that CheckTagUser stored before calling
			// this method.
			objAsyncTask.execute(new String[]{GeneralMethods.url + "/GetAnomalyMaster", objJsonInput.toString(), SharedPrefManager.getJWTAccessToken()});

		} 
		catch (Exception exp) {
			Utility.dismissProgress();
		}
	}
	
	/**
	 * Compares the installed versionName with the server's Android value. Any difference, not only
	 * a newer server version, opens ActivityUpdate and finishes this screen, and having no network
	 * leads to the same screen.
	 */
	private void CheckUpdate() {
		try {
			if(isNetworkAvailable()){
				Utility.showProgress(ActivityLogin.this);		
				try {
					
					objJsonInput = new JSONObject();
					// The app name string is the only field sent to the version service.
					objJsonInput.put("appName", "TF45");
						
					HttpAsyncTaskPost objAsyncTask = new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {

						@Override
						public void processFinish(String result) throws JSONException {
							if(result.length() > 0) {
	
								objJsonData = new JSONObject(result);
								objJsonArray = objJsonData.getJSONArray("AppVersion");
								
								String latestVersion = objJsonArray.getJSONObject(0).getString("Android");
								
								String currentVersion = null;
								try {
									currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						        } catch (PackageManager.NameNotFoundException e) {
						               e.printStackTrace();
						        }
								
								if(!currentVersion.equals(latestVersion)) {
									objIntent = new Intent(ActivityLogin.this, ActivityUpdate.class);
									startActivity(objIntent);
									
									finish();
								}
							}
							
							Utility.dismissProgress();
						}
					});
	
					objAsyncTask.execute(new String[]{GeneralMethods.url+"/GetAppVersion", objJsonInput.toString(), SharedPrefManager.getJWTAccessToken()});
	
				} 
				catch (Exception exp) {
					Utility.dismissProgress();
				}
			}
			
			else {
				objIntent	= new Intent(this, ActivityUpdate.class);
				startActivity(objIntent);
				
				finish();
			}
		}
		catch (Exception e) {
			Log.e("Error", e.getLocalizedMessage());
		}
	}

	private void getRefreshToken(final View view) {
		try {
			// With no network no request is made and the service is shown as not reachable.
			if(isNetworkAvailable()){
				Utility.showProgress(ActivityLogin.this);
				try {
					// Both username and password are URL-encoded as UTF-8, so characters such as &
					// or = cannot break the form body; for example, "a&b" becomes "a%26b".
					String postData = "grant_type="+"password"+"&client_id="+"YOUR_CLIENT_ID"+"&client_secret="+"YOUR_CLIENT_SECRET"+"&scope="+"stGoSGI"+"&username="+ URLEncoder.encode(userName,"UTF-8")+"&password="+URLEncoder.encode(password,"UTF-8");
					HttpAsyncTaskPostSSOToken refreshtokenAsync = new HttpAsyncTaskPostSSOToken(new HttpAsyncTaskPostSSOToken.AsyncResponse() {

						@Override
						public void processFinish(String result) throws JSONException {
							if(result.length() > 0) {

								objJsonData = new JSONObject(result);
								// A wrong SGID or password shows the login error; any other
								// error_description is shown as the service gives it. Both close
								// the progress dialog.
								if(objJsonData.has("error_description")){
									if(objJsonData.get("error_description").toString().contains("Resource owner authentication failed")){
										Utility.displayMessage(view, getString(R.string.loginerror));
										Utility.dismissProgress();
									}else {
										Utility.displayMessage(view, objJsonData.get("error_description").toString());
										Utility.dismissProgress();
									}
								}else {
									// Saving the tokens must come before CheckTagUser, which reads
									// them from SharedPrefManager. The progress dialog stays up
									// until CheckTagUser's reply closes it.
									SharedPrefManager.saveTokenDetails(objJsonData.getString("access_token"), objJsonData.getString("refresh_token"));
									// This holds seconds for now. CheckTagUser overwrites it with
									// an absolute millisecond time before storing it.
									expirationTime = objJsonData.getLong("expires_in");
									CheckTagUser(view, "PAS");
								}
							} else{
								Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
								Utility.dismissProgress();
							}
						}
					});
					// The third element is empty because no JWT exists before this token request.
					refreshtokenAsync.execute(new String[]{GeneralMethods.TOKEN_BASE_URL+GeneralMethods.ACCESS_TOKEN, postData, ""});

				}
				catch (Exception exp) {
					Utility.dismissProgress();
				}
			}else
				Utility.displayMessage(view, getString(R.string.ServicenotreachableTryAgain));
		}
		catch (Exception e) {
			Log.e("Error", e.getLocalizedMessage());
		}
	}
	
	/**
	 * Reports true only when an active network exists and says it is connected. That does not mean
	 * the service itself will answer.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Returns the login layout, whose ids the findViewById calls in onCreate look up.
	 */
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_new_login;
	}
}
