/** Stand-in for min3d's Object3d: keeps its transform, textures, flags, vertices and faces; draws nothing. */
package min3d.core;

import java.util.ArrayList;

import min3d.vos.Number3d;

/**
 * Returns the lists passed to the constructor rather than copies, so changing vertices() or
 * faces() changes the object; position and rotation start at zero and scale starts at one.
 */
public class Object3d {

	private final Number3d position = new Number3d(0, 0, 0);
	private final Number3d rotation = new Number3d(0, 0, 0);
	private final Number3d scale = new Number3d(1, 1, 1);
	private final TextureList textures = new TextureList();
	private final ArrayList<Number3d> vertices;
	private final ArrayList<int[]> faces;
	private String name;
	private boolean doubleSidedEnabled = false;
	private boolean lineSmoothing = false;
	private boolean pointSmoothing = false;

	/** An object with no vertices and no faces. */
	public Object3d() {
		this(new ArrayList<Number3d>(), new ArrayList<int[]>());
	}

	/** Each face is an array of three vertex indices. */
	public Object3d(ArrayList<Number3d> vertices, ArrayList<int[]> faces) {
		this.vertices = vertices;
		this.faces = faces;
	}

	public Number3d position() {
		return position;
	}

	public Number3d rotation() {
		return rotation;
	}

	public Number3d scale() {
		return scale;
	}

	public TextureList textures() {
		return textures;
	}

	public ArrayList<Number3d> vertices() {
		return vertices;
	}

	public ArrayList<int[]> faces() {
		return faces;
	}

	public String name() {
		return name;
	}

	public void name(String name) {
		this.name = name;
	}

	public boolean doubleSidedEnabled() {
		return doubleSidedEnabled;
	}

	public void doubleSidedEnabled(boolean enabled) {
		doubleSidedEnabled = enabled;
	}

	public boolean lineSmoothing() {
		return lineSmoothing;
	}

	public void lineSmoothing(boolean enabled) {
		lineSmoothing = enabled;
	}

	public boolean pointSmoothing() {
		return pointSmoothing;
	}

	public void pointSmoothing(boolean enabled) {
		pointSmoothing = enabled;
	}
}
