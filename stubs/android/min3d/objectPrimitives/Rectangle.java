/** Stand-in for min3d's Rectangle primitive: a container holding a flat w x h grid of segsW x segsH quads (two triangles each) in the XY plane. */
package min3d.objectPrimitives;

import java.util.ArrayList;

import min3d.core.Object3dContainer;
import min3d.vos.Number3d;

public class Rectangle extends Object3dContainer {

	public Rectangle(float width, float height, int segsW, int segsH) {
		super(grid(width, height, segsW, segsH), gridFaces(segsW, segsH));
	}

	private static ArrayList<Number3d> grid(float width, float height, int segsW, int segsH) {
		ArrayList<Number3d> v = new ArrayList<Number3d>();
		for (int row = 0; row <= segsH; row++) {
			for (int col = 0; col <= segsW; col++) {
				v.add(new Number3d(-width / 2 + width * col / segsW, -height / 2 + height * row / segsH, 0));
			}
		}
		return v;
	}

	private static ArrayList<int[]> gridFaces(int segsW, int segsH) {
		ArrayList<int[]> f = new ArrayList<int[]>();
		for (int row = 0; row < segsH; row++) {
			for (int col = 0; col < segsW; col++) {
				int a = row * (segsW + 1) + col;
				int b = a + 1;
				int c = a + segsW + 2;
				int d = a + segsW + 1;
				f.add(new int[] { a, b, c });
				f.add(new int[] { a, c, d });
			}
		}
		return f;
	}
}
