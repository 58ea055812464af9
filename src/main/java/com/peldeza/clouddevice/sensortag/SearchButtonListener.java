/*
 * On click, starts SearchActivity through an explicit Intent, using the context held by the given
 * SearchButton.
 */
package com.peldeza.clouddevice.sensortag;

import android.content.Intent;
import android.view.View;

final class SearchButtonListener implements View.OnClickListener {

	final SearchButton button;

	SearchButtonListener(SearchButton parent) {
		button = parent;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(button.context, SearchActivity.class);
		button.context.startActivity(intent);
	}
}
