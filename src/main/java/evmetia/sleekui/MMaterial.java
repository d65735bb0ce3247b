/*
 * Holds material values: opacity, shininess, a name, an int resource value and three three-element
 * colour arrays. Setters copy three elements in, and getters copy them out into caller arrays, so
 * the internal arrays are never shared. clone() builds an independent copy of every field.
 */
package evmetia.sleekui;

public class MMaterial {

	private float mOpacityInitial;
	/**
	 * Always length 3: the arrays are allocated in the constructor and never replaced.
	 */
	private int mAmbient[];
	private int mDiffuse[];
	private int mSpecular[];
	private float mShininess;
	private String mName;
	/**
	 * Has no accessor; clone() is the only method that reads or writes it.
	 */
	private int materialRes;
	
	public MMaterial()
	{
		mAmbient = new int[3];
		mDiffuse = new int[3];
		mSpecular = new int[3];
	}
    
    /**
     * Creates a new instance instead of calling super.clone, and copies the arrays element by
     * element so the copy does not share them.
     */
    public MMaterial clone()
    {
    	MMaterial tmp;
    	int ix;
    	
    	tmp = new MMaterial();
    	
		tmp.mOpacityInitial = mOpacityInitial;
		
		for (ix = 0; ix < 3; ix++) {
			tmp.mAmbient[ix] = mAmbient[ix];
			tmp.mDiffuse[ix] = mDiffuse[ix];
			tmp.mSpecular[ix] = mSpecular[ix];
		}
		
		tmp.mShininess = mShininess;
		tmp.materialRes = materialRes;
		
		if (mName == null) {
			tmp.mName = null;
		} else {
			tmp.mName = new String(mName);
		}	
		
		return tmp;
    }
    
    public final void setName(String name)
    {
    	mName = name;
    }
    
    public final String getName()
    {
    	return mName;
    }
    
    public final void setShininess(float shininess)
    {
    	mShininess = shininess;
    }
    
    public final float getShininess()
    {
    	return mShininess;
    }
    
    /**
     * The source needs at least three elements, or an ArrayIndexOutOfBoundsException is thrown;
     * extra elements are ignored.
     */
    public final void setSpecular(int[] specular)
    {
    	mSpecular[0] = specular[0];
    	mSpecular[1] = specular[1];
    	mSpecular[2] = specular[2];
    }
    
    /**
     * The caller supplies a destination of length at least 3.
     */
    public final void getSpecular(int[] specular)
    {
    	specular[0] = mSpecular[0];
    	specular[1] = mSpecular[1];
    	specular[2] = mSpecular[2];
    }
    
    public final void setDiffuse(int[] diffuse)
    {
    	mDiffuse[0] = diffuse[0];
    	mDiffuse[1] = diffuse[1];
    	mDiffuse[2] = diffuse[2];
    }
    
    public final void getDiffuse(int[] diffuse)
    {
    	diffuse[0] = mDiffuse[0];
    	diffuse[1] = mDiffuse[1];
    	diffuse[2] = mDiffuse[2];
    }
    
    public final void getAmbient(int[] ambient)
    {
    	ambient[0] = mAmbient[0];
    	ambient[1] = mAmbient[1];
    	ambient[2] = mAmbient[2];
    }
    
    public final void setAmbient(int[] ambient)
    {
    	mAmbient[0] = ambient[0];
    	mAmbient[1] = ambient[1];
    	mAmbient[2] = ambient[2];
    }
    
    public final float getOpacity()
    {
    	return mOpacityInitial;
    }
    
    public final void setOpacity(float opacity)
    {
    	mOpacityInitial = opacity;
    }
}
