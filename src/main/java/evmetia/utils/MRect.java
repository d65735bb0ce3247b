package evmetia.utils;

/**
 * A rectangle in engine coordinates; right and bottom are exclusive, so width() is right - left.
 */
public class MRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public MRect(int l, int t, int r, int b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	public final int width() {
		return right - left;
	}

	public final int height() {
		return bottom - top;
	}
}
