/*
 * Holds one int value; clone() copies it, so both instances report the same meshData.
 */
package evmetia.sleekui;

public final class MMesh {
	private int meshData;
	
	public MMesh()
	{
		meshData = 0;
	}
	
	public MMesh clone()
	{	
		MMesh tmp;
		
		tmp = new MMesh();
		tmp.meshData = meshData;
	    
		return tmp;
	}
	
	public final void setMeshData(int data)
	{
		meshData = data;
	}
	
	public final int getMeshData()
	{
		return meshData;
	}
}
