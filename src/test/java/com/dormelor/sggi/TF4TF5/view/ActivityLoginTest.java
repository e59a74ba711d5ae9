package com.dormelor.sggi.TF4TF5.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dormelor.sggi.TF4TF5.AppTest;
import com.dormelor.sggi.TF4TF5.BuildConfig;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityLoginTest extends AppTest {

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
        assertEquals(login.getString(R.string.enterSGID), snackbar(login));

        type(login, R.id.txtUserName, "SUB001");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.enterpassword), snackbar(login));
    }

    @Test
    public void signInWithPasswordOpensTheDashboardAndFillsTheMasterTables() {
        Intent next = signIn("SUB001", "Review@1");
        assertEquals(ActivityDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPrefManager.getLoginSession());
        assertEquals("S", SharedPrefManager.getUserRole());
        assertEquals(server.data.optJSONArray("Plant").length(),
                new SafetyDBHelper(RuntimeEnvironment.getApplication()).getPlant().size());
    }
}
