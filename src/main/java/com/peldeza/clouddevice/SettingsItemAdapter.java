/*
 * Builds the main settings list rows from a SettingsItem array and reuses row views through a view
 * holder kept as the view tag. Each row shows its title and, when both flags are set, a toggle
 * with no label. Row 1 instead shows a Celsius/Fahrenheit pair whose highlight follows
 * MainScreenActivity.useCelsius.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public final class SettingsItemAdapter extends ArrayAdapter {
    final MainScreenActivity activity;
    Context context;
    int layoutResId;
    SettingsItem items[];

    public SettingsItemAdapter(MainScreenActivity mainscreenactivity, Context context1, SettingsItem settingItems[])
    {
        // The same array goes to the superclass and into items, and getView indexes items directly
        // with the list position.
        super(context1, R.layout.settings_item, settingItems);
        items = null;
        layoutResId = R.layout.settings_item;
        activity = mainscreenactivity;
        context = context1;
        items = settingItems;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        SettingsViewHolder viewholder;
        if(view == null)
        {
            // attachToRoot false takes the parent's layout params without adding the view; the
            // list adds it itself.
            view = ((Activity)context).getLayoutInflater().inflate(layoutResId, viewgroup, false);
            viewholder = new SettingsViewHolder(this);
            viewholder.titleView = (TextView)view.findViewById(R.id.item_text);
            viewholder.toggleButton = (ToggleButton)view.findViewById(R.id.item_switch);
            viewholder.unitLayout = (LinearLayout)view.findViewById(R.id.temperature_settings);
            viewholder.celsiusView = (TextView)view.findViewById(R.id.temperature_celsius);
            viewholder.fahrenheitView = (TextView)view.findViewById(R.id.temperature_fahrenheit);
            view.setTag(viewholder);
        } else
        {
            viewholder = (SettingsViewHolder)view.getTag();
        }
        SettingsItem settingsitem = items[i];
        viewholder.titleView.setText(activity.getResources().getString(settingsitem.titleResId));
        // Resets title, toggle and unit layout, because a recycled view may still hold another
        // row's state.
        viewholder.titleView.setVisibility(View.VISIBLE);
        viewholder.toggleButton.setVisibility(View.VISIBLE);
        viewholder.unitLayout.setVisibility(View.GONE);
        // Row 1 is picked by position, not by flags: its title and toggle are hidden and the unit
        // pair is shown.
        if(i == 1)
        {
            viewholder.titleView.setVisibility(View.GONE);
            viewholder.toggleButton.setVisibility(View.GONE);
            viewholder.unitLayout.setVisibility(View.VISIBLE);
            // The selected unit and the other one swap the same two text and background colour
            // pairs.
            if(MainScreenActivity.useCelsius)
            {
                viewholder.celsiusView.setTextColor(Color.parseColor("#0D686E"));
                viewholder.celsiusView.setBackgroundColor(Color.parseColor("#0EDB93"));
                viewholder.fahrenheitView.setTextColor(Color.parseColor("#02C9D6"));
                viewholder.fahrenheitView.setBackgroundColor(Color.parseColor("#0A5358"));
            } else
            {
                viewholder.celsiusView.setTextColor(Color.parseColor("#02C9D6"));
                viewholder.celsiusView.setBackgroundColor(Color.parseColor("#0A5358"));
                viewholder.fahrenheitView.setTextColor(Color.parseColor("#0D686E"));
                viewholder.fahrenheitView.setBackgroundColor(Color.parseColor("#0EDB93"));
            }
        }
        // A zero in either flag hides the toggle, row 1 included. Otherwise empty on and off text
        // leaves the toggle unlabelled in both states.
        if(settingsitem.switchable == 0 || settingsitem.toggleable == 0)
        {
            viewholder.toggleButton.setVisibility(View.GONE);
        } else
        {
            viewholder.toggleButton.setTextOn("");
            viewholder.toggleButton.setTextOff("");
            viewholder.toggleButton.setText("");
            viewholder.toggleButton.setVisibility(View.VISIBLE);
        }
        // New listeners are made on each bind, so a recycled view's toggle gets the current
        // position i rather than its old one.
        viewholder.toggleButton.setOnClickListener(new ToggleCheckListener(this, i));
        viewholder.celsiusView.setOnClickListener(new CelsiusClickListener(this));
        viewholder.fahrenheitView.setOnClickListener(new FahrenheitClickListener(this));
        return view;
    }
}
