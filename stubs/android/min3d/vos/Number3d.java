/** Stand-in for min3d's Number3d: a plain mutable x, y, z triple. */
package min3d.vos;

public class Number3d {

	public float x;
	public float y;
	public float z;

	public Number3d() {
	}

	public Number3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setAll(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setAllFrom(Number3d other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}

	/** Returns a new Number3d holding a - b; neither argument changes. */
	public static Number3d subtract(Number3d a, Number3d b) {
		return new Number3d(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	@Override
	public String toString() {
		return "x:" + x + " y:" + y + " z:" + z;
	}
}
