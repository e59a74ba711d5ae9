package com.dormelor.sggi.TF4TF5.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dormelor.sggi.TF4TF5.BuildConfig;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof ActivityLogin);
        assertTrue(activity.findViewById(R.id.txtUserName).isShown());
    }

    @Test
    public void emptySgidOrPasswordIsRefusedWithItsMessage() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.enterSGID), Screens.snackbar(login));

        ((TextView) login.findViewById(R.id.txtUserName)).setText("100001");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.enterpassword), Screens.snackbar(login));
    }
}
