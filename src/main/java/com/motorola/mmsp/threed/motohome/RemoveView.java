package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Remove strip of the panel previews (trash icon panel_trash_can_icon over the opaque background
 * panel_opaque_background). ProfileView shows it in place of the AddView while a preview is
 * dragged, drops on it remove the panel, and it is disabled while only one panel is left.
 */
public class RemoveView extends FrameLayout {

	public RemoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
