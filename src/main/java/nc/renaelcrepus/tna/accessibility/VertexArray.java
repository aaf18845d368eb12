/*
 * Keeps interleaved vertex data in a direct byte buffer with a float view and sends it to an
 * OpenGL array buffer whose handle comes from AndroidGl.newHandle. setVertices copies floats in,
 * and the bound flag decides whether the data is uploaded at once or marked dirty for the next
 * bind. bind binds the buffer, uploads dirty data and points each attribute at its offset within
 * the vertex stride; unbind reverses this. invalidate takes a new handle and forces the next bind
 * to upload again.
 */
package nc.renaelcrepus.tna.accessibility;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/** A {@link VertexData} implementation that keeps its vertices in a direct buffer and uploads them
 * to an OpenGL vertex buffer object. */
public class VertexArray implements VertexData {
	public VertexAttributes attributes;
	public FloatBuffer floatBuffer;
	public ByteBuffer buffer;
	public boolean isValid;
	public boolean dirty = false;
	public boolean bound = false;
	public int bufferHandle;
	public int usage;

	/** Constructs a new interleaved VertexArray
	 * @param maxVertices the maximum number of vertices
	 * @param attributes the {@link VertexAttribute}s */
	public VertexArray (boolean isStatic, int maxVertices, VertexAttributes attributes) {
		this.bufferHandle = ((AndroidGl) AppContext.gl).newHandle();
		// attributes.vertexSize is also the byte stride given to GL, so this allocates bytes; for
		// example, a size of 20 with 100 vertices gives 2000 bytes.
		ByteBuffer buffer = BufferUtils.newUnsafeByteBuffer(attributes.vertexSize * maxVertices);
		// Starts empty, so nothing is uploaded until vertices are set.
		buffer.limit(0);
		if (bound) throw new GlStateException("Cannot change attributes while VBO is bound");
		if (isValid && this.buffer != null) BufferUtils.disposeUnsafeByteBuffer(this.buffer);
		this.attributes = attributes;
		this.buffer = buffer;
		isValid = true;
		int limit = buffer.limit();
		// asFloatBuffer covers only position to limit, so the limit is widened to the capacity
		// first; this lets the float view span the whole buffer, after which both limits go back
		// to zero.
		this.buffer.limit(this.buffer.capacity());
		floatBuffer = this.buffer.asFloatBuffer();
		this.buffer.limit(limit);
		floatBuffer.limit(limit / 4);
		// Static or dynamic is only a usage hint passed to glBufferData.
		int newUsage = isStatic ? GLES20.GL_STATIC_DRAW : GLES20.GL_DYNAMIC_DRAW;
		if (bound) throw new GlStateException("Cannot change usage while VBO is bound");
		usage = newUsage;
	}

	@Override
	public VertexAttributes getAttributes () {
		return attributes;
	}

	@Override
	public void setVertices (float[] vertices, int offset, int count) {
		dirty = true;
		BufferUtils.copy(vertices, buffer, count, offset);
		floatBuffer.position(0);
		// count is a number of floats, not vertices: three vertices of five floats each need a
		// count of 15.
		floatBuffer.limit(count);
		if (bound) {
			// While bound, the data is sent at once and nothing is left dirty; otherwise the
			// upload waits for bind.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.limit(), buffer, usage);
			dirty = false;
		}
	}

	/**
	 * Binds the buffer, uploads pending vertex data and enables the attributes on the shader,
	 * either at the shader's own locations or at the given ones.
	 */
	@Override
	public void bind (final ShaderProgram shader, final int[] locations) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle);
		if (dirty) {
			((Buffer)buffer).limit(floatBuffer.limit() * 4);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.limit(), buffer, usage);
			dirty = false;
		}

		// Now that VBO is bound I can get shader locations.
		final int numAttributes = attributes.attributes.length;
		if (locations == null)
			for (int i = 0; i < numAttributes; i++) {
				final VertexAttribute attribute = attributes.attributes[i];
				final int location = shader.getAttributeLocation(attribute.alias);
				// A negative location means the shader has no attribute with this alias, so it is
				// skipped.
				if (location < 0) continue;
				shader.enableVertexAttribute(location);

				shader.setVertexAttributePointer(location, attribute.numComponents, attribute.normalized, attribute.type,
					attributes.vertexSize, attribute.offset);
			}
		else
			for (int i = 0; i < numAttributes; i++) {
				final VertexAttribute attribute = attributes.attributes[i];
				// locations must be in the same order as attributes.attributes and at least as
				// long as it.
				final int location = locations[i];
				if (location < 0) continue;
				shader.enableVertexAttribute(location);

				shader.setVertexAttributePointer(location, attribute.numComponents, attribute.normalized, attribute.type,
					attributes.vertexSize, attribute.offset);
			}

		bound = true;
	}

	@Override
	public void unbind (final ShaderProgram shader, final int[] locations) {
		final int numAttributes = attributes.attributes.length;
		if (locations == null)
			for (int i = 0; i < numAttributes; i++) {
				// Without locations, each attribute is disabled by its alias.
				shader.disableVertexAttribute(attributes.attributes[i].alias);
			}
		else
			for (int i = 0; i < numAttributes; i++) {
				final int location = locations[i];
				if (location < 0) continue;
				shader.disableVertexAttribute(location);
			}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		bound = false;
	}


	@Override
	public void invalidate () {
		bufferHandle = ((AndroidGl) AppContext.gl).newHandle();
		// The new handle holds no data yet, so marking the buffer dirty makes the next bind send
		// the vertices again.
		dirty = true;
	}
}
