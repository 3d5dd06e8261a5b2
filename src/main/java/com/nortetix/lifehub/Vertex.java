/*
 * Wraps a float array in a direct, native-order FloatBuffer rewound to 0, the form GL vertex
 * pointers read.
 */
package com.nortetix.lifehub;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vertex 
{
	public float[] vertex;
	public FloatBuffer buffer;
	
	public Vertex(float[] v) 
	{
		vertex = v;
		prepare();
	}
	
	private void prepare()
	{
		// Four bytes per float.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertex.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		buffer = byteBuffer.asFloatBuffer();
		buffer.put( vertex );
		((Buffer) buffer).position(0);
	}
}
