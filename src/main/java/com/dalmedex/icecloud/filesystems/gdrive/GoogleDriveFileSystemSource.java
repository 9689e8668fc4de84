/*
 * Serves ICE files from a local folder given by CloudFileSystemUtilities, through the platform's
 * own file system view. initialize must succeed before createFileSystemView returns anything but
 * null, and isInitialized reports exactly that. Once initialised, the chooser opens in that
 * folder, save choices gain an ".ice" ending, and the chosen file is read from local disk.
 */
package com.dalmedex.icecloud.filesystems.gdrive;

import com.dalmedex.icebox.icecore.ui.filechooser.FileFuture;
import com.dalmedex.icebox.icecore.ui.filechooser.MultiFileSystemFileChooser;
import com.dalmedex.icebox.icecore.ui.filechooser.exceptions.FileSystemInitializationException;
import com.dalmedex.icebox.icecore.ui.filechooser.loaders.LocalFileSystemFileLoader;
import com.dalmedex.icebox.icecore.ui.filechooser.sources.AbstractFileSystemSource;
import com.dalmedex.icecloud.filesystems.util.CloudFileSystemUtilities;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import net.lanmerex.icelib.filehandling.FileFilters.IceFileFilter;

/**
 * Google Drive as a place to open and save ICE files. The files are reached through the folder
 * that the Drive client keeps in step with the cloud on this machine; without that folder the
 * source cannot be initialised.
 */
public class GoogleDriveFileSystemSource extends AbstractFileSystemSource {

	/**
	 * Null until initialize succeeds; isInitialized and createFileSystemView both read it.
	 */
	private FileSystemView fileSystemView;
	/**
	 * Stays null if initialize failed or was never called.
	 */
	private File rootFolder;

	@Override
	public FileFilter createFileFilter() {
		return new IceFileFilter();
	}

	@Override
	public FileSystemView createFileSystemView() {
		return fileSystemView;
	}

	@Override
	public FileView createFileView() {
		return new FileView() {
			@Override
			public Icon getIcon(File f) {
				// Uses the platform view directly, not the field, so icons work even before
				// initialize.
				return FileSystemView.getFileSystemView().getSystemIcon(f);
			}
		};
	}

	@Override
	public Icon createButtonIcon() {
		return null;
	}

	@Override
	public String createButtonTitle() {
		return "Google Drive";
	}

	@Override
	public boolean isInitialized() {
		return fileSystemView != null;
	}

	@Override
	public void initialize() throws FileSystemInitializationException {
		// After one success, later calls do nothing; a failed call sets no field, so the next call
		// tries again.
		if (fileSystemView == null) {
			File root = CloudFileSystemUtilities.getCloudRootFolder();
			if (!root.isDirectory()) {
				throw new FileSystemInitializationException("The Google Drive folder " + root + " was not found on this computer.");
			}
			rootFolder = root;
			fileSystemView = FileSystemView.getFileSystemView();
		}
	}

	@Override
	public FileFuture processSelectedFile(File selectedFile, int dialogType) {
		// Saving "plan" in folder D gives D/plan.ice, while "plan.ice" is kept. The test is
		// case-sensitive, so "plan.ICE" becomes "plan.ICE.ice".
		if (dialogType == JFileChooser.SAVE_DIALOG && !selectedFile.isDirectory() && !selectedFile.getName().endsWith(".ice")) {
			selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".ice");
		}
		return new FileFuture(new LocalFileSystemFileLoader(selectedFile));
	}

	@Override
	public void initializeStartupDirectory(JFileChooser parent, MultiFileSystemFileChooser.FileChooserContext context) {
		super.initializeStartupDirectory(parent, context);
		// Runs after the superclass picks a directory, so the root folder wins whenever it is
		// known.
		if (rootFolder != null) {
			parent.setCurrentDirectory(rootFolder);
		}
	}

	@Override
	public String getName() {
		return "Google Drive";
	}
}
