/*
 * Draws a pool of Flake particles as scaled copies of one bitmap and animates them. init, usually
 * reached through Builder.getFlakeView, stores the settings and prepares one bitmap per integer
 * size. It then spawns count flakes on a rounded-rectangle outline and registers a ValueAnimator
 * listener that serves as a frame clock. Each tick measures real elapsed seconds, advances every
 * flake in use, respawns spent ones while their cycles allow, and redraws. When none is active it
 * pauses and reports to the OnAnimationCompleted listener. onDraw places each flake relative to
 * the centre of the area given by left, top, width and height.
 */
package com.nortetix.lifehub.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class FlakeView extends View {

	/**
	 * Collects settings with the defaults set in its constructor; getFlakeView passes them all to
	 * a new view's init in one call.
	 */
	public static class Builder {

		private Context mContext;
		private int top;
		private int left;
		private int width;
		private int height;
		private int radius;
		private int count;
		private int cycles;
		private int bitmapResourceId;
		private int minSize, maxSize;
		private int minLife, maxLife;
		private int minSpeed, maxSpeed;
		private int color;

		/**
		 * Jitter scale: getRandomPosition multiplies it by the outline length, so 0 keeps flakes
		 * on the outline.
		 */
		private float offsetDelta;

		public int getTop() {
			return top;
		}

		public void setTop(int top) {
			this.top = top;
		}

		public int getLeft() {
			return left;
		}

		public void setLeft(int left) {
			this.left = left;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getRadius() {
			return radius;
		}

		public void setRadius(int radius) {
			this.radius = radius;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getCycles() {
			return cycles;
		}

		public void setCycles(int cycles) {
			this.cycles = cycles;
		}

		public int getBitmapResourceId() {
			return bitmapResourceId;
		}

		public void setBitmapResourceId(int bitmapResourceId) {
			this.bitmapResourceId = bitmapResourceId;
		}

		public int getMinSize() {
			return minSize;
		}

		public void setMinSize(int minSize) {
			this.minSize = minSize;
		}

		public int getMaxSize() {
			return maxSize;
		}

		public void setMaxSize(int maxSize) {
			this.maxSize = maxSize;
		}

		public int getMinLife() {
			return minLife;
		}

		public void setMinLife(int minLife) {
			this.minLife = minLife;
		}

		public int getMaxLife() {
			return maxLife;
		}

		public void setMaxLife(int maxLife) {
			this.maxLife = maxLife;
		}

		public int getMinSpeed() {
			return minSpeed;
		}

		public void setMinSpeed(int minSpeed) {
			this.minSpeed = minSpeed;
		}

		public int getMaxSpeed() {
			return maxSpeed;
		}

		public void setMaxSpeed(int maxSpeed) {
			this.maxSpeed = maxSpeed;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		public float getOffsetDelta() {
			return offsetDelta;
		}

		public void setOffsetDelta(float offsetDelta) {
			this.offsetDelta = offsetDelta;
		}

		public Builder(Context context) {
			this.mContext = context;
			this.top = 0;
			this.left = 0;
			this.width = 100;
			this.height = 100;
			this.radius = 5;
			this.count = 10;
			// -1 makes every flake respawn forever; a positive value limits how many times each
			// one appears.
			this.cycles = -1;
			// A resource that decodes to a bitmap must be set before getFlakeView, because init
			// decodes it at once and reads its size.
			this.bitmapResourceId = -1;
			this.minSize = 2;
			this.maxSize = 16;
			this.minLife = 1; 
			this.maxLife = 4;
			this.minSpeed = 1;
			this.maxSpeed = 4;
			// 0 leaves the paint without a colour filter.
			this.color = 0;
			this.offsetDelta = 0;
		}

		public FlakeView getFlakeView() {
			FlakeView flakeView = new FlakeView(mContext);
			flakeView.init(left, top, width, height, radius, count, cycles, bitmapResourceId, minSize, maxSize, minLife, maxLife, minSpeed, maxSpeed, color, offsetDelta);
			return flakeView;
		}
	}

	/**
	 * Only the first count entries are updated and drawn; the list never shrinks.
	 */
	private ArrayList<Flake> flakes = new ArrayList<Flake>();
	/**
	 * Its 0 to 1 value is never read; with infinite repeats it only supplies frame callbacks.
	 */
	private ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
	private int frames = 0;
	private int top, left, width, height, radius, count, cycles, bitmapResourceId, minSize, maxSize, minLife, maxLife,
			minSpeed, maxSpeed, color;
	private long startTime;
	private long prevTime;
	private float offsetDelta;
	private Matrix m = new Matrix();
	/**
	 * Keyed by bitmap width in pixels, one entry per size from minSize to maxSize, so onDraw can
	 * look up a flake's size directly.
	 */
	private HashMap<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();
	private Paint paint;
	private OnAnimationCompleted onAnimationCompletedListener = null;

	public FlakeView(Context context) {
		super(context);
	}

	public void init(int left, int top, int width, int height, int radius, int count, int cycles, int bitmapResourceId,
			int minSize, int maxSize, int minLife, int maxLife, int minSpeed, int maxSpeed, int color,
			float offsetDelta) {
		this.top = top;
		this.left = left;
		this.width = width;
		this.height = height;
		this.radius = radius;
		this.count = count;
		this.cycles = cycles;
		this.bitmapResourceId = bitmapResourceId;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.minLife = minLife;
		this.maxLife = maxLife;
		this.minSpeed = minSpeed;
		this.maxSpeed = maxSpeed;
		this.color = color;
		this.offsetDelta = offsetDelta;

		// Keeps the size range non-empty and at least 1, since prepareBitmaps makes one bitmap per
		// size and a scaled bitmap needs a positive width.
		if (this.minSize < 1) {
			this.minSize = 1;
		}
		if (this.maxSize < this.minSize) {
			this.maxSize = this.minSize;
		}

		// Bitmaps must exist before any frame draws.
		prepareBitmaps();

		for (int i = 0; i < this.count; i++) {
			flakes.add(new Flake(getRandomPosition(), getRandomSize(), getRandomAngle(), getRandomLifetime(),
					getRandomSizeSpeed(), getRandomRatationSpeed(), getRandomAngle(), getRandomSpeed(), cycles));
		}

		setPaint();

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(final ValueAnimator animation) {
				final long nowTime = SystemClock.elapsedRealtime();

				// Seconds since the previous tick; 16 ms gives 0.016. start and resume reset
				// prevTime, so time spent stopped is not counted.
				final float secs = (nowTime - prevTime) / 1000f;

				prevTime = nowTime;

				boolean running = false;

				for (int i = 0; i < FlakeView.this.count; i++) {
					Flake flake = flakes.get(i);
					flake.updateState(secs, FlakeView.this.minSize, FlakeView.this.maxSize);
					if (!flake.isActive()) {
						boolean recreate = false;
						// With cycles 2, the first expiry leaves 1 and respawns; the second leaves
						// 0 and the flake stays inactive. A flake at 0 is never respawned.
						if (flake.getCycles() == -1) {
							recreate = true;
						} else if (flake.getCycles() > 0) {
							flake.setCycles(flake.getCycles() - 1);
							if (flake.getCycles() > 0) {
								recreate = true;
							}
						}
						if (recreate) {
							// Passing 0 keeps the flake's remaining cycle count.
							flake.Init(getRandomPosition(), getRandomSize(), getRandomAngle(), getRandomLifetime(),
									getRandomSizeSpeed(), getRandomRatationSpeed(), getRandomAngle(),
									getRandomSpeed(), 0);
						}
					}
					if (flake.isActive()) {
						running = true;
					}
				}

				// Redraws even on the last tick, so the final state is shown before the pause.
				invalidate();

				if (running == false) {
					pause();
					if (onAnimationCompletedListener != null) {
						onAnimationCompletedListener.onComplete(FlakeView.this);
					}
				}
			}
		});

		// Repeats without end; motion comes from the clock, not from the 3000 ms duration.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(3000);
	}

	/**
	 * Recycles the old bitmaps and builds one per integer width from minSize to maxSize, keeping
	 * the source's aspect ratio. For a 32 by 48 source and sizes 2 to 4 it makes 2x3, 3x4 and 4x6.
	 */
	public void prepareBitmaps() {
		for (Bitmap b : bitmapMap.values()) {
    		b.recycle();
    	}
		bitmapMap.clear();
    	
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), bitmapResourceId);
		float hwRatio = (float) bmp.getHeight() / bmp.getWidth();

		for (int w = minSize; w <= maxSize; w++) {
			Bitmap bitmap = Bitmap.createScaledBitmap(bmp, w, (int) (w * hwRatio), true);
			bitmapMap.put(w, bitmap);
		}
		
		// createScaledBitmap returns the source itself for a width that matches its size; that
		// one is drawn from the map, so it is not recycled.
		if (!bitmapMap.containsValue(bmp)) {
			bmp.recycle();
		}
	}

	/**
	 * MULTIPLY tints the bitmap, so white pixels take the colour as it is.
	 */
	public void setPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (color != 0) {
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		}
	}

	/**
	 * After this the map is empty, so call it only once the view is no longer drawn.
	 */
	public void destroy() {
		for (Bitmap b : bitmapMap.values()) {
    		if (b != null) {
    			b.recycle();
    		}
    	}
		bitmapMap.clear();
    }
	
	/**
	 * Starts animating once the view gets a size, and restarts the clock on each later size
	 * change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		start();
	}

	/**
	 * Respawns every flake in use with a fresh cycle count and restarts the clock, so a finished
	 * run can be replayed.
	 */
	public void restart() {
		for (int i = 0; i < count; i++) {
			Flake flake = flakes.get(i);
			flake.Init(getRandomPosition(), getRandomSize(), getRandomAngle(), getRandomLifetime(), getRandomSizeSpeed(), getRandomRatationSpeed(), getRandomAngle(), getRandomSpeed(), cycles);
		}
		start();
	}	
	
	public void start() {
		// Cancelling first lets start be called while already running.
		animator.cancel();
		startTime = SystemClock.elapsedRealtime();
		prevTime = startTime;
		animator.start();
	}

	public void stop() {
		animator.cancel();
	}
	
	private Point getRandomPosition() {
		// Picks a random point on the outline of a rounded rectangle centred on the origin
		// (straight edges and quarter-circle corners), jittered by offsetDelta.

		Point position;
		double alpha;
		double l, p, a;

		// Outline length: four straight edges each shortened by two radii, plus four quarter
		// circles that make one full circle. For width 100, height 100 and radius 5: 400 - 40 +
		// 31.4 = 391.4.
		l = width * 2 + height * 2 - radius * 8 + Math.PI * 2 * radius;
		// Distance along the outline; each branch below subtracts one segment's length and tests
		// the next.
		p = Math.random() * l;

		// Top edge, from x = -width/2 + radius to the right.
		if (p <= width - 2 * radius) {
			a = p;
			position = new Point((int) (a - width / 2 + radius), (int) (0 - height / 2 + (0.5f - Math.random()) * offsetDelta * l));
		} else {
			p -= width - 2 * radius;
			if (p <= 2 * Math.PI * radius / 4) {
				a = p;
				// The angle falls from pi/2 at the arc's start to 0 at its end; this arc is the
				// top-right corner.
				alpha = (2 * Math.PI * radius / 4 - a) / radius;
				position = new Point((int) (Math.cos(alpha) * radius + width / 2 - radius + (0.5f - Math.random()) * offsetDelta * l),
						(int) ((1 - Math.sin(alpha)) * radius - height / 2 + (0.5f - Math.random()) * offsetDelta * l));
			} else {
				p -= 2 * Math.PI * radius / 4;
				// Right edge at x = width/2.
				if (p <= height - 2 * radius) {
					a = p;
					position = new Point((int) (width / 2 + (0.5f - Math.random()) * offsetDelta * l), (int) (a
							- height / 2 + radius + (0.5f - Math.random()) * offsetDelta * l));
				} else {
					p -= height - 2 * radius;
					// Bottom-right corner.
					if (p <= 2 * Math.PI * radius / 4) {
						a = p;
						alpha = (2 * Math.PI * radius / 4 - a) / radius;
						position = new Point((int) (Math.cos(alpha) * radius + width / 2 - radius + (0.5f - Math.random()) * offsetDelta * l),
								(int) ((Math.sin(alpha) - 1) * radius + height / 2 + (0.5f - Math.random()) * offsetDelta * l));
					} else {
						p -= 2 * Math.PI * radius / 4;
						// Bottom edge at y = height/2.
						if (p <= width - 2 * radius) {
							a = p;
							position = new Point((int) (a - width / 2 + radius + (0.5f - Math.random()) * offsetDelta * l), (int) (height / 2 + (0.5f - Math.random()) * offsetDelta * l));
						} else {
							p -= width - 2 * radius;
							// Bottom-left corner.
							if (p <= 2 * Math.PI * radius / 4) {
								a = p;
								alpha = (2 * Math.PI * radius / 4 - a) / radius;
								position = new Point((int) (radius - Math.cos(alpha) * radius - width / 2 + (0.5f - Math.random()) * offsetDelta * l),
										(int) ((Math.sin(alpha) - 1) * radius + height / 2 + (0.5f - Math.random()) * offsetDelta * l));
							} else {
								p -= 2 * Math.PI * radius / 4;
								// Left edge at x = -width/2.
								if (p <= height - 2 * radius) {
									a = p;
									position = new Point((int) (0 - width / 2 + (0.5f - Math.random()) * offsetDelta * l), (int) (a - height / 2 + radius + (0.5f - Math.random()) * offsetDelta * l));
								} else {
									p -= height - 2 * radius;
									// Top-left corner; a leftover past the arc is clamped to its
									// end, so p never lands beyond the outline.
									if (p <= 2 * Math.PI * radius / 4) {
										a = p;
									} else {
										a = 2 * Math.PI * radius / 4;
									}
									alpha = (2 * Math.PI * radius / 4 - a) / radius;
									position = new Point((int) (radius - Math.cos(alpha) * radius - width / 2 + (0.5f - Math.random()) * offsetDelta * l),
											(int) ((1 - Math.sin(alpha)) * radius - height / 2 + (0.5f - Math.random()) * offsetDelta * l));
								}
							}
						}
					}
				}
			}
		}

		return position;
	}

	/**
	 * Truncates to an int from minSize up to maxSize - 1, or minSize when they are equal; 2 and 16
	 * give 2 to 15.
	 */
	private int getRandomSize() {
		return (int) (minSize + ((maxSize - minSize) * Math.random()));
	}

	/**
	 * Radians between -2 pi and 2 pi.
	 */
	private float getRandomAngle() {
		return (float) (Math.PI * 2 * Math.random() * getRandomSign());
	}

	/**
	 * Growth in pixels per second up to an eighth of the size range, either sign; for 2 to 16 at
	 * most 1.75.
	 */
	private float getRandomSizeSpeed() {
		return (float) (((maxSize - minSize) * Math.random()) / 8) * getRandomSign();
	}

	/**
	 * Spin of up to pi/4 radians per second either way.
	 */
	private float getRandomRatationSpeed() {
		return (float) ((Math.PI / 4) * Math.random() * getRandomSign());
	}

	/**
	 * Seconds, from minLife up to maxLife.
	 */
	private float getRandomLifetime() {
		return (float) (minLife + Math.random() * (maxLife - minLife));
	}

	/**
	 * Pixels per second along the flake's heading.
	 */
	private float getRandomSpeed() {
		return (float) (minSpeed + Math.random() * (maxSpeed - minSpeed));
	}

	private int getRandomSign() {
		return (Math.random() >= 0.5) ? 1 : -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Centres the bitmap on the origin, rotates it by the flake's angle in degrees (pi/2
		// becomes 90), then moves it to the area's centre plus the flake's offset.
		for (int i = 0; i < count; i++) {
			Flake flake = flakes.get(i);
			if (flake.isActive()) {
				m.setTranslate(0 - flake.getSize() / 2, 0 - flake.getSize() / 2);
				m.postRotate(flake.getRotation() * 180 / (float) Math.PI);
				m.postTranslate(left + width / 2 + flake.getX(), top + height / 2 + flake.getY());
				
				// The key is the flake's truncated size, which spawning and updateState keep
				// within minSize to maxSize, so the map holds a bitmap for it.
				canvas.drawBitmap(bitmapMap.get(flake.getSize()), m, paint);
			}
		}
	}

	/**
	 * Flake state is kept, so resume continues from where the flakes stopped.
	 */
	public void pause() {
		animator.cancel();
	}
	
	public void resume() {
		// As in start, the first frame's interval leaves out the time spent paused.
		prevTime = SystemClock.elapsedRealtime();
		animator.start();
	}
	
	public OnAnimationCompleted getOnAnimationCompletedListener() {
		return onAnimationCompletedListener;
	}

	public void setOnAnimationCompleted(OnAnimationCompleted onAnimationCompletedListener) {
		this.onAnimationCompletedListener = onAnimationCompletedListener;
	}

	public int getRadius() {
		return radius;
	}

	/**
	 * Only positions picked after the change use it; live flakes keep theirs.
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getCount() {
		return count;
	}

	/**
	 * A smaller count leaves the extra flakes in the list but skips them in updates and drawing.
	 */
	public void setCount(int count) {
		this.count = count;
		// A larger count gets flakes made as init makes them.
		while (flakes.size() < count) {
			flakes.add(new Flake(getRandomPosition(), getRandomSize(), getRandomAngle(), getRandomLifetime(),
					getRandomSizeSpeed(), getRandomRatationSpeed(), getRandomAngle(), getRandomSpeed(), cycles));
		}
	}

	public int getCycles() {
		return cycles;
	}

	/**
	 * Applies to flakes made by restart or setCount afterwards; running flakes keep their counts.
	 */
	public void setCycles(int cycles) {
		this.cycles = cycles;
	}

	public int getBitmapResourceId() {
		return bitmapResourceId;
	}

	/**
	 * Rebuilds every size bitmap from the new resource.
	 */
	public void setBitmapResourceId(int bitmapResourceId) {
		this.bitmapResourceId = bitmapResourceId;
		prepareBitmaps();
	}

	public int getMinSize() {
		return minSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
		// Prepares a bitmap for each size of the new range and brings live flakes into it.
		prepareBitmaps();
		for (Flake flake : flakes) {
			flake.updateState(0, this.minSize, this.maxSize);
		}
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		// Prepares a bitmap for each size of the new range and brings live flakes into it.
		prepareBitmaps();
		for (Flake flake : flakes) {
			flake.updateState(0, this.minSize, this.maxSize);
		}
	}

	public int getMinLife() {
		return minLife;
	}

	/**
	 * Life and speed limits take effect only for flakes spawned after the change.
	 */
	public void setMinLife(int minLife) {
		this.minLife = minLife;
	}

	public int getMaxLife() {
		return maxLife;
	}

	public void setMaxLife(int maxLife) {
		this.maxLife = maxLife;
	}

	public int getMinSpeed() {
		return minSpeed;
	}

	public void setMinSpeed(int minSpeed) {
		this.minSpeed = minSpeed;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Rebuilds the paint so the new tint, or none for 0, shows at the next draw.
	 */
	public void setColor(int color) {
		this.color = color;
		setPaint();
	}

	/**
	 * Returns the live map, whose bitmaps are recycled by destroy and prepareBitmaps.
	 */
	public HashMap<Integer, Bitmap> getBitmapMap() {
		return bitmapMap;
	}

	/**
	 * Called when a tick finds no active flake, right after the animation is paused.
	 */
	public interface OnAnimationCompleted {
		void onComplete(FlakeView flakeView);
	}

}
