/*
 * Draws a stack of bitmap layers that pan at different speeds to give a parallax effect, moved by
 * touch scrolling or device tilt. addLayer decodes each layer, gives it a speed factor relative to
 * the base layer and updates the tallest height-to-width ratio. Touches go through a
 * GestureDetector to move, which shifts two shared centers, baseCenter (what is drawn) and
 * scrollCenter (the anchor that tilt offsets are added to), then invalidates. Once
 * setGyroscopeControl(true) registers a listener, gyroscope readings call move, while
 * accelerometer readings set baseCenter from smoothed tilt angles. drawOnCanvas clamps baseCenter
 * to the base layer's borders, then copies an offset window of each layer onto the canvas.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ParallaxView extends View implements
GestureDetector.OnGestureListener,
SensorEventListener {
	private Context context;
	// =========================================================== 
	// Sensor options
	// =========================================================== 
	private SensorManager mSensorManager;
	/**
	 * True after setGyroscopeControl(true); it does not tell whether a sensor was actually
	 * registered.
	 */
	private boolean gyroscopeControl;
	/**
	 * Chosen once in setupViews, with the gyroscope preferred over the accelerometer; stays 0 when
	 * neither exists, so enabling sensor control then registers nothing.
	 */
	private int gyroscopeSensorType;

	// =========================================================== 
	// Sensor data
	// =========================================================== 

	// filtering data from gyroscope
	private final float DV_ROTATION_THRESHOLD = 0.1f;
	private final float DV_ROTATION_MULTIPLIER = 2.5f;

	// filtering data from accelerometer
	private final float AC_ROTATION_THRESHOLD = 0.03f;
	private final float AC_ROTATION_MULTIPLIER = 1.5f;
	/**
	 * Gyroscope steps at or below this many pixels on both axes are dropped, e.g. a rate of 0.5
	 * scales to 1.25 and is ignored.
	 */
	private final float MOVEMENT_THRESHOLD = 1.5f;
	private final float AC_MAX_THRESHOLD = 20.0f;
	/**
	 * Weight of the new accelerometer reading in the low-pass filter: filtered = 0.7*new +
	 * 0.3*previous, so 10 after a previous 0 gives 7.
	 */
	private final float gravityFilterK = 0.7f;

	/**
	 * Previous filtered accelerometer reading, the other input of the low-pass filter.
	 */
	private float _ac_x=0, _ac_y=0, _ac_z=0;
	/**
	 * Tilt angles in degrees from the previous reading, after folding into [-90, 90].
	 */
	private double lastRoll = 0., lastPitch = 0;
	/**
	 * Pan offset of the base layer in pixels from its centered position; this is what drawOnCanvas
	 * uses and clamps.
	 */
	private double baseCenterX = 0., baseCenterY = 0.;
	/**
	 * Anchor set by touch scrolling; accelerometer tilt places baseCenter relative to it.
	 */
	private double scrollCenterX = 0., scrollCenterY = 0.;

	// =========================================================== 
	// Definition of every layer
	// =========================================================== 
	private class ParallaxLayer {
		public Bitmap bmp = null; 
		public int idx=0;
		/**
		 * Pan speed relative to the base layer: this layer's overflow past the display width
		 * divided by the base layer's. With a display width of 480 and a base width of 1000
		 * (overflow 520), a layer 740 wide (overflow 260) gets 0.5.
		 */
		public double mx=1;
		/**
		 * Cached from the bitmap, 0 when there is none.
		 */
		public int width=0, height=0;

		public ParallaxLayer() { 

		}

		public ParallaxLayer(Bitmap bmp, int idx) {
			this.bmp = bmp;
			this.idx = idx;

			if(this.bmp!=null) {
				this.width = this.bmp.getWidth();
				this.height = this.bmp.getHeight();				
			} else {
				this.width = 0;
				this.height = 0;
			}
		}
	}

	private ArrayList<ParallaxLayer> layers = new ArrayList<ParallaxLayer>();
	/**
	 * Layer whose overflow defines mx = 1 and whose size drives clamping and the tilt range.
	 */
	private int baseLayerIdx = 0;
	private long lastCanvasRedrawTime = 0;
	/**
	 * Display size from the resources' metrics, read once at setup rather than from the view's own
	 * size.
	 */
	private int displayHeight = 0;
	private int displayWidth = 0;
	/**
	 * Largest height/width over all layers; each layer's width times this gives a common virtual
	 * height used for vertical centering.
	 */
	private double layerRatio = 0;

	/**
	 * Reused on every draw so onDraw allocates no rectangles.
	 */
	private Rect srcRect = new Rect();
	private Rect destRect = new Rect();

	/**
	 * Last ten roll readings for the moving average, oldest at index 0.
	 */
	private double[] rollBuffer = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
			0.0, 0.0, 0.0 }; 
	private double[] pitchBuffer = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,0.0, 0.0, 0.0, 0.0 }; 
	/**
	 * Slack in pixels when clamping; the upper Y bound uses ten times this.
	 */
	private int MOVE_BORDER = 20;
	/**
	 * Minimum change in pixels before a tilt reading moves the center, so small jitter does not
	 * redraw.
	 */
	private int SENSOR_CENTER_MIN_STEP = 3;
	
	public ParallaxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupViews();
	}

	public ParallaxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setupViews();
	}

	public ParallaxView(Context context) {
		super(context);
		this.context = context;
		setupViews();
	}

	/**
	 * Recycles every layer bitmap before dropping the list, so old layers cannot be drawn
	 * afterwards, and resets the base index.
	 */
	public void clearLayers() {
		for(int i=0;i<this.layers.size();i++) {
			this.layers.get(i).bmp.recycle();
			this.layers.get(i).bmp=null;
		}
		this.layers.clear();
		baseLayerIdx=0;
	}

	/**
	 * Reads the display size, gets the SensorManager, routes touches into gesture detection, picks
	 * a tilt sensor and sets the starting scroll anchor.
	 */
	private void setupViews() {
		this.displayHeight = getResources().getDisplayMetrics().heightPixels;
		this.displayWidth = getResources().getDisplayMetrics().widthPixels;

		this.mSensorManager = (SensorManager)this.getContext().getSystemService(Context.SENSOR_SERVICE);

		/*
         * Gesture detection
         */
		final GestureDetector gdt = new GestureDetector(this.getContext(),this);
		// Returning true consumes every touch, so the detector sees whole gestures and can report
		// scrolls.
		this.setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gdt.onTouchEvent(event);
				return true; 
			} 
		}); 

		
		    Boolean grav = false, acc = false, gyro = false;
            // Scans all sensors; only accelerometer and gyroscope presence are recorded.
            List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
            for (int i = 0; i < sensors.size(); i++) {
                    if (sensors.get(i).getType() == Sensor.TYPE_ACCELEROMETER) 
                            acc = true;
                    if (sensors.get(i).getType() == Sensor.TYPE_GYROSCOPE) 
                            gyro = true;
            }
            if (gyro) {
                    Log.d("Demo", "gyroscope available");
                    gyroscopeSensorType = Sensor.TYPE_GYROSCOPE;
            } else if (grav) {
                    gyroscopeSensorType = Sensor.TYPE_GRAVITY;
                    Log.d("Demo", "gravity available");

            } else if (acc) {
                    gyroscopeSensorType = Sensor.TYPE_ACCELEROMETER;
                    Log.d("Demo", "accelerometer available");
            } else {
                    Log.d("Demo", "sensors not available");
            }
		this.requestLayout();

		// baseCenter still starts at 0, so the first accelerometer reading can move the view
		// toward this anchor.
		this.scrollCenterX = 20;
		this.scrollCenterY = -250;
	}

	public int getLayersCount() {
		return this.layers.size();		
	}

	/**
	 * Decodes the resource, downscales it on short displays, appends it as a new layer, sets its
	 * speed factor and updates the ratio. On any error, including running out of memory, it logs
	 * the error and adds no layer.
	 */
	public void addLayer(int resID, boolean setBaseLayer) {
		try {
			int index = this.layers.size();
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Targets the default density instead of the screen's, so the decoded pixel size does
			// not follow screen density.
			o.inTargetDensity=android.util.DisplayMetrics.DENSITY_DEFAULT;
			o.inMutable = false;

            Bitmap bmp = null;
            try {
				    bmp = BitmapFactory.decodeResource(ParallaxView.this.getResources(), resID, o);
                // Displays under 512 px tall scale layers by displayHeight/640: 480 gives 0.75,
                // turning 1000x800 into 750x600. The copy is drawn into a new ARGB_8888 bitmap and
                // the original is recycled.
                if(this.displayHeight < 512) {
                	float f = (float) displayHeight / 640.f;
                    Bitmap bmp1 = bmp;
                	bmp = Bitmap.createBitmap((int) (bmp1.getWidth() * f), (int) (bmp1.getHeight() * f), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bmp);
                    Rect src = new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight());
                    Rect dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                    c.drawBitmap(bmp1, src, dst, null);
                    bmp1.recycle();
                }

                ParallaxLayer layer = new ParallaxLayer(bmp, index);
                this.layers.add(layer);

                // A new base changes every layer's factor, so all are recomputed; otherwise only
                // the new layer is computed against the current base. The first layer gets mx 1
                // either way, since index 0 is the base.
                if(setBaseLayer)
                    this.setBaseLayer(index);
                else
                    this.recalcLayer(index);
                // Must run after each add, since a taller layer raises the common ratio.
                this.recalcRatio();
            } catch (OutOfMemoryError ex) {
                Log.d("Parallax", "OutOfMemoryError: " + ex.getMessage());
            }
        } catch (Exception ex) {
            Log.d("Parallax", "addLayer Exception: " + ex.getMessage());
        }
	}

	/**
	 * Out-of-range indexes are ignored. All factors are recomputed against the new base's
	 * overflow, so the base itself gets 1.
	 */
	public void setBaseLayer(int index) {
		if(index>=0 && index<this.layers.size()) {
			this.baseLayerIdx = index;

			int w = this.layers.get(index).width - this.displayWidth;

			for(int i=0;i<this.layers.size();i++) {
				this.layers.get(i).mx = 1.0*(this.layers.get(i).width-this.displayWidth)/w;
			}	
		}
	}


	/**
	 * Same formula as setBaseLayer, for one layer against the current base.
	 */
	public void recalcLayer(int index) {
		if(index>=0 && index<this.layers.size()) {
			int w = this.layers.get(this.baseLayerIdx).width - this.displayWidth;
			this.layers.get(index).mx = 1.0*(this.layers.get(index).width-this.displayWidth)/w;
		}
	}

	/**
	 * An empty list leaves the ratio at 0.
	 */
	public void recalcRatio() {
		this.layerRatio = 0;
		for(int i=0;i<this.layers.size();i++) {
			double r = 1.0*this.layers.get(i).height / this.layers.get(i).width;
			if(r > this.layerRatio) {
				this.layerRatio = r;
			}
		}	
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawOnCanvas(canvas);
	}

	/**
	 * Also writes back the clamped centers, so drawing changes the view's state.
	 */
	public void drawOnCanvas(Canvas canvas) {
		this.lastCanvasRedrawTime = SystemClock.elapsedRealtime();

		/* Canvas current size */
		int w = canvas.getWidth()
		, h = canvas.getHeight();

		int ialw = 0;
		if(this.layers.size()>0 && baseLayerIdx>=0 && baseLayerIdx<this.layers.size()) {
			ParallaxLayer base = this.layers.get(this.baseLayerIdx);
			/* get layer height with fixed ratio to keep it same during panning */
			ialw = (int)(base.width * layerRatio);			

			// Clamps the base center so the base layer stays on screen, with MOVE_BORDER of slack.
			// scrollCenter shifts by the same amount so later sensor offsets stay relative to the
			// clamped spot. For w 480 and base 1000 (integer division), X stays within [-240,
			// 240].
			if(this.baseCenterX< (w - base.width)/2 + this.MOVE_BORDER) {
				this.scrollCenterX += ((w-base.width)/2 + this.MOVE_BORDER - this.baseCenterX);
				this.baseCenterX = (w - base.width)/2 + this.MOVE_BORDER;
			} else if(this.baseCenterX > (base.width - w)/2 - this.MOVE_BORDER) {
				this.scrollCenterX -= (this.baseCenterX - (base.width - w)/2 + this.MOVE_BORDER);
				this.baseCenterX = (base.width - w)/2 - this.MOVE_BORDER;
			}
			// Vertical clamp of the base layer's virtual height. For h 800 and ialw 1200, Y stays
			// within [-180, 0], because the upper bound subtracts ten times MOVE_BORDER.
			if(this.baseCenterY < (h - ialw)/2 + this.MOVE_BORDER ) {
				Log.d("Parallax", "=== check borders("+baseCenterX+", "+baseCenterY+") screen("+w+", "+h+") === baseY < 0 : +delta="+((h - ialw)/2 - this.baseCenterY) +" ===");
				this.scrollCenterY += ((h - ialw)/2 + this.MOVE_BORDER - this.baseCenterY);
				this.baseCenterY = (h - ialw)/2 + this.MOVE_BORDER;
			} else if(this.baseCenterY > (ialw - h)/2 - this.MOVE_BORDER*10) {
				Log.d("Parallax", "=== check borders("+baseCenterX+", "+baseCenterY+") screen("+w+", "+h+") === baseY > MAX : -delta="+(this.baseCenterY - (ialw - h)/2)  +" === MOVE_BORDER: "+MOVE_BORDER);
				this.scrollCenterY -= (this.baseCenterY - (ialw - h)/2 + this.MOVE_BORDER*10);
				this.baseCenterY = (ialw - h)/2 - this.MOVE_BORDER*10;
			} 
		}

		int src_left = 0;
		int src_top = 0;
		int dst_left = 0;
		int dst_top = 0 - src_top;

		// Each layer shifts by baseCenter times its own factor, so layers with smaller mx move
		// less. For width 1000, w 480, baseCenterX 100 and mx 1, src_left is 260 + 100 = 360.
		for(int li=0;li<this.layers.size();li++) {
			ParallaxLayer l = this.layers.get(li);
			ialw = (int)(l.width * layerRatio);

			src_left  = (int)((l.width-w)/2 + this.baseCenterX*l.mx);
			// Centers the window in the virtual height, moves it by the Y offset, then shifts it
			// by height minus virtual height, which aligns shorter layers to the bottom.
			src_top = (int)((ialw-h)/2 - this.baseCenterY*l.mx - ialw + l.height);
			dst_left  = 0;
			dst_top = 0 - src_top;

			// A negative source top is clamped to 0 and the destination top moves down by the same
			// amount, so a short layer still sits at the bottom.
			this.srcRect.left = (src_left<0 ? 0 : src_left);
			this.srcRect.top = (src_top<0 ? 0 : src_top);
			this.srcRect.right = w + src_left;
			this.srcRect.bottom = h + src_top;

			this.destRect.left = dst_left;
			this.destRect.top = (src_top<0 ? dst_top : 0) ;
			this.destRect.right = w;
			this.destRect.bottom = h;

			// Skips layers whose window lies wholly left of or above the bitmap.
			if((this.srcRect.right)>0 && (this.srcRect.bottom)>0)
				canvas.drawBitmap(l.bmp, this.srcRect, this.destRect, null );
		}
	}

	/**
	 * Renders into a display-sized RGB_565 bitmap, without alpha. Because drawOnCanvas clamps,
	 * this also updates the view's centers.
	 */
	public Bitmap getResultImage() {
		Bitmap bmp = Bitmap.createBitmap(this.displayWidth, this.displayHeight, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmp);
		this.drawOnCanvas(c);

		return bmp;
	}

	public boolean isGyroscopeControl() {
		return gyroscopeControl;
	}

	/**
	 * Registers at SENSOR_DELAY_GAME for the sensor chosen in setupViews; false unregisters this
	 * listener from all sensors.
	 */
	public void setGyroscopeControl(boolean gyroscopeControl) {
		this.gyroscopeControl = gyroscopeControl;

		if(gyroscopeControl) {
			if(this.gyroscopeSensorType==Sensor.TYPE_GYROSCOPE) { 
				this.mSensorManager.registerListener(this, this.mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
			} else if(this.gyroscopeSensorType==Sensor.TYPE_ACCELEROMETER) {
				this.mSensorManager.registerListener(this, this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			}
		} else {
			this.mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Both centers move together, so the tilt anchor follows the touch. dy is subtracted because
	 * the source top moves opposite to baseCenterY, so content follows the finger on both axes.
	 */
	public void move(float dx, float dy) {
		this.scrollCenterX += dx;
		this.scrollCenterY -= dy;
		this.baseCenterX += dx;
		this.baseCenterY -= dy;

		this.invalidate();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The touch listener already consumes the event, so the return value here has no effect on
		// delivery.
		this.move(distanceX, distanceY);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Readings are ignored until a layer exists. Missing value components count as 0.
        if(layers.size() >= 1 && baseLayerIdx < layers.size()) {
            float ax = event.values.length > 0 ? event.values[0] : 0.f;
            float ay = event.values.length > 1 ? event.values[1] : 0.f;
            float az = event.values.length > 2 ? event.values[2] : 0.f;

            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                case Sensor.TYPE_GRAVITY:
                {
                    ax = ax * gravityFilterK + (1.0f - gravityFilterK) * _ac_x;
                    ay = ay * gravityFilterK + (1.0f - gravityFilterK) * _ac_y;
                    az = az * gravityFilterK + (1.0f - gravityFilterK) * _ac_z;

                    double gl = ax * ax + ay * ay + az * az;

                    gl = Math.sqrt(gl);

                    // Turns the filtered vector into a unit vector. roll is the angle of x against
                    // z and pitch the angle of y out of the xz plane, in degrees. For (0.5, 0,
                    // 0.866), roll is 30 and pitch 0.
                    if (gl != 0) { ax/=gl; ay/=gl; az/=gl; }

                    double roll = 0.0;

                    if (az != 0.0f)
                        roll = (180.0f * Math.atan2(ax, az)/Math.PI);

                    double pitch = Math.sqrt(ax*ax+az*az);

                    if (pitch != 0.0f)
                        pitch = (180.0f * Math.atan2(ay, pitch)/Math.PI);

                    double dgX = (roll - this.lastRoll);
                    double dgY = (pitch - this.lastPitch);

                    if(ay>0.99) dgX = 0.0;
                    if(dgX>180) dgX = 0;
                    if(dgY>180) dgY = 0;

                    // Folds roll past ±90 back toward zero, so tilting beyond vertical mirrors it:
                    // 120 becomes 60, and -150 becomes -30.
                    if(roll< -90) {
                        roll = 0-(180+roll);
                    } else if(roll> 90) {
                        roll = 180-roll;
                    }
                    if(pitch< -90) {
                        pitch = 0-(180+pitch);
                    } else if(pitch> 90) {
                        pitch = 180-pitch;
                    }

                    this.lastRoll = roll;
                    this.lastPitch = pitch;

                    // moving average over the last readings
                    double avgRoll = 0.0;
                    double avgPitch = 0.0;

                    // Shifts the buffer left while summing the nine kept entries, then adds the
                    // new one, for a ten-reading average. After zeros, one roll of 30 averages to
                    // 3.
                    for(int i=0;i<this.rollBuffer.length-1;i++) {
                        avgRoll += this.rollBuffer[i+1];
                        this.rollBuffer[i] = this.rollBuffer[i+1];
                    }
                    avgRoll += roll;
                    avgRoll = avgRoll / this.rollBuffer.length;
                    this.rollBuffer[this.rollBuffer.length-1] = roll;

                    for(int i=0;i<this.pitchBuffer.length-1;i++) {
                        avgPitch += this.pitchBuffer[i+1];
                        this.pitchBuffer[i] = this.pitchBuffer[i+1];
                    }
                    avgPitch += pitch;
                    avgPitch = avgPitch / this.pitchBuffer.length;
                    this.pitchBuffer[this.pitchBuffer.length-1] = pitch;
                    ParallaxLayer base = this.layers.get(this.baseLayerIdx);

                    int ialw = (int)(base.width * layerRatio);			
                    // Which angle drives which axis depends on the natural orientation: landscape
                    // maps roll to X and pitch to Y, and portrait maps -pitch to X and roll to Y.
                    int rotation_0 = this.getDeviceDefaultOrientation();

                    double newCenterX;
                    double newCenterY;

                    /* axes depend on the device's natural orientation */
                    if(rotation_0 == Configuration.ORIENTATION_LANDSCAPE) {
                        // A tilt of 90 degrees moves half the overflow. With a base of 1000, a
                        // display of 480 and an average of 45, X lands 45/90*520/2 = 130 px from
                        // the anchor, truncated to an int.
                        newCenterX = (int)(this.scrollCenterX + avgRoll / 90.0 * (base.width-this.displayWidth) / 2.0);
                        newCenterY = (int)(this.scrollCenterY + avgPitch / 90.0 * (ialw-this.displayHeight) / 2.0);
                    } else {
                        newCenterX = (int)(this.scrollCenterX - avgPitch / 90.0 * (base.width-this.displayWidth) / 2.0);
                        newCenterY = (int)(this.scrollCenterY + avgRoll / 90.0 * (ialw-this.displayHeight) / 2.0);
                    }

                    // Steps under SENSOR_CENTER_MIN_STEP are dropped, so small tilt noise leaves
                    // the center as it is.
                    if(Math.abs(this.baseCenterX-newCenterX)>=this.SENSOR_CENTER_MIN_STEP) {
                        this.baseCenterX = newCenterX;
                    }

                    if(Math.abs(this.baseCenterY-newCenterY)>=this.SENSOR_CENTER_MIN_STEP) {
                        this.baseCenterY = newCenterY;
                    }

                    this.invalidate();

                    // Stored only after use, so the next reading is filtered against these values,
                    // scaled back from the unit vector to the filtered reading.
                    this._ac_x = (float) (ax * gl);
                    this._ac_y = (float) (ay * gl);
                    this._ac_z = (float) (az * gl);
                }
                break;
                // Rates above 0.1 are scaled by 2.5 into a relative pixel step, with Y negated. A
                // rate of 0.8 gives 2.0 and moves; the step is applied only if either axis exceeds
                // MOVEMENT_THRESHOLD.
                case Sensor.TYPE_GYROSCOPE: {
                    float dx = Math.abs(ax) > DV_ROTATION_THRESHOLD ? DV_ROTATION_MULTIPLIER * ax : 0.f;
                    float dy = Math.abs(ay) > DV_ROTATION_THRESHOLD ? 0.f - DV_ROTATION_MULTIPLIER * ay : 0.f;
                    if (Math.abs(dx) > MOVEMENT_THRESHOLD || Math.abs(dy) > MOVEMENT_THRESHOLD) {
                        this.move(dx, dy);
                    }
                }
                break;
            }
        }
    }

	/**
	 * The context must be an Activity. A rotation of 0 or 180 with a landscape configuration, or
	 * 90 or 270 with a portrait one, means the natural orientation is landscape; anything else
	 * reports portrait.
	 */
	public int getDeviceDefaultOrientation() {

        Display display = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay(); 

        Configuration config = getResources().getConfiguration();

        int rotation = display.getRotation();

        return ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && 
                        config.orientation == Configuration.ORIENTATION_LANDSCAPE)
           || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && 
                            config.orientation == Configuration.ORIENTATION_PORTRAIT)) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
