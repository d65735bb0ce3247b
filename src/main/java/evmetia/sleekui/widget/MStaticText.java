package evmetia.sleekui.widget;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MWidget;

/**
 * This class impliments static text widget.
 */
public class MStaticText extends MWidget
{
    /**
     * This method is used to set font for the MStaticText widget.
     * @param font the font that will be used.
     */
    public native void SetFont(MComDef.MFont font);
    
    /**
     * This method return the font that used by the MStaticText widget.
     * @return the font that be used now.
     */
    public native MComDef.MFont getFont();
    
    /**
     * Set text for the static text widget. If repeat set the text, the stat text widget will show the last text.
     * @param szText the string will be set.
     */
    public native void setText(String szText);

    /**
     * Get text which be used now for the static text widget.
     * @return the string which will be displaied by the widget.
     */
    public native String getText();
}
