/*
 * Each drawSetup call installs a new MyCameraVo, runs the base setup, then applies the camera's
 * rotation matrix, if set, and its X, Y and Z rotations.
 */
package min3d.parser;

import min3d.core.Renderer;
import min3d.core.Scene;

public class MyRenderer extends Renderer {

	public MyRenderer(Scene scene) {
		super(scene);
	}

	@Override
	protected void drawSetup() {
		_scene.camera(new MyCameraVo());
		super.drawSetup();
		if (_scene.camera().RotationMatrix != null)
			_gl.glLoadMatrixf(_scene.camera().RotationMatrix, 0);
		_gl.glRotatef(_scene.camera().Xrotation, 1, 0, 0);
		_gl.glRotatef(_scene.camera().Yrotation, 0, 1, 0);
		_gl.glRotatef(_scene.camera().Zrotation, 0, 0, 1);
	}
}
