package evmetia.sleekui;

/**
 * Java wrapper for a native element handle; mType is set to TYPE_ELEMENT.
 */
public final class  MElement extends MUIObject {

	/**
	 * The filter values equal the OpenGL enums named beside them.
	 */
	public static final int TXT_FILTER_NEAREST	= 0x2600;//GL_NEAREST
	public static final int TXT_FILTER_LINEAR 	= 0x2601;//GL_LINEAR
	
	public static final int TXT_WRAPMODE_CLAMP_TO_EDGE 		= 33071;
	public static final int TXT_WRAPMODE_MIRRORED_REPEAT 	= 10497;
	public static final int TXT_WRAPMODE_REPEAT 			= 33648;

	/**
	 * Texture slot types, passed as the type argument of bindTexture, insertTexture and
	 * unbindTexture.
	 */
	public static final int TXT_TYPE_SOURCE		= 0;
	public static final int TXT_TYPE_MASK 		= 1;
	public static final int TXT_TYPE_SPECULAR 	= 2;
	public static final int TXT_TYPE_BACKFACE 	= 3;
	public static final int TXT_TYPE_FILTER 	= 4;
	
	protected MElement()
	{
		mType = TYPE_ELEMENT;
	}
	
	/**
	 * Returns null for a null owner or when native lookup yields handle 0. Each successful call
	 * builds a new wrapper, so two lookups of one resource give distinct objects.
	 */
	public static MElement getElement(MWidget owner, int res_id)
	{
		MElement element;
		int element_handle;

		if (owner == null) {
			return null;
		}
		element_handle = _getElement(owner.getHandle(), res_id);
		if (element_handle == 0) {
			element = null;
		} else {
			element = new MElement();
			element.attach(element_handle);
		}

		return element;
	}	

	/**
	 * Returns the raw native code, whereas insertTexture and removeTexture map 0 to true.
	 */
	public int bindTexture(int texture_id, int type)
	{
		return _bindTexture(texture_id, type);
	}
	
	// insert texture by user
	public boolean insertTexture(int textureId, int textureTag, int type) {
		int ret = _insertTexture(textureId, textureTag, type);
		return ret == 0;
	}

	// remove texture by user, which is tag
	public boolean removeTexture(int textureTag) {
		int ret = _removeTexture(textureTag);
		return ret == 0;
	}
	
	public int setTexture( int texture_tag )
	{
		return _setTexture(texture_tag);
	}
	
	public int unbindTexture(int type)
	{
		return _unbindTexture(type);
	}
	
	public native int setLighting(boolean enable);
	public native int setTwoSideLighting(boolean enable);
	
	/**
	 * Delegates to MUIObject; it adds nothing of its own.
	 */
	@Override
	protected int detach() {
		return super.detach();
	}
	
	/**
	 * @brief get Camera
	 *
	 * @generally This interface is called to get Camera
	 *
	 * @return type MCamera
	 */	
	public MCamera getCamera() {
		return _getCamera();
	}
	
	/**
	 * @brief set Camera
	 *
	 * @generally This interface is called to set Camera
	 *
	 * @return type int 
	 */
	public int setCamera(MCamera camera) {

		return _setCamera(camera);
	}
	
	/**
	 * @brief get Material
	 *
	 * @generally This interface is called to get Material
	 *
	 * @return type MMaterial
	 */
	public MMaterial getMaterial() {
		return _getMaterial();
	}
	
	/**
	 * @brief set Material
	 *
	 * @generally This interface is called to set Material
	 *
	 * @return type void 
	 */
	public void setMaterial(MMaterial material) {

		_setMaterial(material);
	}
	
	/**
	 * @brief get Mesh
	 *
	 * @generally This interface is called to get Mesh
	 *
	 * @return type MMesh
	 */
	public MMesh getMesh() {
		return _getMesh();
	}
	
	/**
	 * @brief set Mesh
	 *
	 * @generally This interface is called to set Mesh
	 *
	 * @return type void 
	 */
	public void setMesh(MMesh mesh) {

		_setMesh(mesh);
	}
	
	/**
	 * @brief set Alpha
	 *
	 * @generally This interface is called to set Alpha
	 *
	 * @return type void 
	 */
	public void setAlpha(int alpha) {

		_setAlpha(alpha);
	}
	
	/**
	 * @brief get Alpha
	 *
	 * @generally This interface is called to get Alpha
	 *
	 * @return type int 
	 */
	public int getAlpha() {
		return _getAlpha();
	}
	
	/**
	 * @brief get CurrentMatrix
	 *
	 * @generally This interface is called to get CurrentMatrix
	 *
	 * @return type MMatrix 
	 */
	public MMatrix getCurrentMatrix() {
		return _getCurrentMatrix();
	}
	
	/**
	 * @brief set Matrix
	 *
	 * @generally This interface is called to set Matrix
	 *
	 * @return type int 
	 */
	public int setMatrix(MMatrix matrix) {
		return _setMatrix(matrix);
	}

	public int offSetMatrix(MMatrix offset) {
		return _offSetMatrix(offset);
	}

	/**
	 * true only when the native call returned 0.
	 */
	public boolean setWrapMode(int wrapMode) {
		int ret = _setWrapMode(wrapMode);
		return ret == 0;
	}
	
	private native static int _getElement(int owner, int res_id);

	private native int _bindTexture(int texture_id, int type);
	
	private native int _insertTexture(int textureId, int textureTag, int type);
	
	private native int _removeTexture(int textureTag);
	
	private native int _setTexture(int texture_tag);
	
	private native int _unbindTexture(int type);
	
	private native MCamera _getCamera();
	
	private native int _setCamera(MCamera camera);
	
	private native MMaterial _getMaterial();
	
	private native void _setMaterial(MMaterial material);
	
	private native MMesh _getMesh();
	
	private native void _setMesh(MMesh mesh);
	
	private native void _setAlpha(int alpha);
	
	private native int _getAlpha();
	
	private native MMatrix _getCurrentMatrix();
	
	private native int _setMatrix(MMatrix matrix);
	
	private native int _setWrapMode(int wrapMode);
	
	private native int _offSetMatrix(MMatrix offset);
}
