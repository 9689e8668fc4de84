/*
 * Describes one file offered for import. The constructor computes everything from the file's name,
 * path, size and modification time, and caches it in fields that the getters return unchanged. The
 * conflict name comes from probing the file's own directory for the first unused numbered variant.
 * The icon lookups are protected hooks called from the constructor, so an override runs before the
 * subclass's own field initializers have run.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;

public class FileImportObject extends BaseImportObject {

	private File importFile;

	private String name;

	private ImageIcon imageIcon;

	private ImageIcon existingImage;

	private String dateModified;

	private List<String> details;

	private String fileSize;

	private String newNameOnConflict;

	private List<String> existingDetails;

	public FileImportObject(File importFile) {
		this.importFile = importFile;
		this.name = this.importFile.getName();
		// Must run before findExistingImage below, because the default existing image is this icon
		// read back through getImageIcon.
		this.imageIcon = findImageIcon();
		this.dateModified = "Date modified: " + new Date(this.importFile.lastModified()).toString();

		DecimalFormat df = new DecimalFormat("0.000");
		// Bytes divided by 1024, shown with three decimals; for example, 1536 bytes gives "Size:
		// 1.500 KB".
		this.fileSize = "Size: " + df.format(this.importFile.length() / 1024D) + " KB";
		this.newNameOnConflict = findNewNameOnConflict();
		this.existingImage = findExistingImage();
		// buildDetails reads fileSize and dateModified, so it must come after both are set.
		this.details = buildDetails();
		// Starts empty and changes only through setExistingDetails.
		this.existingDetails = new ArrayList<String>();
	}

	protected ImageIcon findImageIcon() {
		return new ImageIcon(ImportDialog.resourcePath + "importblankdoc.png");
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public ImageIcon getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;
	}

	public File getFile() {
		return importFile;
	}

	private List<String> buildDetails() {
		List<String> results = new ArrayList<String>();
		results.add(importFile.getName());
		results.add(importFile.getAbsolutePath());
		results.add(getFileSizeString());
		results.add(getDateModifiedString());
		return results;
	}

	@Override
	public List<String> getDetails() {
		return this.details;
	}

	private String getDateModifiedString() {
		return this.dateModified;
	}

	private String getFileSizeString() {
		return this.fileSize;
	}

	// appends _2, _3, ... before the extension until the name is not taken
	private String findNewNameOnConflict() {
		String fileName = importFile.getName();
		int dotIndex = fileName.lastIndexOf('.');
		// For "report.txt", fileType is ".txt" and baseName is "report"; with no dot, fileType is
		// empty and baseName is the whole name.
		String fileType = dotIndex < 0 ? "" : fileName.substring(dotIndex);
		String baseName = fileName.substring(0, fileName.length() - fileType.length());
		int count = 2;
		// Probing starts at the original path; if that file does not exist, the loop is skipped
		// and the original name without its extension is returned.
		File newFile = new File(importFile.getPath());
		while (newFile.exists()) {
			String countString = "_" + count + fileType;
			newFile = new File(importFile.getParentFile(), baseName + countString);
			count++;
		}

		// Strips the extension again; for example, if report.txt and report_2.txt exist, the loop
		// stops at report_3.txt and this returns "report_3".
		return newFile.getName().substring(0, newFile.getName().length() - fileType.length());
	}

	@Override
	public String getNewNameOnConflict() {
		return this.newNameOnConflict;
	}

	@Override
	public ImageIcon getExistingImage() {
		return this.existingImage;
	}

	protected ImageIcon findExistingImage() {
		return this.getImageIcon();
	}

	@Override
	public String getDisplayText() {
		return "File";
	}

	@Override
	public List<String> getExistingDetails() {
		return existingDetails;
	}

	public void setExistingDetails(List<String> existingDetails) {
		this.existingDetails = existingDetails;
	}
}
