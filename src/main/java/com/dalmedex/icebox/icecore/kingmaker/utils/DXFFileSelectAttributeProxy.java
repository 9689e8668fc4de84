/*
 * Supplies the editor action for a DXF file attribute: it opens a file chooser limited to .dxf
 * files and returns the chosen path as the attribute's new value. The chooser starts in the
 * directory stored under the LastModelImportPath property. On approval, the chosen file's parent
 * directory is written back to that property, so the next import opens where this one ended.
 * Cancelling or closing the dialog returns null.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.proxy.CustomChooserAttributeAction;
import net.lanmerex.icelib.main.attributes.proxy.SelectorAttributeProxy;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.dalmedex.common.ui.IceFileChooser;

public class DXFFileSelectAttributeProxy extends SelectorAttributeProxy {
	public DXFFileSelectAttributeProxy(String name, String value) {
		super(name, value);
	}

	@Override
	public CustomChooserAttributeAction getCustomChooserEditorAction(final EntityObject entity) {
		return new CustomChooserAttributeAction() {
			@Override
			public String execute() {
				String lastPath = IceBoxProperties.getPropertyValue("LastModelImportPath"); //$NON-NLS-1$
				final IceFileChooser fileChooser = new IceFileChooser();
				fileChooser.setFileFilter(new FileNameExtensionFilter("DXF Files - dxf", "dxf")); //$NON-NLS-1$ //$NON-NLS-2$
				// Removing the accept-all filter leaves the DXF filter as the only one the user
				// can pick.
				fileChooser.setAcceptAllFileFilterUsed(false);
				JFrame parentFrame = AttributeExplorerMainFrame.getInstance();

				if (lastPath != null) {
					fileChooser.setCurrentDirectory(new File(IceBoxProperties.getPropertyValue("LastModelImportPath"))); //$NON-NLS-1$				
				}
				// The attribute explorer frame is the preferred dialog owner. When no explorer
				// instance exists, the application frame owns the dialog instead.
				if (parentFrame == null) {
					parentFrame = IceBoxApp.getAAppFrame();
				}

				int returnValue = fileChooser.showOpenDialog(parentFrame);
				if (returnValue == JFileChooser.APPROVE_OPTION) {
					final File selectedFile = fileChooser.getSelectedFile();
					IceBoxProperties.setProperty("LastModelImportPath", selectedFile.getParentFile().getAbsolutePath()); //$NON-NLS-1$ 
					return selectedFile.getPath();
				} else {
					fileChooser.setVisible(false);
				}
				// A null result means the user made no choice, so callers must treat it as no
				// change.
				return null;
			}
		};
	}
}
