package com.peldeza.clouddevice;

import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

final class LocationSearchTextWatcher implements TextWatcher {
    final LocationSelectActivity activity;

    LocationSearchTextWatcher(LocationSelectActivity locationselectactivity) {
        activity = locationselectactivity;
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    /**
     * Each edit cancels the search before it and starts a new search task. The query is read from
     * the activity's input field, not from the editable.
     */
    public final void afterTextChanged(Editable editable) {
        String query = activity.searchInput.getText().toString();
        if(activity.searchTask != null)
            activity.searchTask.cancel(true);
        activity.searchTask = new JsonLocationTask(activity, ((byte) (0)));
        // executeOnExecutor exists only from API 11. On the thread pool, searches can overlap
        // instead of queuing behind each other.
        if(Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.HONEYCOMB )
        {
	        activity.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
	            query
	        });
        }
        else
        {
        	activity.searchTask.execute(new String[] {
                    query
                });
        }

    }
}
