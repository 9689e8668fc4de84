package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertEquals;

import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * processFile writes one CSV row per section of the SIF file, the last section included. The
 * file, the key and the tokens are what main asks for in its dialogs; they are set here directly.
 */
public class SIFToCSVConverterTest {

	@Test
	public void aFileOfThreePartsGivesThreeRows() throws Exception {
		File csv = File.createTempFile("three-parts", ".csv");
		csv.deleteOnExit();
		set("sif", new File(getClass().getResource("/sif/three-parts.sif").toURI()));
		set("csv", csv);
		set("key", "PN");
		set("tokensToSave", new String[] {"PD", "WT"});

		Method processFile = SIFToCSVConverter.class.getDeclaredMethod("processFile");
		processFile.setAccessible(true);
		try {
			processFile.invoke(null);
		} catch (InvocationTargetException e) {
			// The closing "Finished" message needs a screen; the file is written and closed before it.
			if (!(e.getCause() instanceof HeadlessException)) {
				throw e;
			}
		}

		assertEquals(Arrays.asList("PN,PD,WT", "DESK-1,Oak desk,20", "DESK-2,Maple desk,", "CHAIR-1,Task chair,9"),
				Files.readAllLines(csv.toPath()));
	}

	private static void set(String name, Object value) throws Exception {
		Field field = SIFToCSVConverter.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
