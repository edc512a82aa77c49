/*
 * A ByteArrayOutputStream subtype adding only a public no-argument constructor.
 */
package app.camera;

import java.io.ByteArrayOutputStream;

class ByteArrayBuffer extends ByteArrayOutputStream {
	public ByteArrayBuffer() {
	}
}
