package min3d.parser;

import min3d.vos.CameraVo;

/**
 * Camera type that MyRenderer installs as the scene camera.
 */
public class MyCameraVo extends CameraVo {
	
	public float[] RotationMatrix = null;
	public float Xrotation = 0;
	public float Yrotation = 0;
	public float Zrotation = 0;
}
