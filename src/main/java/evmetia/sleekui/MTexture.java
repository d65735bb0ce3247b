/*
 * Holds what a texture is drawn from: a source bitmap with an optional mask, a pair of resource
 * ids, a text string, or a fill color, plus a state from the AMUI_TEXTURE constants. Width and
 * height are read from the source bitmap once, at construction. isRes records whether the resource
 * ids or the string was set last.
 */
package evmetia.sleekui;

import evmetia.utils.MBitmap;

public class MTexture
{
	public final static int AMUI_TEXTURE_USER = 0x88880000;
	public final static int AMUI_TEXTURE_NORMAL = 0x1;
	public final static int AMUI_TEXTURE_PUSH = 0x2;
	public final static int AMUI_TEXTURE_DISABLE = 0x3;
	public final static int AMUI_TEXTURE_CHECK = 0x4;
	public final static int AMUI_TEXTURE_DISABLECHECK = 0x5;
	public final static int AMUI_TEXTURE_DEFAULT = 0x6;
	public final static int AMUI_TEXTURE_FOCUS = 0x7;	
	
	private int mWidth;
	private int mHeight;
	private int mVisibility = AMUI_TEXTURE_NORMAL;
	private MBitmap srcBitmap;
	private MBitmap maskBitmap;
	private int mColor = 0x00000000;
	private String mText;
	private int mID;
	
	protected boolean isRes;
	protected int mRes_SrcId;
	protected int mRes_MskId;
	
	public MTexture() {
		mWidth = 0;
		mHeight = 0;
	}
	
	/**
	 * A null bitmap leaves the texture empty, with width and height 0.
	 */
	public MTexture(MBitmap bitmap) {
		if(bitmap != null) {
			srcBitmap = bitmap;
			mWidth = srcBitmap.getWidth();
			mHeight = srcBitmap.getHeight();
		}
	}
	
	
	/**
	 * Size comes only from the source bitmap; the mask is stored without checking that its size
	 * matches.
	 */
	public MTexture(MBitmap bitmap, MBitmap alphaBitmap) {
		if(bitmap != null) {
			srcBitmap = bitmap;
			mWidth = srcBitmap.getWidth();
			mHeight = srcBitmap.getHeight();
		}
		
		if(alphaBitmap != null) {
			maskBitmap = alphaBitmap;
		}
	}
	 
	public final int getVisibility()
	{
		return mVisibility;
	}
	
	/**
	 * Accepts any int without checking it against the AMUI_TEXTURE constants.
	 */
	public final void setVisibility(int visibility)
	{
		mVisibility = visibility;
	}
	
	public final void fillColor(int color)
	{
		// Any ARGB value is kept, opaque colors (negative ints) included.
		mColor = color;
	}
	
	public final int getFilledColor()
	{
		return mColor;
	}
	
	public final int getWidth()
	{
		return mWidth;
	}

	public final int getHeight()
	{
		return mHeight;
	}

	public final int getSrcResID()
	{
		return mRes_SrcId;
	}
	
	public final int getMskResID()
	{
		return mRes_MskId;
	}
	
	/**
	 * Sets isRes, which setString clears again, so whichever of the two was called last decides
	 * isRes.
	 */
	public final void setResID(int srcResId, int maskResId)
	{
		mRes_SrcId = srcResId;
		mRes_MskId = maskResId;
		isRes = true;
	}
	
	public final MBitmap getSrcBitmap()
	{
		return srcBitmap;
	}
	
	public final MBitmap getMskBitmap()
	{
		return maskBitmap;
	}
	
	public final void setString(String msg)
	{
		isRes = false;
		mText = msg;
	}
	
	public final String getString()
	{
		 return mText;
	}
}
