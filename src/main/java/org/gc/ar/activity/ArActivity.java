/*
 * Runs an augmented-reality screen: a 3D scene of downloaded markers drawn over a camera view,
 * with a HUD view layered on top. Accelerometer and magnetometer readings are smoothed with moving
 * averages and combined into a rotation matrix kept in the static shared state; updateScene copies
 * that matrix into the scene camera, and the smoothed azimuth, pitch and roll are stored there for
 * other code. onCreate builds the shared state and download manager. onResume acquires the wake
 * lock, registers sensor and location listeners, starts the marker download and starts a thread
 * that invalidates the HUD; onPause undoes these. GPS fixes that move far enough replace the
 * current location and restart the download, and the first error is latched so that later
 * callbacks bail out.
 */
package org.gc.ar.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import min3d.core.Object3d;
import min3d.core.Object3dContainer;
import min3d.core.RendererActivity;
import min3d.objectPrimitives.Box;
import min3d.vos.Light;
import min3d.vos.LightType;
import min3d.vos.Number3d;

import org.gc.ar.ArShared;
import org.gc.ar.R;
import org.gc.ar.Utils;
import org.gc.ar.drawer.CloudDrawer;
import org.gc.ar.drawer.DownloadManager;
import org.gc.ar.drawer.DrawerManager;
import org.gc.ar.drawer.MarkerA;
import org.gc.ar.drawer.PaintScreen;
import org.gc.ar.view.ArView;
import org.gc.ar.view.CameraSurfaceView;
import org.openintents.sensorsimulator.hardware.SensorManagerSimulator;

/*
 * il sistema utilizza 3 sistemi di coordinate quello 3D del telefono(asse x davanti, asse y a destra e z alto)
 * 
 * quello 3D di sensori del telefono (asse x a djestra, asse y avanti e asse z alto)
 * 
 * il sistema di coordinate dell'applicazione e' (sceso x a destra, asse y avanti e asse z alto)
 * 
 * marker.bearing azimuth
 * 
 * marker.bearing rotate azimuth la rotazione e' I sensori sono 90 grandi in avanti
 */
public class ArActivity extends RendererActivity implements SensorEventListener, SensorListener, LocationListener {

  /**
   * Log tag, set to the fully qualified class name.
   */
  private static final String TAG = ArActivity.class.getName();

  public static final boolean SCREEN_DEBUG = true;

  /**
   * When true, onResume connects the sensor simulator instead of the hardware sensors and uses the
   * fixed fallback location, and the legacy onSensorChanged(int, float[]) only processes readings
   * in this mode.
   */
  public static boolean TEST = false; // per attivare lo skip della localizzazione

  /**
   * A GPS fix must be more than this many meters from the current location before it replaces it
   * and triggers a new download.
   */
  private static float MIN_LOCATION_CHANGE_DISTANCE = 20; // in metri
  /**
   * Window length of every moving average: each history list keeps at most this many newest
   * values.
   */
  private static int SENSORS_SMOOT = 15;

  /**
   * HUD refresh target: the drawing thread sleeps 1000 / FRAME_RATE ms per loop, which is 33 ms at
   * 30 because of integer division.
   */
  private static int FRAME_RATE = 30;

  /**
   * Static and read directly by both the zoom listener and SetZoomLevel, so it must be assigned
   * before any seek bar callback fires.
   */
  public static SeekBar myZoomBar;

  // configurazione della camera partendo dal'inizio dall'inizio
  static Number3d INITIAL_CAMERA_TARGET = new Number3d(5.0f, 0, 0);
  /**
   * Starting point of every model, 5 units along x; it is later rotated around the camera by the
   * marker bearing.
   */
  static Number3d INITIAL_OBJECT_POSITION = new Number3d(5f, 0, 0);
  /**
   * The camera sits at the origin, so rotating models around the camera position rotates them
   * around the origin.
   */
  static Number3d INITIAL_CAMERA_POSITION = new Number3d(0, 0, 0);

  // stato condiviso
  private static volatile ArShared shared;

  /**
   * Set only at the end of an onCreate that did not throw.
   */
  static volatile boolean isInited = false;

  /**
   * Static flag that keeps the HUD loop alive; finish and the back key in details view clear it.
   */
  public static boolean isDrawing = false;
  /**
   * Volatile so the drawing thread sees onPause setting it to null, or a newer thread replacing
   * it, and leaves its loop.
   */
  private volatile Thread hudThread;
  CameraSurfaceView camScreen;
  ArView augScreen;
  private SensorManager sensorMgr;
  private List<Sensor> sensors;
  private Sensor sensorGrav;
  private Sensor sensorMag;
  private LocationManager locationMgr;
  /**
   * Simulator manager, assigned only in TEST mode by loadSensrosSimulator.
   */
  private SensorManagerSimulator sm;
  /**
   * Latest smoothed accelerometer vector; together with mag it is the input to getRotationMatrix.
   */
  float[] grav = new float[3];
  float[] mag = new float[3];
  /**
   * Azimuth, pitch and roll in radians, as written by SensorManager.getOrientation.
   */
  float[] orientation = new float[3];

