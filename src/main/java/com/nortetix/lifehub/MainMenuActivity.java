/*
 * Shows a landscape main menu as three endlessly wrapping image strips drawn with OpenGL, each
 * layer scrolling at its own speed to give a parallax effect. Drags, flings and animated moves to
 * a button spot all change the shared position array through moveParallax, then call
 * requestRender, because the surface draws only on demand. Flings and button moves run as plain
 * threads that step every PARALLAX_REDRAW_INTERVAL ms. Scene2.draw tiles frames from those
 * positions and loads textures, directly while the splash is visible and otherwise by queueing
 * them to the GL thread. Load counts and frame rates are posted to UI-thread handlers; the count
 * drives the loading text and, at 64, opens WhatsNewActivity and hides the splash.
 */
package com.nortetix.lifehub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortetix.lifehub.dreambook.DreamBookActivity;
import com.nortetix.lifehub.sound.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

/**
 * Frames are square, each as wide as the screen's short side, so a layer of n frames is n *
 * frameWidth pixels wide.
 */
public class MainMenuActivity extends BarbieBaseActivity {
    private static final String TAG = "Main Menu";

    // middle layer scroll speed is 1.0; that's background. 
    // Other layers scroll faster or slower depending on this number
    public static final float PARALLAX_SPEED[] = {0.8f, 1.00f, 1.2f};
    /**
     * Layer indices into PARALLAX_SPEED, PARALLAX_IMAGES, position and the renderer's squares;
     * loops run BACK_LAYER through FRONT_LAYER, so drawing goes back to front.
     */
    public static final int BACK_LAYER = 0;
    public static final int MIDDLE_LAYER = 1;
    public static final int FRONT_LAYER = 2;
    
    /**
     * Window size per layer used by getFrameIdCenterBased, which starts count/2 frames to the left
     * of a given frame.
     */
    public static final int[] PARALLAX_FRAMES_COUNT = {3, 5, 5};
    /**
     * Raw frame images of each layer, left to right: 17 + 21 + 26 = 64 frames, the count loading waits for.
     */
    public static final int[][] PARALLAX_IMAGES = {
        {
            R.raw.parallax_0_00, R.raw.parallax_0_01, R.raw.parallax_0_02, R.raw.parallax_0_03, R.raw.parallax_0_04, R.raw.parallax_0_05,
            R.raw.parallax_0_06, R.raw.parallax_0_07, R.raw.parallax_0_08, R.raw.parallax_0_09, R.raw.parallax_0_10, R.raw.parallax_0_11,
            R.raw.parallax_0_12, R.raw.parallax_0_13, R.raw.parallax_0_14, R.raw.parallax_0_15, R.raw.parallax_0_16
        },
        {
            R.raw.parallax_1_00, R.raw.parallax_1_01, R.raw.parallax_1_02, R.raw.parallax_1_03, R.raw.parallax_1_04, R.raw.parallax_1_05,
            R.raw.parallax_1_06, R.raw.parallax_1_07, R.raw.parallax_1_08, R.raw.parallax_1_09, R.raw.parallax_1_10, R.raw.parallax_1_11,
            R.raw.parallax_1_12, R.raw.parallax_1_13, R.raw.parallax_1_14, R.raw.parallax_1_15, R.raw.parallax_1_16, R.raw.parallax_1_17,
            R.raw.parallax_1_18, R.raw.parallax_1_19, R.raw.parallax_1_20
        },
        {
            R.raw.parallax_2_00, R.raw.parallax_2_01, R.raw.parallax_2_02, R.raw.parallax_2_03, R.raw.parallax_2_04, R.raw.parallax_2_05,
            R.raw.parallax_2_06, R.raw.parallax_2_07, R.raw.parallax_2_08, R.raw.parallax_2_09, R.raw.parallax_2_10, R.raw.parallax_2_11,
            R.raw.parallax_2_12, R.raw.parallax_2_13, R.raw.parallax_2_14, R.raw.parallax_2_15, R.raw.parallax_2_16, R.raw.parallax_2_17,
            R.raw.parallax_2_18, R.raw.parallax_2_19, R.raw.parallax_2_20, R.raw.parallax_2_21, R.raw.parallax_2_22, R.raw.parallax_2_23,
            R.raw.parallax_2_24, R.raw.parallax_2_25
        }
    };
    /**
     * Index of the frame whose left edge sits at x = 0 at start; for the front layer with
     * frameWidth 720 the start position is -12 * 720 = -8640.
     */
    public static final int[] PARALLAX_CENTER_IMAGE = {2, 2, 12};
    /**
     * Deceleration of a fling in pixels per second squared; it is subtracted from the fling speed
     * on every step.
     */
    public static final float PARALLAX_SLOWDOWN = 7000.0f;
    /**
     * Sleep between steps of the move and fling threads, giving roughly 33 steps a second.
     */
    public static final int PARALLAX_REDRAW_INTERVAL = 30; // ms
    public static final String PREPARED_IMAGES_DIR = "blh";
    public static final String PREPARED_IMAGES_NAME = "blhm%d%d.png";
    private FrameLayout frameLayout;
    private ParallaxOpenGLSurfaceView glView;
    private Scene2 renderer;
    
