/**
 * Stand-in for min3d's RendererActivity: no GL thread, so a main-looper frame loop (about 30 a
 * second while resumed) calls initScene() once, then updateScene() and the renderer's drawSetup().
 */
package min3d.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import min3d.parser.MyRenderer;

public class RendererActivity extends Activity {

	private static final String TAG = RendererActivity.class.getName();
	private static final long FRAME_DELAY_MS = 33;

	public Scene scene;
	/** A plain View standing in for the GLSurfaceView. */
	public View _glSurfaceView;
	protected Renderer _renderer;

	private Handler _frameHandler;
	private boolean _sceneInited = false;
	private final Runnable _frame = new Runnable() {
		public void run() {
			drawFrame();
			_frameHandler.postDelayed(this, FRAME_DELAY_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate [" + savedInstanceState + "]");
		_frameHandler = new Handler(Looper.getMainLooper());
		scene = new Scene();
		_glSurfaceView = new View(this);
		_renderer = new MyRenderer(scene);
		onCreateSetContentView();
	}

	/** Sets the surface view as the content view; subclasses may lay it out otherwise. */
	protected void onCreateSetContentView() {
		setContentView(_glSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume [start frames]");
		_frameHandler.removeCallbacks(_frame);
		_frameHandler.postDelayed(_frame, FRAME_DELAY_MS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause [stop frames]");
		_frameHandler.removeCallbacks(_frame);
	}

	/** Called on the first frame only. */
	public void initScene() {
	}

	/** Called on every frame, before the renderer's drawSetup. */
	public void updateScene() {
	}

	private void drawFrame() {
		if (!_sceneInited) {
			_sceneInited = true;
			initScene();
		}
		updateScene();
		_renderer.drawSetup();
	}
}
