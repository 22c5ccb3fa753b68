/** Stand-in for min3d's LightType: the kinds of light a Light can be. */
package min3d.vos;

public enum LightType {
	DIRECTIONAL,
	POSITIONAL
}
