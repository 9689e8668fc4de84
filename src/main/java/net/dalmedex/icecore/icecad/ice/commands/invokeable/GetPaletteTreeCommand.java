/*
 * Describes the category structure of the product palette as UTF-16 XML and returns it, together
 * with the open-folder image path and the root category's colour. The XML is built as a DOM by
 * walking the tree recursively, keeping only visible categories below the root, and is then
 * serialized to a string. When that string is over the length limit, it is written to a fixed file
 * in the log directory and the file's path is sent instead of the text. The application's palette
 * observer is attached only after the response has been filled.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import org.apache.xerces.dom.DocumentImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.utilities.LogUtilities;
import net.dalmedex.icebox.palette.Category;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.PaletteXMLTransmuter;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GetPaletteTreeCommand extends AbstractIceCadCommandInvokeable
{
	public static final String UTF_16 = "UTF-16";

	private static final String PALETTE_XML = "PALETTE_XML";
	private static final String PALETTE_XML_FILE = "PALETTE_XML_FILE";
	private static final String FOLDER_IMAGE_FILE_KEY = "FOLDER_IMG_FILE";
	/**
	 * The path is fixed, so each oversized reply overwrites the file written by the previous one.
	 */
	private static final String XML_FILE_NAME = LogUtilities.getLogDirectory() + "/paletteTree.xml";

	// longer palette XML is passed as a file instead of inline
	private static final int MAX_LENGTH_XML = 2097152;

	public GetPaletteTreeCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		PaletteTree tree = ProductPaletteUtilities.getPaletteTree();
		
		response.putString(FOLDER_IMAGE_FILE_KEY, new File(Path.PATH_PRODUCT_PALETTE_OPEN_FOLDER_LARGE_PNG).getAbsolutePath());
		// The root node's user object is cast to Category, and its panel-view colour is converted
		// to an RGB string for the client.
		response.putString("COLOR", PaletteXMLTransmuter.getRGBstring(((Category) tree.getRootNode().getUserObject()).getPanelViewColor()));
		String paletteXml = getPaletteXML(tree);
		
		if(paletteXml.length() > MAX_LENGTH_XML)
		{
			response.putString(PALETTE_XML_FILE, getPaletteXMLFile(paletteXml));			
		}
		else
		{
			response.putString(PALETTE_XML, paletteXml);
		}
		// This runs only after every response key is set, so if any earlier step throws, the
		// observer is not attached.
		getIceCadIceApp().getPaletteObserver().attach();
	}

	private String getPaletteXMLFile(String paletteXml) throws IOException
	{
		File xmlFile = new File(XML_FILE_NAME);
		
		// The file is written as UTF-16, which matches the encoding the serializer declares in the
		// XML, so the file's bytes agree with its own declaration.
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), UTF_16));
		try
		{
			out.write(paletteXml);
		}
		finally
		{
			// Closing in finally releases the file handle even when the write fails, and any
			// exception still propagates to invoke.
			out.close();
		}
		
		return xmlFile.getAbsolutePath();
	}

	private String getPaletteXML(PaletteTree tree)throws IOException
	{		
		String result = "";

		StringWriter sw = null;
		
		try
		{
			DocumentImpl doc = new DocumentImpl();
			DefaultMutableTreeNode root = tree.getRootNode();
			Category rootCategory = (Category) root.getUserObject();
			Element rootElement = doc.createElement("paletteTree");
			doc.appendChild(rootElement);
			// The root category is always added as the only category child of paletteTree,
			// whatever its visibility, and the recursion then nests its visible sub-categories
			// beneath it.
			Element category = this.createElement(doc, rootCategory, rootElement);
			processElement(doc, root, category);
			sw = new StringWriter();
			// The third argument turns on indenting. Because the output goes to a StringWriter,
			// the encoding only shapes the XML declaration, not the characters that are written.
			OutputFormat of = new OutputFormat("XML", UTF_16, true);
			XMLSerializer serializer = new XMLSerializer(sw, of);
			serializer.asDOMSerializer();
			serializer.serialize(doc.getDocumentElement());
			result = sw.toString();
		}
		finally
		{
			if(sw != null)
			{
				sw.close();
			}
		}
		
		return result;
	}

	/**
	 * Walks the children of parent depth-first. It adds an element for each visible category and
	 * recurses into it, while stamps and hidden categories are skipped together with their whole
	 * subtree, so a visible category under a hidden one never appears.
	 */
	private void processElement(DocumentImpl doc, DefaultMutableTreeNode parent, Element root)
	{
		Enumeration children = parent.children();
		while(children.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
			PaletteNode paletteNode = (PaletteNode)node.getUserObject();
			if(paletteNode.isCategory() && paletteNode.isVisible() )
			{
				Category category = (Category)paletteNode;
				Element element = this.createElement(doc, category, root);
				if(element != null)
				{
					processElement(doc, node, element);
				}
			}			
		}
	}

	/**
	 * Creates a category element whose text attribute is the category's palette text, appends it
	 * to root, and returns it so that children can be nested under it.
	 */
	private Element createElement(DocumentImpl doc, Category category, Node root)
	{
		Element element = doc.createElement("category");
		element.setAttribute("text", category.getPaletteText());

		root.appendChild(element);

		return element;
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.GET_PALETTE_TREE.toString();
	}

}
