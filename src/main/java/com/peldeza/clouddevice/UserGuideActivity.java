/*
 * Shows the user guide as swipeable pages with a row of dot indicators. It has five pages and five
 * dots on the first run ("first_time_init" still true) and four otherwise. onCreate reads the
 * saved profile, builds the pager, jumps to the page given by the "page" extra, and turns
 * Bluetooth on if it is off. While resumed, a preference listener receives changes to the
 * settings. hasValidProfile and goToLastPage are entry points for the helper classes that receive
 * this activity.
 */
package com.peldeza.clouddevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class UserGuideActivity extends FragmentActivity {

    /** The number of the page. */
    int pageCount ;

    /** The pager. */
    ViewPager pager ;

    /** The pager adapter. */
    private PagerAdapter pagerAdapter ;

    /** The "first_time_init" saved val. */
    boolean firstTime ;

    /** The preferences. */
    SharedPreferences prefs ;

    /** First dot. */
    private LinearLayout firstDot ;

    /** Second dot. */
    private LinearLayout secondDot ;

    /** Third dot. */
    private LinearLayout thirdDot ;

    /** Fourth dot. */
    private LinearLayout fourthDot ;

    /** Fifth dot. */
    private LinearLayout fifthDot ;

    /** User name. */
    String userName ;

    /** Email address. */
    String emailAddress ;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;
        setContentView(R.layout.activity_user_guide);

        // Read whether this is the first time initialization.
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE) ;
        // A missing key counts as the first run.
        firstTime = prefs.getBoolean("first_time_init", true) ;
        // A profile saved before is read here and on each resume; changes while resumed come
        // through prefsListener.
        userName = prefs.getString("user_name", null) ;
        emailAddress = prefs.getString("email_address", null) ;

        // pageCount is fixed here, before the pager adapter is built.
        if(!firstTime) {
            pageCount = 4 ;
        }else {
            pageCount = 5 ;
        }
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new UserGuidePagerAdapter(UserGuideActivity.this,getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new UserGuidePageListener(this));

        firstDot = (LinearLayout) findViewById(R.id.dot1);
        secondDot = (LinearLayout) findViewById(R.id.dot2);
        thirdDot = (LinearLayout) findViewById(R.id.dot3);
        fourthDot = (LinearLayout) findViewById(R.id.dot4);
        fifthDot = (LinearLayout) findViewById(R.id.dot5);

        // The fifth dot is shown only on the first run, matching the extra page.
        if(firstTime) {
            fifthDot.setVisibility(View.VISIBLE);
        }else {
            fifthDot.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        // The default 0 keeps the pager on its first page; a different value jumps to that page
        // before updateDots marks it.
        int page = intent.getIntExtra("page",0);

        if(page != 0) {
            pager.setCurrentItem(page);
        }

        updateDots();

        //開啟藍芽控制
        final BluetoothManager bt = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
        if(bt != null){
            BluetoothAdapter btAdapter = bt.getAdapter();
            // enable() turns the adapter on without asking the user, and needs the BLUETOOTH_ADMIN
            // permission.
            if(!btAdapter.isEnabled()){
                btAdapter.enable();
            }
        }
    }

    /**
     * On resume.
     */
    @Override
    public void onResume(){
        super.onResume() ;
        // Registered only between onResume and onPause, so changes made while the guide is paused
        // reach no listener.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener) ;
        // A profile saved while the guide was paused reached no listener, so it is read again.
        userName = prefs.getString("user_name", null) ;
        emailAddress = prefs.getString("email_address", null) ;
    }

    /**
     * On pause.
     */
    @Override
    public void onPause() {
        super.onPause() ;
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener) ;
    }

    /**
     * Whether a user name is set and the email address is valid.
     */
    static boolean hasValidProfile(final UserGuideActivity activity) {
        boolean valid = false;
        if (activity.userName != null && activity.emailAddress != null) {
            String email = activity.emailAddress;
            if (email != null && !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Update dots.
     */
    final void updateDots() {
        // Every dot is first reset to dark teal, then only the dot for the current page turns
        // yellow. Pages 0 to 4 map to dots 1 to 5, and any other index leaves all dots dark.
        if(firstDot != null) {
            firstDot.setBackgroundColor(0xFF0D686E);
        }
        if(secondDot != null) {
            secondDot.setBackgroundColor(0xFF0D686E);
        }
        if(thirdDot != null) {
            thirdDot.setBackgroundColor(0xFF0D686E);
        }
        if(fourthDot != null) {
            fourthDot.setBackgroundColor(0xFF0D686E);
        }
        if(fifthDot != null) {
            fifthDot.setBackgroundColor(0xFF0D686E);
        }
        if(pager.getCurrentItem() == 0) {
            if(firstDot != null) {
                firstDot.setBackgroundColor(0xFFFFC800);
            }
        }else if(pager.getCurrentItem() == 1) {
            if(secondDot != null) {
                secondDot.setBackgroundColor(0xFFFFC800);
            }
        }else if(pager.getCurrentItem() == 2) {
            if(thirdDot != null) {
                thirdDot.setBackgroundColor(0xFFFFC800);
            }
        }else if(pager.getCurrentItem() == 3) {
            if(fourthDot != null) {
                fourthDot.setBackgroundColor(0xFFFFC800);
            }
        }else if(pager.getCurrentItem() == 4) {
            if(fifthDot != null) {
                fifthDot.setBackgroundColor(0xFFFFC800);
            }
        }
    }

    /**
     * Listen the perferences change.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new UserGuidePreferenceListener(this);

    /**
     * Go to last page;
     */
    public final void goToLastPage() {
        // ViewPager clamps an index past the end to the adapter's last page, so 5 reaches the last
        // page whenever the adapter has five pages or fewer.
        pager.setCurrentItem(5);
    }
}
