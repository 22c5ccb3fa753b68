/** Stand-in for min3d's ParseObjectData: one named object read from a model file, with its vertices and faces. */
package min3d.parser;

import java.util.ArrayList;

import min3d.core.Object3d;
import min3d.vos.Number3d;

public class ParseObjectData {

	public String name;
	public ArrayList<Number3d> vertices = new ArrayList<Number3d>();
	/** Each face is an array of three vertex indices. */
	public ArrayList<int[]> faces = new ArrayList<int[]>();

	/** True while no name, vertex or face has been read into it. */
	public boolean isEmpty() {
		return name == null && vertices.isEmpty() && faces.isEmpty();
	}

	/** A new Object3d holding copies of the vertex and face lists. */
	public Object3d getParsedObject() {
		Object3d object = new Object3d(new ArrayList<Number3d>(vertices), new ArrayList<int[]>(faces));
		object.name(name);
		return object;
	}
}
