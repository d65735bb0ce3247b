package evmetia.utils;

/**
 * A bitmap the engine reads or fills. It is either held by the engine (a non-zero handle, as
 * MImageRes loads it) or held here as pixels (as MBitmapFactory makes it): one
 * MColorSpace.MPAF_RGB32_A8R8G8B8 int per pixel, row by row, width * height of them.
 */
public class MBitmap {
	private int mHandle;
	private final boolean mOwnsHandle;
	private final boolean mOwnsPixels;
	private int mWidth;
	private int mHeight;
	private int[] mPixels;

	/**
	 * Wraps an engine bitmap. Its size is not known on this side, so getWidth and getHeight give 0.
	 * 
	 * @param ownsHandle recycle() drops the handle; false leaves it to whoever loaded it (e.g.
	 *            MImageRes.unloadBitmapResource)
	 * @param ownsPixels recycle() drops the pixels held here
	 */
	public MBitmap(int handle, boolean ownsHandle, boolean ownsPixels) {
		mHandle = handle;
		mOwnsHandle = ownsHandle;
		mOwnsPixels = ownsPixels;
	}

	/**
	 * A bitmap held here, with its pixels (length width * height).
	 */
	MBitmap(int width, int height, int[] pixels) {
		this(0, false, true);
		mWidth = width;
		mHeight = height;
		mPixels = pixels;
	}

	public final int getWidth() {
		return mWidth;
	}

	public final int getHeight() {
		return mHeight;
	}

	/**
	 * The pixels held here, or null for an engine bitmap or after recycle().
	 */
	final int[] getPixels() {
		return mPixels;
	}

	/**
	 * Frees what this bitmap owns; the size is kept.
	 */
	public void recycle() {
		if (mOwnsPixels)
			mPixels = null;
		if (mOwnsHandle)
			mHandle = 0;
	}
}
