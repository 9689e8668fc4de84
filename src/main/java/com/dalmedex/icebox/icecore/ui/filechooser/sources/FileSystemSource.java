package com.dalmedex.icebox.icecore.ui.filechooser.sources;

import com.dalmedex.icebox.icecore.ui.filechooser.FileFuture;
import com.dalmedex.icebox.icecore.ui.filechooser.MultiFileSystemFileChooser;
import com.dalmedex.icebox.icecore.ui.filechooser.exceptions.FileSystemInitializationException;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * The FileSystemSource is the delegate for any file system that is available
 * within the icebox application.
 */
public interface FileSystemSource {

	/**
	 * This method is called when the file system view of this source is requested by the
	 * using code. If this file system source requires a custom file system view in order
	 * to properly function, code to create or obtain a reference to that custom
	 * <code>FileSystemView</code> may be put in this method.
	 * 
	 * @return the FileSystemView for this source
	 * @see FileSystemView
	 */
	public FileSystemView createFileSystemView();

	/**
	 * This method is called when the user interface for this source is being
	 * created. It should return a <code>FileView</code> that contains methods that
	 * control how files and icons are represented in the file chooser dialog.
	 *
	 * @see FileView
	 * @return the file view for this source
	 */
	public FileView createFileView();

	/**
	 * This method is called when the user interface for this source is being
	 * created. It should return a <code>FileFilter</code> that describes the filter
	 * that should be used for the file filter of this source.
	 * 
	 * @see FileFilter
	 */
	public FileFilter createFileFilter();

	/**
	 * This method creates an <code>Icon</code> that will be present on the button
	 * that can be clicked to select this source as the file source to show in
	 * the dialog
	 * 
	 * @see Icon
	 * @return the icon for the file source button
	 */
	public Icon createButtonIcon();

	/**
	 * This method creates the title that will be present on the button that can be
	 * clicked  to select this source as the file source to show in
	 * the dialog
	 * 
	 * @return the title for the file source
	 */
	public String createButtonTitle();

	/**
	 * This method is called when the user clicks the approve button of the file
	 * chooser. It can be used to do validation on the selected file and user
	 * interaction.
	 * 
	 * @param event the action event that was fired
	 * @param selectedFile the file that was selected
	 * @return false if the action should be cancelled, true otherwise
	 */
	public boolean preApproveSelection(ActionEvent event, File selectedFile);
	
	/**
	 * This method is called after the user clicks the approve button of the file
	 * chooser. It can be used to do validation on the selected file and user
	 * interaction.
	 * 
	 * @param event the action event that was fired
	 * @param selectedFile the file that was selected
	 * @return false if the action should be cancelled, true otherwise
	 */
	public boolean postApproveSelection(ActionEvent event, File selectedFile);

	/**
	 * This method is called when the user clicks the cancel button of the
	 * file chooser. It can be used to do any additional validation or user
	 * interaction before cancelling the file chooser.
	 * 
	 * @param event the action event that was fired
	 * @return false if the action should be cancelled, true otherwise
	 */
	public boolean preCancelSelection(ActionEvent event);

	/**
	 * This method is called when the user has selected a file and the file chooser
	 * has been approved. The intent of this method is for the designer of this
	 * file source to create the file that should be processed.
	 * 
	 * @param selectedFile the file that was selected
	 * @param dialogType the type of dialog that was displayed (JFileChooser.SAVE_DIALOG or JFileChooser.OPEN_DIALOG)
	 * @return the future for the file that should be opened or saved
	 * @see FileFuture
	 */
	public FileFuture processSelectedFile(File selectedFile, int dialogType);

	/**
	 * This method indicates that this file system source is ready.
	 * 
	 * @return true if the source is ready, false otherwise
	 */
	public boolean isInitialized();

	/**
	 * This method should implement the necessary details to get the state of the
	 * system into a ready state. If a problem is encountered, an exception should
	 * be thrown
	 * 
	 * @throws FileSystemInitializationException if initialization has failed
	 */
	public void initialize() throws FileSystemInitializationException;

