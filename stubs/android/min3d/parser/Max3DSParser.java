/**
 * Stand-in for min3d's Max3DSParser: reads the chunk tree of a .3DS raw resource (little-endian
 * chunks of uint16 id + uint32 length) into one ParseObjectData per named object, keeping
 * vertices and faces only.
 */
package min3d.parser;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import min3d.core.Object3dContainer;
import min3d.vos.Number3d;

public class Max3DSParser implements IParser {

	private static final String TAG = Max3DSParser.class.getName();

	protected static final int MAIN = 0x4D4D;
	protected static final int EDITOR = 0x3D3D;
	protected static final int OBJECT = 0x4000;
	protected static final int TRIANGLE_MESH = 0x4100;
	protected static final int VERTICES = 0x4110;
	protected static final int FACES = 0x4120;
	protected static final int HEADER_LENGTH = 6;

	protected Resources resources;
	protected String resourceName;
	protected boolean generateMipMap;
	protected ParseObjectData co;
	protected ArrayList<ParseObjectData> parseObjects = new ArrayList<ParseObjectData>();
	/** Id of the chunk whose header was read last. */
	protected int chunkID;
	/** Length of that chunk, counting its 6-byte header and its sub-chunks. */
	protected long chunkLength;
	protected boolean endReached;

	/** resourceName is a full resource name such as "org.gc.ar.chb:raw/a". */
	public Max3DSParser(Resources resources, String resourceName, boolean generateMipMap) {
		this.resources = resources;
		this.resourceName = resourceName;
		this.generateMipMap = generateMipMap;
	}

	/**
	 * Opens the raw resource named by resourceName (Resources.NotFoundException if there is none)
	 * and reads it. A file that does not start with the main chunk gives no object.
	 */
	public void parse() {
		int resId = resources.getIdentifier(resourceName, null, null);
		Log.d(TAG, "parse [" + resourceName + "] id [" + resId + "]");
		InputStream in = new BufferedInputStream(resources.openRawResource(resId));
		parseObjects.clear();
		co = null;
		endReached = false;
		try {
			readHeader(in);
			if (chunkID != MAIN) {
				Log.d(TAG, "parse [not a .3DS file, first chunk " + Integer.toHexString(chunkID) + "]");
				return;
			}
			while (!endReached)
				readChunk(in);
		} catch (IOException e) {
			Log.e(TAG, "parse [" + e + "]");
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Log.e(TAG, "parse close [" + e + "]");
			}
		}
		Log.d(TAG, "parse objects [" + parseObjects.size() + "]");
	}

	/** A new container with one child per object read. */
	public Object3dContainer getParsedObject() {
		Object3dContainer container = new Object3dContainer();
		for (ParseObjectData data : parseObjects)
			container.addChild(data.getParsedObject());
		return container;
	}

	/**
	 * Reads one chunk header into chunkID and chunkLength. At the end of the stream (even part way
	 * through the header) sets endReached and chunkID 0.
	 */
	protected void readHeader(InputStream in) throws IOException {
		int b0 = in.read();
		int b1 = in.read();
		int b2 = in.read();
		int b3 = in.read();
		int b4 = in.read();
		int b5 = in.read();
		if ((b0 | b1 | b2 | b3 | b4 | b5) < 0) {
			endReached = true;
			chunkID = 0;
			chunkLength = 0;
			return;
		}
		chunkID = b0 | (b1 << 8);
		chunkLength = (b2 | (b3 << 8) | (b4 << 16) | ((long) b5 << 24));
	}

	/**
	 * Reads one chunk header and handles that chunk: container chunks are entered, objects,
	 * vertex lists and face lists are read, anything else is skipped by its length.
	 */
	protected void readChunk(InputStream in) throws IOException {
		readHeader(in);
		if (endReached)
			return;
		switch (chunkID) {
		case MAIN:
		case EDITOR:
		case TRIANGLE_MESH:
			break;
		case OBJECT:
			String name = readString(in);
			if (co == null || !co.isEmpty()) {
				co = new ParseObjectData();
				parseObjects.add(co);
			}
			co.name = name;
			Log.d(TAG, "readChunk object [" + name + "]");
			break;
		case VERTICES:
			readVertices(in);
			break;
		case FACES:
			readFaces(in);
			break;
		default:
			skip(in, chunkLength - HEADER_LENGTH);
		}
	}

	private void readVertices(InputStream in) throws IOException {
		ParseObjectData object = currentObject();
		int count = readShort(in);
		for (int i = 0; i < count; i++) {
			float x = readFloat(in);
			float y = readFloat(in);
			float z = readFloat(in);
			object.vertices.add(new Number3d(x, y, z));
		}
	}

	/** Reads the faces only; sub-chunks that follow them are read as ordinary chunks. */
	private void readFaces(InputStream in) throws IOException {
		ParseObjectData object = currentObject();
		int count = readShort(in);
		for (int i = 0; i < count; i++) {
			int a = readShort(in);
			int b = readShort(in);
			int c = readShort(in);
			readShort(in); // flags
			object.faces.add(new int[] { a, b, c });
		}
	}

	/** The object being filled; one is made for mesh data that comes before any object chunk. */
	private ParseObjectData currentObject() {
		if (co == null) {
			co = new ParseObjectData();
			parseObjects.add(co);
		}
		return co;
	}

	private void skip(InputStream in, long count) throws IOException {
		while (count > 0) {
			long skipped = in.skip(count);
			if (skipped <= 0) {
				if (in.read() < 0) {
					endReached = true;
					return;
				}
				skipped = 1;
			}
			count -= skipped;
		}
	}

	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	private static int readShort(InputStream in) throws IOException {
		return readByte(in) | (readByte(in) << 8);
	}

	private static int readInt(InputStream in) throws IOException {
		return readByte(in) | (readByte(in) << 8) | (readByte(in) << 16) | (readByte(in) << 24);
	}

	private static float readFloat(InputStream in) throws IOException {
		return Float.intBitsToFloat(readInt(in));
	}

	/** Reads a null-terminated ASCII string. */
	private static String readString(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = readByte(in)) != 0)
			sb.append((char) b);
		return sb.toString();
	}
}
