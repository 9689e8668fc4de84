package net.dalmedex.icebox.palette;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadStampInterface;
import net.dalmedex.icebox.palette.insertion.Inserter;
import net.dalmedex.icebox.palette.insertion.InserterFactory;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.observable.PaletteObservation;
import net.dalmedex.icebox.palette.observable.StampObservation;
import net.dalmedex.icebox.palette.ui.PaletteSearchable;
import net.dalmedex.icebox.palette.ui.ProductPaletteImageToolButton;
import net.dalmedex.icebox.palette.ui.ProductPalettePanelDisplayable;
import net.dalmedex.icebox.palette.xml.PaletteXMLTransmuter;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 
 * Description: An abstract class used to define ISF stamps and Catalog stamps in
 * The palette tree. This class performs similarly to a leaf in a conventional
 * tree data structure in that it is a node without children.
 */
public abstract class Stamp extends PaletteNode implements PaletteSearchable, ProductPalettePanelDisplayable
{
	private static Logger logger = Logger.getLogger(Stamp.class);
	
	protected static final String IMAGE_NOT_AVAILABLE = "resources/cursors/na.gif";
	private final String name;
	private final String description;
	private final double price;
	private final File file;


	/**
	 * The file may be null; the constructor without a file passes null, and toString then prints
	 * "File: null".
	 */
	public Stamp(File file, String name, String description, double price, Queue<String> path)
	{
		super(path);
		this.file = file;
		this.name = name;
		this.description = description;
		this.price = price;
	}
	/**
	 * Constructor.
	 * 
	 * @param name
	 * @param description
	 * @param price
	 * @param path
	 */
	public Stamp(String name, String description, double price, Queue<String> path)
	{
		this(null, name, description, price, path);
	}
	/**
	 * Implements a means to delete whatever resource the stamp represents.
	 */
	abstract public boolean delete();
	/**
	 * Method to retrieve the stamp's Solution.
	 * 
	 * @return the Solution used to generate the ICE part
	 */
	abstract public Solution getSolution() throws IOException;
	/**
	 * Method to test if the stamp is in a loaded state; either contains
	 * a valid Solution or a corrupt Solution
	 * 
	 * @return true if the stamp's Solution was the result of an reading error.
	 */
	abstract public boolean isLoaded();

	/**
	 * This will determine what mode to set the guicomponentmanager too when this
	 * stamp is cloned
	 * @param defaultMode instawall mode of the guicomponentmanager in case this stamp doesn't have a mode
	 * @return
	 */
	public abstract InstawallMode getInstawallMode(InstawallMode defaultMode);
	public final String getName() { return name; }
	/**
	 * Method to retrieve the description of the stamp.
	 * 
	 * @return the description of the stamp
	 */
	public final String getDescription() { return description; }
	/**
	 * Method to retrieve the price of the stamp.
	 * 
	 * @return the price of the stamp
	 */
	public final double getPrice() { return price; }
	public String toString()
	{
		StringBuilder buff = new StringBuilder();
		buff.append("Name: " + name);
		buff.append("\nDescription: " + description);
		buff.append("\nPrice: " + price);
		buff.append("\nPath: ");
		// Each folder is reverted and prefixed with a backslash, so folders A and B print as
		// "\A\B".
		for(String folder : getPath())
		{
			folder = GuiUtilities.revertFolderName(folder);
			buff.append("\\" + folder);
		}

		buff.append("\nFile: " + file);
		return buff.toString();
	}
	public String getPaletteText()
	{
		return name;
	}
	public final PaletteNodeType getNodeType()
	{
		return PaletteNodeType.STAMP_NODE;
	}
	public boolean isDeleteable() { return false; }
	/**
	 * The tree node is ignored, so subclasses only need to override the no-argument isDeleteable.
	 */
	public boolean isDeleteable(DefaultMutableTreeNode node)
	{
		return isDeleteable();
	}
	public boolean isEditable() { return false; }
	/**
	 * Method to return an instance of an EditController based on the context of
	 * the underlying object.
	 * 
	 * @return the EditController for the underlying object.
	 */
	public StampEditController getControllerForEditContext()  { return null; }
	public File getFile() {
		return file;
	}
	public boolean isISF() { return false; }
	public boolean isITE() { return false; }
	public boolean isCatalogPart() { return false; }
	public boolean containsSessionSolution() { return false; }
	public abstract DeadStampInterface getDeadStamp();
	public abstract String getErrorText();
	/**
	 * The inserter depends on both the Solution and the draw mode. An IOException from getSolution
	 * is passed to the caller.
	 */
	public Inserter stampSelected(DrawMode drawMode) throws IOException
	{
		Solution solution = getSolution();
		Inserter inserter = InserterFactory.getInserter(solution, drawMode);
		return inserter;
	}
	/**
	 * The tree argument is not used. The result is the queue from getPath() with the stamp name
	 * added last.
	 */
	public Queue<String> getPathForHandleExistingStamps(PaletteTree tree)
	{
		Queue<String> fullPath = getPath();
		fullPath.add(getName());
		return fullPath;
	}
	public PaletteObservation getPaletteObservation(PaletteObservation.Crud crud)
	{
		return new StampObservation(this, crud);
	}
	@Override
	abstract public Color getPanelViewColor();

	@Override
	abstract public ImageIcon getPanelViewIcon();
	
	/**
	 * For example, a stamp named Door gives the runtime class name followed by " - [Door]".
	 */
	public String getDetailedInfoString()
	{
		return this.getClass().getName() + " - [" + getPaletteText() + "]";
	}
	/**
	 * Returns null unless a subclass builds a button.
	 */
	public ProductPaletteImageToolButton createToolButton(LinkedList<String> path) 
	{
		return null;
	}
	/**
	 * Follows isDeleteable, so this is false unless a subclass overrides it.
	 */
	public boolean allowsUserDelete()
	{
		return isDeleteable();
	}
	/**
	 * Superclass attributes are written first, then the stamp type and the panel colour as an RGB
	 * string.
	 */
	public void createAttributes(Element element)
	{
		super.createAttributes(element);
		element.setAttribute( "type", "stamp" );  
		element.setAttribute( "COLOR", PaletteXMLTransmuter.getRGBstring(getPanelViewColor()) );
	}



}
