package min3d.parser;

import min3d.vos.CameraVo;

/**
 * Camera type that MyRenderer installs as the scene camera. Its rotation fields are CameraVo's,
 * which the renderer reads.
 */
public class MyCameraVo extends CameraVo {
	
}
