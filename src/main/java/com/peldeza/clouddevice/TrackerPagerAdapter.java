package com.peldeza.clouddevice;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.peldeza.clouddevice.weatherapp.FragmentForecast;

/**
 * Two-page adapter: position 0 is FragmentTracker and position 1 the forecast.
 */
public class TrackerPagerAdapter extends FragmentPagerAdapter  {

    /**
    * Context.
    * */
    Context context = null ;

    /**
    * Get page title.
    *
    * @param position
    *            : the index
    */
    @Override
    public CharSequence getPageTitle(final int position) {
        // Every position gets the same title, taken from FragmentTracker.
        return FragmentTracker.getFragmentTag();
    }

    /**
    * Constructor.
    *
    * @param c
    *            : context
    * @param fm
    *            : FragmentManager
    */
    public TrackerPagerAdapter(final Context c, final FragmentManager fm) {
        super(fm);
        context = c;

    }

    /**
    *  Get total count.
    *
    *  @return 2
    */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment result = null;
        switch (position) {
        case 0:
            result = FragmentTracker.getInstance();
            break;
        case 1:
            result = FragmentForecast.getInstance();
            break;
        // Any other position returns null.
        default:
            break;
        }
        return result;
    }
}
