/*
 * Fills the start folder with a sixty-line notes.txt, a docs/inner.txt and a pack.zip made of
 * plain text, then starts JZip on MicroEmulator's JSR-75 file system. The tests choose main menu
 * entries, walk the browser, page through text and check the screen, either by reading private
 * fields of the browser view or by comparing screen pixels. Tests that change the file system undo
 * the change in a finally block, so later tests still see START_FOLDER.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** JZip's jobs through MicroEmulator's JSR-75 file system (file API 2). */
public class JZipTest {

	/** The start folder's rows: folders, then archives, then other files. */
	static final List<String> START_FOLDER = Arrays.asList("../", "docs/", "pack.zip", "notes.txt");

	@BeforeClass
	public static void start() throws Exception {
		StringBuilder notes = new StringBuilder("Hello\n");
		for (int line = 2; line <= 60; line++) {
			notes.append(line).append('\n');
		}
		Emulator.write("a/notes.txt", notes.toString());
		Emulator.write("a/docs/inner.txt", "inner");
		Emulator.write("a/pack.zip", "no archive");
		Emulator.start("org.microemu.cldc.file.FileSystem");
	}

	/** A test that fails midway leaves the next one on the main menu in "/a/". */
	@After
	public void backToMainMenu() throws Exception {
		// The path is reset as well because each test expects the browser to open in "/a/".
		JZip.instance.browser.path = "/a/";
		JZip.instance.menu.showMainMenu();
		Emulator.waitFor(MainMenu.mainMenu);
	}

	@Test
	public void startEndsOnMainMenuWithJsr75() {
		assertSame(MainMenu.mainMenu, Emulator.current());
		assertEquals(2, JZip.instance.fileApiVersion);
	}

	@Test
	public void aboutShowsFreeMemoryAndMenuReturns() throws Exception {
		Emulator.menu(2);
		Emulator.waitFor(JZip.instance.aboutForm);
		// The about form shows free memory as digits only.
		assertTrue(JZip.instance.memoryItem.getText().matches("[0-9]+"));
		Emulator.command(JZip.menuCommand);
		Emulator.waitFor(MainMenu.mainMenu);
	}

	@Test
	public void browserWalksFoldersAndPoundReturnsToMenu() throws Exception {
		Emulator.menu(0);
		Emulator.waitFor(JZip.instance.browser.view);
		assertEquals(START_FOLDER, Emulator.rows());
		// The count of open connections taken before the walk must be the same after it, so
		// stepping into docs/ and back out leaves no connection open.
		int openFiles = Emulator.openFiles();
		Emulator.open("docs/");
		assertEquals("/a/docs/", JZip.instance.browser.path);
		assertEquals(Arrays.asList("../", "inner.txt"), Emulator.rows());
		Emulator.open("../");
		assertEquals("/a/", JZip.instance.browser.path);
		assertEquals(START_FOLDER, Emulator.rows());
		assertEquals(openFiles, Emulator.openFiles());
		Emulator.pressKey(Canvas.KEY_POUND);
		Emulator.waitFor(MainMenu.mainMenu);
	}

	/** Scrolled by two rows, the list shows the rows that it selects, and UP steps back one at a time. */
	@Test
	public void scrolledListShowsTheSelectedRowsAndStepsBack() throws Exception {
		File folder = new File(Emulator.root, "a/docs/many");
		folder.mkdir();
		// Thirty empty files, f10.txt to f39.txt, plus "../" make the list long enough that DOWN
		// scrolls it.
		for (int i = 10; i < 40; i++) {
			Emulator.write("a/docs/many/f" + i + ".txt", "");
		}
		try {
			Emulator.menu(0);
			Emulator.open("docs/");
			Emulator.open("many/");
			FileBrowser view = JZip.instance.browser.view;
			int rowHeight = Font.getDefaultFont().getHeight();
			BufferedImage top = Emulator.screen();
			// The loop presses DOWN until the view's private scrollTop field reaches 2.
			while ((Integer) Emulator.field(view, "scrollTop") < 2) {
				Emulator.press(Canvas.DOWN);
			}
			BufferedImage scrolled = Emulator.screen();
			// Row 3 stands on the screen's fourth line at the top and on its second line now.
			for (int y = 1; y < rowHeight; y++) {
				for (int x = 1; x < view.getWidth() - 1; x++) {
					assertEquals(top.getRGB(x, 4 * rowHeight + y), scrolled.getRGB(x, 2 * rowHeight + y));
				}
			}
			// Each UP must lower the selection by exactly one, all the way down to index 0.
			for (int index = view.getSelectedIndex(); index > 0; index--) {
				Emulator.press(Canvas.UP);
				assertEquals(index - 1, view.getSelectedIndex());
			}
		} finally {
			// The folder is removed so that docs/ lists only inner.txt again for the other tests.
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
		}
	}

	@Test
	public void textFileShowsPagesInBitmapFont() throws Exception {
		Emulator.menu(0);
		Emulator.open("notes.txt");
		Emulator.assertText("Hello", 0);
		Emulator.press(Canvas.DOWN);
		// Each page holds the lines that fit whole below the title, and the next page goes on from there.
		Emulator.assertText(String.valueOf((JZip.instance.browser.view.getHeight() - 9) / 9 + 1), 0);
		Emulator.pressKey(Canvas.KEY_POUND);
		Emulator.waitFor(() -> !Emulator.busy());
		assertEquals(START_FOLDER, Emulator.rows());
		// The first KEY_POUND leaves the text for the folder list, and the second leaves the list
		// for the main menu.
		Emulator.pressKey(Canvas.KEY_POUND);
		Emulator.waitFor(MainMenu.mainMenu);
	}

	@Test
	public void pauseAndResumeShowTheSameScreen() throws Exception {
		Emulator.menu(2);
		Emulator.waitFor(JZip.instance.aboutForm);
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(JZip.instance.aboutForm, Emulator.current());
		Emulator.command(JZip.menuCommand);
		Emulator.waitFor(MainMenu.mainMenu);
	}

	@Test
	public void rootsListKeepsJsr75RootNamesAndEntersThem() throws Exception {
		Emulator.menu(0);
		// Going up from "/a/" shows the list of roots, which holds only a/.
		Emulator.open("../");
		assertEquals(Arrays.asList("a/"), Emulator.rows());
		Emulator.open("a/");
		assertEquals("/a/", JZip.instance.browser.path);
		assertEquals(START_FOLDER, Emulator.rows());
		Emulator.pressKey(Canvas.KEY_POUND);
		Emulator.waitFor(MainMenu.mainMenu);
	}

	@Test
	public void missingStartFolderLeavesTheErrorShowing() throws Exception {
		File start = new File(Emulator.root, "a"), moved = new File(Emulator.root, "moved");
		// With the start folder renamed away, listing "/a/" fails; the finally block renames it
		// back.
		assertTrue(start.renameTo(moved));
		try {
			Emulator.menu(0);
			Emulator.waitFor(JZip.instance.errorForm);
			// After the wait, the error form must still be showing rather than having been
			// replaced by another screen.
			Thread.sleep(300);
			assertSame(JZip.instance.errorForm, Emulator.current());
			assertTrue(JZip.instance.errorItem.getText().startsWith("Невозможно получить листинг файлов папки «/a/»"));
			Emulator.command(JZip.continueCommand);
			Emulator.waitFor(MainMenu.mainMenu);
		} finally {
			moved.renameTo(start);
		}
	}
}
