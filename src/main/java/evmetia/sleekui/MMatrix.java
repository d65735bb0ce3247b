/*
 * Nine public float fields, copied one by one by copy() and clone() and compared exactly by
 * equals().
 */
package evmetia.sleekui;

public class MMatrix {
	public float x;
	public float y;
	public float z;
	public float rx;
	public float ry;
	public float rz;
	public float sx;
	public float sy;
	public float sz;
	
	public MMatrix()
	{
		super();
	}
	
	public MMatrix clone()
	{
		MMatrix tmp;
		
		tmp = new MMatrix();
		tmp.copy(this);
		
		return tmp;
	}
	
	public void copy(MMatrix matrix)
	{
		x = matrix.x;
		y = matrix.y;
		z = matrix.z;
		rx = matrix.rx;
		ry = matrix.ry;
		rz = matrix.rz;
		sx = matrix.sx;
		sy = matrix.sy;
		sz = matrix.sz;
	}
	
	/**
	 * This overloads rather than overrides Object.equals. With float ==, a NaN field makes a
	 * matrix unequal to itself, while 0.0 equals -0.0.
	 */
	public final boolean equals(MMatrix matrix)
	{
		boolean ok = true;
		
		ok = (matrix.x == x) &&
             (matrix.y == y) &&
             (matrix.z == z) &&
             (matrix.rx == rx) &&
             (matrix.ry == ry) &&
             (matrix.rz == rz) &&
             (matrix.sx == sx) &&
             (matrix.sy == sy) &&
             (matrix.sz == sz);
		
		return ok;
	}
}
