/** Stand-in for min3d's Object3dContainer: an Object3d that also holds child objects. */
package min3d.core;

import java.util.ArrayList;

import min3d.vos.Number3d;

public class Object3dContainer extends Object3d {

	private final ArrayList<Object3d> children = new ArrayList<Object3d>();

	/** A container with no vertices, no faces and no children. */
	public Object3dContainer() {
		super();
	}

	public Object3dContainer(ArrayList<Number3d> vertices, ArrayList<int[]> faces) {
		super(vertices, faces);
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
}