	/**
	 * This method is useful when the user needs information about the state of the dialog.
	 * Each file source will have the opportunity to implement this method.<br>
	 * 
	 * <br>ACCESSORY_CHANGED_PROPERTY - The value is null or the new accessory component.<br>
	 * APPROVE_BUTTON_MNEMONIC_CHANGED_PROPERTY - The value is an Integer or null. The Integer is the character used
	 *   as the mnemonic. (java.lang.Integer)<br>
	 * APPROVE_BUTTON_TEXT_CHANGED_PROPERTY - The value is the new text. (java.lang.String)<br>
	 * APPROVE_BUTTON_TOOL_TIP_TEXT_CHANGED_PROPERTY - The value is the new text. (java.lang.String)<br>
	 * CHOOSABLE_FILE_FILTER_CHANGED_PROPERTY - The value is the new list of choosable filters. (FileFilter[])<br>
	 * DIALOG_TYPE_CHANGED_PROPERTY - The value is new dialog type. (java.lang.Integer)<br>
	 * FILE_SELECTION_MODE_CHANGED_PROPERTY - The value is an Integer to specify what can be selected. (java.lang.Integer)<br>
	 * FILE_VIEW_CHANGED_PROPERTY - The value is the new FileView. (FileView)<br>
	 * 
	 * @param evt the property change event
	 */
	public void propertyChange(PropertyChangeEvent evt);

	/**
	 * Each file source will have an opportunity to set startup information to the
	 * file chooser. Calling <code>JFileChooser.setCurrentDirectory(File)</code> will
	 * show the file dialog at the specified directory.
	 * 
	 * @param parent the file chooser that the custom startup information could be applied to
	 * @param context the context of the file chooser
	 */
	public void initializeStartupDirectory(JFileChooser parent, MultiFileSystemFileChooser.FileChooserContext context);

	/**
	 * This method's primary purpose is to return an accessory to the file chooser
	 * that can be used by the interface. To return <code>null</code> if no accessory
	 * is needed for the dialog.
	 * 
	 * @param parent the parent the method can use to acquire data
	 * @return the JComponent to add as an accessory, may be null
	 */
	public JComponent createAccessory(JFileChooser parent);

	/**
	 * This method should apply any necessary properties to the UIManager (based on the current L&F)
	 * that is affect for the file dialog. When overriding the properties that may be useful are:
	 * <br>FileChooser.acceptAllFileFilterText
	 * <br>FileChooser.cancelButtonText
	 * <br>FileChooser.fileNameLabelText
	 * <br>FileChooser.filesOfTypeLabelText
	 * <br>FileChooser.lookInLabelText
	 * <br>FileChooser.newFolderToolTipText
	 * <br>FileChooser.openButtonText
	 * <br>FileChooser.saveButtonText
	 * <br>FileChooser.fileAttrHeaderText
	 * 
	 * @param oldDefaults the map that should be used to change the properties
	 */
	public void applyUIManagerProperties(Map<String, Object> oldDefaults);

	/**
	 * This method is called when an event occurs that displays an item in the preview panel on the GUI
	 * @param evt
	 * @param context
	 */
	public void onFocusGained(ItemEvent evt, MultiFileSystemFileChooser.FileChooserContext context);
	
	/**
	 * This method is called when an event occurs that removes an item in the preview panel on the GUI
	 * @param evt
	 * @param context
	 */
	public void onFocusLost(ItemEvent evt, MultiFileSystemFileChooser.FileChooserContext context);
	
	/**
	 * This method is called when an event occurs that does not have any association with an item 
	 * based on the file system chooser itself.
	 * 
	 * @param evt
	 * @param context
	 */
	public void onAuxiliaryEvent(ActionEvent evt, MultiFileSystemFileChooser.FileChooserContext context);
	
	/**
	 * get the name of the file system
	 * 
	 * @return the name of the file system
	 */
	public String getName();
}
