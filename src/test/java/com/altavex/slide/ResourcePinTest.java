/*
 * Checks that the resource ids aapt wrote to target/aapt/R.java match the compiled
 * com.altavex.slide.R class. Regexes find each nested resource class and its int or int[]
 * constants, and reflection reads the same field of the committed class to compare values.
 */
package com.altavex.slide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource that aapt builds from src/main/res must carry the id of the committed R.java. */
public class ResourcePinTest {

	@Test
	public void aaptIdsMatchCommittedR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt/R.java")), StandardCharsets.UTF_8);
		// DOTALL and the lazy body let a class span many lines, ending at the first newline
		// followed by four spaces and a closing brace, the indentation of the generated file.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(generated);
		int checked = 0;
		while (type.find()) {
			// A resource type found only in the generated file makes Class.forName throw, which
			// fails the test.
			Class<?> committed = Class.forName("com.altavex.slide.R$" + type.group(1));
			// Group 1 is present only for arrays, and group 3 holds the value text without braces;
			// Integer.decode below accepts hex such as 0x7f010000 as well as decimal.
			Matcher field = Pattern.compile("public static final int(\\[\\])? (\\w+)\\s*=\\s*\\{?([^;]*?)\\}?;").matcher(type.group(2));
			while (field.find()) {
				String name = field.group(2);
				if (field.group(1) != null) {
					String[] parts = field.group(3).trim().split("\\s*,\\s*");
					int[] ids = new int[parts.length];
					for (int i = 0; i < parts.length; i++) ids[i] = Integer.decode(parts[i]);
					assertArrayEquals(type.group(1) + "." + name, ids, (int[]) committed.getField(name).get(null));
				} else {
					assertEquals(type.group(1) + "." + name, (int) Integer.decode(field.group(3).trim()),
							committed.getField(name).getInt(null));
				}
				checked++;
			}
		}
		// Fails when nothing matched, so an empty or differently formatted R.java cannot pass.
		assertTrue(checked > 0);
	}
}