    /**
     * Maps a raw resource id to the value image() returned when draw loaded it while the splash
     * was visible.
     */
    Map<Integer,Integer> map = new HashMap<Integer,Integer>();
    
    private int screenWidth;
    private int screenHeight;
    
    /**
     * Set in onCreate to screenHeight and used as the width of every frame on every layer.
     */
    private int frameWidth;
    
    // X positions of layers to show correct parts of images
    private int[] position = {0,0,0};
    
    // Currently loaded bitmaps for layers
    private Bitmap[][] bitmaps = { null, null, null };
    private int[][] bitmapIds = { null, null, null };
    
    // Frames are loaded in separate background thread, we use this var
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    
    // Variables to calculate slowdown scroll after we swipe to some speed
    private int slowdownDirection = 0;
    /**
     * Current fling speed in pixels per second, read and lowered by the fling thread and zeroed by
     * a new drag.
     */
    private float slowdownSpeed = 0;
    /**
     * Time of the previous fling step; onSwipe sets it before the thread starts so the first step
     * covers the initial sleep.
     */
    private long slowdownLastTime = 0;
    // The thread of the latest fling; an earlier fling's thread stops at its next step.
    private volatile Thread slowdownWorker;
    private long lastCanvasRedrawTime = 0;
    /**
     * Created after the touch listener is set, which only matters because callbacks run later,
     * once onCreate has finished.
     */
    private Handler slowdownHandler;

    /**
     * Incremented once per texture loaded and sent as msg.what to loadingHandler; each id can be
     * counted once, because it is counted only after textureSet.add succeeds.
     */
    public int loadedTexterus = 0;
    public TextView fpsCounter;
    public TextView loading;
    
    /**
     * textureSet holds every id already loaded or queued for loading, and its size below 64 keeps
     * loadAnotherFrames being called; newTextureSet holds only the ids drawn in the current frame.
     */
    public HashSet<Integer> textureSet, newTextureSet;
    
    private FrameLayout splashLayout;

    /**
     * Button spots measured in frame widths from the left edge of the middle layer, the same units
     * onSingleTapUp logs as percentX.
     */
    private float dreambookBtnPosition = 2.6f;
    private float theaterBtnPosition = 10.35f;
    private float bookstoreBtnPosition = 13.8f;
    private float NAV_BUTTON_Y = 0.7f;
    
    /**
     * While true, drags and flings leave the layers where they are.
     */
    private boolean pauseScroll = false;
    
