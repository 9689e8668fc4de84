package com.dalmedex.icebox.icecore.ui.filechooser.sources;

import com.dalmedex.icebox.icecore.ui.filechooser.FileFuture;
import com.dalmedex.icebox.icecore.ui.filechooser.MultiFileSystemFileChooser;
import com.dalmedex.icebox.icecore.ui.filechooser.exceptions.FileSystemInitializationException;
import com.dalmedex.icebox.icecore.ui.filechooser.loaders.LocalFileSystemFileLoader;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.filehandling.FileFilters.IceFileFilter;
import net.lanmerex.utilities.IceFileLockManager;
import net.lanmerex.utilities.IceFileLockUtilities;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;

/**
 * The LocalFileSystemSource is an implementation of a <code>FileSystemSource</code>
 * that is intended to access the file system accessible to the client machine.
 */
public class LocalFileSystemSource extends AbstractFileSystemSource {

	private final String LOCAL_FILE_SYSTEM_SOURCE_NAME = "Local File System";
	private FileSystemView fileSystemView;
	/**
	 * Loaded once, when the class loads, and shared by every instance.
	 */
	public static final javax.swing.Icon DIALOG_ICON_16X16 = new javax.swing.ImageIcon(
			Path.ICE_2D_ICONS + "computer.png");
	
	/**
	 * Creates an instance of an <code>LocalFileSystemSource</code>
	 */
	public LocalFileSystemSource() {
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#createFileFilter()
	 */
	@Override
	public FileFilter createFileFilter() {
		return new IceFileFilter();
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#createFileSystemView()
	 */
	@Override
	public FileSystemView createFileSystemView() {
		// Null until initialize runs, so callers should check isInitialized first.
		return fileSystemView;
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#createFileView()
	 */
	@Override
	public FileView createFileView() {
		return new FileView() {
			@Override
			public javax.swing.Icon getIcon(File f) {
				// .ice files get the application image scaled to 16x16; every other file gets the
				// platform icon.
				if(f.getName().endsWith(".ice")){
					return new ImageIcon(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE.getScaledInstance(16, 16, BufferedImage.SCALE_SMOOTH));
				}else{
					return javax.swing.filechooser.FileSystemView.getFileSystemView().getSystemIcon(f);
				}
			}
			
			@Override
			public String getName(File f) {
				// Read-only is tested before the lock, so a file that is both shows only
				// "(read-only)". Returning null for other files leaves their name to the chooser's
				// default.
				if(f.getName().endsWith(".ice")){
					String result = f.getName();
					if(!f.canWrite()){
						result += " (read-only)";
					}else if(IceFileLockManager.getInstance().isLocked(f)){
						result += " (locked)";
					}
					return result;
				}else{
					return null;
				}
			}
		};
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#createButtonIcon()
	 */
	@Override
	public Icon createButtonIcon() {
		return DIALOG_ICON_16X16;
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#createButtonTitle()
	 */
	@Override
	public String createButtonTitle() {
		return "My Computer";
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#isInitialized()
	 */
	@Override
	public boolean isInitialized() {
		//if the local file system view is null then we need to initialize
		return fileSystemView != null;
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * LocalFileSystem requires only that the file system view is initialized. 
	 * 
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#initialize()
	 */
	@Override
	public void initialize() throws FileSystemInitializationException {
		// Repeated calls keep the first view, and this never throws.
		if(fileSystemView == null){
			fileSystemView = FileSystemView.getFileSystemView();
		}
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#processSelectedFile(java.io.File, int)
	 */
	@Override
	public FileFuture processSelectedFile(File selectedFile, int dialogType) {
		FileFuture fileFuture = null;
		// Save dialogs add .ice to names that lack it, e.g. "plan" becomes "plan.ice" in the same
		// folder. Directories and open dialogs pass through unchanged.
		if(dialogType == JFileChooser.SAVE_DIALOG && !selectedFile.isDirectory() && !selectedFile.getName().endsWith(".ice")){
			// A bare name has a null parent, which File(File, String) accepts.
			File dirPortion = selectedFile.getParentFile();
			String fileName = selectedFile.getName() + ".ice";
			selectedFile = new File(dirPortion, fileName);
		}
		fileFuture = new FileFuture(new LocalFileSystemFileLoader(selectedFile));
		return  fileFuture;
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * The <code>FilePath</code> property is used as the startup directory
	 * 
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.AbstractFileSystemSource#initializeStartupDirectory(javax.swing.JFileChooser, com.dalmedex.icebox.icecore.ui.filechooser.MultiFileSystemFileChooser.FileChooserContext)
	 */
	@Override
	public void initializeStartupDirectory(JFileChooser parent, MultiFileSystemFileChooser.FileChooserContext context) {
		super.initializeStartupDirectory(parent, context);
		// When the properties are valid, a stored FilePath wins. If it is valid but unset, the
		// chooser keeps its current directory. Without valid properties the user default directory
		// is used.
		if(IceBoxProperties.isValid()){
			if(IceBoxProperties.checkValueNotNull("FilePath")) {
				parent.setCurrentDirectory(new File(IceBoxProperties.getPropertyValue("FilePath")));
			}
		}else{
			parent.setCurrentDirectory(FileUtilities.getUserDefaultDir());
		}
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.AbstractFileSystemSource#preApproveSelection(java.awt.event.ActionEvent, java.io.File)
	 */
	@Override
	public boolean preApproveSelection(ActionEvent event, File selectedFile) {
		// In save dialogs the overwrite prompt runs before the read-only and lock checks, so a
		// user can confirm the overwrite and still be refused.
		boolean result = super.preApproveSelection(event, selectedFile);
		JFileChooser parent = (JFileChooser)event.getSource();
		if(parent.getDialogType() == JFileChooser.SAVE_DIALOG){
			//if the file exists and we can't write to it then do not allow this transition
			if(selectedFile.exists() && !selectedFile.canWrite()){
				JOptionPane.showMessageDialog(parent, "File is marked as read-only. Please select another file.", "Read-only error", JOptionPane.ERROR_MESSAGE);
				result = false;
			}else if(selectedFile.exists() && IceFileLockManager.getInstance().isLockedByAnotherUser(selectedFile)){
				JOptionPane.showMessageDialog(parent, "File is locked by another user. Please select another file.", "File in use", JOptionPane.ERROR_MESSAGE);
				result = false;
			}
		}
		if(parent.getDialogType() == JFileChooser.OPEN_DIALOG){
			//if the file exists and we can't write to it then ask whether to open it read-only
			if(selectedFile.exists() && !selectedFile.canWrite()){
				result = IceFileLockUtilities.promptForReadOnlyOpen(parent, selectedFile);
			}else if(selectedFile.exists() && IceFileLockManager.getInstance().isLockedByAnotherUser(selectedFile)){
				result = IceFileLockUtilities.promptForFileLockedReadOnlyOpen(parent, selectedFile);
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.AbstractFileSystemSource#postApproveSelection(java.awt.event.ActionEvent, java.io.File)
	 */
	@Override
	public boolean postApproveSelection(ActionEvent event, File selectedFile) {
		// Stores the folder of the chosen file, which initializeStartupDirectory reads the next
		// time.
		IceBoxProperties.setProperty("FilePath", selectedFile.getParent());
		return super.postApproveSelection(event, selectedFile);
	}

	/**
	 * Return LOCAL_FILE_SYSTEM_SOURCE_NAME as the name
	 */
	@Override
	public String getName() {
		return LOCAL_FILE_SYSTEM_SOURCE_NAME;
	}
}
