/*
 * Starts headless MicroEmulator with no --impl option, so JZip has neither file API, and checks
 * that, after a short wait, its main form still shows the unsupported-phone message as its first
 * item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.app.Headless;

/** A phone with neither file API: run without JSR-75 and without the Motorola stand-in. */
public class NoFileApiTest {

	@Test
	public void startShowsTheUnsupportedMessageAndStaysOnIt() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "JZip" });
		Emulator.waitFor(() -> JZip.instance != null && Emulator.current() == JZip.instance.mainForm);
		Thread.sleep(300);
		assertSame(JZip.instance.mainForm, Emulator.current());
		assertEquals("Ваш телефон не поддерживается архиватором.", ((StringItem) JZip.instance.mainForm.get(0)).getText());
	}
}
