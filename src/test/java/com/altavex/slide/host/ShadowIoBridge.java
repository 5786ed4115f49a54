package com.altavex.slide.host;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shim: with native graphics, BitmapFactory.decodeFile closes its file through libcore's IoBridge, which reads
 * FileDescriptor's private field (refused on Java 17); this closes the descriptor through the JDK instead.
 */
@Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
public class ShadowIoBridge {
	@Implementation
	protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
		if (fd != null && fd.valid()) {
			new FileInputStream(fd).close();
		}
	}
}
