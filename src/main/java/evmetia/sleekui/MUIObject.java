package evmetia.sleekui;

import evmetia.utils.MPoint;
import evmetia.utils.MRect;

public abstract class MUIObject
{
	public final static int TYPE_ELEMENT=0x01;		//element
	public final static int TYPE_WIDGET=0x02;		//widget
	
	/**
	 * Zero means no native object is attached.
	 */
	protected int mHandle;				//point to native obj
	protected int mType;				//MAMUIobj type

    public MUIObject() {
    }
	//get MUIobj type
	public final int getType()
	{
		return mType;
	}
	//get MUIobj's handle
	public final int getHandle()
	{
		return mHandle;
	}
	//check Object if is attached to native
	public boolean isAttached()
	{
		return mHandle != 0;
	}
	//detach	
	protected int detach()
	{
		// Returns the old handle and leaves the object unattached.
		int tmp=mHandle;
		mHandle=0;
		return tmp;
	}
	//attach
	protected int attach(int handle)
	{
		// Detaches first and returns the previous handle without releasing it. The caller owns
		// whatever that handle refers to.
		int tmp=detach();
		mHandle=handle;
		return tmp;
	}
	//destroy
	public void release()
	{
        // The handle is cleared once the native object is gone, so isAttached returns false.
        this._destroy();
        detach();
	}
	//set scope position
	public int offSetPosition(int x_offset,int y_offset)
	{
		return _offSetPosition(x_offset, y_offset);
	}
	//set scope viewport
	public int offSetViewPort(int x_offset,int y_offset)
	{
		return _offSetViewPort(x_offset, y_offset);
	}

	//Get Element width and height info
	public final int getWidth()
	{
		// Returns -1 when the native rect is null.
		MRect rc = getRect();
		return (rc==null ? -1 : rc.width());
	}
	public final int getHeight()
	{
		MRect rc = getRect();
		return (rc==null ? -1 : rc.height());
	}
	//Set draw order
	public boolean setDrawOrder(int nZOrder)
	{
		// A native result of 0 means success and maps to true.
		int errorCode=_setDrawOrder(nZOrder);
		return (errorCode==0);
	}
	//MoveTop
	public int moveTop()
	{
		return _moveTop();
	}
	public native int GetDepthOrder();
	public native MPoint clientToScreen(MPoint pt);
	public native MPoint screenToClient(MPoint pt);
	public native boolean is2D();
	public native MRect getRect();
	public native int getResID();
	public native boolean isVisible();
	public native void moveDepthOrderDown();
	public native void moveDepthOrderUp();
	public native void setRect(MRect rect);
	public native void setVisible(boolean bVisible);
	private native void _destroy();
	private native int _moveTop();
	private native int _offSetPosition(int x_offset, int y_offset);
	private native int _offSetViewPort(int x_offset, int y_offset);
	private native int _setDrawOrder(int nZOrder);
	
}
