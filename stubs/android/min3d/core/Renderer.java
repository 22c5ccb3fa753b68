/** Stand-in for min3d's Renderer: keeps the scene and a GL10 that ignores every call; renders nothing. */
package min3d.core;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class Renderer {

	protected Scene _scene;
	protected GL10 _gl;

	public Renderer(Scene scene) {
		_scene = scene;
		_gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "toString":
						return "GL10[no-op]";
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						return defaultValue(method.getReturnType());
					}
				});
	}

	/** One frame's set-up; with no GL there is nothing to do. */
	protected void drawSetup() {
	}

	private static Object defaultValue(Class<?> type) {
		if (!type.isPrimitive() || type == void.class)
			return null;
		if (type == boolean.class)
			return false;
		if (type == char.class)
			return (char) 0;
		if (type == byte.class)
			return (byte) 0;
		if (type == short.class)
			return (short) 0;
		if (type == int.class)
			return 0;
		if (type == long.class)
			return 0L;
		if (type == float.class)
			return 0f;
		return 0d;
	}
}
