/*
 * Robolectric tests of the min3d parsers and camera. assertModel parses a model and checks the
 * vertex and face counts of its single child. The first two tests read the six raw 3DS models by
 * resource name and by id. The camera tests trace where CameraVo.rotate and incline put the target
 * and upAxis for given angles.
 */
package min3d.parser;

import static org.junit.Assert.*;

import android.content.res.Resources;

import min3d.core.Object3d;
import min3d.core.Object3dContainer;
import min3d.vos.CameraVo;
import min3d.vos.Number3d;

import org.gc.ar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Min3dTest {

	/**
	 * parse must run before getParsedObject, and each model is expected to yield exactly one child
	 * object.
	 */
	private static void assertModel(IParser parser, int vertices, int faces) {
		parser.parse();
		Object3dContainer model = parser.getParsedObject();
		assertEquals(1, model.numChildren());
		Object3d object = model.getChildAt(0);
		assertEquals(vertices, object.vertices().size());
		assertEquals(faces, object.faces().size());
	}

	private static void assertXyz(Number3d v, float x, float y, float z) {
		// The components are compared with a 0.0001 tolerance because the expected values are
		// rounded sines and cosines.
		assertArrayEquals(new float[] { x, y, z }, new float[] { v.x, v.y, v.z }, 1e-4f);
	}

	@Test
	public void markerModelsAreReadByResourceNameWithTheirVerticesAndFaces() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int[] ids = { R.raw.a, R.raw.b, R.raw.c, R.raw.d, R.raw.e, R.raw.f };
		// {vertices, faces} for models a to f, in the same order as ids.
		int[][] counts = { { 4, 4 }, { 8, 12 }, { 6, 8 }, { 5, 6 }, { 6, 8 }, { 8, 12 } };
		for (int i = 0; i < ids.length; i++)
			assertModel(Parser.createParser(Parser.Type.MAX_3DS, res, res.getResourceName(ids[i]), false), counts[i][0], counts[i][1]);
	}

	@Test
	public void myParserReadsByIdAndGivesOneEmptyObjectForANon3dsFile() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertModel(new MyMax3DSParser(res, R.raw.b, false), 8, 12);
		// A drawable holds no 3DS data, yet the parser still gives one child, with no vertices and
		// no faces.
		assertModel(new MyMax3DSParser(res, R.drawable.icon, false), 0, 0);
	}

	@Test
	public void cameraRotateAndInclineFollowPitchAzimuthAndRoll() {
		CameraVo cam = new CameraVo();
		cam.rotate(0, 45);
		assertXyz(cam.target, 0, 0, 5);
		cam.rotate(90, 0);
		assertXyz(cam.target, 5, 0, 0);
		cam.rotate(90, 90);
		assertXyz(cam.target, 0, 5, 0);
		cam.rotate(45, 45);
		// The values place the target 5 units away: 5·0.7071·0.7071 = 2.5 for x and y, and
		// 5·0.7071 ≈ 3.5355 for z.
		assertXyz(cam.target, 2.5f, 2.5f, 3.5355f);
		cam.incline(0f, 30f);
		assertXyz(cam.upAxis, 0, 0, 1);
		cam.incline(90f, 0f);
		assertXyz(cam.upAxis, 1, 0, 0);
		cam.incline(45f, 45f);
		assertXyz(cam.upAxis, 0.5f, 0.5f, 0.7071f);
		// z is set by hand to show that the one-argument incline keeps z and moves only x and y,
		// on a radius of 5.
		cam.upAxis.z = 2;
		cam.incline(0f);
		assertXyz(cam.upAxis, 5, 0, 2);
		cam.incline(90f);
		assertXyz(cam.upAxis, 0, 5, 2);
	}

	@Test
	public void cameraRotateTurnsTheTargetAroundThePositionLeavingAxesAt1000() {
		CameraVo cam = new CameraVo();
		// 1000 on an axis leaves that axis unturned, so with all three at 1000 the target stays at
		// the origin.
		cam.rotate(1000, 1000, 1000);
		assertXyz(cam.target, 0, 0, 0);
		cam.rotate(90, 1000, 1000);
		assertXyz(cam.target, 0, 5, 5);
		cam.rotate(1000, 1000, 90);
		assertXyz(cam.target, 5, 0, 5);
		cam = new CameraVo();
		cam.rotate(90, 90, 1000);
		// the Y turn takes the offset left by the X turn, (0, 5, 0), which lies on its axis
		assertXyz(cam.target, 0, 5, 5);
	}

	@Test
	public void rotationSetOnTheRenderersCameraIsTheOneItReads() {
		MyCameraVo cam = new MyCameraVo();
		cam.Xrotation = 30;
		cam.RotationMatrix = new float[16];
		// Reading through a CameraVo reference shows the subclass does not hide these fields, so
		// the renderer reads what was set.
		assertEquals(30, ((CameraVo) cam).Xrotation, 0);
		assertSame(cam.RotationMatrix, ((CameraVo) cam).RotationMatrix);
	}
}
