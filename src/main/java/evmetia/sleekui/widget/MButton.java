package evmetia.sleekui.widget;

import evmetia.sleekui.MWidget;

/**
 * This widget implement the button widget.
 * 
 * <br>This widget support the following events:</br>
 * 
 * 1.{@link #AMUI_NTF_BN_PUSHED AMUI_NTF_BN_PUSHED}.<br></br>
 * 
 * 2.{@link #AMUI_NTF_BN_RELEASE AMUI_NTF_BN_RELEASE}.<br></br>
 * 
 * 3.{@link #AMUI_NTF_BN_LONGPUSHED AMUI_NTF_BN_LONGPUSHED}.<br></br>
 */
public class MButton extends MWidget
{
    /**
     * Listener used to watch the button push.
     */
    public interface OnPushListener
    {
        /**
         * Called when the user push the button.
         * @param button the widget that generated the event.
         */
        void onPush(MButton button);

        /**
         * Called when the user release the button.
         * @param button the widget that generated the event.
         */
        void onPushRelease(MButton button);

        /**
         * Called when the user long push the button.
         * @param button the widget that generated the event.
         */
        void onLongPush(MButton button);
    }

    /**
     * Engine notification ids handled by messageProcess. RELEASE (0xa000) is numbered below PUSHED
     * (0xa001).
     */
    static final int AMUI_NTF_BN_RELEASE = 0xa000;

    static final int AMUI_NTF_BN_PUSHED = 0xa001;

    static final int AMUI_NTF_BN_LONGPUSHED = 0xa004;

    /**
     * State values for setState. For setText the state goes in the high 16 bits of elem_id and the
     * texture in the low 16: (BTN_STATE_PUSHED << 16) | 2 gives 0x00010002.
     */
    public static final int BTN_STATE_NORMAL = 0;

    public static final int BTN_STATE_PUSHED = 1;

    public static final int BTN_STATE_DISABLE = 2;

    public static final int BTN_STATE_FOCUS = 3;
    
    /**
     * May be null; button events are still consumed then, just with no callback.
     */
    private OnPushListener mOnPushListener;

    public final void setOnPushListener(OnPushListener listener)
    {
        mOnPushListener = listener;
    }
    
    public final OnPushListener getOnPushListener()
    {
        return mOnPushListener;
    }
    
    /**
     * Push, release and long push return true even when no listener is set, so super never sees
     * them. Any other id is left to MWidget and its result is returned.
     */
    @Override
    protected boolean messageProcess(int msg_id, Object param1, Object param2)
    {
        switch (msg_id)
        {
        case AMUI_NTF_BN_PUSHED:
            this.onPush();
            break;

        case AMUI_NTF_BN_RELEASE:
            this.onPushRelease();
            break;

        case AMUI_NTF_BN_LONGPUSHED:
            this.onLongPush();
            break;

        default:
            return super.messageProcess(msg_id, param1, param2);
        }
        return true;
    }

    /**
     * This method is called when the user release the button.
     */
    protected void onPushRelease()
    {
        // Subclasses may override these hooks to react without a listener. The listener is called
        // only when one is set.
        if ( mOnPushListener != null)
            mOnPushListener.onPushRelease(this);
    }

    /**
     * This method is called when the user starts to push the button.
     */
    protected void onPush()
    {
        if ( mOnPushListener != null)
            mOnPushListener.onPush(this);
    }

    /**
     * This method is called when the user long push the button.
     */
    protected void onLongPush()
    {
        if ( mOnPushListener != null)
            mOnPushListener.onLongPush(this);
    }
    
    /**
     * This method set the button state.
     * 
     * @param state the state will be set.
     */
    public native void setState(int state);

    /**
     * This method is used set the button's text.
     * 
     * @param elem_id high 16 bits high means which texture state be set to:<br></br>
     * <ul>
     * <li>BTN_STATE_NORMAL.</li>
     * <li>BTN_STATE_PUSHED.</li>
     * <li>BTN_STATE_DISABLE.</li>
     * </ul>
     * low 16 bits means which texture will be bind to the specified state.
     * @param szText specified the texts that will be bind to the elem.
     */
    public native void setText(int elem_id, String szText);
    
    /**
     * This check the current button is pushed or not.
     * 
     * @return true if the button at pushed state otherwise false.
     */
    public native boolean isPushed();
    
    /**
     * This function set the push state.
     * 
     * @param bPush set the push state(pushed or not).
     */
    public native void setPushState(boolean bPush);

    /**
     * This method is get the button's text.
     * 
     * @return the button's text.
     */
    public native String getText();
}