  public boolean isGpsEnabled = false;
  int rHistIdx = 0;

  private PaintScreen dWindow;
  private Thread downloadThread;
  private DrawerManager drawerManger;
  private PowerManager.WakeLock mWakeLock;

  /**
   * Error latch: once set it stays set, killOnError throws on every call, and onPause finishes the
   * activity.
   */
  public boolean fError = false;
  Exception fExeption;
  public String fErrorTxt;

  /**
   * Records only the first exception, so fErrorTxt and fExeption keep describing the original
   * failure and later errors are ignored.
   */
  public void doError(Exception ex) {
    if (!fError) {
      fError = true;
      fErrorTxt = ex.toString();
      fExeption = ex;
      ex.printStackTrace();
    }
  }

  /**
   * Callbacks call this first, so after an error they skip their body and fall into their own
   * catch, where doError does nothing because the latch is already set.
   */
  public void killOnError() throws Exception {
    if (fError) {
      throw new Exception();
    }
  }

  /**
   * Called when the activity is first created.
   */
  public void onCreate(Bundle savedInstanceState) {
    // A window feature must be requested before any content is added, so the title and fullscreen
    // settings come ahead of super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate isInited[" + isInited + "]");
    try {
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // Keeps the screen on at full brightness while the view is shown; acquired in onResume and
      // released in onPause.
      mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
      killOnError();
      // Stored in a static field so getCtx can hand the same state to other classes; the download
      // manager receives it next.
      shared = new ArShared(this);
      // creo dowmndload manager
      shared.downloadManager = new DownloadManager(shared);
      dWindow = new PaintScreen();
      drawerManger = new DrawerManager();
      isInited = true;
    } catch (Exception ex) {
      doError(ex);
    }

  }

