/** Stand-in for min3d's TextureVo: names a texture registered with the TextureManager. */
package min3d.vos;

public class TextureVo {

	public String textureId;

	public TextureVo(String textureId) {
		this.textureId = textureId;
	}

	@Override
	public String toString() {
		return "TextureVo[" + textureId + "]";
	}
}
