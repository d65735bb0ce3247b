package evmetia.utils;

import android.graphics.Bitmap;

/**
 * Makes MBitmaps that hold their pixels, and converts between them and android Bitmaps. Only
 * MColorSpace.MPAF_RGB32_A8R8G8B8 is held, which is android's ARGB_8888 colour int.
 */
public class MBitmapFactory {

	/**
	 * A bitmap of the given size with every pixel 0 (transparent). Returns null for another colour
	 * space or a size below 1.
	 */
	public static MBitmap createMBitmapBlank(int width, int height, int colorSpace) {
		if (colorSpace != MColorSpace.MPAF_RGB32_A8R8G8B8 || width <= 0 || height <= 0)
			return null;
		return new MBitmap(width, height, new int[width * height]);
	}

	/**
	 * Copies the pixels of bitmap; with recycleSource the bitmap is recycled afterwards. Returns
	 * null for a null or recycled bitmap.
	 */
	public static MBitmap createMBitmapFromBitmap(Bitmap bitmap, boolean recycleSource) {
		if (bitmap == null || bitmap.isRecycled())
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		if (recycleSource)
			bitmap.recycle();
		return new MBitmap(width, height, pixels);
	}

	/**
	 * An ARGB_8888 Bitmap with a copy of the pixels; with recycleSource the MBitmap is recycled
	 * afterwards. Returns null when the MBitmap holds no pixels (null, an engine bitmap, or
	 * recycled).
	 */
	public static Bitmap createBitmapFromMBitmap(MBitmap bitmap, boolean recycleSource) {
		if (bitmap == null || bitmap.getPixels() == null)
			return null;
		Bitmap res = Bitmap.createBitmap(bitmap.getPixels(), bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		if (recycleSource)
			bitmap.recycle();
		return res;
	}
}
