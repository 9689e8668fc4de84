/*
 * Writes the palette's category tree to an XML skeleton file. The user picks a file in a save
 * dialog, and only a name that does not yet exist is accepted. The command builds a DOM holding
 * one category element for the root and one for each category nested under it, then serializes it
 * as indented UTF-8. Non-category nodes, and everything below them, are left out. On a write
 * failure, any backup is put back in place.
 */
package net.dalmedex.icebox.palette.commands;

import org.apache.xerces.dom.DocumentImpl;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.dalmedex.icebox.palette.Category;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExportLegacySkeletonCommand extends Command {
	private Component parent;
	private static Logger logger = Logger.getLogger(ExportSkeletonCommand.class);
	public ExportLegacySkeletonCommand(CommandInterator ci, Component parent) {
		super(ci, false);
		this.parent = parent;
	}


	@Override
	protected boolean doAction() {
		File location = requestSkeletonFile();
		if (location != null) {
			createSkeletonFile(location);
		}
		// Reports success whether the dialog was cancelled, refused an existing file, or the write
		// failed.
		return true;
	}
	private File requestSkeletonFile() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		int retVal = fc.showSaveDialog(parent);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// An existing file is not overwritten: null is returned, so doAction writes nothing.
			if (!file.exists()) {
				return file;
			}
		}
		return null;
	}

	private void createSkeletonFile(File file) {
		DocumentImpl doc = new DocumentImpl();

		DefaultMutableTreeNode rootNode = ProductPaletteUtilities.getPaletteTree().getRootNode();
		// The root element's parent is the document itself, so it becomes the document element.
		// processElement then nests the child categories under it.
		processElement(doc, rootNode, createElement(doc, (Category)rootNode.getUserObject(), doc));
		writeSkeletonFile(file, doc);	
	}

	private void writeSkeletonFile(File location, Document doc) {
		// The backup is the bare file name plus "temp", resolved against the working directory;
		// for example, skel.xml becomes skel.xmltemp.
		File tmpFile = new File(location.getName()+"temp");
		try {
			// Save any existing Skeleton file
			if (location.exists()) {
				location.renameTo(tmpFile);
			}

			// Serialize the DOM object to a new file
			FileOutputStream outputStream = new FileOutputStream(location);

			OutputFormat of = new OutputFormat("XML", "UTF-8", true);
			// A line width of 0 turns off line wrapping in the serializer.
			of.setLineWidth(0);

			XMLSerializer serializer = new XMLSerializer(outputStream, of);
			serializer.asDOMSerializer();
			serializer.serialize(doc.getDocumentElement());
			outputStream.close();

			// Delete backup of Skeleton file
			tmpFile.delete();
		}  catch (IOException e) {
			// If a backup exists, it replaces whatever partial file was written.
			if (tmpFile.exists()) {
				location.delete();
				tmpFile.renameTo(location);
			}
			logger.error("Unable to writer Product Palette skeleton file: " + location.getAbsolutePath());
			e.printStackTrace();
		}
	}

	private void processElement(Document doc, DefaultMutableTreeNode node, Element el) {
		Enumeration nodes = node.children();
		while(nodes.hasMoreElements()) {			
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)nodes.nextElement();
			PaletteNode pn = (PaletteNode)childNode.getUserObject();
			// Only category nodes become elements. Recursion follows only those nodes, so a
			// category below a non-category node is never reached.
			if (pn.isCategory()) {
				Element childElement = createElement(doc, (Category)pn, el);
				if (childElement != null) {
					processElement(doc, childNode, childElement);
				}
			}
		}
	}

	private static Element createElement(Document doc, Category category, Node parentElement) {
		Element newElement = doc.createElement("category");
		newElement.setAttribute("name",		category.getName());		
		newElement.setAttribute("visible",	category.isVisible() + "");	
		newElement.setAttribute("locked",	category.isLocked() + "");
		// styleType is the numeric ISF type id. drawDefault is written only when the category has
		// a draw mode other than NONE.
		newElement.setAttribute("styleType",category.getISFType().getId() + "");		
		if(category.getDefaultDrawMode() != DrawMode.NONE)
			newElement.setAttribute("drawDefault",	category.getDefaultDrawMode().getXMLName() + "");	

		parentElement.appendChild(newElement);
		return newElement;
	}
}
