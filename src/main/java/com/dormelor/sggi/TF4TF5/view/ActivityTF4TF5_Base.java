/*
 * Serves as an abstract base for TF4/TF5 screens: subclasses supply the layout id and title text,
 * and onCreate reads the user role from the "user" preferences and the Type and RefNo intent
 * extras into protected fields, makes the back arrow finish the activity, and sets the title.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;

public abstract class ActivityTF4TF5_Base extends BaseActivity {

    private SharedPreferences sharedPreferences = null;
    /**
     * These fields are filled in onCreate, so subclasses can read them only after super.onCreate;
     * an extra that is missing leaves its field null.
     */
    protected String strUserRole ="";
    protected String strRefNo="";
    protected String strTF_Type="";
    private ImageView back;
    private TextView lbTitle = null;

    public abstract int getLayoutId();

    public abstract String getTitleText();

    @Override
    protected int getLayoutResourceId() {
        return getLayoutId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        strUserRole = sharedPreferences.getString("role", "");
        strTF_Type=getIntent().getStringExtra("Type");
        strRefNo=getIntent().getStringExtra("RefNo");



        back = (ImageView) findViewById(R.id.back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lbTitle = (TextView) findViewById(R.id.lbTitle);
        // getTitleText() is called during onCreate, so subclasses must not depend on state set up
        // after super.onCreate.
        lbTitle.setText(getTitleText());

    }
}
