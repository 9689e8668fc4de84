/*
 * Writes a small SVG whose text label holds an é, encoded as two UTF-8 bytes, runs processSvg on
 * it, and requires the file's bytes to come back exactly as written.
 */
package net.dalmedex.icebox.acad;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The AfterCad pass of the catalog wizard rewrites each SVG in place.
 */
public class AftercadParserTest {

	@Test
	public void anAccentedLabelKeepsItsBytes() throws Exception {
		File svg = File.createTempFile("label", ".svg");
		byte[] text = "<svg xmlns=\"http://www.w3.org/2000/svg\">\n<text x=\"1\" y=\"1\">Caf\u00e9</text>\n</svg>\n"
				.getBytes(StandardCharsets.UTF_8);
		Files.write(svg.toPath(), text);

		new AftercadParser(-1.0f).processSvg(svg);

		// Byte equality catches any re-encoding of the é, which a text comparison could miss.
		assertArrayEquals(text, Files.readAllBytes(svg.toPath()));
		svg.delete();
	}
}
