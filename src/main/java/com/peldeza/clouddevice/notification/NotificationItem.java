/*
 * Holds one notification entry: a type code, a detail text, an extra integer, a timestamp and a
 * dimmed flag. An entry can be built from typed values or from strings given in the same field
 * order that toString writes, separated by pipes. The title and description are not stored; they
 * are looked up through NotificationMsgManager from the type and extra, using the stored context.
 */
package com.peldeza.clouddevice.notification;

import android.content.Context;

public final class NotificationItem {
	
	private Context	context		= null;
	private boolean dimmed		= false;

	private int		type		= 0;
	private String	detail		= null;
	private int		extra		= 0;
    private long    timestamp   = 0;

	public NotificationItem(Context context, 
							int type, String detail, int extra, 
							long timestamp) {
		
		super();
		
		this.context	= context;
		this.dimmed		= false;
		
		this.type		= type;
		this.detail		= detail;
		this.extra		= extra;
		this.timestamp	= timestamp;
	}
	
	public NotificationItem(final Context context, 
							String dimmed, String type, String detail, String extra,
							String timestamp) {
		
		super();

		this.context	= context;
		// Only the value 1 counts as dimmed. Any numeric string that fails to parse makes
		// Integer.parseInt or Long.parseLong throw NumberFormatException.
		this.dimmed		= Integer.parseInt(dimmed) == 1;
		
		this.type		= Integer.parseInt(type);
		this.detail		= detail;
		this.extra		= Integer.parseInt(extra);
		this.timestamp	= Long.parseLong(timestamp);
	}

	public final void setDimmed() {
		this.dimmed = true;
	}

	public final boolean isDimmed() {
		return dimmed;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final String getDetail() {
		return detail;
	}

	public final int getType() {
		return type;
	}
	
	/**
	 * Resets every field to its declared default, the context included.
	 */
	public final void clear() {
		this.context	= null;
		this.dimmed		= false;

		this.type		= 0;
		this.detail		= null;
		this.extra		= 0;
		this.timestamp	= 0;
	}

	public final String getTitle() {
		
		return NotificationMsgManager
				.getInstance(context)
				.getTitle(type);
	}

	public final String getDescription() {
		return NotificationMsgManager
				.getInstance(context)
				.getMessage(type, extra);
	}
	
	@Override
	public final String toString() {
		
		StringBuffer buf = new StringBuffer();
		
		buf
		.append(dimmed ? "1" : "0").append("|")
		.append(type).append("|")
		.append(detail).append("|")
		.append(extra).append("|")
		.append(timestamp);
		
		return buf.toString();
	}
}
