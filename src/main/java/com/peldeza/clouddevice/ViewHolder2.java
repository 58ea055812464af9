package com.peldeza.clouddevice;

import android.widget.TextView;

/**
 * Holds five TextView references, set directly by callers; all start null.
 */
final class ViewHolder2 {

	TextView firstText;
	TextView secondText;
	TextView thirdText;
	TextView fourthText;
	TextView fifthText;
}
