/*
 * Runs the dashboard screen: a navigation drawer, a floating menu whose four buttons each open
 * ActivityObserveSafetyNew with a different Title extra, a tab strip over ReviewFragment pages,
 * language rows that switch the app locale, and a sync that rebuilds the local SQLite database.
 * click_Sync recreates the database and calls Utility.updateTokenValidator with the name
 * GetAnomalyMaster; callTargetAsyncTask, given that name, runs getTFMasterDetails, which posts the
 * request and inserts four master tables through safetyDBHelper. The drawer items, the floating
 * menu and its buttons, the screen touch listener and the logout confirmation buttons first check
 * the stored expiration time and hand off to logoutPopup once it has run out.
 */
package com.dormelor.sggi.TF4TF5.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.core.BaseActivity;
import com.dormelor.sggi.TF4TF5.fragment.ReviewFragment;
import com.dormelor.sggi.TF4TF5.misc.Adapter.AdapterViewPager;
import com.dormelor.sggi.TF4TF5.misc.Helper.GeneralMethods;
import com.dormelor.sggi.TF4TF5.misc.Helper.HttpAsyncTaskPost;
import com.dormelor.sggi.TF4TF5.misc.Helper.NewAccessTokenAsyncTask;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.misc.Helper.SharedPrefManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.TokenSessionManager;
import com.dormelor.sggi.TF4TF5.misc.Helper.Utility;
import com.dormelor.sggi.TF4TF5.model.SafetyMaster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TokenSessionManager, so token refresh and session-expiry callbacks come
 * back to the overrides at the bottom. It is also the drawer's item listener, registered in
 * onCreate.
 */
