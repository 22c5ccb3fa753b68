/** Stand-in for min3d's Light: keeps its colours, position and type; lights nothing. */
package min3d.vos;

public class Light {

	public LightColour ambient = new LightColour(0xff000000);
	public LightColour diffuse = new LightColour(0xffffffff);
	public Number3d position = new Number3d(0, 0, 1);

	private LightType type = LightType.DIRECTIONAL;

	public void type(LightType type) {
		this.type = type;
	}

	public LightType type() {
		return type;
	}
}
