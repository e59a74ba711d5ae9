/*
 * Shows a read-only summary of a safety report that arrives in Intent extras, asks the user to
 * confirm it, posts it to the server and then asks for a three-part star rating. onCreate fills
 * the views from the extras. click_Confirm opens a Yes/No dialog whose Yes path hands a method
 * name to Utility.updateTokenValidator, and callTargetAsyncTask maps that name to
 * saveTFSafetyReporting (as TF4 or TF5) or to SaveRatingDetails. A report that the server accepts
 * opens the rating popup from showSuccess, whose Done button goes through the same token path to
 * SaveRatingDetails. The alertDialog field and the rating strings are the state these steps share,
 * and most user actions first check the session expiry and call logoutPopup once it has run out.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySafetyConfirmTag extends BaseActivity implements TokenSessionManager {
	private ConstraintLayout parent_activitysafetyconfirmtag;
	private SharedPreferences sharedPreferences=null;
	private TextView lbTitle,lbName,txtName=null,lbPlant,txtPlant=null,lbFunctionalArea,txtFunctionalArea=null,lbSubfunctionalArea,
			txtSubfunctionalArea=null,lbLCPlant,txtLCPlant=null,lbLCFunctionalArea,txtLCFunctionalArea=null,lbLCSubfunctionalArea,
			txtLCSubfunctionalArea=null,lbDate,txtDate=null,lbPersonObserved,txtPersonObserved=null,lbDescription,txtDescription=null,lbAction,txtAction=null;
	private Button btnSubmit=null,btnHigh,btnMedium,btnLow=null;
	/**
	 * Reused by both server calls: each save builds a fresh body in objJsonInput, and each
	 * callback overwrites objJsonData and objJsonArray with the parsed reply.
	 */
	private JSONObject objJsonInput=null,objJsonData=null;
	private JSONArray objJsonArray =null;
	/**
	 * Built once in onCreate from the Intent's person lists. observedPersons is the display text,
	 * one "name (SGID)" line per person. observedID is the semicolon-terminated employee ID list
	 * sent as ObservedPersons.
	 */
	private String observedPersons="",observedID="";
	private Bitmap image=null;
	EditText edtComment;
	/**
	 * Holds whichever confirm or rating dialog was opened last. callTargetAsyncTask passes it to
	 * SaveRatingDetails, so at that point it must be the rating popup that showSuccess stored.
	 */
	private AlertDialog alertDialog;
	private ImageView back;
	private ScrollView scrollview;
	/**
	 * Three rows of five stars in the rating popup: 1 to 5 set ratingPerformance, 6 to 10 set
	 * ratingNavigation and 11 to 15 set ratingOverall.
	 */
	ImageView imgStar1=null,imgStar2=null,imgStar3=null,imgStar4=null,imgStar5=null,
			imgStar6=null,imgStar7=null,imgStar8=null,imgStar9=null,imgStar10=null,
			imgStar11=null,imgStar12=null,imgStar13=null,imgStar14=null,imgStar15=null;
	/**
	 * An empty string means no star has been chosen yet in that row; otherwise the value is "1" to
	 * "5". Done in the rating popup refuses to save while any of the three is empty.
	 */
	String ratingPerformance="", ratingNavigation="",ratingOverall="",comment="";
	private Group groupLinkAndCommunication,groupObservedPerson;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_safety_confirm_tag_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No setContentView call appears here, so the findViewById lookups below depend on the
		// layout already being in place once super.onCreate returns.
		super.onCreate(savedInstanceState);
		// The "user" preference file supplies UserName for display here, and EmployeeID and SGID
		// for the two request bodies later.
		sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

		back = (ImageView)findViewById(R.id.back_arrow);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Look up the views
		lbTitle = (TextView) findViewById(R.id.lbTitle);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		lbName = (TextView) findViewById(R.id.lbName);
		txtName = (TextView) findViewById(R.id.txtName);
		lbPlant = (TextView) findViewById(R.id.lbPlant);
		txtPlant = (TextView) findViewById(R.id.txtPlant);
		lbFunctionalArea = (TextView) findViewById(R.id.lbFunctionalArea);
		txtFunctionalArea = (TextView) findViewById(R.id.txtFunctionalArea);
		lbSubfunctionalArea = (TextView) findViewById(R.id.lbSubfunctionalArea);
		txtSubfunctionalArea = (TextView) findViewById(R.id.txtSubfunctionalArea);
		lbDate = (TextView) findViewById(R.id.lbDate);
		txtDate = (TextView) findViewById(R.id.txtDate);
		btnHigh = (Button) findViewById(R.id.btnHigh);
		btnMedium = (Button) findViewById(R.id.btnMedium);
		btnLow = (Button) findViewById(R.id.btnLow);
		lbPersonObserved = (TextView) findViewById(R.id.lbPersonObserved);
		txtPersonObserved = (TextView) findViewById(R.id.txtPersonObserved);
		lbDescription = (TextView) findViewById(R.id.lbDescription);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		lbAction = (TextView) findViewById(R.id.lbAction);
		txtAction = (TextView) findViewById(R.id.txtAction);
		lbLCPlant = (TextView) findViewById(R.id.lbLCPlant);
		txtLCPlant = (TextView) findViewById(R.id.txtLCPlant);
		lbLCFunctionalArea = (TextView) findViewById(R.id.lbLCFunctionalArea);
		txtLCFunctionalArea = (TextView) findViewById(R.id.txtLCFunctionalArea);
		lbLCSubfunctionalArea = (TextView) findViewById(R.id.lbLCSubfunctionalArea);
		txtLCSubfunctionalArea = (TextView) findViewById(R.id.txtLCSubfunctionalArea);
		groupLinkAndCommunication=(Group) findViewById(R.id.groupLinkAndCommunication);
		groupObservedPerson=(Group) findViewById(R.id.groupObservedPerson);

		// Every getIntent().getExtras().getString call assumes an extras bundle exists; the keys
		// compared with equalsIgnoreCase below must also be present, since a missing key gives
		// null.
		lbTitle.setText(getIntent().getExtras().getString("Title"));
		txtName.setText(sharedPreferences.getString("UserName",""));
		txtDate.setText(getCurrentDate());
		// Must run after btnHigh, btnMedium and btnLow are looked up, because it restyles one of
		// them.
		showCriticality();

		// Loop bound comes from LCPersonsSGID, so LCPersonsUserName and LCPersonsEmployeeID must
		// have at least as many items. For employee IDs E1 and E2, observedID becomes "E1;E2;",
		// with a trailing semicolon. An empty list leaves both strings empty.
		for (int i=0;i<getIntent().getStringArrayListExtra("LCPersonsSGID").size();i++){
			observedPersons +=getIntent().getStringArrayListExtra("LCPersonsUserName").get(i)+" ("+getIntent().getStringArrayListExtra("LCPersonsSGID").get(i)+")"+"\n";
			observedID +=getIntent().getStringArrayListExtra("LCPersonsEmployeeID").get(i)+";";
		}

		txtPlant.setText(getIntent().getExtras().getString("Plant"));
		txtFunctionalArea.setText(getIntent().getExtras().getString("Function"));
		txtSubfunctionalArea.setText(getIntent().getExtras().getString("Subfunction"));
		lbDescription.setText(getIntent().getExtras().getString("DescriptionHint"));
		txtDescription.setText(getIntent().getExtras().getString("Description"));
		txtAction.setText(getIntent().getExtras().getString("Action"));
		// An empty LCPlantCode hides both the link-and-communication group and the observed-person
		// group; the LC texts are still set below but stay out of sight.
		if(getIntent().getExtras().getString("LCPlantCode").equalsIgnoreCase("")){
			groupLinkAndCommunication.setVisibility(View.GONE);
			groupObservedPerson.setVisibility(View.GONE);
		}
		txtLCPlant.setText(getIntent().getExtras().getString("LCPlant"));
		txtLCFunctionalArea.setText(getIntent().getExtras().getString("LCFunction"));
		txtLCSubfunctionalArea.setText(getIntent().getExtras().getString("LCSubFunction"));
		txtPersonObserved.setText(observedPersons);

		parent_activitysafetyconfirmtag = (ConstraintLayout) findViewById(R.id.parent_activitysafetyconfirmtag);
		scrollview=(ScrollView) findViewById(R.id.scrollview);
		// Checks the session on every touch that reaches the scroll view. Returning false leaves
		// the event unconsumed, so scrolling still works while the check runs.
		scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if((Utility.getExpiryTime(SharedPrefManager.getExpirationTime())<=0)){
					logoutPopup();
				}
				return false;
			}
		});
	}

	/**
	 * Compares the Criticality extra, ignoring case, with the localized High, Medium and Low
	 * strings, and restyles at most one button with white text and a pressed background. A value
	 * matching none of them leaves all three buttons as the layout drew them.
	 */
	private void showCriticality(){
		if (getIntent().getExtras().getString("Criticality").equalsIgnoreCase(getString(R.string.High))) {
			btnHigh.setTextColor(Color.parseColor("#FFFFFF"));
			btnHigh.setBackgroundResource(R.drawable.gradient_btn_pressed_low);
		}
		else if (getIntent().getExtras().getString("Criticality").equalsIgnoreCase(getString(R.string.Medium))) {
			btnMedium.setTextColor(Color.parseColor("#FFFFFF"));
			btnMedium.setBackgroundResource(R.drawable.gradient_btn_pressed);
		}
		else if (getIntent().getExtras().getString("Criticality").equalsIgnoreCase(getString(R.string.Low))) {
			btnLow.setTextColor(Color.parseColor("#FFFFFF"));
			btnLow.setBackgroundResource(R.drawable.gradient_btn_pressed_high);
		}
	}

	/**
	 * Builds the timestamp in the default locale: two-digit day, abbreviated month name,
	 * four-digit year and a 12-hour time with an AM/PM marker. toUpperCase turns the month
	 * abbreviation into capitals.
	 */
	private String getCurrentDate(){
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
		return formatter.format(new Date()).toUpperCase();
	}

	/**
	 * The view passed in here is the one handed to updateTokenValidator on Yes, and it later
	 * becomes the anchor for the messages shown by both save methods.
	 */
	public void click_Confirm(View view){
		if((Utility.getExpiryTime(SharedPrefManager.getExpirationTime())<=0)){
			logoutPopup();
		}
		else {
			// Stored in the alertDialog field; showSuccess later replaces it with the rating
			// popup.
			alertDialog = new AlertDialog.Builder(ActivitySafetyConfirmTag.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
			LayoutInflater inflater = this.getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.layout_confirm, null);
			TextView lblTitle = (TextView) dialogView.findViewById(R.id.title);
			TextView lblSubmitConfirmation = (TextView) dialogView.findViewById(R.id.textView5);
			Button btnYes = (Button) dialogView.findViewById(R.id.btnDone);
			Button btnNo = (Button) dialogView.findViewById(R.id.btnCancel);

			lblTitle.setText(getString(R.string.confirmation));
			lblSubmitConfirmation.setText(getString(R.string.Areyousuretosubmit));
			btnYes.setText(getString(R.string.Yes));
			btnNo.setText(getString(R.string.No));

			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// The dialog closes before the session is checked again, because the user may
					// have waited at the prompt past expiry.
					alertDialog.dismiss();
					if((Utility.getExpiryTime(SharedPrefManager.getExpirationTime())<=0)){
						logoutPopup();
					}
					else {
						// The report type follows the DescriptionHint extra: the observation hint
						// selects TF4 and the unsafe-conditions hint selects TF5. Any other hint
						// closes the dialog and sends nothing.
						if (getIntent().getExtras().getString("DescriptionHint").equalsIgnoreCase(getString(R.string.observation))) {
							Utility.updateTokenValidator(ActivitySafetyConfirmTag.this, ActivitySafetyConfirmTag.this, view, "InsertTFSafetyReportingTF4");
						}
						else if (getIntent().getExtras().getString("DescriptionHint").equalsIgnoreCase(getString(R.string.descriptionofunsafeconditions))) {
							Utility.updateTokenValidator(ActivitySafetyConfirmTag.this, ActivitySafetyConfirmTag.this, view, "InsertTFSafetyReportingTF5");
						}
					}
				}
			});

			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// No only closes the dialog while the session is still valid; after expiry it
					// shows the logout prompt instead.
					if((Utility.getExpiryTime(SharedPrefManager.getExpirationTime())<=0)){
						logoutPopup();
					}
					else {
						alertDialog.dismiss();
					}
				}
			});

			dialogView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

			alertDialog.setView(dialogView);
			alertDialog.show();
		}
	}

	/**
	 * Called only from callTargetAsyncTask, with typeOfReporting set to "TF4" or "TF5". The body
	 * copies the codes, texts, priority and image extras unchanged and adds the semicolon list in
	 * observedID. The Base64 image goes under TaggedImage, with HasImage as passed in.
	 */
	private void saveTFSafetyReporting(final View view,String typeOfReporting){
		Utility.showProgress(this);
		try{
			objJsonInput = new JSONObject();
			objJsonInput.put("userCode", sharedPreferences.getString("EmployeeID",""));
			objJsonInput.put("IncidentType",typeOfReporting);
			objJsonInput.put("PlantCode", getIntent().getExtras().getString("PlantCode"));
			objJsonInput.put("FunctionCode", getIntent().getExtras().getString("FunctionCode"));
			objJsonInput.put("SubFunctionCode", getIntent().getExtras().getString("SubfunctionCode"));
			objJsonInput.put("Incident", getIntent().getExtras().getString("Description"));
			objJsonInput.put("Action", getIntent().getExtras().getString("Action"));
			objJsonInput.put("Prority", getIntent().getExtras().getString("Criticality"));
			objJsonInput.put("TaggedImage", getIntent().getExtras().getString("TaggedImage"));
			objJsonInput.put("HasImage", getIntent().getExtras().getString("HasImage"));
			objJsonInput.put("LCPlantCode", getIntent().getExtras().getString("LCPlantCode"));
			objJsonInput.put("LCFunctionCode", getIntent().getExtras().getString("LCFunctionCode"));
			objJsonInput.put("LCSubFunctionCode", getIntent().getExtras().getString("LCSubFunctionCode"));
			objJsonInput.put("ObservedPersons", observedID);

			//Calling HTTP Task
			new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
				@Override
				public void processFinish(String result) throws JSONException {
					// An empty result is treated as no connection. Otherwise the first element of
					// the TFSafetyReporting array carries IncidentNo, where "0" marks a failed
					// insert and any other value is the tag number shown in the rating popup.
					if(result.length()>0){
						objJsonData=new JSONObject(result);
						objJsonArray = objJsonData.getJSONArray("TFSafetyReporting");

						String tagNumber = objJsonArray.getJSONObject(0).getString("IncidentNo");
						if(tagNumber.equalsIgnoreCase("0")){
							Utility.displayMessage(view,"error occurred during add incident");
						}
						else {
							showSuccess(tagNumber,view);
						}
					}
					else{
						Utility.displayMessage(view,"Service not reachable,Try Again.");
					}
					// The progress indicator closes on both the empty and the non-empty reply
					// path.
					Utility.dismissProgress();
				}
			}).execute(GeneralMethods.url+"/InsertTFSafetyReporting", objJsonInput.toString(),SharedPrefManager.getJWTAccessToken());
		}
		catch(Exception e){
			Utility.dismissProgress();
		}
	}

	/**
	 * Opens the non-cancelable rating popup after a successful insert. Done validates the three
	 * ratings and saves them through the token path, while Cancel skips rating and goes to the
	 * dashboard.
	 */
	private void showSuccess(String tagNumber, final View view) {
		try {
			// Clears any ratings and comment left from an earlier popup, so the empty-string
			// checks on Done start from nothing selected.
			ratingPerformance="";
			ratingNavigation="";
			ratingOverall="";
			comment="";
			// Kept in the field too, so the save call can close it.
			alertDialog = new AlertDialog.Builder(ActivitySafetyConfirmTag.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
			// Not cancelable, so back or an outside tap cannot close it; only Done after a
			// successful save, or Cancel, leaves this screen.
			alertDialog.setCancelable(false);
			LayoutInflater inflater = ActivitySafetyConfirmTag.this.getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.content_success_popup_rating, null);
			alertDialog.setView(dialogView);

			final TextView lblSuccessMsg 	= (TextView) dialogView.findViewById(R.id.lblSuccessMsg);
			final TextView lbTagNumber = (TextView) dialogView.findViewById(R.id.lbTagNumber);
			final Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
			final Button btnDone = (Button) dialogView.findViewById(R.id.btnDone);
			TextView lblTitle = (TextView) dialogView.findViewById(R.id.title);

			edtComment=(EditText) dialogView.findViewById(R.id.edtComment);
			// Reads the comment box as freshly inflated; the value that is actually sent is read
			// again when Done is pressed.
			comment=edtComment.getText().toString().trim();

			imgStar1 =(ImageView) dialogView.findViewById(R.id.imgStar1);
			imgStar2 =(ImageView) dialogView.findViewById(R.id.imgStar2);
			imgStar3 =(ImageView) dialogView.findViewById(R.id.imgStar3);
			imgStar4 =(ImageView) dialogView.findViewById(R.id.imgStar4);
			imgStar5 =(ImageView) dialogView.findViewById(R.id.imgStar5);
			imgStar6 =(ImageView) dialogView.findViewById(R.id.imgStar6);
			imgStar7 =(ImageView) dialogView.findViewById(R.id.imgStar7);
			imgStar8 =(ImageView) dialogView.findViewById(R.id.imgStar8);
			imgStar9 =(ImageView) dialogView.findViewById(R.id.imgStar9);
			imgStar10=(ImageView) dialogView.findViewById(R.id.imgStar10);
			imgStar11=(ImageView) dialogView.findViewById(R.id.imgStar11);
			imgStar12=(ImageView) dialogView.findViewById(R.id.imgStar12);
			imgStar13=(ImageView) dialogView.findViewById(R.id.imgStar13);
			imgStar14=(ImageView) dialogView.findViewById(R.id.imgStar14);
			imgStar15=(ImageView) dialogView.findViewById(R.id.imgStar15);

			final Button btnDoneRating 	= (Button) dialogView.findViewById(R.id.btnDone);
			final Button btnCancelRating 	= (Button) dialogView.findViewById(R.id.btnCancel);

			lbTagNumber.setText(getString(R.string.tagnumber)+". "+tagNumber);

			// Each star handler first clears all five stars in its row, then fills from the row's
			// first star up to the tapped one. Tapping imgStar3, for example, sets
			// ratingPerformance to "3" and fills stars 1 to 3.
			imgStar1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar1.setImageResource(R.drawable.ic_star);
					imgStar2.setImageResource(R.drawable.ic_star);
					imgStar3.setImageResource(R.drawable.ic_star);
					imgStar4.setImageResource(R.drawable.ic_star);
					imgStar5.setImageResource(R.drawable.ic_star);
					ratingPerformance="1";
					if(ratingPerformance.equalsIgnoreCase("1")){
						imgStar1.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar1.setImageResource(R.drawable.ic_star);
					imgStar2.setImageResource(R.drawable.ic_star);
					imgStar3.setImageResource(R.drawable.ic_star);
					imgStar4.setImageResource(R.drawable.ic_star);
					imgStar5.setImageResource(R.drawable.ic_star);
					ratingPerformance="2";
					if(ratingPerformance.equalsIgnoreCase("2")){
						imgStar1.setImageResource(R.drawable.ic_star_filled);
						imgStar2.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar1.setImageResource(R.drawable.ic_star);
					imgStar2.setImageResource(R.drawable.ic_star);
					imgStar3.setImageResource(R.drawable.ic_star);
					imgStar4.setImageResource(R.drawable.ic_star);
					imgStar5.setImageResource(R.drawable.ic_star);
					ratingPerformance="3";
					if(ratingPerformance.equalsIgnoreCase("3")){
						imgStar1.setImageResource(R.drawable.ic_star_filled);
						imgStar2.setImageResource(R.drawable.ic_star_filled);
						imgStar3.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});

			imgStar4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar1.setImageResource(R.drawable.ic_star);
					imgStar2.setImageResource(R.drawable.ic_star);
					imgStar3.setImageResource(R.drawable.ic_star);
					imgStar4.setImageResource(R.drawable.ic_star);
					imgStar5.setImageResource(R.drawable.ic_star);
					ratingPerformance="4";
					if(ratingPerformance.equalsIgnoreCase("4")){
						imgStar1.setImageResource(R.drawable.ic_star_filled);
						imgStar2.setImageResource(R.drawable.ic_star_filled);
						imgStar3.setImageResource(R.drawable.ic_star_filled);
						imgStar4.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});

			imgStar5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar1.setImageResource(R.drawable.ic_star);
					imgStar2.setImageResource(R.drawable.ic_star);
					imgStar3.setImageResource(R.drawable.ic_star);
					imgStar4.setImageResource(R.drawable.ic_star);
					imgStar5.setImageResource(R.drawable.ic_star);
					ratingPerformance="5";
					if(ratingPerformance.equalsIgnoreCase("5")){
						imgStar1.setImageResource(R.drawable.ic_star_filled);
						imgStar2.setImageResource(R.drawable.ic_star_filled);
						imgStar3.setImageResource(R.drawable.ic_star_filled);
						imgStar4.setImageResource(R.drawable.ic_star_filled);
						imgStar5.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});

			// Second row: tapping imgStar8, for example, sets ratingNavigation to "3" and fills
			// stars 6, 7 and 8.
			imgStar6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar6.setImageResource(R.drawable.ic_star);
					imgStar7.setImageResource(R.drawable.ic_star);
					imgStar8.setImageResource(R.drawable.ic_star);
					imgStar9.setImageResource(R.drawable.ic_star);
					imgStar10.setImageResource(R.drawable.ic_star);
					ratingNavigation="1";
					if(ratingNavigation.equalsIgnoreCase("1")){
						imgStar6.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar6.setImageResource(R.drawable.ic_star);
					imgStar7.setImageResource(R.drawable.ic_star);
					imgStar8.setImageResource(R.drawable.ic_star);
					imgStar9.setImageResource(R.drawable.ic_star);
					imgStar10.setImageResource(R.drawable.ic_star);
					ratingNavigation="2";
					if(ratingNavigation.equalsIgnoreCase("2")){
						imgStar6.setImageResource(R.drawable.ic_star_filled);
						imgStar7.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar6.setImageResource(R.drawable.ic_star);
					imgStar7.setImageResource(R.drawable.ic_star);
					imgStar8.setImageResource(R.drawable.ic_star);
					imgStar9.setImageResource(R.drawable.ic_star);
					imgStar10.setImageResource(R.drawable.ic_star);
					ratingNavigation="3";
					if(ratingNavigation.equalsIgnoreCase("3")){
						imgStar6.setImageResource(R.drawable.ic_star_filled);
						imgStar7.setImageResource(R.drawable.ic_star_filled);
						imgStar8.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar6.setImageResource(R.drawable.ic_star);
					imgStar7.setImageResource(R.drawable.ic_star);
					imgStar8.setImageResource(R.drawable.ic_star);
					imgStar9.setImageResource(R.drawable.ic_star);
					imgStar10.setImageResource(R.drawable.ic_star);
					ratingNavigation="4";
					if(ratingNavigation.equalsIgnoreCase("4")){
						imgStar6.setImageResource(R.drawable.ic_star_filled);
						imgStar7.setImageResource(R.drawable.ic_star_filled);
						imgStar8.setImageResource(R.drawable.ic_star_filled);
						imgStar9.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar10.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar6.setImageResource(R.drawable.ic_star);
					imgStar7.setImageResource(R.drawable.ic_star);
					imgStar8.setImageResource(R.drawable.ic_star);
					imgStar9.setImageResource(R.drawable.ic_star);
					imgStar10.setImageResource(R.drawable.ic_star);
					ratingNavigation="5";
					if(ratingNavigation.equalsIgnoreCase("5")){
						imgStar6.setImageResource(R.drawable.ic_star_filled);
						imgStar7.setImageResource(R.drawable.ic_star_filled);
						imgStar8.setImageResource(R.drawable.ic_star_filled);
						imgStar9.setImageResource(R.drawable.ic_star_filled);
						imgStar10.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});

			// Third row: tapping imgStar14, for example, sets ratingOverall to "4" and fills stars
			// 11 to 14.
			imgStar11.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar11.setImageResource(R.drawable.ic_star);
					imgStar12.setImageResource(R.drawable.ic_star);
					imgStar13.setImageResource(R.drawable.ic_star);
					imgStar14.setImageResource(R.drawable.ic_star);
					imgStar15.setImageResource(R.drawable.ic_star);
					ratingOverall="1";
					if(ratingOverall.equalsIgnoreCase("1")){
						imgStar11.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar12.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar11.setImageResource(R.drawable.ic_star);
					imgStar12.setImageResource(R.drawable.ic_star);
					imgStar13.setImageResource(R.drawable.ic_star);
					imgStar14.setImageResource(R.drawable.ic_star);
					imgStar15.setImageResource(R.drawable.ic_star);
					ratingOverall="2";
					if(ratingOverall.equalsIgnoreCase("2")){
						imgStar11.setImageResource(R.drawable.ic_star_filled);
						imgStar12.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar13.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar11.setImageResource(R.drawable.ic_star);
					imgStar12.setImageResource(R.drawable.ic_star);
					imgStar13.setImageResource(R.drawable.ic_star);
					imgStar14.setImageResource(R.drawable.ic_star);
					imgStar15.setImageResource(R.drawable.ic_star);
					ratingOverall="3";
					if(ratingOverall.equalsIgnoreCase("3")){
						imgStar11.setImageResource(R.drawable.ic_star_filled);
						imgStar12.setImageResource(R.drawable.ic_star_filled);
						imgStar13.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar14.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar11.setImageResource(R.drawable.ic_star);
					imgStar12.setImageResource(R.drawable.ic_star);
					imgStar13.setImageResource(R.drawable.ic_star);
					imgStar14.setImageResource(R.drawable.ic_star);
					imgStar15.setImageResource(R.drawable.ic_star);
					ratingOverall="4";
					if(ratingOverall.equalsIgnoreCase("4")){
						imgStar11.setImageResource(R.drawable.ic_star_filled);
						imgStar12.setImageResource(R.drawable.ic_star_filled);
						imgStar13.setImageResource(R.drawable.ic_star_filled);
						imgStar14.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			imgStar15.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgStar11.setImageResource(R.drawable.ic_star);
					imgStar12.setImageResource(R.drawable.ic_star);
					imgStar13.setImageResource(R.drawable.ic_star);
					imgStar14.setImageResource(R.drawable.ic_star);
					imgStar15.setImageResource(R.drawable.ic_star);
					ratingOverall="5";
					if(ratingOverall.equalsIgnoreCase("5")){
						imgStar11.setImageResource(R.drawable.ic_star_filled);
						imgStar12.setImageResource(R.drawable.ic_star_filled);
						imgStar13.setImageResource(R.drawable.ic_star_filled);
						imgStar14.setImageResource(R.drawable.ic_star_filled);
						imgStar15.setImageResource(R.drawable.ic_star_filled);
					}
				}
			});
			btnDoneRating.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					if((Utility.getExpiryTime(SharedPrefManager.getExpirationTime())<=0)){
						logoutPopup();
					}
					else {
						// The comment is refreshed here so SaveRatingDetails sends what is in the
						// box at the moment of pressing Done.
						comment=edtComment.getText().toString().trim();
						// All three rows share one message, and the first empty rating stops the
						// save.
						if(ratingPerformance.equalsIgnoreCase("")){
							Utility.displayMessage(clickedView,getString(R.string.pleasefillratings));
						}
						else if(ratingNavigation.equalsIgnoreCase("")){
							Utility.displayMessage(clickedView,getString(R.string.pleasefillratings));
						}
						else if(ratingOverall.equalsIgnoreCase("")){
							Utility.displayMessage(clickedView,getString(R.string.pleasefillratings));
						}
						else {
							// Passes showSuccess's view, not the clicked button, so messages from
							// SaveRatingDetails anchor to the view that started the report.
							Utility.updateTokenValidator(ActivitySafetyConfirmTag.this,ActivitySafetyConfirmTag.this,view,"SaveRatingDetails");
						}
					}
				}
			});

			btnCancelRating.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if((Utility.getExpiryTime(SharedPrefManager.getExpirationTime())<=0)){
						logoutPopup();
					}
					else {
						alertDialog.dismiss();
						// NEW_TASK together with CLEAR_TASK starts the dashboard as the root of a
						// fresh task, so back cannot return to this report.
						Intent intent = new Intent(ActivitySafetyConfirmTag.this, ActivityDashboard.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				}
			});

			alertDialog.show();
		} catch (Exception ex) {
			Log.e("Error",ex.getLocalizedMessage());
		}
	}

	/**
	 * Sends the three star ratings as Q1 to Q3 and the trimmed comment, keyed by the SGID in
	 * preferences. The rating popup, alertDialog, is closed once the rating is saved.
	 */
	private void SaveRatingDetails(final View view, final AlertDialog alertDialog) {
		// The alertDialog parameter shadows the field; callTargetAsyncTask passes the field, which
		// showSuccess has set to the rating popup.
		try {
			Utility.showProgress(this);
			objJsonInput = new JSONObject();
			objJsonInput.put("SGID",sharedPreferences.getString("SGID",""));
			objJsonInput.put("Q1",ratingPerformance);
			objJsonInput.put("Q2",ratingNavigation);
			objJsonInput.put("Q3",ratingOverall);
			objJsonInput.put("comment",comment);

			//Calling HTTP Task
			new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
				@Override
				public void processFinish(String result) throws JSONException {
					if(result.length()>0){
						objJsonData=new JSONObject(result);
						objJsonArray = objJsonData.getJSONArray("Rating");
						String Success = objJsonArray.getJSONObject(0).getString("Success");

						// Success must equal "S" exactly, case included, unlike the
						// case-insensitive checks elsewhere. Any other value keeps the popup open
						// so the user can press Done again.
						if(Success.equals("S")) {
							alertDialog.dismiss();
							Intent intent = new Intent(ActivitySafetyConfirmTag.this, ActivityDashboard.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
						else {
							Utility.displayMessage(view,getString(R.string.Erroroccurred));
						}
					}
					else{
						Utility.displayMessage(view,"Service not reachable,Try Again.");
					}
					// The progress indicator closes on every reply path, and the catch below
					// covers failures while building or starting the request.
					Utility.dismissProgress();
				}
			}).execute(GeneralMethods.url+"/SaveRatingDetails", objJsonInput.toString(),SharedPrefManager.getJWTAccessToken());
		}
		catch(Exception e){
			Utility.dismissProgress();
		}
	}

	public void click_Image(View view) {
		if((Utility.getExpiryTime(SharedPrefManager.getExpirationTime())<=0)){
			logoutPopup();
		}
		else {
			// Both an empty string and the literal text "null" count as no image.
			if (getIntent().getExtras().getString("TaggedImage").equalsIgnoreCase("") ||
					getIntent().getExtras().getString("TaggedImage").equalsIgnoreCase("null")) {
				Utility.displayMessage(view, getString(R.string.imagenotfound));
			}
			else {
				// The Base64 text is decoded with default flags and downsampled so that its size
				// comes near 1024 by 768 before it is shown in showImagePopup. If BitmapFactory
				// cannot read the bytes, image is null and the popup shows no picture.
				byte[] imageBytes = Base64.decode(getIntent().getExtras().getString("TaggedImage").getBytes(), Base64.DEFAULT);
				image = decodeSampledBitmapFromResource(imageBytes, 1024, 768);
				showImagePopup();
			}
		}
	}

	// Decodes the image bytes, downsampled towards the requested size
	public static Bitmap decodeSampledBitmapFromResource(byte[] imageBytes, int reqWidth, int reqHeight){
		// The first decode, with inJustDecodeBounds, only fills outWidth and outHeight without
		// allocating pixels. The second decode then reads the pixels with the chosen inSampleSize.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
	}

	/**
	 * Finds the largest power of two that still keeps both halved dimensions above the requested
	 * size. For 4000 by 3000 with a 1024 by 768 request: the halves are 2000 and 1500, 1500/1 >
	 * 768 and 2000/1 > 1024 give 2, then 1500/2 = 750 is not above 768, so it returns 2 and the
	 * bitmap decodes at 2000 by 1500. An image already within both bounds returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
				inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private void showImagePopup() {
		// A local dialog, kept out of the alertDialog field, so viewing the image never replaces
		// the confirm or rating dialog that callTargetAsyncTask relies on.
		final AlertDialog alertDialog = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
		LayoutInflater inflater=this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.layout_anomaly_observe, null);
		ImageView imageView=(ImageView) dialogView.findViewById(R.id.imgAnomaly);
		Button btnDone=(Button) dialogView.findViewById(R.id.btnDone);
		imageView.setImageBitmap(image);

		dialogView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		alertDialog.setView(dialogView);

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Passes this activity as the session manager to NewAccessTokenAsyncTask, along with
	 * apiMethodName, so the pending request name travels with the token refresh.
	 */
	@Override
	public void updateAccessToken(View view, Context callingActivity, String apiMethodName) {
		NewAccessTokenAsyncTask.getNewAccessToken(view, callingActivity, this, apiMethodName);
	}

	/**
	 * Ignores both arguments and always shows the session-expired dialog for this activity.
	 */
	@Override
	public void showDialogueOnSessionExpire(View view, Context callingActivity) {
		Utility.sessionExpiredDialogue(this);
	}

	/**
	 * Maps the names given to updateTokenValidator onto the request methods, ignoring case; any
	 * other name does nothing. The two report names select the IncidentType sent, TF4 or TF5.
	 */
	@Override
	public void callTargetAsyncTask(View view, String apiMethodName) {
		if(apiMethodName.equalsIgnoreCase("SaveRatingDetails")) {
			SaveRatingDetails(view,alertDialog);
		}
		else if(apiMethodName.equalsIgnoreCase("InsertTFSafetyReportingTF4")){
			saveTFSafetyReporting(view,"TF4");
		}
		else if(apiMethodName.equalsIgnoreCase("InsertTFSafetyReportingTF5")){
			saveTFSafetyReporting(view,"TF5");
		}
	}
}
