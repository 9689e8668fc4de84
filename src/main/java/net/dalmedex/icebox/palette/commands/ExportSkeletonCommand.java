/*
 * Exports the palette's category tree as an XML skeleton by way of PaletteXMLTransmuter. It uses
 * the same save dialog as the legacy export and accepts only new files. This class also serves as
 * the XMLTransmutable callback: it picks category nodes and adds their visible, locked, styleType
 * and drawDefault attributes. If writing fails, the command logs the error, restores any backup
 * and shows a message dialog.
 */
package net.dalmedex.icebox.palette.commands;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.dalmedex.icebox.palette.Category;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.PaletteXMLTransmuter;
import net.dalmedex.icebox.palette.xml.transmutable.XMLTransmutable;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ExportSkeletonCommand extends Command implements XMLTransmutable {
	private static final Logger logger = Logger.getLogger(ExportSkeletonCommand.class);
	private Component parent;

	public ExportSkeletonCommand(CommandInterator ci, Component parent) {
		super(ci, false);
		this.parent = parent;
	}


	@Override
	protected boolean doAction() {
		File location = requestSkeletonFile();
		if (location != null) {
			createSkeletonFile(location);
		}
		// Returns true even when nothing was written.
		return true;
	}
	private File requestSkeletonFile() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		int retVal = fc.showSaveDialog(parent);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// A file that already exists is refused, and doAction then writes nothing.
			if (!file.exists()) {
				return file;
			}
		}
		return null;
	}

	private void createSkeletonFile(File location) {
		// The backup name is the bare file name plus "temp" in the working directory; for example,
		// skel.xml becomes skel.xmltemp.
		File tmpFile = new File(location.getName()+"temp");
		if(location.exists()) {
			// Save any existing Skeleton file
			location.renameTo(tmpFile);
		}
		DefaultMutableTreeNode rootNode = ProductPaletteUtilities.getPaletteTree().getRootNode();		
		PaletteXMLTransmuter transmuter = new PaletteXMLTransmuter();
		FileOutputStream outputStream = null;
		try {
			// Serialize the palette tree to a new file
			outputStream = new FileOutputStream(location);
			// Passes this object as the XMLTransmutable that supplies the per-node selection and
			// attributes.
			transmuter.transmuteToXML(rootNode, null, outputStream, this);
			// The stream is closed again in the finally block; closing a FileOutputStream that is
			// already closed has no effect.
			outputStream.close();
			// Delete backup of Skeleton file
			tmpFile.delete();
		} catch (IOException e) {
			logger.error("Failed to create Skeleton, see log for details", e);
			// Swaps the backup back in for the partly written file.
			if (tmpFile.exists()) {
				location.delete();
				tmpFile.renameTo(location);
			}
			JOptionPane.showMessageDialog(null, "Failed to create Skeleton, see log for details");
		} finally {
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
	}


	@Override
	public boolean shouldTransmute(DefaultMutableTreeNode node) {
		// Assumes every node's user object is a PaletteNode; only category nodes are selected.
		return ((PaletteNode)node.getUserObject()).isCategory();
	}
	@Override
	public void transmuteToXML(DefaultMutableTreeNode node, Element category) {
		Category node_category = (Category)node.getUserObject();
		// Values are written as text; for example, a visible category gets visible="true".
		category.setAttribute("visible",	node_category.isVisible() + "");
		category.setAttribute("locked",	node_category.isLocked() + "");
		category.setAttribute("styleType",node_category.getISFType().getId() + "");		
		if(node_category.getDefaultDrawMode() != DrawMode.NONE)
			category.setAttribute("drawDefault",	node_category.getDefaultDrawMode().getXMLName() + "");
	}
}
