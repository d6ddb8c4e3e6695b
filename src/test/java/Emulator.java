import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.microedition.ImplFactory;

/**
 * Starts JZip in headless MicroEmulator, once a JVM, and drives it as the emulator's keys and
 * soft buttons do. The phone's file system is a fresh folder whose "a" subfolder is the start
 * folder "/a/".
 */
final class Emulator {

	static final File root;
	static {
		try {
			File home = Files.createTempDirectory("jzip-home").toFile();
			System.setProperty("user.home", home.getPath());
			root = new File(home, ".microemulator/filesystem");
			new File(root, "a/docs").mkdirs();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static void start(String impl) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "--impl", impl, "JZip" });
		waitFor(() -> JZip.instance != null && current() == MainMenu.mainMenu);
	}

	static void write(String name, String text) throws Exception {
		Files.write(new File(root, name).toPath(), text.getBytes("windows-1251"));
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.get()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out; the screen is " + current());
	}

	static void waitFor(Displayable screen) throws InterruptedException {
		waitFor(() -> current() == screen);
	}

	static void command(Command command) {
		display().commandAction(command, current());
	}

	/** Presses the key of a game action, as the phone's keypad does. */
	static void press(int gameAction) throws InterruptedException {
		pressKey(((Canvas) JZip.instance.browser.view).getKeyCode(gameAction));
	}

	static void pressKey(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		settle();
	}

	/** Waits until the emulator's event queue has handled all that came before. */
	static void settle() throws InterruptedException {
		CountDownLatch handled = new CountDownLatch(1);
		display().getDisplay().callSerially(handled::countDown);
		handled.await(5, TimeUnit.SECONDS);
	}

	/** Chooses a main menu entry, moving the selection to it and pressing FIRE. */
	static void menu(int index) throws InterruptedException {
		assertEquals(MainMenu.mainMenu, current());
		moveTo(MainMenu.mainMenu::getSelectedIndex, index);
		press(Canvas.FIRE);
	}

	/** Presses UP or DOWN until the selection stands on that index. */
	static void moveTo(IntSupplier selected, int index) throws InterruptedException {
		for (int i = 0; i < 50 && selected.getAsInt() != index; i++) {
			press(selected.getAsInt() < index ? Canvas.DOWN : Canvas.UP);
		}
	}

	/** The names that the browser lists, in order. */
	static List<String> rows() throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object row : (java.util.Vector<?>) field(JZip.instance.browser.view, "rows")) {
			names.add(row instanceof ListItem ? ((ListItem) row).name : ((FileEntry) row).path);
		}
		return names;
	}

	/** How many file connections the emulator's JSR-75 file system holds open. */
	static int openFiles() throws Exception {
		return ((List<?>) field(ImplFactory.getCGFImplementation("file:///"), "openConnection")).size();
	}

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Moves the cursor to the row of that name and presses FIRE on it. */
	static void open(String name) throws Exception {
		waitFor(() -> current() == JZip.instance.browser.view && !busy());
		int index = rows().indexOf(name);
		if (index < 0) {
			fail(name + " is not in " + rows());
		}
		moveTo(JZip.instance.browser.view::getSelectedIndex, index);
		press(Canvas.FIRE);
		waitFor(() -> !busy());
	}

	static boolean busy() {
		try {
			return (Boolean) field(JZip.instance.browser.view, "busy");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A copy of what the phone's screen shows now. */
	static BufferedImage screen() throws Exception {
		display().serviceRepaints();
		Thread.sleep(200);
		J2SEDeviceDisplay deviceDisplay = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Object context = field(deviceDisplay, "context");
		J2SEMutableImage image = (J2SEMutableImage) ((org.microemu.EmulatorContext) context)
				.getDisplayComponent().getDisplayImage();
		BufferedImage shown = (BufferedImage) image.getImage();
		return new BufferedImage(shown.getColorModel(), shown.copyData(null), shown.isAlphaPremultiplied(), null);
	}

	/** Checks that a text line of the text view shows these characters in fnt.png's glyphs. */
	static void assertText(String text, int line) throws Exception {
		BufferedImage screen = screen();
		BufferedImage sheet = ImageIO.read(Emulator.class.getResourceAsStream("/fnt.png"));
		for (int i = 0; i < text.length(); i++) {
			int frame = text.charAt(i) - 33;
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 6; x++) {
					boolean ink = (sheet.getRGB(frame % 16 * 6 + x, frame / 16 * 9 + y) >>> 24) != 0;
					boolean shown = (screen.getRGB(i * 6 + x, (line + 1) * 9 + y) & 0xffffff) == 0;
					assertEquals(text + " at " + i + ", line " + line, ink, shown);
				}
			}
		}
	}
}
