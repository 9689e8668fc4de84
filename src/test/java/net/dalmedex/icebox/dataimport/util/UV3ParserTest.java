package net.dalmedex.icebox.dataimport.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import net.lanmerex.icebox.IceBoxApp;

import org.junit.Test;

/**
 * UV3Parser cleans an ASE file line by line: a name of the form "name_UV3_rest" is rewritten to
 * "name_UV3_name", every other line is kept as it is.
 */
public class UV3ParserTest {

	/** Cleans an ASE file holding the text and returns the text the file holds afterwards. */
	private static String clean(String text) throws Exception {
		File home = Files.createTempDirectory("uv3-parser").toFile();
		// The parser writes through Path.PATH_TEMP_TXT, under the program's resources folder.
		new File(home, "resources").mkdir();
		IceBoxApp.ICE_RESOURCES = home.getAbsolutePath();
		File ase = new File(home, "desk.ASE");
		Files.write(ase.toPath(), text.getBytes("US-ASCII"));

		Constructor<UV3Parser> constructor = UV3Parser.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		constructor.newInstance().readAndCleanDirectory(ase);

		return new String(Files.readAllBytes(ase.toPath()), "US-ASCII");
	}

	@Test
	public void aNameThatStartsWithThePrefixIsKept() throws Exception {
		String ase = "*GEOMOBJECT {\n\t*NODE_NAME \"UV3_Desk_Top\"\n}\n";

		assertEquals(ase, clean(ase));
	}

	@Test
	public void aRewrittenNameKeepsItsLineEnd() throws Exception {
		assertEquals("*GEOMOBJECT {\n\t*NODE_NAME \"Desk_UV3_Desk\"\n}\n",
				clean("*GEOMOBJECT {\n\t*NODE_NAME \"Desk_UV3_Top01\"\n}\n"));
	}

	@Test
	public void aNameWithAnUpperCaseUAfterThePrefixIsRewritten() throws Exception {
		assertEquals("*GEOMOBJECT {\n\t*NODE_NAME \"Desk_UV3_Desk\"\n}\n",
				clean("*GEOMOBJECT {\n\t*NODE_NAME \"Desk_UV3_Unit\"\n}\n"));
	}

	@Test
	public void aLineWithThePrefixButNoQuoteIsKept() throws Exception {
		String ase = "*GEOMOBJECT {\n\t*COMMENT Desk_UV3_Top01\n}\n";

		assertEquals(ase, clean(ase));
	}

	@Test
	public void theLastLineIsKeptWithoutALineEnd() throws Exception {
		String ase = "*GEOMOBJECT {\n\t*NODE_NAME \"Desk\"\n}";

		assertEquals(ase, clean(ase));
	}
}
