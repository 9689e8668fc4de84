/*
 * Accepts directories and first SIF files for several name patterns, matched case-insensitively on
 * the file name. GSA first files are excluded.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FirstSIFFileFilter extends FileFilter {
	public boolean accept(File file) {
		// Directories stay selectable for navigation. For example, "deskg.1" ends with ".1" but
		// also with "g.1", so it is rejected, while "desk.1" is accepted.
		return file.isDirectory() || (isKnollFirstSIFFile(file) && !isKnollGSAFirstSIFFile(file)) || isAllsteelFirstSIFFile(file) || isHMIFirstSIFFile(file);
	}

	public String getDescription() {
		return "First SIF Files No GSA";
	}

	public boolean isKnollFirstSIFFile(File file) {
		return file.getName().toLowerCase().endsWith(".1");
	}

	public boolean isAllsteelFirstSIFFile(File file) {
		return file.getName().toLowerCase().endsWith("1.asc");
	}

	public boolean isKnollGSAFirstSIFFile(File file) {
		return file.getName().toLowerCase().endsWith("g.1");
	}

	public boolean isHMIFirstSIFFile(File file) {
		return file.getName().toLowerCase().endsWith("top.n01");
	}
}
