package evmetia.utils;

/**
 * A point in engine coordinates; a new point is (0, 0).
 */
public class MPoint {
	public int x;
	public int y;

	public MPoint() {
	}
}
