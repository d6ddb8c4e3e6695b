/*
 * Starts JZip, sends the main menu's exit command, and waits until JZip is no longer the
 * emulator's current MIDlet.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Emulator.start("org.microemu.cldc.file.FileSystem");
		JZip jzip = JZip.instance;
		assertSame(jzip, MIDletBridge.getCurrentMIDlet());
		Emulator.command(MainMenu.exitCommand);
		Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != jzip);
	}
}
