package com.altavex.slide;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

import stand.cloud.CloudServer;

/**
 * Starts the cloud replacement for a test on a free port of 127.0.0.1, on a copy of its store, and
 * points the app's API base (system property slides.api.base) at it; as a JUnit rule, for each test of a class.
 */
public final class CloudReplacement extends ExternalResource {
	public static final String API_BASE = "slides.api.base";
	/** What the build gives the tests (a closed port here), put back when a replacement stops. */
	private static final String BEFORE = System.getProperty(API_BASE);

	private CloudServer server;

	@Override
	protected void before() throws IOException {
		server = start(Files.createTempDirectory("cloud").toFile());
	}

	@Override
	protected void after() {
		stop(server);
	}

	public static CloudServer start(File work) throws IOException {
		Path from = Paths.get("stubs/cloud/store");
		Path to = work.toPath().resolve("store");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		CloudServer server = new CloudServer(0, to.toFile());
		System.setProperty(API_BASE, server.apiBase());
		return server;
	}

	public static void stop(CloudServer server) {
		server.stop();
		if (BEFORE == null) {
			System.clearProperty(API_BASE);
		} else {
			System.setProperty(API_BASE, BEFORE);
		}
	}
}
