/*
 * Click listener that hides the tracker fragment's device panel.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class HideViewClickListener implements View.OnClickListener {
        final FragmentTracker tracker;

        HideViewClickListener(FragmentTracker tracker) {
                super();
                this.tracker = tracker;
                return;
        }

	@Override
	public final void onClick(final View view) {
		// GONE, unlike INVISIBLE, also removes the panel's space from the layout.
		this.tracker.devicePanelLayout.setVisibility(View.GONE);
	}
}
