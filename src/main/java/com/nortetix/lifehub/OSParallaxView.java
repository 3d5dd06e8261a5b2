/*
 * Lays out a stack of child views as parallax layers and shifts their margins in proportion to a
 * content offset, so layers further back move less than nearer ones. Drags arrive through a
 * GestureDetector fed by the view's touch listener. Once gyroscope control is on,
 * orientation-sensor tilts arrive too. Both become new offsets passed to setContentOffset. That
 * method first clamps the offset so any layer larger than the view in both directions keeps
 * covering it. It then moves the background at child index 0, the middle layers and the front
 * view, which moves the opposite way. The current offset and the offset the margins reflect are
 * shared by setContentOffset, onLayout and initContentOffset.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class OSParallaxView extends RelativeLayout implements GestureDetector.OnGestureListener, SensorEventListener {
    
	/**
	 * Divisor base for non-front layers: a child at index i is divided by (child count minus i)
	 * times this, and the background by child count times this; defaults to 2.
	 */
	private float parallaxDistanceFactor;
    /**
     * Divisor for the front view, used with a negative sign so it moves against the other layers;
     * defaults to 20.
     */
    private float parallaxFrontFactor;
    private boolean gyroscopeControl;
    /**
     * Requested offset; setContentOffset stores the caller's Point object itself here, not a copy.
     */
    private Point contentOffset;
    private boolean boundContentsToScreen;
    private ImageView backgroundImageView;
    private Drawable backgroundImage;
    private View frontView;
    private SensorManager mSensorManager;
    /**
     * Tilt readings whose magnitude is at or below this are ignored, per axis.
     */
    private final float DV_ROTATION_THRESHOLD = 0.1f;
    /**
     * Scales a tilt reading into offset units added per sensor event.
     */
    private final float DV_ROTATION_MULTIPLIER = 2.5f;
	private int _xDelta;
	private int _yDelta;
    
	// The offset the layers' margins reflect, kept by setContentOffset.
	private Point appliedOffset = new Point(0, 0);

    public OSParallaxView(Context context) {
        super(context);
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_parallax, this, true);
        setupViews();
    }

    public OSParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_parallax, this, true);
        setupViews();
    }

    public OSParallaxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_parallax, this, true);
        setupViews();
    }

    private void setupViews(){
        parallaxDistanceFactor = 2f;
        parallaxFrontFactor = 20f;
        contentOffset= new Point();
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Routes recognised gestures to this class's callbacks, of which onScroll moves the
        // layers.
        final GestureDetector gdt = new GestureDetector(getContext(), this);
        
        setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				gdt.onTouchEvent(event);
				// Returning true for the down event keeps the rest of the gesture coming to this
				// listener, so the detector sees the moves it turns into onScroll calls.
				return true;
			}
        	});
        Boolean sensorAvailable = false;
        
        // The scan only decides what gets logged; setGyroscopeControl registers the sensor
        // regardless of the result.
        List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i = 0; i < sensorList.size(); i++) {
            if(sensorList.get(i).getType() == Sensor.TYPE_ORIENTATION){
                sensorAvailable = true;
               }
        }
        if(sensorAvailable){
            Log.d("Demo","sensorAvailable");
        }else{
        	Log.d("Demo","sensor not available");
        }
        requestLayout();
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);
        if(changed){
            Point p =contentOffset;
            // Swaps in the offset the margins reflect, so a layout change applies only what they
            // lack (an offset set by initContentOffset) and bounds them again to the new size.
            contentOffset =appliedOffset;
            setContentOffset(p);
        }
    }

    public Drawable getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Drawable backgroundImage) {
        if(backgroundImageView != null) {
            removeView(backgroundImageView);
        }
        backgroundImageView = new ImageView(getContext());
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER);
    	// Sizes the image view to the drawable's intrinsic size, read from the argument, so the
    	// drawable must not be null; bottom-left rules plus the margins set by setContentOffset
    	// place it.
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(backgroundImage.getIntrinsicWidth(), backgroundImage.getIntrinsicHeight());
    	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	backgroundImageView.setLayoutParams(layoutParams);
        this.backgroundImage = backgroundImage;
        backgroundImageView.setImageDrawable(this.backgroundImage);
        // Index 0 makes it the bottom layer, the child that both layer loops in setContentOffset
        // leave out and handle separately.
        addView(backgroundImageView, 0);
    }

    public View getFrontView() {
        return frontView;
    }

    public void addSubview(View view){
    	addSubview(view, null);
    }
    
    public void addSubview(View view, RelativeLayout.LayoutParams layoutParams){
    	// The index assumes the front view is still the last child, as setFrontView appends it.
    	// Adding a layer also raises the child count, which enlarges every layer's divider and
    	// slows them all.
    	if(frontView != null) 
    	{ // insert the new view behind the frontView
    		if(layoutParams != null)
    			addView(view, getChildCount() - 1, layoutParams);
    		else
    			addView(view, getChildCount() - 1);
    	}
    	else 
    	{
    		if(layoutParams != null)
    			addView(view, layoutParams);
    		else 
    			addView(view);
    	}
    }
    
    public void setFrontView(View frontView) {
        this.frontView = frontView;
        // Appended last so it draws above the other layers; addSubview then inserts new views just
        // before it.
        addView(frontView);
    }

    public float getParallaxDistanceFactor() {
        return parallaxDistanceFactor;
    }

    public void setParallaxDistanceFactor(float parallaxDistanceFactor) {
        // Only positive values are stored, as the factor divides the offset.
        if (parallaxDistanceFactor > 0)
            this.parallaxDistanceFactor = parallaxDistanceFactor;
    }

    public float getParallaxFrontFactor() {
        return parallaxFrontFactor;
    }

    public void setParallaxFrontFactor(float parallaxFrontFactor) {
        // Only positive values are stored, as the factor divides the offset.
        if (parallaxFrontFactor > 0)
            this.parallaxFrontFactor = parallaxFrontFactor;
    }

    public Point getContentOffset() {
        return contentOffset;
    }

    public void initContentOffset(Point contentOffset) {
         // Stores the offset without moving any layer; the next changed layout applies the
         // difference from the applied offset. Example: setting (30, 0) before the first layout
         // moves the background by 30 / divider during that layout.
         this.contentOffset= contentOffset;
    }
    
    public void setContentOffset(Point contentOffset) {
        Log.d("Parallax", "MOVE contentOffset(" + contentOffset.x + ", " + contentOffset.y + ")");
        // Deltas against the current offset. The clamping below rewrites the argument Point's x
        // and y, so the caller's Point is changed and later kept.
        int dx = contentOffset.x - this.contentOffset.x;
        int dy = contentOffset.y - this.contentOffset.y;
        double contentDivider;
        RelativeLayout.LayoutParams layoutParams;
        
        // bound when unfilled background
        if (backgroundImageView != null)
        {
            // Same divider the move pass uses for the background, so a clamped offset brings its
            // margin exactly to an edge.
            contentDivider = getChildCount() * parallaxDistanceFactor;
            layoutParams = (RelativeLayout.LayoutParams) backgroundImageView.getLayoutParams();
            // Clamping applies only to a layer wider and taller than this view; smaller ones move
            // freely. Y is inverted: a positive dy lowers the top margin.
            if (layoutParams.width > getWidth() && layoutParams.height > getHeight())
            {
            	int xPos = (int) (layoutParams.leftMargin + (dx / contentDivider));
            	int yPos = (int) (layoutParams.topMargin - (dy / contentDivider));
            	
            	Log.d("Parallax", "MOVE back: d(" + dx + ", " + dy + ") div=" + contentDivider + " lm=" + layoutParams.leftMargin + " tm=" + layoutParams.topMargin + " out:" + getWidth() + "x" + getHeight() + " view:" + layoutParams.width + "x" + layoutParams.height);
            	if (xPos > 0)	// should bound on X
            	{
        			// Chooses x so the move lands the left margin exactly on 0, as dx becomes
        			// minus leftMargin times the divider. Example: leftMargin -4 and divider 8
        			// give dx 32 and a new margin of 0.
        			contentOffset.x = (int) (this.contentOffset.x - (layoutParams.leftMargin * contentDivider));
            		Log.d("Parallax", "MOVE change contentOffset.x (" + contentOffset.x + ", " + contentOffset.y + ")");
            	}
            	else if (xPos + layoutParams.width < getWidth())
        		{
        			// Chooses x so the new left margin is the view width minus the layer width,
        			// putting the layer's right edge on the view's right edge.
        			contentOffset.x = (int) ((getWidth() - layoutParams.width - layoutParams.leftMargin) * contentDivider + this.contentOffset.x);
            		Log.d("Parallax", "MOVE change contentOffset.x (" + contentOffset.x + ", " + contentOffset.y + ")");
        		}
            	if (yPos > 0)	// should bound on Y
            	{
        			// Makes dy equal topMargin times the divider, so the new top margin is 0.
        			contentOffset.y = (int) (this.contentOffset.y + (layoutParams.topMargin * contentDivider));
            		Log.d("Parallax", "MOVE change contentOffset.y (" + contentOffset.x + ", " + contentOffset.y + ")");
            	}
            	else if (layoutParams.height + yPos < getHeight())
            	{
        			// Chooses y so the new top margin is the view height minus the layer height,
        			// keeping the layer's bottom edge on the view's bottom.
        			contentOffset.y = (int) (this.contentOffset.y + ((layoutParams.height + layoutParams.topMargin - getHeight()) * contentDivider));
            		Log.d("Parallax", "MOVE change contentOffset.y (" + contentOffset.x + ", " + contentOffset.y + ")");
            	}
            }
        }
        // Starts at 1 to leave out child 0, the background that setBackgroundImage places there.
        for(int i=1;i<getChildCount(); i++)
        {
            View view = getChildAt(i);
            if(view==frontView)
            {
                // The negative divider makes the front view move against the offset, by a
                // twentieth of it with the default factor.
                contentDivider = -parallaxFrontFactor;
            }
            else 
            {
                // Lower indexes, drawn further back, get larger dividers and move less. Example:
                // with four children and factor 2, child 1 gets 6 and child 2 gets 4, while the
                // background uses 8.
                contentDivider = (getChildCount() - i) * parallaxDistanceFactor;
            }
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams.width > getWidth() && layoutParams.height > getHeight())
            {
            	// Recomputed from the argument, which earlier layers may already have clamped, so
            	// each layer's bound builds on the ones before it.
            	dx = contentOffset.x - this.contentOffset.x;
            	dy = contentOffset.y - this.contentOffset.y;
            	float xPos = (float) (layoutParams.leftMargin + (dx / contentDivider));
            	float yPos = (float) (layoutParams.topMargin - (dy / contentDivider));
            	
            	Log.d("Parallax", "MOVE layer" + i + ": d(" + dx + ", " + dy + ") div=" + contentDivider + " lm=" + layoutParams.leftMargin + " tm=" + layoutParams.topMargin + " out:" + getWidth() + "x" + getHeight() + " view:" + layoutParams.width + "x" + layoutParams.height);
            
            	if (xPos > 0)	// should bound on X
            	{
        			// Same clamp as for the background; the algebra also holds for the front
        			// view's negative divider.
        			contentOffset.x = (int) (this.contentOffset.x - (layoutParams.leftMargin * contentDivider));
            		Log.d("Parallax", "MOVE change contentOffset.x (" + contentOffset.x + ", " + contentOffset.y + ")");
            	}
            	else if (xPos + layoutParams.width < getWidth())
        		{
        			contentOffset.x = (int) ((getWidth() - layoutParams.width - layoutParams.leftMargin) * contentDivider + this.contentOffset.x);
            		Log.d("Parallax", "MOVE change contentOffset.x (" + contentOffset.x + ", " + contentOffset.y + ")");
        		}
            	if (yPos > 0)	// should bound on Y
            	{
        			contentOffset.y = (int) (this.contentOffset.y + (layoutParams.topMargin * contentDivider));
            		Log.d("Parallax", "MOVE change contentOffset.y (" + contentOffset.x + ", " + contentOffset.y + ")");
            	}
            	else if (layoutParams.height + yPos < getHeight())
            	{
        			contentOffset.y = (int) (this.contentOffset.y + ((layoutParams.height + layoutParams.topMargin - getHeight()) * contentDivider));
            		Log.d("Parallax", "MOVE change contentOffset.y (" + contentOffset.x + ", " + contentOffset.y + ")");
            	}
            }
        }
        
        double divider;
        // Final deltas after all clamping; every layer moves by these, each scaled by its own
        // divider.
        dx = contentOffset.x - this.contentOffset.x;
        dy = contentOffset.y - this.contentOffset.y;

        // move the background by the bounded offset
        if (backgroundImageView != null)
        {
            divider = getChildCount() * parallaxDistanceFactor;
            layoutParams= (RelativeLayout.LayoutParams) backgroundImageView.getLayoutParams();
            float xPos = (float) (layoutParams.leftMargin + (dx / divider));
            float yPos = (float) (layoutParams.topMargin - (dy / divider));
            // The int cast drops the fraction toward zero, so a shift of under one pixel can leave
            // a margin unchanged.
            layoutParams.leftMargin = (int) xPos;
            layoutParams.topMargin = (int) yPos;
            // Right and bottom margins are set to match, so the layer sits at the same spot
            // whichever parent edges its rules align it to.
            layoutParams.rightMargin = getWidth() - layoutParams.width - layoutParams.leftMargin;
            layoutParams.bottomMargin = getHeight() - layoutParams.height - layoutParams.topMargin;
            backgroundImageView.setLayoutParams(layoutParams);
        }
        // move each child by the offset scaled with its layer divider
        for(int i=1;i<getChildCount(); i++)
        {
            View view = getChildAt(i);
            if(view==frontView)
            {
                divider = -parallaxFrontFactor;
            }
            else
            {
                divider = (getChildCount()-i)*parallaxDistanceFactor;
            }
            layoutParams= (RelativeLayout.LayoutParams) view.getLayoutParams();
            float xPos = (float) (layoutParams.leftMargin + (dx / divider));
            float yPos = (float) (layoutParams.topMargin - (dy / divider));
            layoutParams.leftMargin = (int) xPos;
            layoutParams.topMargin= (int) yPos;
            layoutParams.rightMargin = getWidth() - layoutParams.width- layoutParams.leftMargin;
            layoutParams.bottomMargin = getHeight() - layoutParams.height- layoutParams.topMargin;
            view.setLayoutParams(layoutParams);
        }
        // The argument Point becomes the current offset itself, while appliedOffset gets a copy,
        // so replacing the field through initContentOffset leaves unchanged what onLayout treats
        // as already applied.
        this.contentOffset=contentOffset;
        appliedOffset = new Point(contentOffset);
    }

    public boolean isGyroscopeControl() {
        return gyroscopeControl;
    }

    public void setGyroscopeControl(boolean gyroscopeControl) {
        this.gyroscopeControl = gyroscopeControl;
        if(gyroscopeControl){
            // Registers for the orientation sensor at the fastest rate; events keep arriving until
            // this is called with false, which unregisters every sensor held by this listener.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
        }else{
            mSensorManager.unregisterListener(this);
        }
    }

    public boolean isBoundContentsToScreen() {
        return boundContentsToScreen;
    }

    public void setBoundContentsToScreen(boolean boundContentsToScreen) {
        this.boundContentsToScreen = boundContentsToScreen;
    }

    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    public void setBackgroundImageView(ImageView backgroundImageView) {
        // Only replaces the reference: the view is neither added nor removed. Later offset changes
        // still move it through its layout params, which must then be RelativeLayout.LayoutParams
        // for the casts in setContentOffset.
        this.backgroundImageView = backgroundImageView;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        // distanceX and distanceY are the previous minus the current position, so dragging right
        // raises offset x and moves layers right. Y is negated here and again in setContentOffset:
        // dragging down 10 px lowers offset y by 10 and raises a top margin by 10 / 8 for a
        // divider of 8.
        setContentOffset(new Point(((int)(contentOffset.x-distanceX)), ((int) (contentOffset.y+distanceY))));
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[1] is pitch, values[2] is roll and values[0] is
        // azimuth; the azimuth is only logged.
        float x = event.values[1];
        float z = event.values[0];
        float y = event.values[2];
        double dx = 0;
        double dy = 0;
        Log.d("Demo", "onSensorChanged X:" + x + " Y:" + y + " Z:" + z);
        // Each event adds to the offset rather than setting it, so a held tilt keeps moving layers
        // until clamping stops them. Example: pitch 4 gives dx 10, shifting a layer with divider 8
        // by 1.25 px before the int cast.
        if(Math.abs(x)> DV_ROTATION_THRESHOLD){
            dx = DV_ROTATION_MULTIPLIER *x;
        }
        if(Math.abs(y)> DV_ROTATION_THRESHOLD){
            dy = DV_ROTATION_MULTIPLIER *y;
        }
        // Applied as a drag applies its offset
        setContentOffset(new Point((int) (contentOffset.x + dx), (int) (contentOffset.y + dy)));
    }
}
