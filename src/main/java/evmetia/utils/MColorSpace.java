package evmetia.utils;

/**
 * Pixel formats of an MBitmap. The value is the one MImageRes uses for the same format.
 */
public class MColorSpace {
	/**
	 * 32 bits per pixel, alpha in the top byte, then red, green and blue (android's ARGB_8888
	 * int colour).
	 */
	public static final int MPAF_RGB32_A8R8G8B8 = 4;
}
