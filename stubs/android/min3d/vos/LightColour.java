/** Stand-in for min3d's managed light colour: keeps one ARGB colour as set. */
package min3d.vos;

public class LightColour {

	private int argb;

	public LightColour(int argb) {
		this.argb = argb;
	}

	public void setAll(int argbColour) {
		argb = argbColour;
	}

	public int argb() {
		return argb;
	}

	@Override
	public String toString() {
		return "argb:" + Integer.toHexString(argb);
	}
}
