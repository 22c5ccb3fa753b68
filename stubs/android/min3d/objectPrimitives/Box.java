/** Stand-in for min3d's Box primitive: a container holding the 8 corners and 12 triangles of a box centred on the origin. */
package min3d.objectPrimitives;

import java.util.ArrayList;

import min3d.core.Object3dContainer;
import min3d.vos.Number3d;

public class Box extends Object3dContainer {

	public Box(float width, float height, float depth) {
		super(corners(width / 2, height / 2, depth / 2), boxFaces());
	}

	private static ArrayList<Number3d> corners(float w, float h, float d) {
		ArrayList<Number3d> v = new ArrayList<Number3d>();
		// 0-3 front (z = +d), 4-7 back (z = -d), each counter-clockwise from bottom left
		v.add(new Number3d(-w, -h, d));
		v.add(new Number3d(w, -h, d));
		v.add(new Number3d(w, h, d));
		v.add(new Number3d(-w, h, d));
		v.add(new Number3d(-w, -h, -d));
		v.add(new Number3d(w, -h, -d));
		v.add(new Number3d(w, h, -d));
		v.add(new Number3d(-w, h, -d));
		return v;
	}

	private static ArrayList<int[]> boxFaces() {
		int[][] quads = { { 0, 1, 2, 3 }, { 5, 4, 7, 6 }, { 1, 5, 6, 2 }, { 4, 0, 3, 7 }, { 3, 2, 6, 7 }, { 4, 5, 1, 0 } };
		ArrayList<int[]> f = new ArrayList<int[]>();
		for (int[] q : quads) {
			f.add(new int[] { q[0], q[1], q[2] });
			f.add(new int[] { q[0], q[2], q[3] });
		}
		return f;
	}
}
