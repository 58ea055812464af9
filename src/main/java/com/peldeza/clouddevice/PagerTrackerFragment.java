/*
 * Hosts a ViewPager of tracker pages. onCreateView inflates the layout, attaches the adapter and
 * adds a page-change listener; the adapter is created once and reused if the view is created
 * again.
 */
package com.peldeza.clouddevice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PagerTrackerFragment extends Fragment {
    public ViewPager pager;
    static boolean DEBUG_LOG = false;
    
	@Override
	public void onDestroy() {
		if(DEBUG_LOG)Log.v("PagerTrackerFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(DEBUG_LOG)Log.v("PagerTrackerFragment", "onCreateView ");
		View v = inflater.inflate(R.layout.pager_tracker, container, false);
		
		pager= (ViewPager) v.findViewById(R.id.pager);
		
		buildAdapter(pager);
		pager.setOnPageChangeListener(new PagerPageChangeListener(this));
		
		return v;
	}

	
	public PagerAdapter adapter;
	
	private void buildAdapter(ViewPager pager) {
		if(DEBUG_LOG)Log.v("PagerTrackerFragment", "buildAdapter ");
		// Built with the child fragment manager, so its pages are managed inside this fragment;
		// keeping it in a field lets a recreated view reuse the same adapter.
		if (adapter == null){
			adapter = new TrackerPagerAdapter(getActivity(), getChildFragmentManager());
		}
		pager.setAdapter(adapter);
	}
}
