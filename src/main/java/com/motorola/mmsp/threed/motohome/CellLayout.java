package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cell grid under the name the app tray's screens use; it is a WorkspacePanelView, and
 * CellLayout.LayoutParams is WorkspacePanelView.LayoutParams.
 */
public class CellLayout extends WorkspacePanelView {
    public CellLayout(Context context) {
        super(context);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
