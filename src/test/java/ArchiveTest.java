/*
 * Builds a small folder tree, packs it twice with the system zip tool (once deflated, once stored
 * with -0) into the start folder "/a/", writes a bad.zip that holds only plain text, and then
 * starts the emulator with its JSR-75 file system. Each test drives the main menu and browser
 * through Emulator's helpers, comparing the rows read from the browser view and the glyphs drawn
 * by the text view. The @After step brings every test back to the main menu, where Emulator.menu
 * expects to start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** ZIP archives made with zip -r (deflated) and zip -0 -r (stored), walked in the browser. */
public class ArchiveTest {

	@BeforeClass
	public static void start() throws Exception {
		File content = new File(Emulator.root, "content");
		new File(content, "docs/sub").mkdirs();
		// docs/x/docs/sub repeats the names docs and sub deeper down, so the archive holds an
		// entry path whose later part matches docs/sub; the listing of docs/ must still show only
		// x/ for it.
		new File(content, "docs/x/docs/sub").mkdirs();
		// Sixty-one lines fill more than one page, so DOWN shows a page whose first line is
		// "line".
		Emulator.write("content/docs/a.txt", "Deflated\n" + "line\n".repeat(60));
		Emulator.write("content/docs/sub/b.txt", "b");
		Emulator.write("content/docs/x/docs/sub/c.txt", "c");
		Emulator.write("content/readme.txt", "Stored\n" + "next\n".repeat(60));
		zip(content, "pack.zip", "-r");
		zip(content, "stored.zip", "-0", "-r");
		Emulator.write("a/bad.zip", "no archive");
		Emulator.start("org.microemu.cldc.file.FileSystem");
	}

	static void zip(File content, String name, String... options) throws Exception {
		Vector<String> command = new Vector<String>(Arrays.asList("zip", "-q"));
		command.addAll(Arrays.asList(options));
		// The archive is written straight into root/a/, while "docs" and "readme.txt" are relative
		// to the content folder set as the working directory, so entry names begin at docs/ and
		// readme.txt.
		command.addAll(Arrays.asList(new File(Emulator.root, "a/" + name).getPath(), "docs", "readme.txt"));
		// A non-zero exit status from zip fails setup here, before any test runs against a missing
		// archive.
		assertEquals(0, new ProcessBuilder(command).directory(content).inheritIO().start().waitFor());
	}

	@After
	public void backToMainMenu() throws Exception {
		JZip.instance.menu.showMainMenu();
		Emulator.waitFor(MainMenu.mainMenu);
	}

	@Test
	public void archiveFoldersAreWalkedAndLeftUpward() throws Exception {
		Emulator.menu(0);
		Emulator.open("pack.zip");
		assertEquals(Arrays.asList("../", "docs/", "readme.txt"), Emulator.rows());
		Emulator.open("docs/");
		// TreeSet compares the rows without regard to their order inside docs/.
		assertEquals(new TreeSet<String>(Arrays.asList("../", "a.txt", "sub/", "x/")), new TreeSet<String>(Emulator.rows()));
		Emulator.open("sub/");
		assertEquals(Arrays.asList("../", "b.txt"), Emulator.rows());
		Emulator.open("../");
		// Two steps up go from sub/ to docs/ and then to the archive's top.
		Emulator.open("../");
		assertEquals(Arrays.asList("../", "docs/", "readme.txt"), Emulator.rows());
		// A third step up leaves the archive and goes back to the folder that holds it.
		Emulator.open("../");
		assertEquals("/a/", JZip.instance.browser.path);
		assertTrue(Emulator.rows().containsAll(Arrays.asList("../", "docs/", "pack.zip", "stored.zip")));
	}

	@Test
	public void storedAndDeflatedEntriesShowAsText() throws Exception {
		Emulator.menu(0);
		Emulator.open("stored.zip");
		Emulator.open("readme.txt");
		Emulator.assertText("Stored", 0);
		Emulator.press(Canvas.DOWN);
		Emulator.assertText("next", 0);
		Emulator.press(Canvas.UP);
		Emulator.assertText("Stored", 0);
		// KEY_POUND leaves the text view for the archive listing it was opened from.
		Emulator.pressKey(Canvas.KEY_POUND);
		Emulator.waitFor(() -> !Emulator.busy());
		assertEquals(Arrays.asList("../", "docs/", "readme.txt"), Emulator.rows());
		Emulator.open("../");
		Emulator.open("pack.zip");
		Emulator.open("docs/");
		Emulator.open("a.txt");
		Emulator.assertText("Deflated", 0);
		Emulator.press(Canvas.DOWN);
		Emulator.assertText("line", 0);
	}

	@Test
	public void damagedArchiveShowsErrorAndRedCross() throws Exception {
		Emulator.menu(0);
		Emulator.open("bad.zip");
		Emulator.waitFor(JZip.instance.errorForm);
		// Only the end of the message is checked, the part that names bad.zip.
		assertTrue(JZip.instance.errorItem.getText().endsWith("bad.zip повреждён или не является архивом."));
		Emulator.command(JZip.continueCommand);
		Vector<?> rows = (Vector<?>) Emulator.field(JZip.instance.browser.view, "rows");
		// The private rows vector is read by reflection, and the bad.zip row is expected to be a
		// ListItem whose failed flag is set.
		assertTrue(((ListItem) rows.elementAt(Emulator.rows().indexOf("bad.zip"))).failed);
		Emulator.open("bad.zip");
		// After a second open, the browser must still be the current screen with an unchanged
		// path, with no new error form and no archive entered.
		Thread.sleep(200);
		assertSame(JZip.instance.browser.view, Emulator.current());
		assertEquals("/a/", JZip.instance.browser.path);
	}
}
