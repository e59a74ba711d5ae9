package com.dormelor.sggi.TF4TF5.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dormelor.sggi.TF4TF5.R;

/**
 * Tells the user that a newer version must be installed. It is started from the login screen
 * before any session exists, so it does not extend BaseActivity (whose onResume session check
 * would force a logout).
 */
public class ActivityUpdate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout. This class adds no handlers and no session check.
        setContentView(R.layout.activity_update);
    }
}
