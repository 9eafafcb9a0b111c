package com.pb.spectrum.api.fileserver;

import java.io.IOException;
import java.net.URL;

/**
 * Turns a platform or file-server URL into a URL that can be opened.
 */
public interface URLPreprocessor {
	/**
	 * The result is what callers open, and it may be the argument itself.
	 */
	URL preprocessUrl(URL url) throws IOException;
}