  /**
   * Places the renderer's GL surface in the glsurfaceview container and the HUD view in the hud
   * container, then adds an ad view with wrap-content size above the whole layout.
   */
  protected void onCreateSetContentView() {
    setContentView(R.layout.ar);

    LinearLayout layout = (LinearLayout) findViewById(R.id.glsurfaceview);
    layout.addView(_glSurfaceView);

    LinearLayout layoutHud = (LinearLayout) findViewById(R.id.hud);
    augScreen = new ArView(this);
    layoutHud.addView(augScreen);

    AdView adView = new AdView(this);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    addContentView(adView, layoutParams);
    adView.setVerticalGravity(Gravity.LEFT);
  }

  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume dWindow[" + dWindow + "]");
    try {
      mWakeLock.acquire();

      // creo sensor managere
      sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
      sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
      if (sensors.size() > 0) {
        sensorGrav = sensors.get(0);
      }

      sensors = sensorMgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
      if (sensors.size() > 0) {
        sensorMag = sensors.get(0);
      }

      // Hardware sensors are registered at game rate only outside TEST; in TEST a simulator
      // failure is logged and the activity goes on without sensor input.
      if (!TEST) {
        // registro e sensori
        sensorMgr.registerListener(this, sensorGrav, SensorManager.SENSOR_DELAY_GAME);
        sensorMgr.registerListener(this, sensorMag, SensorManager.SENSOR_DELAY_GAME);
        Log.d(TAG, "onResume [registrato sensore]");
      } else {
        try {
          loadSensrosSimulator();
        } catch (Exception e) {
          // in caso il simulatore di sensori da errore
          Log.d(TAG, " impossibile avviare il simulatore dei sensori ");
        }
      }

      try {
        // creo un location manager
        Criteria c = new Criteria();
        // Asks for the best enabled provider with fine accuracy; getBestProvider is called with
        // enabledOnly true.
        c.setAccuracy(Criteria.ACCURACY_FINE);
        locationMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        String bestP = locationMgr.getBestProvider(c, true);
        isGpsEnabled = locationMgr.isProviderEnabled(bestP);
        if (isGpsEnabled) {
          // Updates are requested every 100 ms and 1 m at most, but onLocationChanged still keeps
          // only "gps" fixes that moved more than MIN_LOCATION_CHANGE_DISTANCE.
          locationMgr.requestLocationUpdates(bestP, 100, 1, this);
        }

        // default location hard location in case gps is unable to give me a
        // fix :-(
        Location hardFix = new Location("reverseGeocoded");
        hardFix.setLatitude(42.55662);
        hardFix.setLongitude(12.63359);
        hardFix.setAltitude(300);

        // richiedo gps cosi' ho subito qualcosa da usare per i test
        if (!TEST) {
          try {
            // Any exception while copying the last known fix falls back to a copy of hardFix.
            shared.curLoc = new Location(locationMgr.getLastKnownLocation(bestP));
          } catch (Exception e) {
            shared.curLoc = new Location(hardFix);
          }
        }
        if (ArActivity.TEST) {
          shared.curLoc = new Location(hardFix);
        }

        // Magnetic declination at the current position and time, kept in the shared state for
        // other code.
        GeomagneticField gmf = new GeomagneticField((float) shared.curLoc.getLatitude(), (float) shared.curLoc.getLongitude(), (float) shared.curLoc
            .getAltitude(), System.currentTimeMillis());
        shared.declination = gmf.getDeclination();
      } catch (Exception ex) {
        // Location setup failures are only logged, so the download below still starts.
        Log.d("mixare", "GPS Initialize Error", ex);
      }

      // on resume faccio partire il download dei poi
      startPoiDownload();
    } catch (Exception ex) {
      // After a failure, listeners registered so far are removed and the managers cleared, so
      // onPause's calls on them fall into their own catch blocks; the HUD thread is started
      // anyway.
      doError(ex);

      // se si verifica un errore devo cercare di deregistrare i sensori
      try {
        if (sensorMgr != null) {
          sensorMgr.unregisterListener(this, sensorGrav);
          sensorMgr.unregisterListener(this, sensorMag);
          sensorMgr = null;
        }
        if (locationMgr != null) {
          locationMgr.removeUpdates(this);
          locationMgr = null;
        }
      } catch (Exception ex1) {
      }
    }
    // faccio partire il thread che ridisegna l'hud
    startHUDDrawingThread();
  }

  /**
   * avvia un thread che aggiorna periodicamente l'hud
   */
  private void startHUDDrawingThread() {
    isDrawing = true;
    Runnable drawer = new Runnable() {
      public void run() {
        // The loop ends when isDrawing becomes false, which finish and the back key in details
        // view do, or when onPause or a later resume leaves it no longer the HUD thread.
        while (isDrawing && hudThread == Thread.currentThread()) {
          // postInvalidate is used because this loop runs off the UI thread.
          augScreen.postInvalidate();
          int totMillisencods = 1000;
          try {
            Thread.sleep(totMillisencods / (FRAME_RATE));
          } catch (Exception ex) {
            Log.e(TAG, "run drawer[" + ex + "]");
          }

        }
      };
    };
    Log.d(TAG, "onResume start hud drawer]");
    // fare partire il draweer in un thread a parte
    hudThread = new Thread(drawer);
    hudThread.start();

  }

  /**
   * funzione che fa partire il poi
   */
  public void startPoiDownload() {
    // Runs the download manager's run method on a background thread; doInBackground always returns
    // 1 and both result branches in onPostExecute are empty.
    AsyncTask<Object, Integer, Integer> task = new AsyncTask<Object, Integer, Integer>() {

      protected void onPreExecute() {
        super.onPreExecute();
      }

      protected void onPostExecute(Integer result) {
        if (result == 0) {

        }
        if (result == 1) {

        }
      }

      protected Integer doInBackground(Object... params) {
        ArActivity.shared.downloadManager.run();
        return 1;
      }
    };
    task.execute(1);
  }

  public void initScene() {
    resetScene();
  }

  /**
   * While true, the next updateScene call clears the scene and rebuilds it from the downloaded
   * markers.
   */
  public boolean reload = true;
  int count = 0;
  /**
   * Counts the models added by downloadObjects across every reload; it is never reset here.
   */
  int objCounter = 0;
  ConcurrentLinkedQueue<Object3d> toAddModels = new ConcurrentLinkedQueue<Object3d>();

  /**
   * Rebuilds the scene once per reload request, then on every call points the camera at the latest
   * sensor rotation.
   */
  public void updateScene() {
    if (reload) {
      Log.d(TAG, "updateScene [--------- LOADING OBJECTS ON SCENE ----------]");
      // the objects of the previous download leave the scene with it
      resetScene();
      downloadObjects();
      reload = false;
    }
    Log.d(TAG, "updateScene [" + shared.R + "]");

    // matrice identita' finche' i sensori non hanno fornito una rotazione
    if (shared.R == null) {
      // 4x4 identity, so the camera keeps its default orientation until the first sensor event
      // arrives.
      shared.R = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    }
    // The camera gets the array itself; onSensorChanged publishes a new array each time rather
    // than writing into this one, so a later call is needed to pick up new readings.
    scene.camera().RotationMatrix = shared.R;
  }

  /**
   * Adds a double-sided box scaled to half size at INITIAL_OBJECT_POSITION and turns it around the
   * camera by rot - 90 degrees about z, so rot 90 leaves it straight ahead on x.
   */
  private void loadTestObject(int rot) {
    Object3dContainer objModel;
    objModel = new Box(1, 1, 1);
    objModel.doubleSidedEnabled(true);
    objModel.scale().x = objModel.scale().y = objModel.scale().z = .5f;
    objModel.rotation().x = 90;
    objModel.rotation().z = 0;
    this.scene.addChild(objModel);
    objModel.position().setAllFrom(INITIAL_OBJECT_POSITION);
    Utils.rotate(objModel.position(), scene.camera().position, 0, 0, rot - 90);
    Log.d(TAG, "reloadObjects object position post rotation " + objModel.position() + "]");
    Log.d(TAG, "updateScene [Added new model!! *****************************************************]");
    count = 0;
  }

  /**
   * Empties the scene, adds one positional light at the origin, makes the background transparent
   * so the camera view below shows through, and restores the initial camera position and target.
   */
  private void resetScene() {
    scene.reset();

    Light light = new Light();
    light.ambient.setAll(0xff888888);
    light.diffuse.setAll(0xff888888);
    light.position.setAll(0, 0, 0);
    light.type(LightType.POSITIONAL);
    this.scene.lights().add(light);
    scene.backgroundTransparent(true);

    scene.camera().position.setAllFrom(INITIAL_CAMERA_POSITION);
    scene.camera().target.setAllFrom(INITIAL_CAMERA_TARGET);

  }

  /**
   * carico gli oggetti con i dati del download
   */
  public void downloadObjects() {
    // The runnable is called with run(), not started as a thread, so models are added on the
    // calling thread before downloadObjects returns.
    Runnable runnable = new Runnable() {

      public void run() {

        for (int i = 0; i < getCtx().state.jLayer.markers.size(); i++) {
          int childrens = scene.numChildren();
          Log.d(TAG, "loadObjects childrens N[" + childrens + "]");
          Log.d(TAG, "current children N[" + objCounter + "]");
          Log.d(TAG, "reloadObjects ArContext.state.jLayer[" + getCtx().state.jLayer + "]");
          Log.d(TAG, "reloadObjects N of markers[" + getCtx().state.jLayer.markers.size() + "]");
          MarkerA pm = getCtx().state.jLayer.markers.get(i);

          Log.d(TAG, "reloadObjects add point[" + pm.mTitle + "]");

          Object3d objModel = pm.to3DModel();
          objModel.position().setAllFrom(INITIAL_OBJECT_POSITION);
          // Scaled by 1000, the same factor applied to radius and start below, so distance and
          // range are in the same units.
          double distance = pm.getDistance() * 1000;
          Log.d(TAG, "reloadObjects distance[" + distance + "]");

          // When the download manager raises poid, radius and start are derived from this marker's
          // distance and the flag is cleared, so only the first marker of that pass sets them:
          // distance 2000 gives a radius near "2.4" and a start near "1.2".
          if (DownloadManager.poid) {
            getCtx().state.radius = new Double(1.2f * distance / 1000).toString();
            getCtx().state.start = new Double(.6f * distance / 1000).toString();
            DownloadManager.poid = false;

          }

          float radiusFloat = Float.parseFloat(getCtx().state.radius) * 1000;
          float startFloat = Float.parseFloat(getCtx().state.start) * 1000;
          // With radius 2400 and start 1200, range is 1200. If radius equals start, range is zero
          // and finalX becomes infinite, or NaN when distance is also zero.
          float range = radiusFloat - startFloat;

          // With distance 2000 and range 1200, finalX is about 8.33, so x becomes 5 - 2 + 8.33 ≈
          // 11.33 and z becomes 0 - 0.5 + 4.17 ≈ 3.67: farther markers sit farther out and higher.
          float finalX = (float) ((5 * distance) / range);
          Log.d(TAG, "reloadObjects [" + finalX + "]");
          objModel.position().x = objModel.position().x - 2 + finalX;
          objModel.position().z = objModel.position().z - .5f + finalX / 2;

          double bearing = pm.getBearing();
          Log.d(TAG, "reloadObjects bearing[" + bearing + "]");

          Log.d(TAG, "reloadObjects object position pre rotation " + objModel.position() + "]");

          // Rotates the position around the camera about z by bearing - 90 degrees, so a marker
          // with bearing 90 stays on the +x axis.
          Utils.rotate(objModel.position(), scene.camera().position, 0, 0, (int) bearing - 90);

          Log.d(TAG, "reloadObjects object position post rotation " + objModel.position() + "]");
          // ATTENZIONE L'orientamento X,Y,Z deve essere passato al pm in funzione di azimuth
          objModel.rotation().y = (float) -bearing;

          scene.addChild(objModel);
          // Textures are loaded after the model has been added to the scene.
          pm.loadModelTextures();

          // Counts models added across all reloads; nothing here resets it.
          objCounter++;

        }
      };
    };
    runnable.run();

  }

  /**
   * Clearing hudThread ends the drawing loop; onResume starts a new one.
   */
  protected void onPause() {
    super.onPause();
    // onResume starts the HUD thread again.
    hudThread = null;
    // Each unregister sits in its own try, so a null manager or missing sensor does not stop the
    // remaining cleanup.
    try {
      mWakeLock.release();
      try {
        sensorMgr.unregisterListener(this, sensorGrav);
      } catch (Exception ex) {
      }
      try {
        sensorMgr.unregisterListener(this, sensorMag);
      } catch (Exception ex) {
      }
      sensorMgr = null;

      // Only TEST mode connected the simulator, so only then is it released.
      if (TEST) {
        releaseSensrosSimulator();
        sm = null;
      }

      try {
        locationMgr.removeUpdates(this);
      } catch (Exception ex) {
      }
      try {
        locationMgr = null;
      } catch (Exception ex) {
      }
      // After a recorded error the activity closes instead of waiting to be resumed.
      if (fError) {
        finish();
      }
    } catch (Exception ex) {
      doError(ex);
    }
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  /**
   * Uses the legacy bit-mask listener API; because this class implements SensorListener, simulated
   * readings arrive in onSensorChanged(int, float[]).
   */
  private void loadSensrosSimulator() {
    try {
      sm = SensorManagerSimulator.getSystemService(this, SENSOR_SERVICE);
      sm.connectSimulator(); // Connecting to the sensor simulator

      // Registering listeners for orientation, acceleration and magnetic field sensors
      sm.registerListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER | SensorManager.SENSOR_MAGNETIC_FIELD,
          SensorManager.SENSOR_DELAY_FASTEST);
    } catch (Exception ex) {
      // in caso dia vidiene che ...
      Log.d(TAG, "MixView.loadSensrosSimulator [" + ex + "]");
    }
  }

  private void releaseSensrosSimulator() {
    // Unregistering the listeners
    sm.unregisterListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER | SensorManager.SENSOR_MAGNETIC_FIELD);
  }

  // ///////////////////////////////////////
  // OPERAZIONI DI USER INTERFECE
  // ///////////////////////////////////////

  public boolean onTouchEvent(MotionEvent me) {
    // Acts only on finger release: a touch strictly inside the navigation button rectangle,
    // remapped for a vertical screen, triggers the selected marker's action, and any other touch
    // goes to the drawer manager. Every event is consumed, except after an error, when the
    // superclass decides.
    try {
      killOnError();
      float xPress = me.getX();
      float yPress = me.getY();

      if (me.getAction() == MotionEvent.ACTION_UP) {
        Log.d(TAG, "onTouchEvent ctx.vertical[" + shared.vertical + "]");
        Log.d(TAG, "onTouchEvent ctx.height[" + shared.height + "]");
        Log.d(TAG, "onTouchEvent ctx.width[" + shared.width + "]");

        // rieseguo la oparazione di trasferisci coordinate
        if (CloudDrawer.navigaButtonRect != null) {
          float left = CloudDrawer.navigaButtonRect.left;
          float right = CloudDrawer.navigaButtonRect.right;
          float top = CloudDrawer.navigaButtonRect.top;
          float bottom = CloudDrawer.navigaButtonRect.bottom;

          // Maps the button rectangle for a vertical screen, whose canvas is turned by -90
          // degrees: the drawn y becomes the screen x and width minus the drawn x the screen y.
          // With width 480, left 10, right 110, top 600 and bottom 700, this gives top 370,
          // bottom 470, left 600 and right 700.
          if (shared.vertical) {
            top = shared.width - right;
            bottom = shared.width - left;
            left = CloudDrawer.navigaButtonRect.top;
            right = CloudDrawer.navigaButtonRect.bottom;
          }

          Log.d(TAG, "onTouchEvent left[" + left + "]");
          Log.d(TAG, "onTouchEvent right[" + right + "]");
          Log.d(TAG, "onTouchEvent top[" + top + "]");
          Log.d(TAG, "onTouchEvent bottom[" + bottom + "]");
          Log.d(TAG, "onTouchEvent xPress[" + xPress + "]");
          Log.d(TAG, "onTouchEvent yPress[" + yPress + "]");

          // Strict comparisons, so a touch exactly on an edge counts as outside the button.
          if (xPress > left && xPress < right && yPress > top && yPress < bottom) {
            // toccato il pulsante
            CloudDrawer.selectedMarker.OnActionIconTouch();
          } else {
            // propago l'evento
            drawerManger.clickEvent(xPress, yPress);
          }

        } else {
          // se non c'e' il pulsante mando gli eventi al drawer
          drawerManger.clickEvent(xPress, yPress);
        }

      }
      return true;
    } catch (Exception ex) {
      doError(ex);
      return super.onTouchEvent(me);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Log.d(TAG, "onKeyDown [" + keyCode + "]");
    // Holds whether the key was handled; it is left false for keys passed to the drawer manager.
    boolean back = false;
    try {
      killOnError();
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        // In details view, back is passed to the drawer manager, the view flag and HUD loop are
        // cleared, and the activity closes; otherwise the platform handles back as usual.
        if (getCtx().state.detailsView) {
          drawerManger.keyEvent(keyCode);
          getCtx().state.detailsView = false;
          isDrawing = false;
          finish();
          back = true;
        } else {
          back = super.onKeyDown(keyCode, event);
        }
      } else if (keyCode == KeyEvent.KEYCODE_MENU) {
        // Menu opens the options screen and closes this activity rather than keeping it
        // underneath.
        Intent myIntent = new Intent(this, OptionsActivity.class);
        startActivity(myIntent);
        finish();
        back = true;
      } else {
        drawerManger.keyEvent(keyCode);
      }
    } catch (Exception ex) {
      doError(ex);
      back = super.onKeyDown(keyCode, event);
    }
    return back;
  }

  public void onProviderDisabled(String provider) {
    // Checks the "gps" provider by name whichever provider changed, so isGpsEnabled follows GPS
    // and not the provider chosen in onResume.
    isGpsEnabled = locationMgr.isProviderEnabled("gps");
  }

  public void onProviderEnabled(String provider) {
    isGpsEnabled = locationMgr.isProviderEnabled("gps");
  }

  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  /**
   * Keeps only fixes from the "gps" provider. Identical coordinates are just logged; a fix 25 m
   * away replaces curLoc and starts a new download thread, while one 15 m away is only logged.
   */
  public void onLocationChanged(Location location) {
    try {
      killOnError();
      if ("gps".equals(location.getProvider())) {
        // significa che ho ricevuto una posizione uguale alla locazione attuale
        if (location.getLatitude() == shared.curLoc.getLatitude() && location.getLongitude() == shared.curLoc.getLongitude()
            && location.getAltitude() == shared.curLoc.getAltitude()) {
          Log.d(TAG, "onLocationChanged same locations");
          Log.d(TAG, "onLocationChanged current location[" + shared.curLoc + "]");
          Log.d(TAG, "onLocationChanged new location[" + location + "]");
        } else {
          float distance = shared.curLoc.distanceTo(location);
          Log.d(TAG, "onLocationChanged disrtance between current poi and new point[" + distance + "]");
          // Records the distance in the drawer manager's static message map.
          DrawerManager.messages.put("newLocation distance", "current long[" + distance + "]");
          if (distance > MIN_LOCATION_CHANGE_DISTANCE) {
            synchronized (shared.curLoc) {
              shared.curLoc = location;
            }
            Log.d(TAG, "onLocationChanged new location[" + location + "]");

            // alzo il flag isGpsEnabled per dire che il gps e' utilizzabile
            isGpsEnabled = true;
            // faccio ripartire il poi perche' sono in un altro location
            downloadThread = new Thread(shared.downloadManager);
            downloadThread.start();
          } else {
            Log.d(TAG, "onLocationChanged [distance isn't smaller to update]");
          }
        }
      }
    } catch (Exception ex) {
      doError(ex);

    }
  }

  public void onAccuracyChanged(int sensor, int accuracy) {

  }

  // here we store the last azimuth values we've got from sensors
  private ArrayList<Float> azimuthOrientationValues = new ArrayList<Float>(SENSORS_SMOOT);
  // here we store the last pitch values we've got from sensors
  private ArrayList<Float> pitchOrientationValues = new ArrayList<Float>(SENSORS_SMOOT);
  // here we store the last roll values we've got from sensors
  private ArrayList<Float> rollOrientationValues = new ArrayList<Float>(SENSORS_SMOOT);
  // remember the mag data
  private ArrayList<Float> mag0 = new ArrayList<Float>(SENSORS_SMOOT);
  private ArrayList<Float> mag1 = new ArrayList<Float>(SENSORS_SMOOT);
  private ArrayList<Float> mag2 = new ArrayList<Float>(SENSORS_SMOOT);
  private ArrayList<Float> grav0 = new ArrayList<Float>(SENSORS_SMOOT);
  private ArrayList<Float> grav1 = new ArrayList<Float>(SENSORS_SMOOT);
  private ArrayList<Float> grav2 = new ArrayList<Float>(SENSORS_SMOOT);

  /**
   * Compares the new reading with the newest stored one. A jump of more than 270 degrees, such as
   * 179 to -179, clears the history; otherwise the average of those two would be 0, pointing the
   * opposite way.
   */
  private float getAverageValueForAzimuth(float mv) {
    if (azimuthOrientationValues.size() > 0) {
      float lastValue = azimuthOrientationValues.get(0).floatValue();
      // salto attraverso +/-180 gradi: azzero lo storico per non mediare valori opposti
      if ((mv < lastValue && lastValue - mv > 270) || (mv > lastValue && mv - lastValue > 270)) {
        azimuthOrientationValues.clear();
      }
    }

    return getAverageValue(azimuthOrientationValues, mv);
  }

  /**
   * calcola la media degli ultimi SENSORS_SMOOT valori
   */
  private float getAverageValue(ArrayList<Float> values, float mv) {

    // Newest value goes to index 0, and removing index SENSORS_SMOOT drops the oldest once the
    // list holds 16. The list is never empty at the division; after 10, 20 and then 30 it returns
    // (30 + 20 + 10) / 3 = 20.
    values.add(0, mv);
    if (values.size() > SENSORS_SMOOT) {
      values.remove(SENSORS_SMOOT);
    }

    float ret = 0f;
    for (float ff : values) {
      ret += ff;
    }

    return ret / values.size();
  }

  /**
   * Each magnetometer or accelerometer event updates its smoothed vector, then the rotation is
   * rebuilt from the latest gravity and field vectors. The 3D remap goes to shared.R for the
   * camera, and a second remap gives the angles for the HUD.
   */
  public void onSensorChanged(SensorEvent evt) {
    try {
      killOnError();
      int type = evt.sensor.getType();

      if (type == Sensor.TYPE_MAGNETIC_FIELD) {
        mag[0] = getAverageValue(this.mag0, evt.values[0]);
        mag[1] = getAverageValue(this.mag1, evt.values[1]);
        mag[2] = getAverageValue(this.mag2, evt.values[2]);
      } else if (type == Sensor.TYPE_ACCELEROMETER) {
        grav[0] = getAverageValue(this.grav0, evt.values[0]);
        grav[1] = getAverageValue(this.grav1, evt.values[1]);
        grav[2] = getAverageValue(this.grav2, evt.values[2]);
      }
      if (type == Sensor.TYPE_MAGNETIC_FIELD || type == Sensor.TYPE_ACCELEROMETER) {
        float RTmp[] = new float[16];
        SensorManager.getRotationMatrix(RTmp, null, grav, mag);

        // 3D
        float outR[] = new float[16];
        // attenzione il riferisento dell'osservatore è fisso
        SensorManager.remapCoordinateSystem(RTmp, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
        // A new array is published on each event, so updateScene sees either the whole old matrix
        // or the whole new one.
        shared.R = outR;

        float outR2D[] = new float[16];
        // Remaps with X and Z as the device's reference axes before getOrientation, so azimuth,
        // pitch and roll describe the screen as held upright.
        SensorManager.remapCoordinateSystem(RTmp, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR2D);
        SensorManager.getOrientation(outR2D, orientation);

      }

      // Runs for every event, reusing the previous orientation when the type was neither sensor,
      // and writes the three smoothed angles in degrees while holding the lock on shared.
      synchronized (shared) {
        shared.azimuthRotation = getAverageValueForAzimuth((float) Math.toDegrees(orientation[0]));
        shared.pitchRotation = getAverageValue(this.pitchOrientationValues, (float) Math.toDegrees(orientation[1]));
        shared.rollRotation = getAverageValue(this.rollOrientationValues, (float) Math.toDegrees(orientation[2]));
      }

    } catch (Exception ex) {
      doError(ex);

    }
    // sensoreChanged non devo disegnare nulla in questa fase ...
  }

  /**
   * Legacy callback fed by the sensor simulator; it repeats the steps of
   * onSensorChanged(SensorEvent) and ignores readings unless TEST is set.
   */
  public void onSensorChanged(int sensor, float[] values) {
    if (TEST) {
      try {
        killOnError();
        if (sensor == SensorManager.SENSOR_MAGNETIC_FIELD) {
          mag[0] = getAverageValue(this.mag0, values[0]);
          mag[1] = getAverageValue(this.mag1, values[1]);
          mag[2] = getAverageValue(this.mag2, values[2]);
        } else if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
          grav[0] = getAverageValue(this.grav0, values[0]);
          grav[1] = getAverageValue(this.grav1, values[1]);
          grav[2] = getAverageValue(this.grav2, values[2]);
        }
        if (sensor == SensorManager.SENSOR_MAGNETIC_FIELD || sensor == SensorManager.SENSOR_ACCELEROMETER) {
          float RTmp[] = new float[16];
          SensorManager.getRotationMatrix(RTmp, null, grav, mag);

          // 3D
          float outR[] = new float[16];
          // attenzione il riferisento dell'osservatore è fisso
          SensorManager.remapCoordinateSystem(RTmp, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
          shared.R = outR;

          float outR2D[] = new float[16];
          SensorManager.remapCoordinateSystem(RTmp, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR2D);
          SensorManager.getOrientation(outR2D, orientation);

        }

        synchronized (shared) {
          shared.azimuthRotation = getAverageValueForAzimuth((float) Math.toDegrees(orientation[0]));
          shared.pitchRotation = getAverageValue(this.pitchOrientationValues, (float) Math.toDegrees(orientation[1]));
          shared.rollRotation = getAverageValue(this.rollOrientationValues, (float) Math.toDegrees(orientation[2]));
        }

      } catch (Exception ex) {
        doError(ex);

      }
    }
    // sensoreChanged non devo disegnare nulla in questa fase ...
  }

  /**
   * deregistro tutti i listener aperti
   */
  public void finish() {
    // Besides closing the activity, it stops the HUD loop and removes the location and sensor
    // listeners directly.
    super.finish();
    isDrawing = false;
    locationMgr.removeUpdates(this);
    sensorMgr.unregisterListener(this, sensorGrav);
    sensorMgr.unregisterListener(this, sensorMag);
  }

  /**
   * on seek bar changed listener
   */
  public OnSeekBarChangeListener myZoomBarOnSeekBarChangeListener = new OnSeekBarChangeListener() {
    // Created in onStartTrackingTouch, so onProgressChanged and onStopTrackingTouch depend on a
    // drag having started first.
    Toast t;

    // Maps progress 0 to 100 piecewise: 0 to 24 gives 0 to 0.96, 25 to 49 gives 0.38 to 9.5, 50 to
    // 74 gives 8.3 to 28.22, and 75 and above gives 30 plus 2 per step, so 100 gives 80.
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      int myZoomLevel = myZoomBar.getProgress();
      float myout = 0;
      if (myZoomLevel < 25) {
        myout = myZoomLevel / 25f;
      } else if (25 <= myZoomLevel && 50 > myZoomLevel) {
        myout = (myZoomLevel - 25 + 1) * 0.38f;
      } else if (50 <= myZoomLevel && 75 > myZoomLevel) {
        myout = (myZoomLevel - 50 + 10) * 0.83f;
      } else if (75 <= myZoomLevel) {
        myout = 30 + ((myZoomLevel - 75) * 2.0f);
      }

      t.setText("Radius: " + String.valueOf(myout));
      t.show();

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
      t = Toast.makeText(seekBar.getContext(), "Radius: ", Toast.LENGTH_LONG);
    }

    // When the drag ends, the toast is hidden and the chosen radius is applied.
    public void onStopTrackingTouch(SeekBar seekBar) {
      t.cancel();
      SetZoomLevel();

    }

  };

  /**
   * Uses the same mapping as the listener, stores the result as the radius string in the shared
   * state, hides the bar, restarts and clears the drawer manager, then starts a new download
   * thread with the new radius.
   */
  private void SetZoomLevel() {
    int myZoomLevel = myZoomBar.getProgress();
    float myout = 0;
    if (myZoomLevel < 25) {
      myout = myZoomLevel / 25f;
    } else if (25 <= myZoomLevel && 50 > myZoomLevel) {
      myout = (myZoomLevel - 25 + 1) * 0.38f;
    } else if (50 <= myZoomLevel && 75 > myZoomLevel) {
      myout = (myZoomLevel - 50 + 10) * 0.83f;
    } else {
      myout = 30 + ((myZoomLevel - 75) * 2.0f);
    }
    getCtx().state.radius = String.valueOf(myout);
    myZoomBar.setVisibility(android.view.View.INVISIBLE);
    drawerManger.doStart();
    drawerManger.clearEvents();

    downloadThread = new Thread(shared.downloadManager);
    downloadThread.start();
  }

  /**
   * Returns the static shared state, which stays null until onCreate has built it.
   */
  public static ArShared getCtx() {
    return shared;
  }

  public PaintScreen getdWindow() {
    return dWindow;
  }

  public void setdWindow(PaintScreen dWindow) {
    this.dWindow = dWindow;
  }

  public Thread getDownloadThread() {
    return downloadThread;
  }

  public void setDownloadThread(Thread downloadThread) {
    this.downloadThread = downloadThread;
  }

  public DrawerManager getDrawerManger() {
    return drawerManger;
  }

  public void setDrawerManger(DrawerManager drawerManger) {
    this.drawerManger = drawerManger;
  }

}
