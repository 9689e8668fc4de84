package com.dalmedex.icebox.icecore.io;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Save dialog limited to one extension. It returns null when the user does not approve.
 */
public class FileChooserView implements IceSaveFileView {

	private Component component;

	public FileChooserView(Component component) {
		this.component = component;
	}

	@Override
	public File saveFile(String currentFile, String fileExtension) {

		JFileChooser chooser = new JFileChooser() {

			@Override
			public void approveSelection() {
				// The overwrite check uses the name with the extension added, which is the same
				// name saveFile returns. For example, "plan" with extension "ice" is checked as
				// "plan.ice".
				File selected = ensureExtension(getSelectedFile(), fileExtension);
				if (selected.exists() && getDialogType() == SAVE_DIALOG) {
					int result = JOptionPane.showConfirmDialog(this, "File already exists, are you sure you want to overwrite the file?", "Overwrite Warning", JOptionPane.YES_NO_OPTION);
					switch (result) {
						case JOptionPane.YES_OPTION:
							super.approveSelection();
							return;
						default:
							// Returning without super.approveSelection keeps the chooser open for
							// another choice.
							return;
					}
				}
				super.approveSelection();

			}

		};
		// Only files with the requested extension (and directories) are selectable
		chooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				return "Files (*." + fileExtension + ")";
			}

			@Override
			public boolean accept(File file) {
				// The match is case-sensitive on the end of the name.
				return file.isDirectory() || file.getName().endsWith("." + fileExtension);
			}
		});
		if (currentFile != null) {
			chooser.setSelectedFile(new File(currentFile));
		}

		int approved = chooser.showSaveDialog(this.component);
		if (0 == approved) {
			return this.ensureExtension(chooser.getSelectedFile(), fileExtension);
		}
		return null;
	}

	/**
	 * Ensures that the file has an extension. If the file does not have an
	 * extension, the specified (extension argument) will be applied.
	 *
	 * @param file
	 * @param extension
	 * @return the file.
	 */
	private File ensureExtension(File file, String extension) {
		File selected = file;
		if (selected != null) {
			// Any dot counts as an extension, so "plan.v2" is left unchanged.
			if (!selected.getName().contains(".")) {
				selected = new File(selected.getAbsolutePath() + "." + extension);
			}
		}
		return selected;
	}
}
