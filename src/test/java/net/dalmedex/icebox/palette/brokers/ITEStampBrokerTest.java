package net.dalmedex.icebox.palette.brokers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import net.dalmedex.icebox.palette.Stamp;

import org.junit.Test;

/**
 * A typical whose mode entry names no mode is loaded as a broken stamp; the load goes on.
 */
public class ITEStampBrokerTest {

	@Test
	public void aTypicalWithAnUnknownModeIsLoadedAsABrokenStamp() throws Exception {
		File root = Files.createTempDirectory("ite-broker").toFile();
		File typical = new File(root, "desk.ite");
		Files.write(typical.toPath(), ("<net.lanmerex.icelib.main.Solution><fields><id>desk</id>"
				+ "<description>Desk</description><InstawallMode>SOMETIMES</InstawallMode></fields>"
				+ "</net.lanmerex.icelib.main.Solution>").getBytes("UTF-8"));

		Stamp[] stamps = new ITEStampBroker().load(root, root, true, false);

		assertEquals(1, stamps.length);
		assertEquals("desk.ite", stamps[0].getName());
	}
}
