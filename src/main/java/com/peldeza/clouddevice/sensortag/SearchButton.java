/*
 * Compound view that centres a horizontal row of image, spacer and text inside itself. Its
 * settings come from SearchButtonAttrs, read by index: 0 text appearance, 1 image, 2 pressed
 * image, 3 text, 4 text colour, 5 spacer width. All three constructors lead into init, which also
 * makes the whole view clickable.
 */
package com.peldeza.clouddevice.sensortag;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldeza.clouddevice.StyleableAttrs;

public class SearchButton extends RelativeLayout {

	Context context;
	
    public SearchButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SearchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        LinearLayout wrapper = new LinearLayout(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        wrapper.setLayoutParams(layoutParams);
        this.addView(wrapper);

        TextView text = new TextView(this.context);
        ImageView image = new ImageView(this.context);

        // Load attributes
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, StyleableAttrs.SearchButtonAttrs, defStyle, 0);

        // Image and text
        int imageId = typedArray.getResourceId(1, 0);
        // A resource id of 0 means the attribute was not set.
        if (imageId > 0) {
            image.setImageResource(imageId);
        }

        text.setText(typedArray.getString(3));

        int srcPressedId = typedArray.getResourceId(2, 0);
        // Both images go into the same ImageView, so when index 2 is set, the pressed image
        // replaces the normal one.
        if (srcPressedId > 0) {
            image.setImageResource(srcPressedId);
        }
        
        int textColor = typedArray.getColor(4, -1);
        // The hasValue check is needed because the default -1 is itself a valid colour, white, so
        // colour is applied only when the attribute is given.
        if (typedArray.hasValue(4)) {        
            text.setTextColor(textColor);
        }

        int templateId = typedArray.getResourceId(0, -1);
        // getResourceId returns the default -1 when the attribute is absent, so the appearance is
        // applied only when set.
        if (templateId >= 0) {
        	text.setTextAppearance(this.context, templateId);
        }

        // Spacer
        View space = new View(this.context);

        // LayoutParams widths are in pixels, so a value of 10 gives a 10 px gap between image and
        // text; absent means 0.
        int space_width = typedArray.getInt(5, 0);
        LinearLayout.LayoutParams space_layoutParams = new LinearLayout.LayoutParams(space_width, LayoutParams.WRAP_CONTENT);
        space_layoutParams.gravity = Gravity.CENTER;
        space.setLayoutParams(space_layoutParams);

        // One params object is shared by image and text, and both are centred in the row.
        LinearLayout.LayoutParams center_layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center_layoutParams.gravity = Gravity.CENTER;
        image.setLayoutParams(center_layoutParams);
        text.setLayoutParams(center_layoutParams);

        wrapper.addView(image);
        wrapper.addView(space);
        wrapper.addView(text);
        
        // Recycled only after the last attribute read above.
        typedArray.recycle();

        this.setOnClickListener(new SearchButtonListener(this));
    }
}
