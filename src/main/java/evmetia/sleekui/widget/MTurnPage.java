/*
 * Provides a page-turn widget whose drawing and flip motion run in native code behind thin Java
 * wrappers. Calls go out through the native methods, and notification ids come back through
 * messageProcess. Each of the four notifications is routed to a protected hook, which passes it on
 * to the single registered OnTurnPageListener. The boolean each listener method returns is not
 * read anywhere in this class.
 */
package evmetia.sleekui.widget;

import evmetia.sleekui.MMatrix;
import evmetia.sleekui.MWidget;
import evmetia.utils.MRect;

public class MTurnPage extends MWidget
{
    /**
     * Each method receives this widget as its argument. Because the hooks below discard the
     * returned value, it does not change whether messageProcess reports the message as handled.
     */
    public interface OnTurnPageListener
    {
        boolean onTurnPageOn(MWidget turnPageWidget);
        boolean onTurnPageOff(MWidget turnPageWidget);
        boolean OnTurnPageStart(MWidget turnPageWidget);
        boolean OnTurnPageBack(MWidget turnPageWidget);
    }

    /**
     * Message turn page hide.
     */
    static final int AMUI_MSG_TP_HIDE = 0x20f3;

    /**
     * Message turn page on received.
     */
    static final int AMUI_NTF_TP_STOPTURNON = 0xa090;

    /**
     * Message turn page off received.
     */
    static final int AMUI_NTF_TP_STOPTURNOFF = 0xa091;

    /**
     * Message turn page start received.
     */
    static final int AMUI_NTF_TP_STARTTURN = 0xa092;

    /**
     * Message turn page back received.
     */
    static final int AMUI_NTF_TP_STARTTURNBACK = 0xa093;

    static final int AMUI_TURNPAGE_FLIP_NEXT     = 0;
    static final int AMUI_TURNPAGE_FLIP_PREVIOUS = 1;

    /**
     * This is the only listener slot. It may be null, and every hook checks for null before
     * calling it.
     */
    private OnTurnPageListener mOnTurnPageListener;

    public native void setTriggerMode(boolean is_local);
    
    // texture trigger
    public void bindTexture(int nTexID, int nBackTexID)
    {
        _bindTexture(nTexID, nBackTexID);
    }
    
    /**
     * Same as turnPageOn(false), so the turn runs without the cancelled flag.
     */
    public void turnPageOn()
    {
        _turnPageOn(false);
    }
    
    /**
     * Same as turnPageOff(false).
     */
    public void turnPageOff()
    {
        _turnPageOff(false);
    }
    
    public void turnPageOn(boolean cancelled)
    {
        _turnPageOn(cancelled);
    }
    
    public void turnPageOff(boolean cancelled)
    {
        _turnPageOff(cancelled);
    }

    public native void flipStart(int x, int y, int direction);
    
    public native void flipMove(int offset_x, int offset_y);
    
    public native void flipRelease();
    
    public native void flipCancel();
    
    public native void turnPageHide(boolean bHide);
    
    // special animation
    public void companionAnimation(MWidget pAnimationOwnerWidget, int nAnimationID)
    {
        // The owner widget is reduced to its handle before the native call, so a null owner throws
        // NullPointerException here.
        _companionAnimation(pAnimationOwnerWidget.getHandle(), nAnimationID);
    }
    
    public native MRect getFlipRect();
    
    @Override
    public native void setRect(MRect rc);
    
    public native boolean offsetFlipMatrix(MMatrix pMatrix);
    
    public native MMatrix getFlipMatrix();

    @Override
    protected boolean messageProcess(int msgId, Object param1, Object param2)
    {
        boolean ret;
        // The four page-turn notifications always return true, even when no listener is set, so
        // MWidget never sees them. Every other id, including AMUI_MSG_TP_HIDE, falls through to
        // the superclass.
        switch (msgId)
        {
        case AMUI_NTF_TP_STOPTURNON:
            this.onTurnPageOn();
            ret = true;
            break;
            
        case AMUI_NTF_TP_STOPTURNOFF:
            this.onTurnPageOff();
            ret = true;
            break;
            
        case AMUI_NTF_TP_STARTTURN:
            this.OnTurnPageStart();            
            ret = true;
            break;
            
        case AMUI_NTF_TP_STARTTURNBACK:
            this.OnTurnPageBack();
            ret = true;
            break;
            
        default:
            ret = super.messageProcess(msgId, param1, param2);
            break;
        }
        return ret;
    }

    /**
     * A subclass can override this hook to react without a listener. The default only forwards the
     * event to the listener when one is set.
     */
    protected void onTurnPageOn()
    {
        if (mOnTurnPageListener != null)
            mOnTurnPageListener.onTurnPageOn(this);
    }

    protected void onTurnPageOff()
    {
        if (mOnTurnPageListener != null)
            mOnTurnPageListener.onTurnPageOff(this);
    }

    protected void OnTurnPageStart()
    {
        if (mOnTurnPageListener != null)
            mOnTurnPageListener.OnTurnPageStart(this);
    }

    protected void OnTurnPageBack()
    {
        if (mOnTurnPageListener != null)
            mOnTurnPageListener.OnTurnPageBack(this);
    }

    public OnTurnPageListener getOnTurnPageListener()
    {
        return mOnTurnPageListener;
    }
    
    /**
     * Passing null removes the listener, and a new listener replaces the previous one.
     */
    public void setOnTurnPageListener(OnTurnPageListener l)
    {
        mOnTurnPageListener = l;
    }
    
    private native void _bindTexture(int nTexID, int nBackTexID);
    private native void _turnPageOn(boolean cancelled);    
    private native void _turnPageOff(boolean cancelled);
    private native void _companionAnimation(int widgetHandle, int nAnimationID);
}
