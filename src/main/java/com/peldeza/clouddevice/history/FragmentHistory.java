package com.peldeza.clouddevice.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment for displaying of history
 * View of this fragment presented by HistoryView
 */
public class FragmentHistory extends Fragment {

	/**
	 * Reused across onCreateView calls, so kind only applies when the view is first built.
	 */
	private  HistoryView 			view 		= null;
	private int kind = 1;
	/**
	 * Set in onStart and cleared in onDestroy.
	 */
	private static FragmentHistory instance = null;

	
	public final void resetKind() {
		kind = 1;
	}
	
	@Override
    public View onCreateView(
    		LayoutInflater 	inflater, 
			ViewGroup 		container,
            Bundle 			savedInstanceState) {
		
		if(view == null) {
			view = new HistoryView(getActivity(), kind);
		}
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is null when the fragment is destroyed before onCreateView ran.
		if( view != null)
			view.release();
		view = null;

		instance = null;
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		if( view != null)
			view.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		if( view != null)
			view.onAttach();
	}
}
