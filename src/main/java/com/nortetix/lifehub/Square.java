package com.nortetix.lifehub;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured unit quad, moved and scaled to the rectangle it is drawn in.
 */
public class Square 
{
	// Corners of a unit square in strip order: bottom left, bottom right, top left, top right.
	private Vertex vertices = new Vertex(new float[] {
		0.0f, 0.0f, 0.0f,
		1.0f, 0.0f, 0.0f,
		0.0f, 1.0f, 0.0f,
		1.0f, 1.0f, 0.0f
	});
	
	// The bitmap's top row is at t = 0, while y grows upward on screen, so t is flipped.
	private Vertex textures = new Vertex(new float[] {
		0.0f, 1.0f,
		1.0f, 1.0f,
		0.0f, 0.0f,
		1.0f, 0.0f
	});
	
	/**
	 * Draws texture over the rectangle with bottom left corner (x, y), width w and height h, at
	 * depth z.
	 */
	public void draw(GL10 gl, int texture, float x, float y, float w, float h, float z)
	{
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glScalef(w, h, 1.0f);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices.buffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textures.buffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glPopMatrix();
	}
}
