/*
 * Lists devices through a ReminderAdapter. Tapping a row opens RemindingSetupActivity with the
 * row's device id. The adapter is thrown away and rebuilt on every resume, so the list is refilled
 * each time the screen comes back. onDestroy detaches the footer, the divider and the adapter
 * before clearing the fields.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeza.clouddevice.database.DeviceSettings;

public class RemindingActivity extends Activity implements android.widget.AdapterView.OnItemClickListener   {

    /**
     * The adapter.
     */
    private ReminderAdapter adapter;

    /**
     * The listView.
     */
    private ListView listView;

    /**
     * The footerView.
     */
    private TextView footerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The window feature and layout are set first, and super.onCreate is called only at the
        // end of this method, after the list is configured.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reminding);
        // The right title button is hidden, and the left one closes the screen.
        findViewById(R.id.btn_fancyCustomTitleTextView_right).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(R.id.btn_fancyCustomTitleTextView_left))
                .setOnClickListener(new FinishClickListener(this));

        listView = (ListView) findViewById(R.id.listview_reminding);
        // The footer is an empty TextView with zero lines. It is enabled for footer dividers so a
        // divider is drawn below the last row. It is added here, before onResume sets any adapter,
        // because older ListView versions only accept footers added before setAdapter.
        footerView = new TextView(this);
        footerView.setLines(0);
        // The divider fades from transparent to opaque grey and back, drawn one pixel high.
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0, 0xFF8F8F8F, 0}));
        listView.setDividerHeight(1);
        listView.addFooterView(footerView, null, true);
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs in reverse of setup: footer, then divider and adapter on the list, then the
        // adapter's own items.
        if (null != listView) {
            if (null != footerView) {
                listView.removeFooterView(footerView);
                footerView = null;
            }
            listView.setDivider(null);
            listView.setAdapter(null);
            listView = null;
        }
        if (null != adapter) {
            adapter.clear();
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The old adapter is detached and cleared before a new one is made, so the list never
        // shows a cleared adapter.
        if (null != listView) {
            listView.setAdapter(null);
        }
        if (null != adapter) {
            adapter.clear();
            adapter = null;
        }

        adapter = new ReminderAdapter(this);
        // listView is set in onCreate, which always runs before onResume.
        listView.setAdapter(adapter);
        super.onResume();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header views are added, so the clicked position indexes the adapter directly.
		Log.v("RemindingActivity", "Click "+ position);
		
		String packageName = getPackageName();
		// The explicit component name assumes the application package name equals the Java package
		// that RemindingSetupActivity lives in.
		String targetClass = getPackageName()+".RemindingSetupActivity";
		
		// Every adapter item is expected to be a DeviceSettings; any other type makes the cast
		// throw.
		DeviceSettings device = (DeviceSettings) adapter.getItem(position);
		int deviceId = device.getId();
		
		Intent intent = new Intent();
		// RemindingSetupActivity reads this "deviceId" extra with -1 as its "missing" value.
		intent.putExtra("deviceId", deviceId);
		intent.setComponent(new ComponentName(packageName, targetClass));
		startActivity(intent);
	}
}
