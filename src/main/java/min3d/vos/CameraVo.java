package min3d.vos;

/** Defines the viewport position and orientation. */
public class CameraVo
{	
	/** The camera's position in world space. Default is (0,0,5). */
	public Number3d position = new Number3d(0,0,5);
	/** The position in worldspace of what the camera is looking at. Default is (0,0,0). */
	public Number3d target = new Number3d(0,0,0);
	/** Which direction is up for the camera. Default is (0,1,0). */
	public Number3d upAxis = new Number3d(0,1,0);
	public float[] RotationMatrix = null;
	public float Xrotation = 0;
	public float Yrotation = 0;
	public float Zrotation = 0;
	
	/** Defines the camera's frustum (field of view and near and far depth planes). */
	public FrustumManaged frustum = new FrustumManaged(null);

	/**
	 * Angles in degrees. Example: pitch 0 gives target (0, 0, 5); pitch 90, azimouth 0 gives about
	 * (5, 0, 0).
	 */
	public void rotate(int pitch, int azimouth){
		target.x = (float) (Math.sin(Math.toRadians(pitch))* Math.cos(Math.toRadians(azimouth)))*5;
		target.y = (float) (Math.sin(Math.toRadians(pitch))* Math.sin(Math.toRadians(azimouth)))*5;
		target.z = (float)   Math.cos(Math.toRadians(pitch))*5;
	}

	/**
	 * Same formula as rotate(pitch, azimouth) without the factor 5; roll 0 gives upAxis (0, 0, 1).
	 */
	public void incline(float roll, float azimuth){
		upAxis.x = (float) (Math.sin(Math.toRadians(roll))* Math.cos(Math.toRadians(azimuth)));
		upAxis.y = (float) (Math.sin(Math.toRadians(roll))* Math.sin(Math.toRadians(azimuth)));
		upAxis.z = (float)   Math.cos(Math.toRadians(roll));
	}
	
	/**
	 * Leaves upAxis.z unchanged; degree 0 gives x 5, y 0.
	 */
	public void incline(float degree){
		upAxis.x =(float) (Math.cos(Math.toRadians(degree))*5);
		upAxis.y =(float) (Math.sin(Math.toRadians(degree))*5);
	}
	
	public void rotate(int rotX, int rotY, int rotZ) {
		// Calculate the vector by subtracting position from target
		Number3d vVector = Number3d.subtract(target, position);

		// Rotate the target around the position; 1000 leaves an axis untouched
		if (rotX != 1000) {
			// Each axis turns the offset left by the axes before it.
			target.z = (float) (position.z
					+ Math.sin(Math.toRadians(rotX)) * (vVector.y) + Math
					.cos(Math.toRadians(rotX)) * vVector.z);
			target.y = (float) (position.y
					+ Math.cos(Math.toRadians(rotX)) * (vVector.y) - Math
					.sin(Math.toRadians(rotX)) * vVector.z);
			vVector = Number3d.subtract(target, position);
		}

		if (rotY != 1000) {
			target.z = (float) (position.z
					+ Math.sin(Math.toRadians(rotY)) * (vVector.x) + Math
					.cos(Math.toRadians(rotY)) * vVector.z);
			target.x = (float) (position.x
					+ Math.cos(Math.toRadians(rotY)) * (vVector.x) - Math
					.sin(Math.toRadians(rotY)) * vVector.z);
			vVector = Number3d.subtract(target, position);
		}

		if (rotZ != 1000) {
			target.x = (float) (position.x
					+ Math.sin(Math.toRadians(rotZ)) * (vVector.y) + Math
					.cos(Math.toRadians(rotZ)) * vVector.x);
			target.y = (float) (position.y
					+ Math.cos(Math.toRadians(rotZ)) * (vVector.y) - Math
					.sin(Math.toRadians(rotZ)) * vVector.x);
		}

	}
}
