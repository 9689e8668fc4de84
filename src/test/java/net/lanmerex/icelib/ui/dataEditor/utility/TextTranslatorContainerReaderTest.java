/*
 * Writes a translator made of a prefixer and a replacer to a temporary XML file, reads it back,
 * and checks the operation count and the translated text.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class TextTranslatorContainerReaderTest
{
	@Test
	public void readsTheFileTheWriterWrote() throws Exception
	{
		TextTranslatorContainer container = new TextTranslatorContainer();
		container.addOperation(new TextPrefixer("A-"));
		container.addOperation(new TextReplacer("old", "new"));
		File file = File.createTempFile("translator", ".xml");
		file.deleteOnExit();
		assertTrue(new TextTranslatorContainerWriter(container).write(file));

		TextTranslatorContainerReader reader = new TextTranslatorContainerReader();
		assertTrue(reader.read(file));

		assertEquals(2, reader.getTranslator().getNumOperations());
		// Prefixing gives "A-old desk" and replacing old with new gives "A-new desk", so both
		// operations must survive the round trip.
		assertEquals("A-new desk", reader.getTranslator().translateText("old desk"));
	}
}
