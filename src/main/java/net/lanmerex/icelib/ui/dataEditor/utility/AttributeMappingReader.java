/*
 * Loads a map from one attribute id to another out of an XML file. read parses the file into a
 * DOM, and parseRootNode copies each mapping element's sifAttrId and iceAttrId into the map that
 * getMapping returns. The map is never cleared, so repeated reads merge into it, and a later
 * duplicate key replaces the earlier value.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.xmlFiles.XmlFileUtilities;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AttributeMappingReader 
{
	private static Logger logger = Logger.getLogger(AttributeMappingReader.class);
	
	protected HashMap<String, String> mapping = new HashMap<String, String>();
	protected File file;

	public HashMap<String, String> getMapping()
	{
		return mapping;
	}
	
	/**
	 * Returns false and logs at debug level when the file is missing or cannot be parsed. The map
	 * is filled only after the parse has succeeded, so a parse failure leaves it unchanged.
	 */
	public boolean read(File file)
	{
		try 
		{
			this.file = file;
			InputStream istream = new FileInputStream(file);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(false);
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(istream);
			Element rootElement = document.getDocumentElement();
			parseRootNode(rootElement);
			
			istream.close();
		}
		catch (FileNotFoundException e)
		{
			logger.debug("Could not find file " + file.getName());
			return false;
		} 
		catch (ParserConfigurationException e) 
		{
			logger.debug("Error parsing xml file " + file.getName());
			return false;
		} 
		catch (SAXException e) 
		{
			logger.debug("Error parsing xml file " + file.getName());
			return false;
		} 
		catch (IOException e) 
		{
			logger.debug("Error parsing xml file " + file.getName());
			return false;
		}
		return true;
	}

	public void parseRootNode(Node n) 
	{
        // Only direct children of the root are scanned. Text nodes and elements with other names
        // fail the name test and are skipped.
        for (int i = 0; i < n.getChildNodes().getLength(); i++) 
        {
        	Node child = n.getChildNodes().item(i);
        	if (child.getNodeName().equals("mapping"))
        	{ 
        		String key = XmlFileUtilities.getAttributeAsString(child, "sifAttrId", "");
        		String value = XmlFileUtilities.getAttributeAsString(child, "iceAttrId", "");
        		mapping.put(key, value);
        	}
        }
	}
}
