/*
 * Accepts directories and files whose names end in ".2" or "2.asc", ignoring case, as second SIF
 * files. For example, "desk.2" and "DESK2.ASC" pass.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SecondSIFFileFilter extends FileFilter {
	public boolean accept(File file) {
		return file.isDirectory() || isKnollSecondSIFFile(file) || isAllsteelSecondSIFFile(file);
	}

	public String getDescription() {
		return "Second SIF Files";
	}

	public boolean isKnollSecondSIFFile(File file) {
		return file.getName().toLowerCase().endsWith(".2");
	}

	public boolean isAllsteelSecondSIFFile(File file) {
		return file.getName().toLowerCase().endsWith("2.asc");
	}
}