    /**
     * Value of position[MIDDLE_LAYER] at which moveThread stops.
     */
    private int moveTargetX;
    /**
     * Button moves slide the middle layer at this many pixels per second; the other layers follow
     * at their parallax ratio.
     */
    private float MOVE_SPEED = 4000.0f;
    private long moveLastTime = 0;
    private boolean moveAnimate;
    
    /**
     * Thresholds in middle-layer frame widths, compared with the frame under the screen centre in
     * updateBackgroundMusic.
     */
    private float[] backgroundMusicPositions = { 0.0f, 8.0f, 12.0f, 18.f };
    

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        
        // load text views from XML 
        fpsCounter = (TextView)findViewById(R.id.fpsCounter);
        loading = (TextView)findViewById(R.id.loading);
        
        // print screen width and height
        System.err.println("screen: " + screenWidth + "x" + screenHeight);
        
        // The texture set. If an image buffer does not exist for a specific file index, then it must be (re)loaded into the buffer.
        textureSet = new HashSet<Integer>();
        
        // get main container
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        splashLayout = (FrameLayout) findViewById(R.id.splashLayout);
        
        // set touch events
        frameLayout.setOnTouchListener(new OnSwipeTouchListener() {
            // Any drag cancels a running fling: zeroing speed and direction makes the fling
            // thread's loop condition false at its next check.
            @Override
            public void onMove(float movX, float movY) {
                slowdownDirection = 0;
                slowdownSpeed = 0;
                slowdownHandler.removeCallbacks(slowdownThread);
                
                if (!pauseScroll) {
                    moveParallax(movX);
                    updateParallax();
                    glView.requestRender();
                }
            }
            
            @Override
            public void onSwipe(float x, float y, float velX, float velY) {
                if (!pauseScroll) {
                    // Keeps the magnitude of the horizontal fling velocity and its sign
                    // separately; the vertical velocity is ignored.
                    slowdownSpeed = velX > 0 ? velX : 0-velX;
                    // A positive velX (finger moving right) gives direction 1, which moveParallax
                    // turns into increasing positions, so the layers keep moving with the finger.
                    slowdownDirection = velX > 0 ? 1 : -1;
                    slowdownLastTime = SystemClock.elapsedRealtime();
                    
                    // Each fling gets its own thread; the delegate only calls slowdownThread.run.
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                slowdownThread.run();
                            } finally {
                            }
                        }
                    };
                    // Assigned before start, because the loop in slowdownThread runs only while
                    // its thread is slowdownWorker; this also makes any older fling thread exit.
                    slowdownWorker = t;
                    t.start();
                }
            }
        });
        
        // handler of the slowdown scroll
        slowdownHandler = new Handler();
        
        // set screen width and height
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // The larger side is taken as the width and the smaller as the height, so the values are
        // landscape whatever the orientation at creation.
        screenWidth = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels; 
        screenHeight = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        
        // Must be set before createLayerImages below, which multiplies by it.
        frameWidth = screenHeight;
        
        // Must exist before the surface view, whose constructor passes this field to setRenderer.
        renderer = new Scene2(this);
        glView = new ParallaxOpenGLSurfaceView(this);
        // Asks GLSurfaceView to keep the GL context, and with it the loaded textures, while the
        // activity is paused.
        glView.setPreserveEGLContextOnPause(true);
        // Index 0 makes the surface the first child, so the splash and text views from the layout
        // are drawn over it.
        frameLayout.addView(glView, 0);

        
        // set initial positions of the layers
        for (int i=BACK_LAYER; i<=FRONT_LAYER; i++) {
            // Places each layer so that its PARALLAX_CENTER_IMAGE frame starts at the left screen
            // edge.
            createLayerImages(i);
        }
        
        // update background music
        updateBackgroundMusic();
    }
    
        public class ParallaxOpenGLSurfaceView extends GLSurfaceView {
            public ParallaxOpenGLSurfaceView(Context context) {
                super(context);
                // setRenderer must come before setRenderMode, and this reads the outer renderer
                // field, so it must already be set.
                setRenderer(renderer);
                // Frames are drawn only on requestRender, which is why every code path that moves
                // a layer requests a render.
                setRenderMode(RENDERMODE_WHEN_DIRTY);
            }
        }
    
        public class Scene2 extends Scene {
            
            GL10 gl;
            
            long lastFpsTime = 0;
            int frameCounter = 0;
            
            public Scene2(Context context) {
                super(context);
            }

            /**
             * One Square per layer, created in init and reused to draw every frame of that layer.
             */
            Square[] squares = {null, null, null};
            float mX = 0.0f;

            
            @Override
            public void init(GL10 gl) {
                for (int i=BACK_LAYER; i<=FRONT_LAYER; i++) {
                    squares[i] = new Square();
                }
                // Kept so onDestroy can pass it to unload.
                this.gl = gl;
            }

            @Override
            public void load(GL10 gl) {
                
            }

            @Override
            public void draw(GL10 gl) {

                
                // Rebuilt on every draw so it holds just the ids visible in this frame.
                newTextureSet = new HashSet<Integer>();
                
                // main render. go from left to right and render frames
                for (int layer = BACK_LAYER; layer <=FRONT_LAYER; layer++) {
                    // position[layer] lies between -layerWidth and 0 (moveParallax keeps it
                    // there), so tiling from it rightwards covers the screen. Example with
                    // frameWidth 720, screenWidth 1280 and middle position -1440: frames 1, 2 and
                    // 3 pass the test at x = -720, 0 and 720, then x = 1440 ends the loop.
                    int x = position[layer];
                    int i = 0;
                    while (x < screenWidth) {
                        // Skips frames fully left of the screen; a frame whose right edge is
                        // exactly at x = 0 still passes.
                        if (x + frameWidth >= 0) {
                            int id = PARALLAX_IMAGES[layer][i];
                            
                            // add returns true only the first time an id is seen, so each texture
                            // is loaded or queued at most once.
                            if (textureSet.add(PARALLAX_IMAGES[layer][i])) {
                                // While the splash shows, the visible texture is loaded right here
                                // and counted; otherwise the id is only marked in textureSet here.
                                if (splashLayout.getVisibility() == View.VISIBLE) { 
                                    map.put(id, image(gl, id,  0,  0,  0));
                                    loadedTexterus++;
                                    // msg.what carries the running count to the UI thread, where
                                    // the loading text is updated.
                                    loadingHandler.sendEmptyMessage(loadedTexterus);
                                }
                            }
                            newTextureSet.add(PARALLAX_IMAGES[layer][i]);
                            
                            // Draws the frame at x with width frameWidth and the scene's height,
                            // using the texture held under this resource id.
                            squares[layer].draw(gl, images.get(PARALLAX_IMAGES[layer][i]), x, 0, frameWidth, height, 0);
                        }
                        x += frameWidth;
                        i++;
                        // Wraps the frame index so tiling continues past the last frame with frame
                        // 0; one subtraction suffices because i grows by one.
                        if (i >= PARALLAX_IMAGES[layer].length) {
                            i -= PARALLAX_IMAGES[layer].length;
                        }
                    }
                }
                
                // Ids known to the texture set but not drawn in this frame.
                HashSet<Integer> difference = new HashSet<Integer>(textureSet);
                difference.removeAll(newTextureSet);
                HashSet<Integer> removeIds = new HashSet<Integer>();
                List<Integer> list = new ArrayList<Integer>();
                for(Integer res : difference) {
                    removeIds.add(map.get(res));
                    list.add(map.get(res));
                }
                
                if (!removeIds.isEmpty()) {
                }
                
                // Load all textures in the background one by one
                if (textureSet.size() < 64) {
                    // 64 is the total frame count of all three layers, so once every id is in
                    // textureSet this stops being called.
                    this.loadAnotherFrames(gl);
                }
                
                frameCounter++;
                // lastFpsTime starts at 0, so the first draw reports 0 FPS. Later, 45 frames over
                // 1500 ms gives 45 / 1500 * 1000 = 30.
                long delay = System.currentTimeMillis() - lastFpsTime;
                if (delay > 1000) {
                    double FPS = (double)frameCounter / (double)delay * 1000;
                    frameCounter = 0;
                    lastFpsTime = System.currentTimeMillis();
                    // The value is truncated to int and shown by fpsHandler on the UI thread.
                    fpsHandler.sendEmptyMessage((int)FPS);
                }
            }
            
            /**
             * Queues a load for every id not yet in textureSet and adds it immediately, so calls
             * made while loads are pending queue nothing twice.
             */
            public void loadAnotherFrames(final GL10 gl) {
                for (int i = 0; i < PARALLAX_IMAGES.length; i++) {
                	for (int j = 0; j < PARALLAX_IMAGES[i].length; j++) {
                		if (textureSet.add(PARALLAX_IMAGES[i][j])) {
                			final int resid = PARALLAX_IMAGES[i][j];
                			// The single-thread executor only hands the work on; the load itself
                			// is queued to the GL thread with queueEvent, because GL calls need
                			// the thread that owns the context.
                			mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    glView.queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            image(gl, resid, 0, 0, 0);
                                            // Runs on the GL thread, so the count is posted to
                                            // loadingHandler to reach the UI.
                                            loadedTexterus++;
                                            loadingHandler.sendEmptyMessage(loadedTexterus);
                                            
                                        }
                                    });
                                }
                            });
                		}
                	}
                }
            }
        }
    
    @Override
    protected void onDestroy() {
        // Uses the GL10 stored by init.
        renderer.unload(renderer.gl);
        // Stops the executor from taking new load tasks.
        mExecutor.shutdown();
       super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // The back key closes the menu through the same method as a back button.
        backAction(null);
    }
    
    @Override
    public void onResume() {

        super.onResume();
        if (glView != null) {
            // GLSurfaceView must be told about resume and pause so its render thread resumes and
            // pauses with the activity.
            glView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This is to lock orientation into landscape no matter what
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    /**
     * Created with the activity, so its messages are handled on the main thread; msg.what is the
     * FPS value.
     */
    Handler fpsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what >= 0) {
                fpsCounter.setText("FPS: " + msg.what);
            }
        }
    };
    
    /**
     * Also handled on the main thread; msg.what is the number of textures loaded so far.
     */
    Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what >= 0) {
                // Integer percentage, so 32 loaded shows 50%. Reaching 64 triggers gotoWhatsHotActivity.
                int progress = (100 * msg.what / (64));
                loading.setText("Loading: " + progress + "%");
                
                if (progress >= 100) {
                    gotoWhatsHotActivity();
                }
            }
        }
    };
    
    /**
     * Scrolls canvas to some position
     */
    private Runnable moveThread = new Runnable() {
        // Moves position[MIDDLE_LAYER] toward moveTargetX at MOVE_SPEED, clamping the last step so
        // it lands exactly on the target.
        public void run() {
            boolean finished = false;
            
            try { Thread.sleep(PARALLAX_REDRAW_INTERVAL); } catch (Exception e) { }
            while (!finished) {

                // Seconds since the previous step; the first step measures from the time set in
                // moveToButton.
                float time = (0.0f + (float)SystemClock.elapsedRealtime() - moveLastTime) / 1000.0f;
                moveLastTime = SystemClock.elapsedRealtime();

                // A 30 ms step gives 4000 * 0.03 = 120 pixels.
                float slideSpeed = MOVE_SPEED * time;
                
                System.err.println("MOVE TO: " + moveTargetX + " from " + position[MIDDLE_LAYER] + " at " + slideSpeed);
                
                // move right
                if (position[MIDDLE_LAYER] > moveTargetX) {
                    // Negative because moveParallax(-slideSpeed) adds slideSpeed to the middle
                    // position, and here the position must decrease.
                    slideSpeed *= -1;
                    if (position[MIDDLE_LAYER] + slideSpeed  <= moveTargetX) {
                        // Example: position -1200, target -1232, step -120 would reach -1320, so
                        // the step becomes -32 and the layer stops at -1232.
                        slideSpeed = moveTargetX - position[MIDDLE_LAYER];
                        finished = true;
                    }
                } else {
                    // move left
                     
                    if (position[MIDDLE_LAYER] + slideSpeed >= moveTargetX) {
                        // Same clamp when moving the other way, ending the loop on this step.
                        slideSpeed = moveTargetX - position[MIDDLE_LAYER];
                        finished = true;
                    }
                }
                
                // Moves all layers; with a last step of 32, the back layer moves (int)(0.8 * 32) =
                // 25 and the front (int)(1.2 * 32) = 38.
                moveParallax(-1 * slideSpeed);
                updateParallax();
                glView.requestRender();
                
                try { Thread.sleep(PARALLAX_REDRAW_INTERVAL); } catch (Exception e) { }
            }
            
            // The arrival sound is played through runOnUiThread, after the loop ends.
            if (moveAnimate) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        SoundManager.playSound(R.raw.sfx_menu_arrived);
                    }
                });
            }
        }
    };

    /**
     * Handler to slowdown scroll action. According to current speed calculates new scroll position X and 
     * moves parallax backgound in that direction
     */
    private Runnable slowdownThread = new Runnable() {
        // Continues a fling with constant deceleration until the speed reaches zero, a drag zeroes
        // it, or a newer fling replaces this thread.
        public void run() {

            try { Thread.sleep(PARALLAX_REDRAW_INTERVAL); } catch (Exception e) { }
            // slowdownWorker is volatile, so the identity check sees the latest fling started on
            // the UI thread.
            while (slowdownDirection != 0 && slowdownSpeed > 0 && Thread.currentThread() == slowdownWorker) {

                // Seconds since the previous step. slowdownLastTime is reset each step, so each
                // step slides only the distance of its own interval.
                float time = (0.0f + (float)SystemClock.elapsedRealtime() - slowdownLastTime) / 1000.0f;
                slowdownLastTime = SystemClock.elapsedRealtime();
                
                // Distance for this step under uniform deceleration, v * t - a * t * t / 2. At
                // 3500 px/s and t = 0.03 s: 105 - 3.15 = 101.85 pixels.
                float slideSpeed = (slowdownSpeed * time - ((PARALLAX_SLOWDOWN) * time * time / 2.0f));
                // Never moves backward when the speed is nearly used up.
                if (slideSpeed < 0) { slideSpeed = 0; }
                
                // Direction 1 becomes a negative argument, which increases the positions.
                moveParallax(-1 * slideSpeed * slowdownDirection);
                updateParallax();
                glView.requestRender();
                
                // At 3500 px/s the speed falls by 210 per 30 ms step and reaches 0 after about 0.5
                // s, a total of about 3500 * 3500 / 14000 = 875 pixels.
                slowdownSpeed -= PARALLAX_SLOWDOWN * time;
                // Clearing the direction too ends the loop on its next check.
                if (slowdownSpeed <=0 ) {
                    slowdownSpeed = 0;
                    slowdownDirection = 0;
                }
                
                try { Thread.sleep(PARALLAX_REDRAW_INTERVAL); } catch (Exception e) { }
            }
        }
    };
    
    /***
     * Closes the menu
     */
    public void backAction(View v) {
        // Closes the activity; the View argument is not used.
        finish();
    }
    
    /**
     * Sets the initial position of one layer so that its center image is shown
     * @param layer
     */
    public void createLayerImages(int layer) {
        // set parallax image coordinates
        position[layer] = 0 - (PARALLAX_CENTER_IMAGE[layer] * frameWidth);
    }

    
    /**
     * Called when loading is complete: opens the next activity and hides the splash screen
     */
    public void gotoWhatsHotActivity() {
        if (splashLayout.getVisibility() == View.VISIBLE) { // only while the splash screen is still shown
            Intent intent = new Intent(this, WhatsNewActivity.class);
            startActivity(intent);
            
            // The splash is hidden 1500 ms later on the UI thread, not at once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    splashLayout.setVisibility(View.GONE);
                }
            }, 1500);
        }
    }
    
    /**
     * Copies the list's values into a new int array in iteration order; an empty list gives an
     * empty array.
     */
    public int[] convertIntegers(List<Integer> integers)
    {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }
    
    
    
    /**
     * Converts frame number relative to the center frame to index in a frames array
     * @param i
     * @return
     */
    private int getFrameIdCenterBased(int layer, int i, int idCenterBased) {
        // Starts count/2 frames left of the given frame. Example: middle layer, count 5, frame 0,
        // i = 0 gives -2, wrapped to 19 of 21.
        int idLocal = idCenterBased - PARALLAX_FRAMES_COUNT[layer]/2 + i;
        
        // A single add or subtract wraps only offsets within one layer length.
        if (idLocal < 0) {
            idLocal += PARALLAX_IMAGES[layer].length;
        }
        if (idLocal >= PARALLAX_IMAGES[layer].length) {
            idLocal -= PARALLAX_IMAGES[layer].length;
        }
        
        return idLocal;
    }
    
    private int getFrameIdOtherBased(int layer, int i, int idOtherBased) {
        // Same wrapping as above, offset from the given frame without the half-window shift.
        int idLocal = idOtherBased + i;
        
        if (idLocal < 0) {
            idLocal += PARALLAX_IMAGES[layer].length;
        }
        if (idLocal >= PARALLAX_IMAGES[layer].length) {
            idLocal -= PARALLAX_IMAGES[layer].length;
        }
        
        return idLocal;
    }
    
    /**
     * Scrolls all images by given value
     * @param mov
     */
    private void moveParallax(float mov) {
        for (int i = BACK_LAYER; i <= FRONT_LAYER; i++) {
            // Scales the move by the layer's speed and truncates: a 10 px move shifts the layers
            // 8, 10 and 12 pixels, while a 1 px move leaves the back layer in place.
            int movInt = (int)(PARALLAX_SPEED[i] * mov);
            
            // Positive mov moves the layers left, matching GestureDetector's distanceX, which is
            // positive when the finger moves left.
            position[i] -= movInt;
            // The loops below keep the position between -layerWidth and 0, so draw's tiling always
            // starts at or left of the screen edge. Example: middle layer 21 * 720 = 15120 wide, a
            // position of 50 becomes -15070.
            int layerWidth = PARALLAX_IMAGES[i].length * (frameWidth);
            while (position[i] > 0) position[i] -= layerWidth;
            while (position[i] + layerWidth < 0) position[i] += layerWidth;
        }
    }
    
    /**
     * Redraws images panels depending on parallax position
     */
    private void updateParallax() {
        updateBackgroundMusic();
    }
    
    private void updateBackgroundMusic() {
        // Wraps the middle position the same way moveParallax does.
        int layerWidth = PARALLAX_IMAGES[MIDDLE_LAYER].length * frameWidth;
        int i = position[MIDDLE_LAYER];
        while (i > 0) i -= layerWidth;
        while (i + layerWidth < 0) i += layerWidth;
        
        int screenOffsetX = screenWidth / 2;
        // Middle-layer frame under the screen centre: with position -1440, width 1280 and frame
        // 720, (640 + 1440) / 720 = 2.89.
        float dif = 1.0f * (screenOffsetX - i) / frameWidth;
        
        int soundId = 0;
        for (int ii = 0; ii < backgroundMusicPositions.length; ii++) {
            if (backgroundMusicPositions[ii] < dif) {
            }
        }
        
        // Music is changed and restarted only when the chosen id differs from the current one, so
        // a scroll step that keeps the id keeps playback going.
        if (soundId != getBackgroundMusic()) {
            setBackgroundMusic(soundId);
            startBackgroundMusic();
        }
    }

    private int dpToPx(int dp) 
    {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 1.5 gives 15 pixels.
        return Math.round((float)dp * density);
    }
    
    public void openDreamBook() {
        Intent dreamBookIntent = new Intent(this, DreamBookActivity.class);
        startActivity(dreamBookIntent);
    }

    
    public void openBooksShop() {
        Intent intent = new Intent(this, BookShopActivity.class);
        startActivity(intent);
    }
    
    public void openMovieTheater() {
        Intent intent = new Intent(this, MovieTheaterActivity.class);
        startActivity(intent);
    }
    
    
    public void closeDreamBook() {
    }
    
    public void navigateDreambookButton() {
        // Each navigate method slides the menu so that button's spot ends at the screen centre,
        // with the arrival sound.
        moveToButton(dreambookBtnPosition, true);
    }

    
    public void navigateTheaterButton() {
        moveToButton(theaterBtnPosition, true);
    }
    
    public void navigateBookstoreButton() {
        moveToButton(bookstoreBtnPosition, true);
    }
    
    private void moveToButton(float buttonPosition, boolean animate) {
        // Example: theater at 10.35 frames with frameWidth 720 and screenWidth 1280 gives 7452 and
        // a target of 640 - 7452 = -6812; at that position the spot lies at -6812 + 7452 = 640,
        // the screen centre.
        float coord = buttonPosition * frameWidth;
        moveTargetX = (int)((float)(screenWidth / 2) - coord);
        moveAnimate = animate;
        
        // Start time for the first step, which covers the thread's initial sleep.
        moveLastTime = SystemClock.elapsedRealtime();
        
        Thread t = new Thread() {
            public void run() {
                try {
                    moveThread.run();
                } finally {
                }
            }
        };
        
        // A new thread runs for each call.
        t.start();        
    }
    
    /** 
     * Touch listener class
     *
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector = new GestureDetector(MainMenuActivity.this, new GestureListener());
        /**
         * Whatever the detector returns is what the view reports, which decides whether later
         * events of the gesture reach this listener.
         */
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            return gestureDetector.onTouchEvent(motionEvent);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event keeps the rest of the gesture flowing to the
                // detector, so scroll and fling callbacks are delivered.
                return true;
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int layerWidth = PARALLAX_IMAGES[MIDDLE_LAYER].length * frameWidth;
                int i = position[MIDDLE_LAYER];
                while (i > 0) i -= layerWidth;
                while (i + layerWidth < 0) i += layerWidth;
                
                // Tap x relative to the middle layer's start, in pixels then in frame widths: a
                // tap at 640 with position -1440 gives 2080 and 2.89.
                int x = (int)e.getX() - i;
                float percentX = 1.0f * x / frameWidth;
                int y = (int)e.getY();
                float percentY = 1.0f * y / screenHeight;
                
                System.err.println("TAP: " + percentX + "; " + percentY);
                
                // The tap is only logged; false leaves it unconsumed.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean result = false;
                Log.d(TAG, "onScroll distanceX: " + distanceX);

                try {
                    // distanceX is the change since the previous scroll event, so each call moves
                    // the layers by one increment.
                    onMove(distanceX, distanceY);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                
                // Always false; the move has already been applied.
                return result;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    Log.d(TAG, "onFlind dx: " + diffX);
                    // Only the velocities are passed on, in pixels per second; the position
                    // arguments are 0.
                    onSwipe(0, 0, velocityX, velocityY);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }
        }

        /**
         * Empty hooks; the listener set up in onCreate overrides both.
         */
        public void onSwipe(float x, float y, float velX, float velY) {
        }
        
        public void onMove(float x, float y) {
        }
    }
}
