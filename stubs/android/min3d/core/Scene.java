/** Stand-in for min3d's Scene: keeps the objects, lights and camera; draws nothing. */
package min3d.core;

import java.util.ArrayList;

import min3d.vos.CameraVo;
import min3d.vos.Light;

public class Scene {

	private final ArrayList<Object3d> children = new ArrayList<Object3d>();
	private final ArrayList<Light> lights = new ArrayList<Light>();
	private CameraVo camera = new CameraVo();
	private boolean backgroundTransparent = false;

	/** Removes all children and lights and puts a new camera in place. */
	public void reset() {
		children.clear();
		lights.clear();
		camera = new CameraVo();
	}

	public void addChild(Object3d child) {
		children.add(child);
	}

	public int numChildren() {
		return children.size();
	}

	public Object3d getChildAt(int index) {
		return children.get(index);
	}

	public ArrayList<Light> lights() {
		return lights;
	}

	public CameraVo camera() {
		return camera;
	}

	public void camera(CameraVo camera) {
		this.camera = camera;
	}

	public boolean backgroundTransparent() {
		return backgroundTransparent;
	}

	public void backgroundTransparent(boolean transparent) {
		backgroundTransparent = transparent;
	}
}
