/*
 * Writes a notes.txt and a docs/inner.txt, then starts JZip with com.motorola.io.FileSystem as the
 * file implementation, so JZip reports file API 1. The test walks into docs/, climbs through "/a/"
 * to the roots list at "/", enters a/ again and checks the first text line of notes.txt.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The file browser through Motorola's file API (file API 1), served by the stand-in in stubs/. */
public class MotorolaFileApiTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.write("a/notes.txt", "Motorola");
		Emulator.write("a/docs/inner.txt", "inner");
		Emulator.start("com.motorola.io.FileSystem");
	}

	@Test
	public void browserWalksFoldersAndRootsAndShowsAFile() throws Exception {
		assertEquals(1, JZip.instance.fileApiVersion);
		Emulator.menu(0);
		Emulator.open("docs/");
		assertEquals(Arrays.asList("../", "inner.txt"), Emulator.rows());
		Emulator.open("../");
		Emulator.open("../");
		assertEquals("/", JZip.instance.browser.path);
		assertEquals(Arrays.asList("a/"), Emulator.rows());
		Emulator.open("a/");
		assertEquals(Arrays.asList("../", "docs/", "notes.txt"), Emulator.rows());
		Emulator.open("notes.txt");
		Emulator.assertText("Motorola", 0);
	}
}
