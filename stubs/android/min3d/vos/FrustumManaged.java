/** Stand-in for min3d's FrustumManaged: a fixed view frustum (side 1, near 1, far 100). */
package min3d.vos;

public class FrustumManaged {

	private final float shortSideLength = 1.0f;
	private final float horizontalCenter = 0f;
	private final float verticalCenter = 0f;
	private final float zNear = 1.0f;
	private final float zFar = 100f;

	/** The argument is ignored; CameraVo passes null. */
	public FrustumManaged(Object unused) {
	}

	public float shortSideLength() {
		return shortSideLength;
	}

	public float horizontalCenter() {
		return horizontalCenter;
	}

	public float verticalCenter() {
		return verticalCenter;
	}

	public float zNear() {
		return zNear;
	}

	public float zFar() {
		return zFar;
	}
}
