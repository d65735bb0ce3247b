package evmetia.sleekui.widget;

import evmetia.sleekui.MWidget;

/**
 * This class provides an interface to set progress bar widget.
 * 
 * Using texture is to fill the widget, and its location and size is decided by completion.
 */
public class MProgressBar extends MWidget  
{
    /**
     * This method is set's the value of the progress bar.
     * 
     * @param completion the value of the completion
     */
    public final native void setCompletion(int completion);
}
