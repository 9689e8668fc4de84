/*
 * Loads a tree of sample solutions from an XML file under a settable base path, checks it against
 * an XSD and turns it into SolutionSet objects. Parsing is recursive: parseSolutionSet collects an
 * ID, description, icon, nested sets and solutions, and parseSolution reads the solution fields,
 * search attributes and a type element. That type element goes to parseType, whose createType
 * instantiates the class registered for the type by reflection. The base path is static and is
 * read when the constructor loads, so setBasePath must be called before an instance is created.
 */
package net.lanmerex.icelib.filehandling;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.vecmath.Point3f;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.SampleSolutionFactory;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.Pair;
import net.lanmerex.xmlFiles.XmlFileUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SampleSolutionUtil
{
	/**
	 * Shared by all instances and prefixed directly to both relative paths, so it must end with
	 * its own separator.
	 */
	private static String basePath ="";
	private String XMLFile ="styles/SampleSolution.xml";
	private String XSDFile ="styles/SampleSolutionSchema.xsd";

	private SolutionSet root;

	public SampleSolutionUtil() 
	{		
		loadXML();	
	}
	
	public static void setBasePath (String path)
	{
		basePath = path;
	}
	
	public void loadXML()
	{
		File file = new File (basePath+XMLFile);
		/**
		 * Loading the sample solution file to the application 
		 */
		try 
		{
			// A missing or unreadable file returns silently, leaving root unset.
			if (null == file || false ==file.canRead())
			{
				return;
			}
			InputStream is = new FileInputStream(file);
			
			DocumentBuilderFactory factory = IceApp.getDocumentBuilderFactory();
			
			/*
			 * Namespace awareness is needed so that element local names are
			 * available when the tree is parsed.
			 */
			factory.setNamespaceAware(true);
	
			DocumentBuilder builder = factory.newDocumentBuilder();			
			Document ld = builder.parse(is);
			// Only a document that passes schema validation becomes a tree; otherwise a message is
			// printed and root keeps its previous value.
			if (XmlFileUtilities.isXMLValid(ld, XSDFile)) {
				root = buildTree(ld.getDocumentElement());	
			} 
			else 
			{
				System.out.println ("XML file: " + XMLFile + " is not valid based on " + XSDFile + " schema file");
			}
			
			is.close ();
			is = null;
		}
		catch (FileNotFoundException exception) 
		{
			exception.printStackTrace();
		}
		catch (ParserConfigurationException exception) 
		{
			exception.printStackTrace();
		}
		catch (SAXException exception) 
		{
			exception.printStackTrace();
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}
	}
	
	private static SolutionSet buildTree (Node node)
	{
		// The root element name is compared without regard to case; any other root yields null.
		if (node.getLocalName().equalsIgnoreCase("SolutionSet") == true) 
		{
			return parseSolutionSet(node);
		} 
		return null;
	}

	 private static SolutionSet parseSolutionSet (Node node)
	 { 	    
		 if (node != null) 
		 {	
			 NodeList responseElements = node.getChildNodes();
			 
			 Node child = null;

			 String ID = null;
			 String description = null;
			 String icon = null;
			 
			 Vector solutions = new Vector ();
			 Vector solutionSets = new Vector ();
			 
			 // Children are matched by local name, ignoring case. Non-element nodes and unknown
			 // tags are skipped, and a repeated ID, description or icon keeps the last value.
			 for (int i=0; i<responseElements.getLength(); i++) 
			 {
				 child = responseElements.item(i);
				 if (child.getNodeType() == Node.ELEMENT_NODE) 
				 {
					 String childTag = child.getLocalName();
					 if (childTag.equalsIgnoreCase("ID") == true) 
					 {
						 ID = getElementValue (child); 
					 } 
					 else if (childTag.equalsIgnoreCase("description") == true) 
					 {
						 description = getElementValue (child);
					 }
					 else if (childTag.equalsIgnoreCase("icon") == true) 
					 {
						 icon = getElementValue (child);
					 }
					 else if (childTag.equalsIgnoreCase("Solution") == true) 
					 {
						 solutions.add (parseSolution (child));
					 }
					 else if (childTag.equalsIgnoreCase("SolutionSet") == true) 
					 {
						 solutionSets.add (parseSolutionSet (child));
					 }					 
				 }
			 }
			 
			 SolutionSet solutionSet = new SolutionSet (ID,description,true);
			 // The icon text is used as an image file name.
			 solutionSet.setIcon(new ImageIcon(icon));

			// Nested sets are added before solutions, each group in document order.
			for (Iterator iter = solutionSets.iterator (); iter.hasNext (); ) 
			{
				SolutionSet ss = (SolutionSet)(iter.next());
				solutionSet.addSolutionSet (ss);
			}	
			 	
		
			for (Iterator iter=solutions.iterator (); iter.hasNext (); ) 
			 {
			 	Solution s = (Solution)(iter.next());
			 	solutionSet.addSolution (s);
			 }	 	 

			 return solutionSet;
		 }
		 return null;	
	 }	

	 private static Solution parseSolution (Node node)
	 {
		 if (node != null) 
		 {	
			 NodeList responseElements = node.getChildNodes();
			 
			 Node child = null;

			 String id = null;
			 String description = null;
			 String cadId = null;
			 String icon = null;
			 String type = null;
			 
			 TypeableEntity item = null;
			 Vector attributeList = new Vector ();
			 
			 for (int i=0; i<responseElements.getLength(); i++) 
			 {
				 child = responseElements.item(i);
				 if (child.getNodeType() == Node.ELEMENT_NODE) 
				 {
					 String childTag = child.getLocalName();
					 if (childTag.equalsIgnoreCase("ID") == true) 
					 {
						 id = getElementValue (child); 
					 } 
					 else if (childTag.equalsIgnoreCase("description") == true) 
					 {
						 description = getElementValue (child);
					 }
					 else if (childTag.equalsIgnoreCase("cadSolutionID") == true) 
					 {
						 cadId = getElementValue (child); 
					 }
					 else if (childTag.equalsIgnoreCase("solution_type_id") == true) 
					 {
						 type = getElementValue (child); 
					 }
					 else if (childTag.equalsIgnoreCase("icon") == true) 
					 {
						 icon = getElementValue (child); 
					 }
					 else if (childTag.equalsIgnoreCase("searchAttribute") == true) 
					 {
						 attributeList.add (XmlFileUtilities.readAttribute (child));
					 }
					 else if (childTag.equalsIgnoreCase("type") == true) 
					 {
						 item = parseType (child);
					 }
				 }
			 }
			 
			 // Fields missing from the element stay null and are passed on as null.
			 return createSolution (id, description, cadId, icon, type, item, attributeList);
		 }
		 
		 return null;
	 }
	 
	
	private static Solution createSolution (String id, String description, String cadId, String icon, String type, TypeableEntity item, Vector<Pair<String,String>> attributeList)
	{
		// The solution_type_id text is resolved to a type object by name before construction. Each
		// search attribute pair is then applied with its first element and its second element, in
		// that order.
		Solution solution = new Solution (id, description, cadId, Solution.typeObjectByName (type));
		solution.addEntity (item);
		solution.setIconFileName (icon);
		for (Pair<String,String> currentPair:attributeList) 
		{
			SampleSolutionFactory.setSearchAttributes(solution, currentPair.first, currentPair.second);
		}		
		return solution;
	}

	 private static TypeableEntity parseType (Node node)
	 {
		 if (node != null) 
		 {
			 NodeList responseElements = node.getChildNodes();
			 
			 Node child = null;
	
			 String id = null;
			 String typeId = null;
			 String optionId = null;
			 String handId = null;
			 
			 Point3f startPoint = null, endPoint = null, dimension = null;
			 
			 Vector attributeList = new Vector ();
			 
			 for (int i=0; i<responseElements.getLength(); i++) 
			 {
				 child = responseElements.item(i);
				 if (child.getNodeType() == Node.ELEMENT_NODE) 
				 {
					 String childTag = child.getLocalName();
					 if (childTag.equalsIgnoreCase("ID") == true) 
					 {
						 id = getElementValue (child); 
					 } 
					 else if (childTag.equalsIgnoreCase("type_id") == true) 
					 {
						 typeId = getElementValue (child); 
					 }
					 else if (childTag.equalsIgnoreCase("option_id") == true) 
					 {
						 optionId = getElementValue (child); 
					 }
					 else if (childTag.equalsIgnoreCase("StartPoint") == true) 
					 {
						 startPoint = XmlFileUtilities.readPoint3f (child);
					 }
					 else if (childTag.equalsIgnoreCase("EndPoint") == true) 
					 {
						 endPoint = XmlFileUtilities.readPoint3f (child);
					 }
					 else if (childTag.equalsIgnoreCase("Dimension") == true) 
					 {
						 dimension = XmlFileUtilities.readPoint3f (child);
					 }
					 else if (childTag.equalsIgnoreCase("typeAttribute") == true) 
					 {
						 attributeList.add (XmlFileUtilities.readAttribute (child));
					 }
				 }
			 }
			 
			 return createType (id, typeId, optionId, startPoint, endPoint, dimension, attributeList);
		 }
		 
		 return null;
	 }
	 
	 public static TypeableEntity createType (String id, String typeId, String optionId, Point3f startPoint, Point3f endPoint,  Point3f dimension, Vector<Pair<String,String>> attributeList)
	 {
		// The entity class comes from the world type registered under typeId and needs a public
		// constructor taking (String, TypeObject), which receives the ID and that type. Any
		// reflection failure is printed, and null is returned.
		TypeObject type = (Solution.getWorldTypes ().get (typeId));
		Class itemClass = type.getEntityClass ();		
		Class[] argumentTypes = new Class[] {String.class, TypeObject.class};
		Object[] arguments = new Object[] {id, type};
	 	try 
	 	{
	 		TypeableEntity item = (TypeableEntity)(itemClass.getConstructor(argumentTypes).newInstance(arguments));
			return item;
	 	}
	 	catch (Exception exp) 
	 	{
			System.out.println ("Automatically Generated Exception Log(SampleSolutionUtil.java,352)[" + exp.getClass () + "]: " + exp.getMessage ());
			exp.printStackTrace ();
	 	}	
		return null;
	 }
	 
	 /**
	  * Returns the value of the first direct text child, for example "42" for <ID>42</ID>, or an
	  * empty string when the node is null or has no text child.
	  */
	 public static final String getElementValue (Node element)
	 {
		 String value = "";
		 if (element != null && element.hasChildNodes()) 
		 {     
			 Node child = element.getFirstChild();
			 while (child != null) 
			 {
				 if (child.getNodeType() == Node.TEXT_NODE) 						
				 {
					 value = child.getNodeValue();
					 break;
				 }
				 child = child.getNextSibling();
			 }
		 }
		 return value;
	 }	 
		
	/**
	 * The constructor already loads the file, so this parses it a second time.
	 */
	public static void main(String[] args)
	{
		SampleSolutionUtil util = new SampleSolutionUtil();
		util.loadXML();
	}
	
	public SolutionSet getRoot() {
		return root;
	}	
}
