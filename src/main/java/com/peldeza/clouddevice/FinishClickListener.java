/*
 * Closes its RemindingActivity when the attached view is clicked, with no other action.
 */
package com.peldeza.clouddevice;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final RemindingActivity activity;

	FinishClickListener(RemindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
