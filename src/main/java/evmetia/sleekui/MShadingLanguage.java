/*
 * Wraps a native shader program: buildOpenGLSL stores the vertex and fragment shader file paths
 * and asks the native layer to build the program only when both files exist. setAttachGLSL,
 * removeAttachGLSL and sendGLSLVariable then bind the program to a widget, unbind it, or pass a
 * GLSLVariable to it. Those three calls do nothing and return false while programId is 0, and each
 * returns true only when its native call returns 0. The listener field is static, so one listener
 * is shared by every instance.
 */
package evmetia.sleekui;

import java.io.File;

public class MShadingLanguage {
	/**
	 * Describes one variable handed to the native side by sendGLSLVariable; uniformType takes the
	 * AMUI_UNIFORMTYPE values and dimensional takes the AMUI_UNIFORM_DIMENSION values.
	 */
	public static class GLSLVariable
	{
	    public int uniformType;/*0~floatuniform,1~long uniform*/
	    public int nStride;
	    public int dimensional; /*1~4 'float1'...'float4','long1'...'long4'*/
	    public int num;
	    public Object[] ptr;
	    public int amount;
	}; 
	/*uniform dimension defined*/
	public final static int AMUI_UNIFORM_DIMENSION_1=0x1;			//1 dimension uniform vars
	public final static int AMUI_UNIFORM_DIMENSION_2=0x2;			//2 dimension uniform vars
	public final static int AMUI_UNIFORM_DIMENSION_3=0x3;			//3 dimension uniform vars
	public final static int AMUI_UNIFORM_DIMENSION_4=0x4;			//4 dimension uniform vars
	/*matrix dimension defined*/
	public final static int AMUI_MATRIX_DIMENSION_2X2=0x2;			//2x2 matrix vars
	public final static int AMUI_MATRIX_DIMENSION_3X3=0x3;			//3x3 matrix vars
	public final static int AMUI_MATRIX_DIMENSION_4X4=0x4;			//4x4 matrix vars
	/*uniform data types defined*/
	public final static int AMUI_UNIFORMTYPE_FLOAT=0x0;			//FLOAT
	public final static int AMUI_UNIFORMTYPE_LONG=0x1;				//LONG
	/*glsl variable types defined*/
	public final static int AMUI_GLSL_VARIABLE_TYPE_UNIFORM = 0x0;
	public final static int AMUI_GLSL_VARIABLE_TYPE_MATRIX = 0x1;
	public final static int AMUI_GLSL_VARIABLE_TYPE_ATTRIB = 0x2;
	
	/**
	 * Texture unit indices, passed as glTextureId to sendGLSLVariable.
	 */
	public final static int AMUI_GL_TEXTURE0 = 0x0;
	public final static int AMUI_GL_TEXTURE1 = 0x1;
	public final static int AMUI_GL_TEXTURE2 = 0x2;
	public final static int AMUI_GL_TEXTURE3 = 0x3;
	public final static int AMUI_GL_TEXTURE4 = 0x4;
	
	private String vertSrc;
	private String fragSrc;
	private int programId;
	
	private static OnGLSLListener onGLSLListener;
	
	public interface OnGLSLListener {
		
		public void onSendVariable();
	}
	
	public final int buildOpenGLSL(MContext context, String vertSrc, String fragSrc)
	{
		this.vertSrc = vertSrc;
		this.fragSrc = fragSrc;
		File vertFile = new File(this.vertSrc);
		File fragFile = new File(this.fragSrc);
		// returned when a shader file is missing
		int ret = MComDef.MERR.FILE_NOT_EXIST;
		// If the vertex or fragment file is missing, the native build is skipped, but the paths
		// are already stored, so getVertSrc and getFragSrc return them either way.
		if(vertFile.exists() && fragFile.exists())
		{
			ret = _buildOpenGLSL(context.getHandle());
		}
		
		return ret;
	}
	
	public final boolean setAttachGLSL(MWidget widget, int guiType)
	{
		int ret = 0;
		boolean attached = false;
		if(widget != null && programId != 0)
		{
			ret = _setAttachGLSL(programId, widget.getHandle(), guiType);
			
			if(ret == 0)
				attached = true;
		}
		
		return attached;
	}
	
	public final boolean removeAttachGLSL(MWidget widget, int guiType)
	{
		int ret = 0;
		boolean attached = false;
		if(widget != null && programId != 0)
		{
			// Unbinds by passing program id 0 to the same native call used for attaching; true
			// here means the detach succeeded.
			ret = _setAttachGLSL(0, widget.getHandle(), guiType);
			
			if(ret == 0)
				attached = true;
		}
		
		return attached;
	}
	
	public final boolean sendGLSLVariable(MWidget widget, int guiType, int glTextureId, String att, GLSLVariable var)
	{
		int ret = 0;
		boolean bSend = false;
		if(widget != null && programId != 0 && var != null)
		{
			ret = _sendGLSLVariable(widget.getHandle(), guiType, glTextureId, att, var);
			
			if(ret == 0)
				bSend = true;
		}
		
		return bSend;
	}
	
	public int getProgramId() {
		return programId;
	}

	public String getFragSrc() {
		return fragSrc;
	}

	public String getVertSrc() {
		return vertSrc;
	}
	
	public OnGLSLListener getOnGLSLListener() {
		return onGLSLListener;
	}

	/**
	 * Writes the static field, so setting it on one instance replaces the listener seen by all
	 * instances.
	 */
	public void setOnGLSLListener(OnGLSLListener onGLSLListener) {
		MShadingLanguage.onGLSLListener = onGLSLListener;
	}

	private native int _buildOpenGLSL(int handle);
	private native int _setAttachGLSL(int programId, int handle, int guiType);
	private native int _sendGLSLVariable(int handle, int guiType, int glTextureId, String att, GLSLVariable var);
}
