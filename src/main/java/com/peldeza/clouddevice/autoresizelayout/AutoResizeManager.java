package com.peldeza.clouddevice.autoresizelayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live AutoResizeViews. Each view registers itself when built and unregisters in
 * release(), so clear() releases only the views that nobody has released yet, each once.
 */
public final class AutoResizeManager {
	private static AutoResizeManager instance = null;
	
	private List views = new ArrayList();
	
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
	 * Releases every registered view. release() unregisters the view, so the list is walked on a
	 * copy.
	 */
	public final void clear(){
		List copy = new ArrayList(views);
		for(int i=0; i<copy.size(); i++){
			((AutoResizeView) copy.get(i)).release();
		}
		views.clear();
	}
}
