package com.peldeza.clouddevice;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.peldeza.clouddevice.weatherapp.FragmentForecast;

/**
 * Single-page adapter. getCount returns 1, so only position 0 (FragmentTracker) is requested; the
 * forecast case at 1 is reached only if the count is raised.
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
    *  @return 1
    */
    @Override
    public int getCount() {
        return 1;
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