public class ActivityDashboard extends BaseActivity implements TokenSessionManager, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag, used only when creating the database fails in click_Sync.
     */
    private static final String TAG = "Syncronization";
     /**
      * Both counts start as the string "0" and go to AdapterViewPager when the pager is built.
      * Nothing in this class changes them afterwards.
      */
     String taskTotal ="0";
     String reviewTotal ="0";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdapterViewPager viewPagerAdapter;
    /**
     * One Intent field is shared by the floating button handlers and the language handlers. Each
     * handler assigns a fresh Intent before starting it.
     */
    private Intent objIntent = null;
    private Typeface tf = null;
    private Toolbar toolbar = null;
    private FloatingActionMenu menu;
    private FloatingActionButton fab_tf4;
    private FloatingActionButton fab_tf5;
    private FloatingActionButton fab_ev5;
    private FloatingActionButton fab_ev4;
    private TextView toolbarTitle;
    private TextView lblogout = null;
    private RelativeLayout loLogout = null;
    /**
     * Request body and parsed reply for the master-data call, set by getTFMasterDetails on each
     * call. objJsonArray points at each of the four reply arrays in turn.
     */
    private JSONObject objJsonInput = null;
    private JSONObject objJsonData = null;
    private JSONArray objJsonArray = null;
    /**
     * Read from SharedPrefManager in onCreate and used to decide which tabs exist. It must be
     * non-null, since setWithViewPager calls equalsIgnoreCase on it.
     */
    private String role;
    /**
     * Database file name. click_Sync builds the full path from it and deletes that file before
     * creating a new one.
     */
    private static String DB_NAME = "TF.sqlite";
    final Context context = this;
    /**
     * Scratch objects for the row being parsed. Each loop in getTFMasterDetails makes a new
     * SafetyMaster for every JSON entry before adding it to the matching list.
     */
    private SafetyMaster plantMaster = null;
    private SafetyMaster functionMaster = null;
    private SafetyMaster subfunctionMaster = null;
    private SafetyMaster categoryMaster = null;
    /**
     * Row lists for the four master tables. They are recreated empty at the start of every
     * getTFMasterDetails call, so a second sync does not insert the first sync's rows again.
     */
    private ArrayList<SafetyMaster> plantMasters = null;
    private ArrayList<SafetyMaster> functionMasters = null;
    private ArrayList<SafetyMaster> subfunctionMasters = null;
    private ArrayList<SafetyMaster> categoryMasters = null;
    /**
     * Assigned only in click_Sync, after the old database is deleted. getTFMasterDetails inserts
     * through it, so a sync must start from click_Sync.
     */
    private SafetyDBHelper safetyDBHelper = null;
    private SharedPreferences sharedPreferences = null;
    ActionBarDrawerToggle toggle;
    private FloatingActionMenu floatingMenu;
    private TextView version_number;
    private TextView version_date;
    private CoordinatorLayout coordinatorLayoutDashboard;
    /**
     * DB_PATH is the database directory with a trailing slash, and myPath is that directory plus
     * DB_NAME. Both are rebuilt on each click_Sync.
     */
    private String myPath,DB_PATH;
    /**
     * Language rows and their divider views, shown and hidden together by click_Language.
     */
    LinearLayout lochinese,loFrench,loPortuguese,loEnglish,loGerman,loRomania,loArabic,loItalian,loRussian,loJapanese,lospanish,loThai;
    View viewChinese,viewEnglish,viewGerman,viewPortuguese,viewRomania,viewArabic,viewSpanish,viewItalian,viewRussian,viewJapanese,viewThai;
    private TextView lbsync;
    private RelativeLayout loSync;
    DrawerLayout drawerLayout;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;


    /**
     * Two-letter language codes passed to new Locale by the click_ handlers below; French, for
     * example, uses fr.
     */
    public static String LOCALE_ENGLISH = "en";
    public static String LOCALE_CHINESE = "zh";
    public static String LOCALE_FRENCH = "fr";
    public static String LOCALE_GERMAN = "de";
    public static String LOCALE_PORTUGUES = "pt";
    public static String LOCALE_ITALIAN = "it";
    public static String LOCALE_RUSSIAN = "ru";
    public static String LOCALE_JAPANESE = "ja";
    public static String LOCALE_ARABIC = "ar";
    public static String LOCALE_THAI = "th";
    public static String LOCALE_SPANISH = "es";
    public static String LOCALE_ROMANIA = "ro";

    /**
     * Static, so the last chosen locale is shared by every dashboard instance in the process. It
     * starts as English and is replaced by each language click.
     */
    public static Locale mLocale = new Locale(LOCALE_ENGLISH);

     //Drawer item Click
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the sync and logout items as handled. Any other item id returns
        // false, so the drawer does not treat it as consumed.
        switch (item.getItemId()) {
            case R.id.sync:
                // Throughout this class, a value of zero or below from Utility.getExpiryTime is
                // read as an expired session.
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                }
               break;

            case R.id.logout:
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                } else {
                    // With a live session, logout asks for confirmation in confirmLogout rather
                    // than leaving at once.
                    confirmLogout();
                }
                break;

            default:
                return false;
        }
            return true;
}
    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar)findViewById(R.id.dashboard_toolbar);
        setSupportActionBar(toolbar);
        // The title, and the home settings further down, go to the action bar installed from the
        // toolbar on the line above.
        getSupportActionBar().setTitle(R.string.dashboard_title);

        // The preference instance is later handed to the My Tags page and used for the user code
        // in getTFMasterDetails.
        sharedPreferences = SharedPrefManager.getSharedPrefInstance(this);
        role = SharedPrefManager.getUserRole();
        // menu and floatingMenu both look up R.id.menu, so they are the same view. The button
        // listener toggles it through floatingMenu, and the four buttons close it through menu.
        menu = (FloatingActionMenu) findViewById(R.id.menu);
        fab_ev4 = (FloatingActionButton) findViewById(R.id.fab_ev4);
        fab_ev5 = (FloatingActionButton) findViewById(R.id.fab_ev5);
        fab_tf4 = (FloatingActionButton) findViewById(R.id.fab_tf4);
        fab_tf5 = (FloatingActionButton) findViewById(R.id.fab_tf5);

        floatingMenu = (FloatingActionMenu) findViewById(R.id.menu);
        version_number = findViewById(R.id.version_number);
        version_date = findViewById(R.id.version_date);
        drawerLayout = findViewById(R.id.drawer_layout);
        coordinatorLayoutDashboard = findViewById(R.id.coordinator_layout_dashboard);
        toggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar, R.string.navigation_drawer_open,R.string.navigation_drawer_close);
         // The French and Chinese rows have no divider view here, while every other row is paired
         // with one. Keep the pairs in step in both branches of click_Language.
         lochinese = (LinearLayout) findViewById(R.id.lochinese);
         loFrench = (LinearLayout) findViewById(R.id.loFrench);
         loPortuguese = (LinearLayout) findViewById(R.id.loPortuguese);
         loEnglish = (LinearLayout) findViewById(R.id.loEnglish);
        viewEnglish = (View) findViewById(R.id.viewEnglish);
         loGerman = (LinearLayout) findViewById(R.id.loGerman);
        viewGerman = (View) findViewById(R.id.viewGerman);
        viewPortuguese = (View) findViewById(R.id.viewPortuguese);
         loRomania = (LinearLayout) findViewById(R.id.loRomania);
        viewRomania = (View) findViewById(R.id.viewRomania);
         lospanish = (LinearLayout) findViewById(R.id.lospanish);
        viewSpanish = (View) findViewById(R.id.viewSpanish);
         loArabic = (LinearLayout) findViewById(R.id.loArabic);
        viewArabic = (View) findViewById(R.id.viewArabic);
         loItalian = (LinearLayout) findViewById(R.id.loItalian);
        viewItalian = (View) findViewById(R.id.viewItalian);
         loRussian = (LinearLayout) findViewById(R.id.loRussian);
        viewRussian = (View) findViewById(R.id.viewRussian);
         loJapanese = (LinearLayout) findViewById(R.id.loJapanese);
         loThai = (LinearLayout) findViewById(R.id.loThai);
        viewJapanese = (View) findViewById(R.id.viewJapanese);
        viewThai = (View) findViewById(R.id.viewThai);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item taps go to onNavigationItemSelected above.
        navigationView.setNavigationItemSelectedListener(this);
        //to make the Navigation drawer icon always appear on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer_menu);
        getSupportActionBar().setHomeButtonEnabled(true);

        try {
            // Flag 0 asks for the basic package record only. versionName is shown after the
            // version label and a colon, so versionName 1.2 appears as the label, " : ", then 1.2.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            version_number.setText(getString(R.string.version) + " : " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version line keeps whatever text it already had.
            e.printStackTrace();
        }
        // The date is a fixed string in code, so it does not change with the installed build.
        version_date.setText(getString(R.string.Date)+" : " +"29/07/2021");
        // This listener takes over the menu button, so the menu opens only while the session is
        // live. Passing true animates both the open and the close.
        floatingMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                } else {
                    if (floatingMenu.isOpened()) {
                        floatingMenu.close(true);
                    } else {
                        floatingMenu.open(true);
                    }
                }
            }
        });


        // The four button handlers differ only in the Title string. Each closes the menu with
        // animation before opening the observation screen.
        fab_tf4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                } else {
                    menu.close(true);
                    // The Title extra is the only thing that tells the four launches of the same
                    // screen apart.
                    objIntent = new Intent(ActivityDashboard.this, ActivityObserveSafetyNew.class);
                    objIntent.putExtra("Title", getString(R.string.nearmissincidentTF4));
                    startActivity(objIntent);
                }
            }

        });
        fab_tf5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                } else {
                    menu.close(true);
                    objIntent = new Intent(ActivityDashboard.this, ActivityObserveSafetyNew.class);
                    objIntent.putExtra("Title", getString(R.string.unsafeconditionTF5));
                    startActivity(objIntent);
                }
            }
        });
        fab_ev4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                } else {
                    menu.close(true);
                    objIntent = new Intent(ActivityDashboard.this, ActivityObserveSafetyNew.class);
                    objIntent.putExtra("Title", getString(R.string.undesiredeventEV4));
                    startActivity(objIntent);
                }
            }

        });
        fab_ev5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                } else {
                    menu.close(true);
                    objIntent = new Intent(ActivityDashboard.this, ActivityObserveSafetyNew.class);
                    objIntent.putExtra("Title", getString(R.string.dangerousactEV5));
                    startActivity(objIntent);
                }
            }

        });
        // A tap outside the open menu closes it without going through the session check.
        menu.setClosedOnTouchOutside(true);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Must run after tabLayout and viewPager are found, since both setup steps dereference
        // them.
        setUpViews();


        // Returning false leaves the touch unconsumed, so the check runs on each touch event
        // reaching this layout without blocking normal handling. One gesture of down, moves and up
        // can call logoutPopup several times.
        coordinatorLayoutDashboard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                }

                return false;
            }
        });
    }

    /**
     * Order matters: the adapter must be set on the pager before setUpTabLayout builds tabs from
     * it.
     */
    private void setUpViews(){
        setWithViewPager();
        setUpTabLayout();
    }
    private void setWithViewPager(){
        // The counts are passed as they stand, which is "0" every time the pager is built here.
        viewPagerAdapter = new AdapterViewPager(getSupportFragmentManager(), this,taskTotal,reviewTotal);
        // Keeps up to two pages on each side of the current one alive. This covers every page,
        // since at most two are added.
        viewPager.setOffscreenPageLimit(2);

        // Any role other than O, compared without case, gets a Review page first. Role O sees only
        // My Tags, so the tab count is 2 or 1 and page positions shift with it.
        if (!role.equalsIgnoreCase("O")) {
            ReviewFragment review =new ReviewFragment("Review");
            viewPagerAdapter.addFragment(review);
        }
        ReviewFragment incidents =new ReviewFragment("My Tags");
        // Only the My Tags page gets the preference instance, assigned straight into the
        // fragment's field before it is added.
        incidents.sharedPreferences = sharedPreferences;
        viewPagerAdapter.addFragment(incidents);
        viewPager.setAdapter(viewPagerAdapter);
    }


    /**
     * Toggles the whole language list, using the French row as the state. If it is visible, all
     * rows and dividers are hidden; if it is gone, they are all shown. If the French row were
     * INVISIBLE, neither branch would match and nothing would change.
     */
    public void click_Language (View view) {

        if (loFrench.getVisibility() == View.VISIBLE) {
            loFrench.setVisibility(View.GONE);
            lochinese.setVisibility(View.GONE);
            loEnglish.setVisibility(View.GONE);
            viewEnglish.setVisibility(View.GONE);
            loGerman.setVisibility(View.GONE);
            viewGerman.setVisibility(View.GONE);
            loPortuguese.setVisibility(View.GONE);
            viewPortuguese.setVisibility(View.GONE);
            lospanish.setVisibility(View.GONE);
            viewSpanish.setVisibility(View.GONE);
            loRomania.setVisibility(View.GONE);
            viewRomania.setVisibility(View.GONE);
            loArabic.setVisibility(View.GONE);
            viewArabic.setVisibility(View.GONE);
            loItalian.setVisibility(View.GONE);
            viewItalian.setVisibility(View.GONE);
            loRussian.setVisibility(View.GONE);
            viewRussian.setVisibility(View.GONE);
            loJapanese.setVisibility(View.GONE);
            loThai.setVisibility(View.GONE);
            viewJapanese.setVisibility(View.GONE);
            viewThai.setVisibility(View.GONE);
        } else if (loFrench.getVisibility() == View.GONE) {
            loFrench.setVisibility(View.VISIBLE);
            lochinese.setVisibility(View.VISIBLE);
            loEnglish.setVisibility(View.VISIBLE);
            viewEnglish.setVisibility(View.VISIBLE);
            loGerman.setVisibility(View.VISIBLE);
            viewGerman.setVisibility(View.VISIBLE);
            loPortuguese.setVisibility(View.VISIBLE);
            viewPortuguese.setVisibility(View.VISIBLE);
            lospanish.setVisibility(View.VISIBLE);
            viewSpanish.setVisibility(View.VISIBLE);
            loRomania.setVisibility(View.VISIBLE);
            viewRomania.setVisibility(View.VISIBLE);
            loArabic.setVisibility(View.VISIBLE);
            viewArabic.setVisibility(View.VISIBLE);
            loItalian.setVisibility(View.VISIBLE);
            viewItalian.setVisibility(View.VISIBLE);
            loRussian.setVisibility(View.VISIBLE);
            viewRussian.setVisibility(View.VISIBLE);
            loJapanese.setVisibility(View.VISIBLE);
            loThai.setVisibility(View.VISIBLE);
            viewJapanese.setVisibility(View.VISIBLE);
            viewThai.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Each language handler follows the same steps. It sets the static locale and the JVM default,
     * pushes a Configuration with that locale into the base context's resources, saves the
     * language code, then starts a fresh dashboard that loads with the new configuration. The
     * current instance is not finished, so it stays beneath the new one and the back key returns
     * to it.
     */
    public void click_French(View view) {
        mLocale = new Locale(LOCALE_FRENCH);
        Locale.setDefault(mLocale);
        // The new empty Configuration carries only the locale, and updateConfiguration applies it
        // with the current display metrics.
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // The language code is saved: a Locale built from a language code alone, such as
        // new Locale("fr"), has an empty country.
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_english(View view) {
        mLocale = new Locale(LOCALE_ENGLISH);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Example: Locale("en") gives en from getLanguage, and that is the value saved.
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);

           startActivity(objIntent);
    }
    public void click_German (View view) {
        mLocale = new Locale(LOCALE_GERMAN);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // With Locale("de"), the saved language code is de.
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_portuguese (View view) {
        mLocale = new Locale(LOCALE_PORTUGUES);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_chinese (View view) {
        mLocale = new Locale(LOCALE_CHINESE);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_spanish (View view) {
        mLocale = new Locale(LOCALE_SPANISH);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_romania (View view) {
        mLocale = new Locale(LOCALE_ROMANIA);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_arabic (View view) {
        mLocale = new Locale(LOCALE_ARABIC);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_italian (View view) {
        mLocale = new Locale(LOCALE_ITALIAN);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_russian (View view) {
        mLocale = new Locale(LOCALE_RUSSIAN);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }
    public void click_japanese (View view) {
        mLocale = new Locale(LOCALE_JAPANESE);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);

    }
    public void click_thai (View view) {
        mLocale = new Locale(LOCALE_THAI);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPrefManager.setLanguageSession(mLocale.getLanguage());
        objIntent = new Intent(ActivityDashboard.this, ActivityDashboard.class);
        startActivity(objIntent);
    }






    /**
     * setupWithViewPager makes one tab per adapter page, so getTabAt(i) is non-null for every i
     * below getCount. With role O there is one page and the loop runs once; otherwise it runs for
     * positions 0 and 1.
     */
    private void setUpTabLayout(){

        tabLayout.setupWithViewPager(viewPager);
        // GRAVITY_FILL spreads the tabs across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        for (int i=0; i<viewPagerAdapter.getCount(); i++){
            // Each tab's custom view is built by the adapter from the position and the role.
            tabLayout.getTabAt(i).setCustomView(viewPagerAdapter.prepareTabView(i,role));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this instance directly and returns true, so the default back handling does
        // not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed and does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a custom layout dialog. Unlike click_logout, a Yes here only sets the login session to
     * false and starts the login screen with CLEAR_TOP.
     */
    protected void confirmLogout() {
        // The Theme_Material_Light_Dialog_NoActionBar style gives a plain dialog frame around the
        // inflated layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(ActivityDashboard.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create();
        LayoutInflater inflater = getLayoutInflater();

        // Inflated without a parent, so layout_ attributes on the layout's root are not applied.
        View alertLayout = inflater.inflate(R.layout.layout_confirm, null);
        TextView title = (TextView) alertLayout.findViewById(R.id.title);
        TextView txtdescription = (TextView) alertLayout.findViewById(R.id.textView5);
        Button btnDone = (Button) alertLayout.findViewById(R.id.btnDone);

        Button btnCancel = (Button) alertLayout.findViewById(R.id.btnCancel);


            title.setText(getString(R.string.Logout));
        txtdescription.setText(getString(R.string.Doyouwanttologout));
        btnDone.setText(getString(R.string.Yes));
        btnCancel.setText(getString(R.string.No));

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Yes with an expired session, the dialog is left open and logoutPopup takes
                // over. Otherwise the session flag is cleared before the login screen starts.
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                } else {
                    SharedPrefManager.setLoginSession(false);
                    Intent objIntent = new Intent(getApplicationContext(), ActivityLogin.class);
                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    objIntent.putExtra("EXIT", false);
                    startActivity(objIntent);
                    // finish removes this dashboard instance, so back from the login screen does
                    // not return to it.
                    finish();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No always closes the dialog first and then checks the session, so an expired
                // session still reaches logoutPopup after No.
                alertDialog.dismiss();
                if (Utility.getExpiryTime(SharedPrefManager.getExpirationTime()) <= 0) {
                    logoutPopup();
                }

            }
        });


        // The fullscreen flag on the dialog's content view hides the status bar while that view is
        // visible.
        alertLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        alertDialog.setView(alertLayout);
        alertDialog.show();
    }

    /**
     * Order: delete the database file, create a new one through SafetyDBHelper, then call
     * Utility.updateTokenValidator with GetAnomalyMaster. If creation fails with IOException, the
     * message is logged and the token step is skipped. Any other exception calls
     * Utility.dismissProgress instead.
     */
    public void click_Sync(View view) {

        try {
            try {
                // If getDatabasePath returns dir/TF.sqlite, DB_PATH becomes dir/ and myPath
                // becomes dir/TF.sqlite again.
                DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
                myPath = DB_PATH + DB_NAME;
                context.deleteDatabase(myPath);
                // The helper is recreated on every sync and kept in the field that
                // getTFMasterDetails writes through.
                this.safetyDBHelper = new SafetyDBHelper(this);
                safetyDBHelper.createDataBase();

                // The name passed here is the one callTargetAsyncTask matches to start
                // getTFMasterDetails.
                Utility.updateTokenValidator(this, this, null, "GetAnomalyMaster");
            } catch (IOException e) {
                Log.e(TAG, e.getMessage().toString());
            }
        } catch (Exception ex) {
            Utility.dismissProgress();
        }

    }

    /**
     * Unlike confirmLogout, this path calls SharedPrefManager.logout and clears the whole task, so
     * nothing remains on the back stack behind the login screen. The dialog cannot be cancelled;
     * only Yes or No closes it.
     */
    public void click_logout(View view) {
        new android.app.AlertDialog.Builder(ActivityDashboard.this).
                setMessage(getString(R.string.Doyouwanttologout)).
                setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The session is cleared before the login screen starts, and the new-task
                        // flags leave the login screen as the only activity.
                        SharedPrefManager.logout();
                        Intent objIntent = new Intent(getApplicationContext(), ActivityLogin.class);
                        objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(objIntent);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * Reached only through callTargetAsyncTask. Shows progress and posts the user code with an
     * empty password and the JWT access token to the GetAnomalyMaster endpoint. The reply callback
     * then fills and inserts the four tables in order and shows one success or failure message.
     */
    private void getTFMasterDetails() {
            plantMasters = new ArrayList<>();
            functionMasters = new ArrayList<>();
            subfunctionMasters = new ArrayList<>();
            categoryMasters = new ArrayList<>();

        // The progress dialog is closed either in processFinish or in the outer catch, if building
        // or starting the request throws.
        Utility.showProgress(this);
        try {
            String url = GeneralMethods.url + "/GetAnomalyMaster";
            objJsonInput = new JSONObject();
            // The user code is the SGID preference, or an empty string when none is stored. The
            // password is always sent empty.
            objJsonInput.put("userCode", sharedPreferences.getString("SGID", ""));
            objJsonInput.put("password","");
            // processFinish runs with the POST reply. All parsing and inserts live in this
            // callback rather than after execute.
            new HttpAsyncTaskPost(new HttpAsyncTaskPost.AsyncResponse() {
                @Override
                public void processFinish(String response) throws JSONException {

                      // An empty or unreadable response is reported as a failed sync; the progress
                      // dialog is dismissed either way.
                      if (response.length() > 0) {
                          try {
                              objJsonData = new JSONObject(response);
                              // The arrays are read in the fixed order Plant, Function, SubFunction,
                              // Environmental. A missing key throws JSONException, which leaves the
                              // tables read so far already inserted and skips the tables after it.
                              objJsonArray = objJsonData.getJSONArray("Plant");
                              for (int i = 0; i < objJsonArray.length(); i++) {
                                plantMaster = new SafetyMaster();
                                // Plant rows keep PlantCode and PlantDesc. Example: a reply with
                                // three Plant objects gives three SafetyMaster rows and one
                                // insertPlantMaster call with all three.
                                plantMaster.setSafetyPlantCode(objJsonArray.getJSONObject(i).getString("PlantCode"));
                                plantMaster.setSafetyPlant(objJsonArray.getJSONObject(i).getString("PlantDesc"));
                                  plantMasters.add(plantMaster);
                                }
                                // Each table is inserted once, after its whole array is parsed. A
                                // bad entry midway throws before the insert, so none of that
                                // table's rows are written.
                                safetyDBHelper.insertPlantMaster(plantMasters);

                              objJsonArray = objJsonData.getJSONArray("Function");
                              for (int i = 0; i < objJsonArray.length(); i++) {
                                functionMaster = new SafetyMaster();
                                // Function rows carry the PlantCode they belong to, and
                                // SubFunction rows carry their FunctionCode, so the stored tables
                                // keep their parent codes.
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
                                // Environmental entries become category rows built from Category
                                // and EventDesc.
                                categoryMaster.setCategory(objJsonArray.getJSONObject(i).getString("Category"));
                                categoryMaster.setCategoryEvent(objJsonArray.getJSONObject(i).getString("EventDesc"));
                                  categoryMasters.add(categoryMaster);
                                }

                                safetyDBHelper.insertCategoryMaster(categoryMasters);
                          } catch (JSONException e) {
                              // Read as no reply, so the sync is reported as failed.
                              response = "";
                          }
                        }

                        // Runs for every reply, whether the sync succeeded or failed.
                        Utility.dismissProgress();
                        // Example: a reply of {} has length 2, but getJSONArray("Plant") throws,
                        // so response becomes empty and the failure message shows.
                        Utility.displayMessage(toolbar.getRootView(), getString(response.length() > 0 ? R.string.successfully_synchronized : R.string.ServicenotreachableTryAgain));

                }
            }).execute(url,objJsonInput.toString(), SharedPrefManager.getJWTAccessToken());
        } catch (Exception ex) {
            // Catches failures while building the body or starting the request, so the progress
            // dialog does not stay up.
            Utility.dismissProgress();
        }
    }

    @Override
    public void updateAccessToken(View view, Context context, String viewName) {
        // Forwards the view, context and view name unchanged, with this activity as the
        // TokenSessionManager.
        NewAccessTokenAsyncTask.getNewAccessToken(view, context, this, viewName);
    }

    @Override
    public void showDialogueOnSessionExpire(View view, Context context) {
        // The view and context arguments are ignored; the dialog is built from this activity.
        Utility.sessionExpiredDialogue(this);
    }

    @Override
    public void callTargetAsyncTask(View view, String viewName) {

        // Compared without case, and any other name does nothing. viewName must be non-null.
        if(viewName.equalsIgnoreCase("GetAnomalyMaster"))
            getTFMasterDetails();
    }
    @Override
    protected int getLayoutResourceId() {
        // The layout id is handed to BaseActivity through this override.
        return R.layout.activity_dashboard;
    }
}
