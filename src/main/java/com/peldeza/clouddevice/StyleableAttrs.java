package com.peldeza.clouddevice;

/**
 * Attribute arrays of the app's own views.
 */
public final class StyleableAttrs {

	/**
	 * SearchButton: 0 text appearance, 1 image, 2 pressed image, 3 text, 4 text color, 5 spacer
	 * width in pixels.
	 */
	public static final int[] SearchButtonAttrs = R.styleable.SearchButton;
}
