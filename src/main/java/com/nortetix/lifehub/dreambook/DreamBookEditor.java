/*
 * Runs the editor for the first page of a dream book built from a template. The user fills image
 * cells from a picker, edits text cells, and places stickers and animated stickers that can be
 * dragged, pinch-scaled and rotated. onCreate picks a saved book or a template's book, then waits
 * for the root view's first layout before calling layoutBookCells, because cell sizes come from
 * the measured right-hand panel. Editors and pickers are started for a result; onActivityResult
 * writes their output into the image views' ImageParamsHolder tags and into the page's cells.
 * finish always runs saveItem, and play and stop switch between editing and a preview with
 * particle effects.
 */
package com.nortetix.lifehub.dreambook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.lifehub.BarbieBaseActivity;
import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.data.AnimatedSticker;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.DreamBook;
import com.nortetix.lifehub.data.DreamBookCell;
import com.nortetix.lifehub.data.DreamBookPage;
import com.nortetix.lifehub.data.Sticker;
import com.nortetix.lifehub.data.Template;
import com.nortetix.lifehub.data.TextStyle;
import com.nortetix.lifehub.effect.FlakeView;
import com.nortetix.lifehub.sound.SoundManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DreamBookEditor extends BarbieBaseActivity implements View.OnTouchListener {

	/**
	 * Each image picker's request code is this prefix plus its index in layout order, so the first
	 * picker uses 11 and the second 12; onActivityResult finds the picker by comparing codes.
	 */
	public static final int IMAGE_PICKER_CODE_PREFIX = 11;
    public static final int IMAGE_EDITOR_CODE = 33;
    public static final int TEXT_EDITOR_CODE = 34;
    /**
     * Result code the image editor returns when the cell's picture should be removed;
     * onActivityResult then empties the cell and shows its picker again.
     */
    public static final int RESULT_DELETE_IMAGE = 99;
    /**
     * Not read anywhere in this class.
     */
    public static final float DREAMBOOK_ASPECT_RATIO = 1.69f;
    public static final int STICKER_PICKER_CODE = 44;
    public static final int ANIMATION_PICKER_CODE = 54;
    /**
     * Once this many stickers are on the page, the sticker button is disabled. The count is
     * checked after layout, after each addition and in deselectAllStickers.
     */
    public static final int STICKERS_LIMIT = 10;
    public static final int ANIMATIONS_LIMIT = 5;
    /**
     * A RESULT_OK for this request code makes onActivityResult take a screenshot and open the
     * share chooser.
     */
    public static final int AGE_GATE = 48;
	/**
	 * Touch modes: DRAG starts when the first finger goes down. ZOOM starts when a second finger
	 * lands more than 10 pixels from the first. NONE follows a second finger lifting, so nothing
	 * moves until a new gesture begins.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	Template template;
	View backgroundView;
	FrameLayout leftCellsView;
	FrameLayout rightCellsView;
	FrameLayout stopLayout;
	ImageButton playBtn;
	ImageButton stickersBtn;
	ImageButton animatedStickersBtn;
	ImageButton shareBtn;
	ImageButton soundMuteBtn;
	ViewPager mPager;
	TextView titleView;
	ImageView editImage;
	RelativeLayout rootView;
	View deleteButton;
	
	/**
	 * onTouch replaces this with the touched sticker's own matrix, so scaling edits that view's
	 * matrix directly. savedMatrix snapshots it when a gesture starts.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;

	/**
	 * Finger spacing taken when the second finger lands; every later spacing is divided by it to
	 * get the scale ratio.
	 */
	private float oldDist = 1f;
	private int newHeight = 0;
	private int newWidth = 0;
	/**
	 * downRotation is the finger angle when the second finger lands, and initialRotation and
	 * initialScale are the sticker's values at that moment. A move rotates the sticker by the
	 * change in finger angle on top of initialRotation.
	 */
	private float downRotation = 0f;
	private float initialRotation = 0f;
	private float initialScale = 1f;
	private float newRot = 0f;
	/**
	 * Non-null only during a two-finger gesture; in ACTION_MOVE its presence is what turns on
	 * rotation.
	 */
	private float[] lastEvent = null;


	private MediaPlayer _musicPlayer;

	/**
	 * The right-hand cells panel is split into 4 columns and 5 rows. Cell positions and sizes from
	 * the template are in these grid units.
	 */
	final static int TOTAL_ROWS = 5;
	final static int TOTAL_COLUMS = 4;

	DreamBookPage dreamBookPage;

	/**
	 * Gap between the raw touch point and the sticker's left and top margins at ACTION_DOWN, so
	 * the point grabbed stays under the finger while dragging.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * layoutBookCells refills these lists; the order of imagePickers matches the pickers' request
	 * codes.
	 */
	ArrayList<BarbieImagePicker> imagePickers;
	ArrayList<BarbieImageView> editableImages;
	ArrayList<BarbieTextView> editableTextes;
	ArrayList<FlakeView> flakeViews;
	ArrayList<StickerView> stickersViews;
	ArrayList<AnimatedStickerView> animationsViews;
	private int pickerIndex;
	int cellWidth;
	int cellHeight;
	
	DreamBook dreambook;
	/**
	 * Set when an image or text editor is opened and read again when its result comes back in
	 * onActivityResult.
	 */
	BarbieImageView selectedAlbumImageView;
	BarbieTextView selectedBarbieTextView;

    /**
     * When a picker turns selected, every other picker is deselected so the selection moves to the
     * picker just touched.
     */
    BarbieImagePicker.OnSelectListener imagePickerOnSelectListener = new BarbieImagePicker.OnSelectListener() {

        @Override
        public void onSelect(BarbieImagePicker imagePicker) {
            imagePicker.panelWidth(imagePicker.getWidth());
            if(imagePicker.isSelected()) {
	       		if(imagePickers!=null) {
	       			for (BarbieImagePicker imagePickerDeselect : imagePickers) {
	       				 if (!imagePicker.equals(imagePickerDeselect)) {
	       					imagePickerDeselect.setSelected(false); 
	       				}
	    			}
	       		}
            }
        }
    };
    
	/**
	 * The picker's tag is its image view. A non-null placeholder path is passed so the null check
	 * in showImageEditorMenu lets the editor open.
	 */
	View.OnClickListener imagePickerOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            BarbieImageView imageView = (BarbieImageView) view.getTag();
            showImageEditorMenu(imageView, "fake", ((ImageParamsHolder) imageView.getTag()).imageParams);
        }
    };
    
	/**
	 * The holder's path is null while the cell has no picture, and showImageEditorMenu then opens
	 * nothing.
	 */
	View.OnClickListener imageViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showImageEditorMenu(view, ((ImageParamsHolder) view.getTag()).imagePath, ((ImageParamsHolder) view.getTag()).imageParams);
        }
    };
    
	View.OnClickListener textViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showTextEditorMenu((BarbieTextView) view);
        }
    };

	/**
	 * Tag on each image view of a picker cell. It carries the chosen picture path and edit params
	 * until saveItem copies them into cell.
	 */
	public class ImageParamsHolder {
		public String imagePath;
		public ImageParams imageParams;
		public int effect = -1;
		
		public DreamBookCell cell;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dreambook_editor);

        setBackgroundMusic(R.raw.amb_barbie_theme);
        stickersViews = new ArrayList<StickerView>();
        animationsViews = new ArrayList<AnimatedStickerView>();

        flakeViews = new ArrayList<FlakeView>();
        matrix.reset();
        stickersBtn = (ImageButton)findViewById(R.id.stickersBtn);
        animatedStickersBtn = (ImageButton)findViewById(R.id.animatedStickersBtn);
        stopLayout = (FrameLayout) findViewById(R.id.stopLayout);
        playBtn = (ImageButton)findViewById(R.id.playBtn);
        editImage = (ImageView)findViewById(R.id.editBtn);
        
		rightCellsView = (FrameLayout) findViewById(R.id.rightCells);
		leftCellsView = (FrameLayout) findViewById(R.id.leftCells);
		backgroundView = findViewById(R.id.background);
		titleView = (TextView) findViewById(R.id.title);
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		deleteButton = findViewById(R.id.deleteBtn);
		soundMuteBtn = (ImageButton) findViewById(R.id.muteButton);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		Bundle extras = getIntent().getExtras();
		DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
		// A selected mute button means sound is off.
		soundMuteBtn.setSelected(!dm.isVolumeOn());
        
		// DB_INDEX edits a saved book and finds its template by the book's code. TPL_INDEX starts
		// a new book from that template. No extras at all falls back to the first template.
		if(extras!=null) {
			if (extras.containsKey("DB_INDEX")) {
				dreambook = dm.getSavedDreambooks().get(extras.getInt("DB_INDEX"));
				template = dm.getTemplateByCode(dreambook.getCode());
			} else if(extras.containsKey("TPL_INDEX")) {
				template =  dm.getDreamBookTemplates().get(extras.getInt("TPL_INDEX"));
				dreambook = template.getDreambook();
			    Log.d("Dreambook files", "Create new dreambook. Filename: " + dreambook.getFilename());
			}
		} else {
			template =  dm.getDreamBookTemplates().get(0);
			dreambook = template.getDreambook();
		}

		Typeface typeface;
        // If the asset font cannot be loaded, sans-serif is used; a null result becomes the
        // default typeface.
        try {
          typeface = Typeface.createFromAsset(this.getAssets(), "NeutraBText-Bold.otf");
        } catch( Exception ex ) {
            typeface = Typeface.SANS_SERIF;
        }
        if( typeface == null ) {
            typeface = Typeface.DEFAULT;
        }
    	titleView.setTypeface(typeface);
		titleView.setText(template.getTitle());
		// Only the first page is laid out and edited.
		dreamBookPage = dreambook.getPages().get(0);

        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
        	backgroundView.setBackground(new BitmapDrawable(getResources(), template.getBackground()));
        } else {
        	backgroundView.setBackgroundDrawable(new BitmapDrawable(getResources(), template.getBackground()));
        }

		final View view = findViewById(R.id.rootView);
		// layoutBookCells needs rightCellsView's measured size, which is only known after layout.
		// The listener removes itself after the first call, because each later layout pass would
		// add every cell view again.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				layoutBookCells();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				   	view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}


	/**
	 * Handles touches on placed stickers only: any view that is not a StickerView is cast to
	 * AnimatedStickerView. One finger drags by changing layout margins. Two fingers scale the view
	 * and its image matrix and rotate it, and each move writes matrix, rotation and scale back
	 * into the sticker view.
	 */
	public boolean onTouch(View view, MotionEvent event) {
	   final int X = (int) event.getRawX();
	   final int Y = (int) event.getRawY();
	   final float maxScale;
	   final float minScale;
	   StickerView stickerView = null;
	   AnimatedStickerView animatedStickerView = null;
	   float stickerRotation = 0;
	   float stickerScale = 1;
	   if (view instanceof StickerView) {
		   stickerView = (StickerView)view;
		   matrix = stickerView.getMatrix();
		   minScale = stickerView.getMinScale();
	   } else {
		   animatedStickerView = (AnimatedStickerView)view;
		   matrix = animatedStickerView.getMatrix();
		   minScale = animatedStickerView.getMinScale();
	   }
	   // The allowed scale range runs from the sticker's minimum to twice that; a minimum of 0.5
	   // allows up to 1.0.
	   maxScale = 2f*minScale;
	   switch (event.getAction() & MotionEvent.ACTION_MASK) {
	      case MotionEvent.ACTION_DOWN:
	    	// Drag offsets are measured against the margins because the sticker is placed in the
	    	// root RelativeLayout by its left and top margins.
	    	RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	        _xDelta = X - lParams.leftMargin;
	        _yDelta = Y - lParams.topMargin;
	        
	    	// Only the touched sticker stays selected, and the delete button appears so that
	    	// sticker can be removed.
	    	deselectAllStickers();
			view.setSelected(true);
			deleteButton.setVisibility(View.VISIBLE);
			savedMatrix.set(matrix);
			mode = DRAG;
			lastEvent = null;
	    	break;
		// Lifting the second finger ends the gesture, and the remaining finger does not start
		// dragging again.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Fingers closer than 10 pixels leave the mode unchanged, which avoids dividing by a
			// near-zero spacing later.
			if (event.getPointerCount() > 1) {
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					mode = ZOOM;
				}
				lastEvent = new float[4];
				lastEvent[0] = event.getX(0);
				lastEvent[1] = event.getX(1);
				lastEvent[2] = event.getY(0);
				lastEvent[3] = event.getY(1);
				downRotation = rotation(event);
				if (view instanceof StickerView) {
					initialRotation = ((StickerView)view).getStickerRotation();
					initialScale =  ((StickerView)view).getStickerScale();
				} else {
					initialRotation = ((AnimatedStickerView)view).getStickerRotation();
					initialScale =  ((AnimatedStickerView)view).getStickerScale();
				}
				Log.d("DreamBook", "ACTION_POINTER_DOWN: rotation " + downRotation);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging moves the view by its margins. The negative right and bottom margins keep
			// it from shrinking when it is pushed toward the parent's right or bottom edge.
			if (mode == DRAG) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				layoutParams.leftMargin = X - _xDelta;
				layoutParams.topMargin = Y - _yDelta;
				layoutParams.rightMargin = -250;
				layoutParams.bottomMargin = -250;
				view.setLayoutParams(layoutParams);	
			} else if (mode == ZOOM) {
				if (event.getPointerCount() > 1) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						// Fingers 100 pixels apart at the start and 150 now, with initialScale 1,
						// give 1.5, which is then clamped to the range from minScale to maxScale.
						float scale = (newDist / oldDist);
						float currentScale = initialScale * scale;
						if (currentScale > maxScale) {
							currentScale = maxScale;
						} else if (currentScale < minScale) {
							currentScale = minScale;
						}
						stickerScale = currentScale;
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
						int oldHeight = layoutParams.height;
						int oldWidht = layoutParams.width;
						// The new view size is the base sticker dimension times the scale, so a
						// 200-wide sticker at scale 1.5 becomes 300 wide.
						newHeight = (int) (getResources().getDimension(R.dimen.dreambook_sticker_height) * currentScale);
						newWidth = (int) (getResources().getDimension(R.dimen.dreambook_sticker_width) * currentScale);
					
						layoutParams.height = newHeight;
						layoutParams.width = newWidth;
						// The margins move back by half the growth so the view stays centred: a
						// width going from 200 to 300 moves leftMargin 50 to the left.
						layoutParams.leftMargin = layoutParams.leftMargin - (layoutParams.width - oldWidht) / 2;
						layoutParams.topMargin = layoutParams.topMargin - (layoutParams.height - oldHeight) / 2;
						
						view.setLayoutParams(layoutParams);

						// The image is scaled and then shifted by half the leftover space, which
						// centres it in the resized view.
						matrix.setScale(currentScale, currentScale);
						if (view instanceof StickerView) {
							matrix.postTranslate(((1f * newWidth - ((StickerView)view).getImageWidth() * currentScale) / 2),
									(1f * newHeight - ((StickerView)view).getImageHeight() * currentScale) /2f);
						} else if (view instanceof AnimatedStickerView) {
							matrix.postTranslate(((1f * newWidth - ((AnimatedStickerView)view).getImageWidth() * currentScale) / 2),
									(1f * newHeight - ((AnimatedStickerView)view).getImageHeight() * currentScale) /2f);
						}
					}
					if (lastEvent != null) {
						newRot = rotation(event);
						// Fingers at 30 degrees at the start and 50 now, on a sticker already at
						// 10 degrees, give 30 degrees.
						float r = newRot - downRotation + initialRotation;
						stickerRotation = r;
						Log.d("DreamBook", "rotation " + stickerRotation + " (old = " + downRotation + ") scale " + stickerScale);
						float[] values = new float[9];
						matrix.getValues(values);

						// A zero-length RotateAnimation with fillAfter keeps the view drawn at the
						// angle, turned around its centre, without changing its layout.
						Animation rotateView = new RotateAnimation(r, r, newWidth / 2, newHeight / 2);
						rotateView.setFillAfter(true);
						rotateView.setDuration(0);
						view.setAnimation(rotateView);
					}
				}
				ImageView imageView = (ImageView) view;
				imageView.setImageMatrix(matrix);
				Log.d("myLogs", "rotation " + stickerRotation + " scale " + stickerScale);
				// The values are stored on the view so they can be saved with the sticker and
				// restored by layoutBookCells.
				if (view instanceof StickerView) {
					stickerView.setMatrix(matrix);
					stickerView.setStickerRotation(stickerRotation);
					stickerView.setStickerScale(stickerScale);
				} else if (view instanceof AnimatedStickerView) {
					animatedStickerView.setMatrix(matrix);
					animatedStickerView.setStickerRotation(stickerRotation);
					animatedStickerView.setStickerScale(stickerScale);
				}
			}			
	        break;
	   }
	   rootView.invalidate();
	   return true;
	}

	/**
	 * Distance between the first two pointers; the event must hold at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}	
	

	 /**
	  * Builds every view of the page. Integer division gives the cell size, so a panel 800 by 500
	  * pixels gives cells of 200 by 100. The picker, image and text lists are recreated here.
	  * Saved stickers are added to the lists made in onCreate.
	  */
	 public void layoutBookCells() {
		 
		cellWidth = rightCellsView.getWidth()/TOTAL_COLUMS;
		cellHeight = rightCellsView.getHeight()/TOTAL_ROWS;
		
		pickerIndex = 0;
 		
		Log.d("Dreambook", "cellWidth: "+cellWidth);
		Log.d("Dreambook", "cellHeight: "+cellHeight);
		
		imagePickers = new ArrayList<BarbieImagePicker>();
		editableImages = new ArrayList<BarbieImageView>();
		editableTextes = new ArrayList<BarbieTextView>();
		 
 		// Left cells are laid out before right ones, so pickers on the left page get the lower
 		// request codes.
 		ArrayList<DreamBookCell> leftCells = dreamBookPage.getLeftCells();
 		for (DreamBookCell cell : leftCells) {
 			layoutCell(cell, leftCellsView);
 		}
 		
 		ArrayList<DreamBookCell> rightCells = dreamBookPage.getRightCells();
 		for (DreamBookCell cell : rightCells) {
 			layoutCell(cell, rightCellsView);
 		}
 		
 		
 		// Each saved sticker is restored at its saved margins and size, with its scale and
 		// rotation applied again the same way onTouch applies them.
 		ArrayList<Sticker> stickers = dreamBookPage.getStickers();
 		if (stickers != null) {
	 		for (Sticker s : stickers) {
			    StickerView view = new StickerView(this, s);
			    view.setBackgroundResource(R.drawable.bg_sticker);
	    		view.setOnTouchListener(this);
	    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dreambook_sticker_width), (int)getResources().getDimension(R.dimen.dreambook_sticker_height));
	    		if (layoutParams != null) {	    		
	    			layoutParams.leftMargin = s.getX();
	    			layoutParams.topMargin = s.getY();
	    			layoutParams.rightMargin = -250;
	    			layoutParams.bottomMargin = -250;
	    			layoutParams.height = s.getHeight();
	    			layoutParams.width = s.getWidth();
	    			view.setLayoutParams(layoutParams);
	    		}
	    		Log.d("Dreambook", "restore sticker: scale=" + s.getStickerScale() + "; rotation=" + s.getStickerRotation());
	    		Matrix stickerMatrix = view.getMatrix();
	    		// The matrix is only rebuilt for a saved scale above 1; otherwise the view's own
	    		// matrix is used as it is.
	    		if (s.getStickerScale() > 1f) {
	    			float scale = s.getStickerScale();
	    			stickerMatrix.setScale(scale, scale);
		    		stickerMatrix.postTranslate(((s.getWidth() - view.getImageWidth() * scale) / 2), (s.getHeight() - view.getImageHeight() * scale) / 2f);				
	    		}

	    		if (s.getStickerRotation() != 0) {
		    		float r = s.getStickerRotation();
	    			Animation rotateView = new RotateAnimation(r, r, s.getWidth() / 2, s.getHeight() / 2);
		    		rotateView.setFillAfter(true);
		    		rotateView.setDuration(0);
		    		view.setAnimation(rotateView);
	    		}
	    		view.setScaleType(ImageView.ScaleType.MATRIX);
	    		view.setMatrix(stickerMatrix);
	    		view.setImageMatrix(stickerMatrix);
	    		view.invalidate();
		    
		    
		    stickersViews.add(view);
		    rootView.addView(view);
	 		}		
	 	 		// The limit is checked once after all saved stickers are added.
	 	 		if (stickersViews.size() >= STICKERS_LIMIT) {
		    	stickersBtn.setEnabled(false);
		    } else {
		    	stickersBtn.setEnabled(true);
		    }	 
 		} 		
		
 		// Animated stickers are restored in the same way as static ones, except that the button
 		// limit is checked after each one.
 		ArrayList<AnimatedSticker> animations = dreamBookPage.getAnimations();
 		if (animations != null) {
	 		for (AnimatedSticker s : animations) {
			    AnimatedStickerView view = new AnimatedStickerView(this, s);
			    view.setBackgroundResource(R.drawable.bg_sticker);
			    view.setOnTouchListener(this);
	    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.dreambook_sticker_width), (int)getResources().getDimension(R.dimen.dreambook_sticker_height));
	    		if (layoutParams != null) {	    		
	    			layoutParams.leftMargin = s.getX();
	    			layoutParams.topMargin = s.getY();
	    			layoutParams.rightMargin = -250;
	    			layoutParams.bottomMargin = -250;
	    			layoutParams.height = s.getHeight();
	    			layoutParams.width = s.getWidth();
	    			view.setLayoutParams(layoutParams);
	    		}
	    		Matrix stickerMatrix = view.getMatrix();
	    		if (s.getStickerScale() > 1f) {
	    			float scale = s.getStickerScale();
	    			stickerMatrix.setScale(scale, scale);
		    		stickerMatrix.postTranslate(((s.getWidth() - view.getImageWidth() * scale) / 2), (s.getHeight() - view.getImageHeight() * scale) / 2f);	 
	    		}
	    		if (s.getStickerRotation() != 0) {
		    		float r = s.getStickerRotation();
	    			Animation rotateView = new RotateAnimation(r, r, s.getWidth() / 2, s.getHeight() / 2);
		    		rotateView.setFillAfter(true);
		    		rotateView.setDuration(0);
		    		view.setAnimation(rotateView);
	    		}
	    		view.setScaleType(ImageView.ScaleType.MATRIX);
	    		view.setMatrix(stickerMatrix);
	    		view.setImageMatrix(stickerMatrix);
	    		view.invalidate();
	    		animationsViews.add(view);
	    		rootView.addView(view);
			    if (animationsViews.size() >= ANIMATIONS_LIMIT) {
					animatedStickersBtn.setEnabled(false);
			    } else {
			    	animatedStickersBtn.setEnabled(true);
			    }		    	    		
	 		}		
 		} 		
		
	}
	 	
	/**
	 * Builds the view for one cell and adds it to cellsView at grid position times cell size: x=1,
	 * y=2 with 200 by 100 cells gives margins of 200 and 200. Picker cells and editable text cells
	 * also get a particle view in stopLayout, shown during play.
	 */
	public void layoutCell(DreamBookCell cell,
			FrameLayout cellsView) {
		
		DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
		HashMap<String, String> dreamBookStringResources = dm.getDreamBookStringResources();
		
		// The template's strings are merged into the data manager's map, and template keys replace
		// any already there.
		dreamBookStringResources.putAll(template.getStringResources());
		
		// A picker cell stacks the picker and an image view in one frame. The image view stays
		// invisible until the cell has a picture.
		if (cell.getType() == DreamBookCell.IMAGE_PICKER ) {
			
			BarbieImagePicker picker = new BarbieImagePicker(this);
			picker.setOnClickListener(imagePickerOnClickListener);
            imagePickers.add(picker);
            picker.setPickerCode(pickerIndex + IMAGE_PICKER_CODE_PREFIX);
            picker.setOnSelectListener(imagePickerOnSelectListener);
			pickerIndex++;
			
			FrameLayout frame = new FrameLayout(this);
			
			LayoutParams frameParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			frame.addView(picker, frameParams);
			
			BarbieImageView imageView = new BarbieImageView(this);
			imageView.setAdjustViewBounds(true);

			// Read-only cells never get the edit overlay.
			if (!cell.isReadOnly()) {
				imageView.showEditibleView();
			}
			
			ImageParamsHolder holder = new ImageParamsHolder();
			holder.cell = cell;
			
			imageView.setTag(holder);
			imageView.setOnClickListener(imageViewOnClickListener);
            editableImages.add(imageView);				
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			imageView.setVisibility(View.INVISIBLE);
			

			String imagePath = cell.getImagePath();

			// A saved picture is loaded first. If edit params were saved, it is drawn again
			// through an off-screen PreviewImageView at the saved width and height.
			if (imagePath != null && !"".equalsIgnoreCase(imagePath)) {
				Bitmap bitmap = PreviewImageView.getBitmapFromFile(imagePath);
				imageView.clearBitmap();
				imageView.setImageBitmap(bitmap);

				imageView.setVisibility(View.VISIBLE);
				holder.imagePath = imagePath;  
			    								
				ImageParams imgParams = cell.getImageParams();
			    if(imgParams!=null) {
			    	holder.imageParams = cell.getImageParams();
			        PreviewImageView imageEditor = new PreviewImageView(this);
			        imageEditor.clearBitmap();
			        imageEditor.setBitmap(bitmap);
			        imageEditor.setParams(imgParams);
			       
			    	imageView.setImageBitmap(imageEditor.getResultBitmapWithSize(imgParams.width, imgParams.height));
			       
			    }
			    
			}
			
			frame.addView(imageView, frameParams);
			// The picker finds its image view through this tag, both on click and in
			// onActivityResult.
			picker.setTag(imageView);
			picker.setText(dreamBookStringResources.get(cell.getPromptText()));
			

			

			LayoutParams params = new FrameLayout.LayoutParams(cell.getWidth()
					* cellWidth, cell.getHeight() * cellHeight);
			params.leftMargin = cell.getX() * cellWidth;
			params.topMargin = cell.getY() * cellHeight;

			Log.d("Dreambook", "Added view at: " + cell.getX() * cellWidth
					+ " " + cell.getY() * cellHeight + " " + cell.getWidth()
					* cellWidth + " " + cell.getHeight() * cellHeight);
			cellsView.addView(frame, params);
			
			Resources res = getResources();
			float topPadding = res.getDimension(R.dimen.dream_book_flake_padding_top); 
			
			// stopLayout is a separate layer over the page, so the particle view's position adds
			// the panel's left edge, the body margins and the header padding to the cell offset.
			// Its size is 10 pixels smaller than the cell.
			FlakeView.Builder builder = new FlakeView.Builder(this);
			builder.setLeft(cell.getX() * cellWidth + cellsView.getLeft() + (int)getResources().getDimension(R.dimen.dreambook_body_margin_left));
			builder.setTop(cell.getY() * cellHeight + (int)getResources().getDimension(R.dimen.dreambook_header_padding) + (int)getResources().getDimension(R.dimen.dreambook_body_margin_top) + (int)topPadding);
			
			builder.setWidth(cell.getWidth() * cellWidth - 10);
			builder.setHeight(cell.getHeight() * cellHeight - 10);
			builder.setRadius(10);
	        builder.setCount(200);
	        builder.setCycles(-1);
	        builder.setMinSize(8);
	        builder.setMaxSize(20);
	        builder.setMinLife(3);
	        builder.setMaxLife(5);
	        builder.setMinSpeed(5);
	        builder.setMaxSpeed(10);
	        
	        builder.setBitmapResourceId(R.drawable.transp);
	        
	        builder.setColor(Color.TRANSPARENT);
            
            // The particle view is stored on the cell so later image and text edits can restyle
            // it.
            cell.setParticleView(builder.getFlakeView());
            LayoutParams flakeParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            stopLayout.addView(cell.getParticleView(), flakeParams);
            
            if (cell.getImageParams() != null) {
			  PreviewImageView.setParamsForView(cell.getImageParams(), cell.getParticleView());
		    }
            flakeViews.add(cell.getParticleView());
			

		} else if (cell.getType() == DreamBookCell.STATIC_IMAGE) {
			
			BarbieImageView imageView = new BarbieImageView(this);
			imageView.clearBitmap();
			imageView.setImageBitmap(getBitmapFromAsset("dreambooks/templates/"+template.getName()+"/"+cell.getDefaultImageName()));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setAdjustViewBounds(true);
			
			FrameLayout frame = new FrameLayout(this);

			LayoutParams frameParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			frame.addView(imageView, frameParams);

			LayoutParams params = new FrameLayout.LayoutParams(cell.getWidth()
					* cellWidth, cell.getHeight() * cellHeight);
			params.leftMargin = cell.getX() * cellWidth;
			params.topMargin = cell.getY() * cellHeight;

			Log.d("Dreambook", "Added view at: " + cell.getX() * cellWidth
					+ " " + cell.getY() * cellHeight + " " + cell.getWidth()
					* cellWidth + " " + cell.getHeight() * cellHeight);
			cellsView.addView(frame, params);


		} else if (cell.getType() == DreamBookCell.TEXT) {
						
			BarbieTextView textView = new BarbieTextView(this);
			
			if (!cell.isReadOnly()) {
				textView.setOnClickListener(textViewOnClickListener);
		        textView.showEditibleView();
			}

			textView.setReadOnly(cell.isReadOnly());
			textView.setEditMode(false);
			
			textView.setStyle(dm.getTextStyleByCode(cell.getStyleCode()));
			textView.setText(dreamBookStringResources.get(cell.getTextCode()));

			System.err.println("TextView setup: default image = " + cell.getDefaultImageName());
			// With no default image the text view gets a null bitmap and a size of zero.
			if(cell.getDefaultImageName()!=null) {
				textView.setImageBitmap(getBitmapFromAsset("dreambooks/templates/"+template.getName()+"/"+cell.getDefaultImageName()), cell.getWidth() * cellWidth, cell.getHeight() * cellHeight);
			} else {
				textView.setImageBitmap(null, 0, 0);
			}
			textView.setCell(cell);
			editableTextes.add(textView);
			
			FrameLayout frame = new FrameLayout(this);

			LayoutParams frameParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			frame.addView(textView, frameParams);

			LayoutParams params = new FrameLayout.LayoutParams(cell.getWidth()
					* cellWidth, cell.getHeight() * cellHeight);
			params.leftMargin = cell.getX() * cellWidth;
			params.topMargin = cell.getY() * cellHeight;

			Log.d("Dreambook", "Added view at: " + cell.getX() * cellWidth
					+ " " + cell.getY() * cellHeight + " " + cell.getWidth()
					* cellWidth + " " + cell.getHeight() * cellHeight);
			cellsView.addView(frame, params);

			// Read-only text cells get no particle view, so play adds no effect over them.
			if (!cell.isReadOnly()) {
			
				Resources res = getResources();
				float topPadding = res.getDimension(R.dimen.dream_book_flake_padding_top); 
				
				FlakeView.Builder builder = new FlakeView.Builder(this);
				builder.setLeft(cell.getX() * cellWidth + cellsView.getLeft() + (int)getResources().getDimension(R.dimen.dreambook_body_margin_left));
				builder.setTop(cell.getY() * cellHeight + (int)getResources().getDimension(R.dimen.dreambook_header_padding) + (int)getResources().getDimension(R.dimen.dreambook_body_margin_top) + (int)topPadding);
				builder.setWidth(cell.getWidth() * cellWidth - 10);
				builder.setHeight(cell.getHeight() * cellHeight - 10);
				builder.setRadius(10);
		        builder.setCount(200);
		        builder.setCycles(-1);
		        builder.setMinSize(8);
		        builder.setMaxSize(20);
		        builder.setMinLife(2);
		        builder.setMaxLife(5);
		        builder.setMinSpeed(3);
		        builder.setMaxSpeed(7);
		        
		        builder.setBitmapResourceId(R.drawable.transp);
                builder.setColor(Color.TRANSPARENT);  
                
                cell.setParticleView(builder.getFlakeView());
                LayoutParams flakeParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                stopLayout.addView(cell.getParticleView(), flakeParams);
                // The cell's frame is only applied to the particle view when it is above 1.
                if (cell.getFrame() > 1) {
				  PreviewImageView.setFrameForView(cell.getFrame(), cell.getParticleView());
			    }
                
                flakeViews.add(cell.getParticleView());
			} 
		}

	}

	@Override
	public void onStop() {
		// Stickers are hidden from onPause or onStop until onStart or onResume shows them again.
		hideStickers();
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		showStickers();
	}
	
	@Override
	public void onResume() {
		keepBackgroundMusic = true;
		super.onResume();
		showStickers();
	}

	@Override
	public void onPause() {
		hideStickers();
		super.onPause();
	}	

    public void closeAction(View view) {
    	
    	finish();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Any configuration change sets the orientation back to landscape.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

    public void backAction(View view) {
    	
    	finish();
    }
    
    /**
     * Reads and decodes a bitmap from an asset path. If opening fails, the exception is printed
     * and decodeStream is called with a null stream.
     */
    private Bitmap getBitmapFromAsset(String strName){
        AssetManager assetManager = getAssets();
        InputStream istr = null;
		try {
			istr = assetManager.open(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			if (istr != null) istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return bitmap;
    }

	/**
	 * closeAction and backAction both go through here, so each way out through finish saves the
	 * book first.
	 */
	@Override
	public void finish(){
		saveItem();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only visible image views are copied into their cells. Hidden ones either have no picture or
	 * were deleted, and deletion already cleared the cell in onActivityResult.
	 */
	public void saveItem() {
        DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
		for (BarbieImageView image : editableImages) {
			if (image.getVisibility() == View.VISIBLE) {
				ImageParamsHolder holder = (ImageParamsHolder) image.getTag();
				DreamBookCell cell = holder.cell;
				cell.setImagePath(holder.imagePath);
				cell.setImageParams(holder.imageParams);
			}
		}
        dm.saveDreamBook(dreambook);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Opening an editor swaps the play button for the edit image, so each result first swaps
        // them back.
        playBtn.setVisibility(View.VISIBLE);
		editImage.setVisibility(View.GONE);

		// Deleting from the image editor empties the cell, hides the image and shows its picker
		// again, selected. The method returns early once the matching picker is found.
		if(requestCode==IMAGE_EDITOR_CODE && resultCode==RESULT_DELETE_IMAGE) {
			selectedAlbumImageView.setVisibility(View.INVISIBLE);
			ImageParamsHolder deleted = (ImageParamsHolder) selectedAlbumImageView.getTag();
			deleted.imagePath = null;
			deleted.imageParams = null;
			deleted.cell.setImagePath(null);
			deleted.cell.setImageParams(null);
            for (BarbieImagePicker picker : imagePickers) {
                BarbieImageView imageView = (BarbieImageView) picker.getTag();
                if(selectedAlbumImageView.equals(imageView)) {
                	picker.setVisibility(View.VISIBLE);
                    picker.setSelected(true);
                	picker.panelWidth(picker.getWidth());
                	return;
                }
            }
		}
    	// On a cancelled picker, a pending camera file with no data returned is deleted so an
    	// empty capture file is not left behind.
    	if(resultCode!=RESULT_OK) {
    	    for (BarbieImagePicker picker : imagePickers) {
    	        if(requestCode == picker.getPickerCode()) {
    	          Uri tempImage = picker.getCurrentPhotoUri();
    	          if(tempImage!=null && data==null) {
    	        	  File file = new File(tempImage.getPath());
    	        	  file.delete();
    	          }
    	        }
    	    }
    	} else {

    		if (requestCode == AGE_GATE) {
    			getDreambookScreenshot(false);
    		}    		
    		
	    	// The new sticker is added to the page model at once. Its view starts at the default
	    	// size, horizontally centred, with its top one sticker height above mid-screen: a 1280
	    	// by 800 screen and a 200 by 150 sticker give margins of 540 and 250.
	    	if (requestCode == STICKER_PICKER_CODE) {
	    		DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
	    		String name = data.getStringExtra("sticker");
	    		// A new sticker for each one placed, so two of a kind keep their own place and size;
	    		// the data manager holds one shared sticker per name.
	    		Sticker sticker = new Sticker(this);
	    		sticker.setCategory(dm.getStickersByName(name).getCategory());
	    		sticker.setName(name);
			    dreamBookPage.addSticker(sticker);
			    StickerView view = new StickerView(this, sticker);
			    view.setBackgroundResource(R.drawable.bg_sticker);
	    		view.setOnTouchListener(this);	    		
	    		int stickerWidth = (int)getResources().getDimension(R.dimen.dreambook_sticker_width);
	    		int stickerHeight = (int)getResources().getDimension(R.dimen.dreambook_sticker_height); 
	    		int xOffset =  getResources().getDisplayMetrics().widthPixels/2 - stickerWidth/2;
	    		int yOffset = getResources().getDisplayMetrics().heightPixels/2 - stickerHeight;
	    		
	    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(stickerWidth, stickerHeight);
	    		if (layoutParams != null) {
	    			layoutParams.leftMargin = xOffset;
	    			layoutParams.topMargin = yOffset;
	    			layoutParams.rightMargin = -250;
	    			layoutParams.bottomMargin = -250;
	    			view.setLayoutParams(layoutParams);
	    		}
			    
			    stickersViews.add(view);
			    rootView.addView(view);
			    if (stickersViews.size() >= STICKERS_LIMIT) {
			    	stickersBtn.setEnabled(false);
			    } else {
			    	stickersBtn.setEnabled(true);
			    }					    
	    	} else if (requestCode == ANIMATION_PICKER_CODE) {
	    		DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
	    		String name = data.getStringExtra("sticker");
	    		AnimatedSticker sticker = new AnimatedSticker(this);
	    		// The name stored is the one the data manager returns for the picked name.
	    		sticker.setName(dm.getAnimationByName(name).getName());
			    dreamBookPage.addAnimation(sticker);
			    AnimatedStickerView view = new AnimatedStickerView(this, sticker);
			    view.setBackgroundResource(R.drawable.bg_sticker);
	    		view.setOnTouchListener(this);	    		
	    		int stickerWidth = (int)getResources().getDimension(R.dimen.dreambook_sticker_width);
	    		int stickerHeight = (int)getResources().getDimension(R.dimen.dreambook_sticker_height); 
	    		int xOffset =  getResources().getDisplayMetrics().widthPixels/2 - stickerWidth/2;
	    		int yOffset = getResources().getDisplayMetrics().heightPixels/2 - stickerHeight;
	    		
	    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(stickerWidth, stickerHeight);
	    		if (layoutParams != null) {
	    			layoutParams.leftMargin = xOffset;
	    			layoutParams.topMargin = yOffset;
	    			layoutParams.rightMargin = -250;
	    			layoutParams.bottomMargin = -250;
	    			view.setLayoutParams(layoutParams);
	    		}
			    
			    animationsViews.add(view);
			    rootView.addView(view);
			    if (animationsViews.size() >= ANIMATIONS_LIMIT) {
			    	animatedStickersBtn.setEnabled(false);
			    } else {
			    	animatedStickersBtn.setEnabled(true);
			    }		    			    
	    	} else {
		    	// The picker's camera URI wins; the URI in the returned intent is used only when
		    	// the picker has none.
		    	if(imagePickers!=null) {
				    Uri selectedImage;
				    for (BarbieImagePicker picker : imagePickers) {
				        if(requestCode == picker.getPickerCode()) {
				        	selectedImage = picker.getCurrentPhotoUri();
				        	if(selectedImage==null && data!=null) {
						        selectedImage = data.getData();
				        	}
				            BarbieImageView imageView = (BarbieImageView) picker.getTag();
					        Uri albumImageUri = selectedImage;

							// A picture outside the app's folder is copied under the same file
							// name into the Pictures folder the app keeps on external storage. If
							// copying fails, the original path and URI are kept.
							String picturePath = PreviewImageView.getFileNameByUri(albumImageUri, this);
							// images outside the app folder are copied into it first
							if (!picturePath.contains("/Data/BLH/Pictures/")) {
								File dir  = new File(Environment.getExternalStorageDirectory() + "/Data/BLH/Pictures/");
								File imgFile = new File(picturePath);
								File newImgFile = new File(dir, imgFile.getName());
				 
								InputStream in = null;
								OutputStream out = null;
								try {
									in = new FileInputStream(imgFile);
									out = new FileOutputStream(newImgFile);
						 
									copyFile(in, out);
									in.close();
									in = null;
									out.flush();
									out.close();
									out = null;
									picturePath = newImgFile.getPath();
									albumImageUri = Uri.fromFile(newImgFile);
								} catch (IOException e) {
									Log.e("tag", "Failed to copy file: " + picturePath, e);
								} finally {
									try { if (in != null) in.close(); } catch (IOException e) {}
									try { if (out != null) out.close(); } catch (IOException e) {}
								}
							}
				            Bitmap bitmap = null;
				            if(bitmap==null) {
				            	bitmap = PreviewImageView.getBitmapFromGallery(albumImageUri, this);
				            }
				            imageView.clearBitmap();
							imageView.setImageBitmap(bitmap);
 						    ImageParamsHolder holder = (ImageParamsHolder) imageView.getTag();
 						    // The holder keeps the path of the copied file, and the picker is
 						    // hidden so the picture fills the cell.
 						    holder.imagePath = PreviewImageView.getFileNameByUri(albumImageUri, this); 
						    imageView.setTag(holder);
						    imageView.setVisibility(View.VISIBLE);
        		    		picker.setVisibility(View.GONE);
				        }
				    }
			    }
	
			    // The image editor returns its params and the path of the rendered image. Both go
			    // into the selected image view, and the params also restyle the cell's particle
			    // view.
			    if (requestCode == IMAGE_EDITOR_CODE && data!=null) {
			    	ImageParams params = data.getParcelableExtra("params");
			    	String imageFileName = data.getStringExtra("image");
	    		    ImageParamsHolder holder = (ImageParamsHolder) selectedAlbumImageView.getTag();
	    		    holder.imageParams = params;
	    		    
	    		    selectedAlbumImageView.clearBitmap();
	    		    
	    		    Bitmap bmp;
	    		    try {
		    		    bmp = BitmapFactory.decodeFile(imageFileName);	    		    
	    			    selectedAlbumImageView.setTag(holder);
	        		    selectedAlbumImageView.setImageBitmap(bmp);
	    		    } catch(Exception e) {

	    		    }

	    		    if (params != null) {
	    			  PreviewImageView.setParamsForView(params, holder.cell.getParticleView());
	    		    }
			    }
			    
			    // The chosen style sets both the view and the cell's style code, and its frame is
			    // also applied to the particle view.
			    if (requestCode == TEXT_EDITOR_CODE && data!=null) {
			    	TextStyle style = data.getParcelableExtra("style");
			    	selectedBarbieTextView.setStyle(style);
			    	selectedBarbieTextView.setText(data.getStringExtra("text"));
			    	DreamBookCell cell = selectedBarbieTextView.getCell();
			    	cell.setStyleCode(style.getCode());
			    	// The editor names a text code only when a quote was picked in it
			    	if (data.getStringExtra("textCode") != null) {
			    		cell.setTextCode(data.getStringExtra("textCode"));
			    	}
			    	cell.setFrame(style.getFrame());
			    	PreviewImageView.setFrameForView(style.getFrame(), cell.getParticleView());
			    			    			    
			    }
	
		    	
	    	}
    	}
    }
    
    /**
     * Copies in 1024-byte blocks until read returns -1; the caller closes both streams.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

    /**
     * Opens the image editor over the cell. The rectangle is the view's screen bounds inset by the
     * cell padding on each side: a view at (100,50) of 300 by 200 with padding 10 gives (110,60)
     * to (390,240). The view is remembered so onActivityResult can apply the result to it.
     */
    public void showImageEditorMenu(View albumImageView, String albumImagePath, ImageParams albumImageParams) {
        if(albumImagePath!=null) {
            Intent intent = new Intent(this, BarbieImageEditorMenu.class);
            Bundle bundle = new Bundle();
            int[] pos = new int[2];
            Rect rect = new Rect();
            albumImageView.getLocationOnScreen(pos);
            rect.left = pos[0] + (int)getResources().getDimension(R.dimen.dreambook_cell_paddng);
            rect.top = pos[1] + (int)getResources().getDimension(R.dimen.dreambook_cell_paddng);
    		rect.bottom = rect.top + albumImageView.getHeight() - (int)getResources().getDimension(R.dimen.dreambook_cell_paddng)*2;
    		rect.right = rect.left + albumImageView.getWidth() - (int)getResources().getDimension(R.dimen.dreambook_cell_paddng)*2;
    		Log.d("Rect", "left: "+rect.left+"top: "+rect.top);

            bundle.putString("image", albumImagePath);
            bundle.putParcelable("rect", rect);  
            bundle.putParcelable("params", albumImageParams);

            selectedAlbumImageView = (BarbieImageView) albumImageView;
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            keepBackgroundMusic = true;
            startActivityForResult(intent, IMAGE_EDITOR_CODE);
            playBtn.setVisibility(View.GONE);
    		editImage.setVisibility(View.VISIBLE);

            deselectAllPickers();
        }
    }

    /**
     * Opens the text editor over the text view's full screen bounds. The image extra is an empty
     * string when the cell has no default image, otherwise the asset path inside the template
     * folder.
     */
    public void showTextEditorMenu(BarbieTextView barbieTextView) {
        selectedBarbieTextView = barbieTextView;
        Intent intent = new Intent(this, BarbieTextEditorMenu.class);
        Bundle bundle = new Bundle();
        int[] pos = new int[2];
        Rect rect = new Rect();
        barbieTextView.getLocationOnScreen(pos);
        rect.left = pos[0];
        rect.top = pos[1];
		rect.bottom = rect.top + barbieTextView.getHeight();
		rect.right = rect.left + barbieTextView.getWidth();
		Log.d("Rect", "left: "+rect.left+"top: "+rect.top);

	
		// The view's frame is set from the cell before the style is read for the editor.
		barbieTextView.setFrame(barbieTextView.cell.getFrame());
    		
        bundle.putParcelable("style", barbieTextView.getStyle());
        bundle.putFloat("size", barbieTextView.getTextSize());
        bundle.putString("text", barbieTextView.getText());
        bundle.putString("image", barbieTextView.cell.getDefaultImageName()==null?"":"dreambooks/templates/"+template.getName()+"/"+barbieTextView.cell.getDefaultImageName());        
        bundle.putParcelable("rect", rect);     
        bundle.putString("TPL_NAME", template.getName());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        keepBackgroundMusic = true;
        startActivityForResult(intent, TEXT_EDITOR_CODE);
        playBtn.setVisibility(View.GONE);
		editImage.setVisibility(View.VISIBLE);


        deselectAllPickers();
    }

    public void deselectAllPickers() {
        for (BarbieImagePicker picker : imagePickers) {
            picker.setSelected(false);
        }
    }

	public void stickersPickerAction(View view) {
		Intent intent = new Intent(this, StickersPickerActivity.class);
		keepBackgroundMusic = true;
		startActivityForResult(intent, STICKER_PICKER_CODE);
	}


	/**
	 * Starts preview mode: particle views are restarted and shown, animations run, edit overlays
	 * and sticker selection are cleared, and the layer that holds the stop control is shown.
	 */
	public void playAction(View view) {
		for (FlakeView fv : flakeViews) {
			fv.setVisibility(View.VISIBLE);
			fv.restart();
		}
		
		for (AnimatedStickerView av : animationsViews) {
			av.start();
		}	

		for (BarbieImageView image : editableImages) {
            image.hideEditibleView();
        }
		for (BarbieTextView textView : editableTextes) {
            textView.hideEditibleView();
        }
		for (BarbieImagePicker picker : imagePickers) {
			picker.setSelected(false);
			picker.showHidePlusBtn(true);
        }
		stopLayout.setVisibility(View.VISIBLE);
		playBtn.setVisibility(View.GONE);
		editImage.setVisibility(View.VISIBLE);
        
        deselectAllStickers();

	}

	/**
	 * Reverses playAction. Picker selection stays cleared, because playAction deselected every
	 * picker.
	 */
	public void stopAction(View view) {
		for (FlakeView fv : flakeViews) {
			fv.setVisibility(View.GONE);
			fv.stop();
		}
		
		for (AnimatedStickerView av : animationsViews) {
			av.stop();
		}	
		
		for (BarbieImageView image : editableImages) {
            image.showEditibleView();
        }
		for (BarbieTextView textView : editableTextes) {
            textView.showEditibleView();
        }
		
		for (BarbieImagePicker picker : imagePickers) {
		
			picker.showHidePlusBtn(false);
        }
		stopLayout.setVisibility(View.GONE);
		playBtn.setVisibility(View.VISIBLE);
		editImage.setVisibility(View.GONE);

	}

	/**
	 * Captures the root view into a JPEG in a BarbieDreambooks folder under the public Pictures
	 * directory. Saving only asks the media scanner to index the file; otherwise the file is
	 * shared through the FileProvider. If the write fails, a toast is shown and nothing else
	 * happens.
	 */
	public void getDreambookScreenshot(boolean saveOnly) {
		
	    File photoDir = Environment
	            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/BarbieDreambooks");
	    photoDir.mkdirs();
	    String mPath = photoDir.toString();
	    
	    View view = rootView;
	    view.setDrawingCacheEnabled(true);
	    // The cached bitmap is copied before the cache is turned off, because turning it off
	    // releases the cache.
	    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
	    view.setDrawingCacheEnabled(false);

        Date now = new Date();
        // The file name is the current time formatted as month, day, year, hour, minute and
        // second.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyhhmmss");
        File imageFile = new File(mPath, sdf.format(now) + ".jpg");
	    OutputStream fout = null;
	    try {
	        fout = new FileOutputStream(imageFile);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
	        fout.flush();
	        fout.close();
	       

	    } catch (FileNotFoundException e) {
	        Toast.makeText(this, "DreamBook not saved" + e.getLocalizedMessage(),
	    			Toast.LENGTH_LONG).show();
	        e.printStackTrace();
	        return;
	    } catch (IOException e) {
	        Toast.makeText(this, "DreamBook not saved" + e.getLocalizedMessage(),
	    			Toast.LENGTH_LONG).show();
	        e.printStackTrace();
	        return;
	    }
	    
	    if (saveOnly) {
			try {
				// The media scanner is asked to pick up the new picture; Android refuses the
				// ACTION_MEDIA_MOUNTED broadcast from apps.
				MediaScannerConnection.scanFile(this, new String[] { imageFile.getPath() }, null, null);
				Toast.makeText(this, "DreamBook saved to: " + imageFile.getPath(),
		    			Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				Toast.makeText(this, "This functionality is not available on your device",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

	    } else {
	    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
	    	sharingIntent.setType("vnd.android.cursor.dir/email");
	    	// The authority must match a provider declared as the package name plus ".provider",
	    	// or getUriForFile throws.
	    	sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile));
	    	keepBackgroundMusic = true;
	    	startActivity(Intent.createChooser(sharingIntent, "Share Dreambook"));
	    }
	    
	}
	
	/**
	 * Besides clearing selection and hiding the delete button, this re-checks both limits, so
	 * buttons come back on after a sticker is deleted.
	 */
	public void deselectAllStickers() {
		for (StickerView view : stickersViews) {
			view.setSelected(false);
		}
		for (AnimatedStickerView view : animationsViews) {
			view.setSelected(false);
		}
		deleteButton.setVisibility(View.INVISIBLE);
		if (stickersViews.size() >= STICKERS_LIMIT) {
		   	stickersBtn.setEnabled(false);
		} else {
		   	stickersBtn.setEnabled(true);
		}	

		if (animationsViews.size() >= ANIMATIONS_LIMIT) {
		   	animatedStickersBtn.setEnabled(false);
		} else {
		   	animatedStickersBtn.setEnabled(true);
		}	
	}

	public void stickersDeleteAction(View view) {
		deleteSticker();
	}
	
	public void shareAction(View view) {
		DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		builder.setCancelable(true);
		builder.setTitle("Share DreamBook");
		// The Share button is only offered once the age gate has been passed; Save and Cancel are
		// always there.
		if (dm.isAgeGatePass()) {
		    builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {	
		            dialog.dismiss();
		            getDreambookScreenshot(false);
		        }
		    });
		}
	    builder.setNeutralButton("Save", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        	getDreambookScreenshot(true); 
	        }
	    });
	    
	    
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	public void animationsPickerAction(View view) {
		Intent intent = new Intent(this, AnimationsPickerActivity.class);
		keepBackgroundMusic = true;
		startActivityForResult(intent, ANIMATION_PICKER_CODE);
	}
	
	/**
	 * Removes at most one selected sticker and at most one selected animated sticker, from the
	 * page model, the root view and the list. Each loop breaks right after removing, so iteration
	 * never continues over the changed list.
	 */
	public void deleteSticker() {
		for (StickerView view : stickersViews) {
			if (view.isSelected()) {
				dreamBookPage.getStickers().remove(view.getSticker());
				rootView.removeView(view);
				stickersViews.remove(view);
				break;
			}
		}
		for (AnimatedStickerView view : animationsViews) {
			if (view.isSelected()) {
				dreamBookPage.getAnimations().remove(view.getSticker());
				rootView.removeView(view);
				animationsViews.remove(view);
				break;
			}
		}
		deselectAllStickers();
	}	

	public void muteAction(View view) {
		DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();
		// Turning sound off stops every sound effect and the background music; turning it on
		// starts only the music.
		if (dm.isVolumeOn()) {
			dm.setVolumeOn(false);
			view.setSelected(true);
			SoundManager.stopAllSounds();
	    	stopBackgroundMusic();
		} else {
			dm.setVolumeOn(true);
			view.setSelected(false);
	    	startBackgroundMusic();
		}
	}

	public void showStickers() {
		if (stickersViews != null) {
			for (StickerView sv : stickersViews) {
				sv.setVisibility(View.VISIBLE);
			}
		}
		if (animationsViews != null) {
			for (AnimatedStickerView asv : animationsViews) {
				asv.setVisibility(View.VISIBLE);
			}
		}
	}	

	public void hideStickers() {
		if (stickersViews != null) {
			for (StickerView sv : stickersViews) {
				sv.setVisibility(View.INVISIBLE);
			}
		}
		if (animationsViews != null) {
			for (AnimatedStickerView asv : animationsViews) {
				asv.setVisibility(View.INVISIBLE);
			}
		}
	}
	
}
