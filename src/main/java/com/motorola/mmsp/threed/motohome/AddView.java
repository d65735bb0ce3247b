package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Top strip of the panel previews that holds the add button (panel_add_icon). ProfileView shows
 * it, swaps it for the RemoveView while a preview is dragged and listens to the button's clicks.
 */
public class AddView extends FrameLayout {

	public AddView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
