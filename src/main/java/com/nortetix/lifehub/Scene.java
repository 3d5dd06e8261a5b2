/*
 * Runs a GL ES 1.0 renderer whose subclasses fill in init, load and draw. Surface creation sets
 * fixed GL state and then calls init. Each size change sets a pixel-sized orthographic view,
 * empties the texture-name buffer and calls load. Each frame clears the screen and calls draw.
 * Textures made by image() are recorded both in images and in txt, and unload deletes the ones
 * held in txt.
 */
package com.nortetix.lifehub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Scene implements GLSurfaceView.Renderer {
    protected final static String TAG = "Scene";
    public Context context;
    public Resources resources;

    /**
     * Maps a raw resource id to the GL texture name image() made for it; loading the same id again
     * overwrites the entry.
     */
    public SparseIntArray images = new SparseIntArray();
    /**
     * Texture names in creation order, with room for 100; its position is the count that unload
     * deletes.
     */
    public IntBuffer txt = IntBuffer.allocate(100);
    public float width;
    public float height;
	public boolean sceneAlreadyLoaded = false;
	
	public Scene( Context context ) {
		this.context = context;
		this.resources = context.getResources();
	}
	
	public void onDrawFrame( GL10 gl ) {		
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );		 
		gl.glMatrixMode( GL10.GL_MODELVIEW );			
		gl.glLoadIdentity();
		draw( gl );
	}

	public void onSurfaceChanged( GL10 gl, int width, int height ) {
		this.width = width; 
		this.height = height;
		
		Log.d( TAG, "onSurfaceChanged " + width + "x" + height );
		
		float aspect = (float) width / (float) height;
				
		gl.glViewport( 0, 0, width, height );
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();

		// Left, right, bottom and top are in pixels, so (0,0) is the bottom-left corner and one
		// unit is one pixel.
		GLU.gluOrtho2D(gl, 0, width, 0, height);

		// Select the modelview matrix
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		// Reset the modelview matrix
		gl.glLoadIdentity();
		
		((Buffer) txt).clear();
		
		load( gl );
 	}

	public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
		// width and height are still 0 on the first call, since only onSurfaceChanged sets them.
		Log.d( TAG, "onSurfaceCreated " + width + "x" + height );
		
		gl.glEnable( GL10.GL_TEXTURE_2D );
		gl.glShadeModel( GL10.GL_SMOOTH ); 
		
		// Black Background
		gl.glClearColor( 0.0f, 0.0f, 0.0f, 0.5f );
		// depth buffer clear value
		gl.glClearDepthf( 1.0f );
		// depth buffer test
		gl.glEnable( GL10.GL_DEPTH_TEST );
		// depth buffer test type
		gl.glDepthFunc( GL10.GL_LEQUAL );
		// Perfect perspective correction
		gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST );
		// Optimise
		gl.glDisable( GL10.GL_DITHER );
		// Alpha blending function
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		// Enable transparency blending
		gl.glEnable( GL10.GL_BLEND );

		init( gl );
	}

	public void init( GL10 gl ) {
	}
	
	public void load( GL10 gl ) {
	}
	
	public void draw( GL10 gl ) {
	}
	
	private static int next( GL10 gl ) {
		int txt[] = new int[1];
		gl.glGenTextures( 1, txt, 0 );
		return txt[0];
	}

    /**
     * Loads raw resource id as a bound, linear-filtered, edge-clamped texture and returns its
     * name. When badge is not 0, it is a second resource drawn over the image, centred at
     * fractions x and y of the image size.
     */
    public int image( GL10 gl, int id, int badge, float x, float y ) {
		int txt = next( gl );
		
		images.put( id, txt );
		this.txt.put( txt );
		
		gl.glBindTexture( GL10.GL_TEXTURE_2D, txt );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
		gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE );

		BitmapFactory.Options options = new BitmapFactory.Options();		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Only a mutable bitmap can back the Canvas used to draw the badge.
		options.inMutable = (badge != 0);
		// Decodes at half width and height, so an 800x600 resource becomes a 400x300 bitmap.
		options.inSampleSize = 2;
		InputStream in = resources.openRawResource( id );

		Bitmap image;
		try {
			image = BitmapFactory.decodeStream( in, null, options );
		} finally {
			try {
				in.close();
			} catch( IOException e ) {
			}
		}

		Bitmap badgeImg = null;
		if( badge != 0 ) {
			badgeImg = BitmapFactory.decodeResource( resources, badge );
		}
		
		if( badgeImg != null && image.isMutable() ) {
			Canvas canvas = new Canvas( image );
			
			// Example: a 400x300 bitmap with x 0.5 and y 0.25 gives centre (200, 75); a 40x20
			// badge then fills the rect from (180, 65) to (220, 85).
			int centerX = (int) (image.getWidth() * x);
			int centerY = (int) (image.getHeight() * y);
			
			canvas.drawBitmap( badgeImg, null, 
					new Rect( centerX - badgeImg.getWidth() / 2, centerY - badgeImg.getHeight() / 2, 
							  centerX + badgeImg.getWidth() / 2, centerY + badgeImg.getHeight() / 2 ), null );
			
			badgeImg.recycle();
		}

		// The upload copies the pixels into GL, so the bitmap can be recycled right after.
		GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, image, 0 );
		gl.glFlush();
		
		if( image != null ) {
			image.recycle();
		}
		
		return txt;
	}

    public void unload( GL10 gl ) {
		if( gl != null ) {
			// Only the names put so far: GL refuses a count above what the buffer has left.
			gl.glDeleteTextures( txt.position(), txt.array(), 0 );
	        gl.glFlush();
		}
	}
}
