/*
 * Replacement for Hermit's IOUtils (Hermit's Android library is not served by any registry):
 * the one call the game makes, copying a stream to another.
 */
package org.hermit.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	public static long copy(InputStream in, OutputStream out) throws IOException {
		return in.transferTo(out);
	}
}
