/*
 * Keeps one process-wide list of AutoResizeView objects, so that a screen going away can release
 * all of its own views in a single call.
 */
package com.peldeza.clouddevice.autoresizelayout;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live AutoResizeViews. Each view registers itself when built and unregisters in
 * release(), so clear() releases only the views that nobody has released yet, each once, and
 * only those of the given screen.
 */
public final class AutoResizeManager {
	private static AutoResizeManager instance = null;
	
	/**
	 * A raw list of AutoResizeView entries. register skips duplicates, so each view appears at
	 * most once.
	 */
	private List views = new ArrayList();
	
	/**
	 * Lazily creates the single manager. The method is synchronized so two threads cannot each
	 * create one.
	 */
	public static synchronized AutoResizeManager getInstance(){
		if(instance == null) instance = new AutoResizeManager();
		return instance;
	}
	
	public final void register(AutoResizeView view){
		if(!views.contains(view)) views.add(view);
	}
	
	public final void unregister(AutoResizeView view){
		views.remove(view);
	}
	
	/**
	 * Releases every registered view built with the given context; another screen's views stay.
	 * release() unregisters the view, so the list is walked on a copy.
	 */
	public final void clear(Context context){
		List copy = new ArrayList(views);
		for(int i=0; i<copy.size(); i++){
			if (((AutoResizeView) copy.get(i)).getContext() == context)
				((AutoResizeView) copy.get(i)).release();
		}
	}
}
