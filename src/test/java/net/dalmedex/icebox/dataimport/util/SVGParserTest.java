package net.dalmedex.icebox.dataimport.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import net.lanmerex.icebox.IceBoxApp;

import org.junit.Test;

/**
 * SVGParser cleans every SVG of a folder (it names no list of files to clean): the lines that
 * start with an aftercad rect are dropped.
 */
public class SVGParserTest {

	@Test
	public void cleaningAFolderDropsTheAftercadRect() throws Exception {
		File home = Files.createTempDirectory("svg-parser").toFile();
		// The parser writes through Path.PATH_TEMP_TXT, under the program's resources folder.
		new File(home, "resources").mkdir();
		IceBoxApp.ICE_RESOURCES = home.getAbsolutePath();
		File folder = new File(home, "svg");
		folder.mkdir();
		File svg = new File(folder, "plan.svg");
		Files.copy(new File(getClass().getResource("/svg/plan.svg").toURI()).toPath(), svg.toPath(), StandardCopyOption.REPLACE_EXISTING);

		new SVGParser().readAndCleanDirectory(folder);

		assertEquals(Arrays.asList("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\">",
				"<rect id=\"desk\" x=\"1\" y=\"1\" width=\"4\" height=\"2\" style=\"stroke-width:1.5\"/>", "</svg>"),
				Files.readAllLines(svg.toPath()));
	}

	@Test
	public void cleaningKeepsALastLineWithoutANewline() throws Exception {
		File home = Files.createTempDirectory("svg-parser").toFile();
		new File(home, "resources").mkdir();
		IceBoxApp.ICE_RESOURCES = home.getAbsolutePath();
		File svg = new File(home, "plan.svg");
		Files.write(svg.toPath(), "<svg>\n<rect id=\"desk\"/>\n</svg>".getBytes("US-ASCII"));

		new SVGParser().readAndCleanDirectory(svg);

		assertEquals("<svg>\n<rect id=\"desk\"/>\n</svg>", new String(Files.readAllBytes(svg.toPath()), "US-ASCII"));
	}
}
