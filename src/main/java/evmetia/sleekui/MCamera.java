/*
 * Holds a camera's position, front and up vectors as three-float arrays, together with field of
 * view, near and far clip planes, an int cameraRes and an MMatrix. Only the field of view and the
 * matrix have setters. clone copies the scalars and the vector contents into a new instance.
 */
package evmetia.sleekui;

public class MCamera {
	private float[]  mPosition = new float[3];
	private float[]  mFront = new float[3];
	private float[]  mUp = new float[3];
	private float    mFieldOfView;
	private float    mNearClipPlan;
	private float    mFarClipPlan;
	private int      cameraRes;
	
	/**
	 * The vector arrays are copied element by element, so the copy's vectors are independent. The
	 * matrix reference is assigned, so both cameras share one MMatrix until setMatrix replaces it
	 * on either of them.
	 */
	public MCamera clone() {
		MCamera tmp = new MCamera();
		tmp.mFieldOfView = mFieldOfView;
		tmp.mNearClipPlan = mNearClipPlan;
		tmp.mFarClipPlan = mFarClipPlan;
		tmp.cameraRes = cameraRes;
		tmp.matrix = matrix;
		for(int i = 0;i < 3;i ++){
			tmp.mPosition[i] = mPosition[i];
			tmp.mFront[i] = mFront[i];
			tmp.mUp[i] = mUp[i];
		}
		return tmp;
	}
	
	private MMatrix matrix = new MMatrix();

	public final float getNearClipPlan() {
		return mNearClipPlan;
	}
	public final float getFarClipPlan() {
		return mFarClipPlan;
	}
	/**
	 * Returns the backing array itself, so writing into it changes this camera. The front and up
	 * getters behave the same way.
	 */
	public final float[] getPosition() {
		return mPosition;
	}
	public final float[] getFrontDirection() {
		return mFront;
	}
	public final float[] getUpDirection() {
		return mUp;
	}
	public final float getFieldOfView() {
		return mFieldOfView;
	}
	public final void setFieldOfView(float fieldOfView) {
		// A value outside the open range 0 to 3.1415923 is dropped silently. For example, 0.0f or
		// 4.0f keeps the previous field of view.
		if((0.0f < fieldOfView) && (fieldOfView < 3.1415923)) {
			mFieldOfView = fieldOfView;
		}
	}
	public final void setMatrix(MMatrix matrix) {
		this.matrix = matrix;
	}
	public MMatrix getMatrix() {
		return matrix;
	}
}
