package com.pb.spectrum.api.fileserver;

import java.io.IOException;
import java.net.URL;

/**
 * Opens plain <code>file:</code> URLs as they are. The platform's file server, which resolves its own
 * URLs, is not part of this build, so any other URL is refused.
 */
public class FileURLPreprocessor implements URLPreprocessor {

	public URL preprocessUrl(URL url) throws IOException {
		// URL keeps the protocol in lower case, so FILE: URLs also pass. Accepted URLs are
		// returned unchanged.
		if(!"file".equals(url.getProtocol())) {
			throw new IOException("Only file: URLs can be opened: " + url);
		}
		return url;
	}
}
