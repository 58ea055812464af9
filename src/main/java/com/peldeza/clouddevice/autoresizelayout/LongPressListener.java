/*
 * Empty marker type; a non-null one arms the 800 ms timer in LayoutItem.onPress.
 */
package com.peldeza.clouddevice.autoresizelayout;

public interface LongPressListener {
}
