package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.IAcadModelSpace;
import jcw.AutoCAD.IAcadText;

import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

/**
 * A CAD Node corresponding to a text entity represented in the CAD document.
 */
public class ICadTextNode extends ICadTreeNode {

	/*
	 * Initialize commons logger for this class
	 * */
	private static Logger logger = Logger.getLogger(ICadTextNode.class);

	// Text of this text node
	private String text = null;

	// Insertion point
	private double [] ipArray = new double [3];

	// Text height (and hence width!)
	private float height;

	// Rotation angle
	private float rotation;

	// Text color
	private int textColor;

	// Insertion point array
	private Variant ipVariant;

	// Cad representation of the text
	private IAcadText cadText;

	// Flags to take action in updateInCad
	private boolean updateInsertionPoint =false;
	private boolean updateRotation = false;
	private boolean updateText = false;
	private boolean updateHeight = false;
	/**
	 * Minus one means no alignment; while it holds, CAD alignment and alignment point calls are
	 * skipped everywhere in this class.
	 */
	private int alignment = -1;
	private boolean updateAlignment = false;
	/**
	 * Created on the first addNodeListener; while null, handleModifiedNode leaves the change to
	 * the default processing by returning true.
	 */
	private Collection<IceNodeListener> listeners;
	private ICadBlockRefNode refNode = null;
	
	/**
	 * Instantiate this TextNode.
	 * @param iceEntity (Possibly Null)
	 * @param text
	 * @param ip (insertion point)
	 * @param height
	 * @param rotation
	 * @param textColor (May be -1)
	 */
	public ICadTextNode(CADPaintable iceEntity, String text, Point3f ip,
			float height, float rotation, int textColor) {
		// Height under 0.001 (zero or negative) is stored as 1, and null text becomes an empty
		// string, so setText's equalsIgnoreCase starts on a non-null value.
		super(iceEntity);

		this.text = text;	
		this.height = height;
		this.rotation = rotation;
		this.textColor = textColor;

		// Copied component by component, so later changes to the caller's Point3f do not move this
		// node; a null ip throws here.
		ipArray[0] = ip.x;
		ipArray[1] = ip.y;
		ipArray[2] = ip.z;

		// Account for bad height possibilities 
		if (height < 0.001F)
			this.height = 1;

		// Make sure there is always some text for the CAD representation.
		if (text == null)
			this.text = "";
	}

	/** 
	 * Create this text node in the CAD document.
	 * @param obj model space or parent block
	 */
	public void addToCad(Object obj) {
		// Create the text in model space.
		if (obj instanceof IAcadModelSpace) {
			// Any owner that is neither model space nor a block falls through both branches and
			// nothing is created.
			IAcadModelSpace acadModelSpace = (IAcadModelSpace) obj;

			try {
				// Create a cad style array from this objects insertion point
				ipVariant = ConversionUtilities.getCadArray(ipArray);

				// Convert for cad
				float caHeight = ConversionUtilities.getCADFloat(height);
				// Height goes to CAD through getCADFloat; refreshValuesFromCadEntity reverses it
				// with getIceFloat.
				cadText = acadModelSpace.addText(text, ipVariant, caHeight);
				incrementCadOpsCounter();

				// Get the id of the cad object just created for later manipulation and add the cad object to the
				// cad id lookup map
				cadObjectId = cadText.getObjectID();
				incrementCadOpsCounter();

				// Must follow getObjectID, since addToIdMap ignores an id of -1; it also uses
				// getRootNode without a null check, so the node must already be attached under the
				// root.
				addToIdMap();

				// Set the cad ethereal properties of the cad object
				cadText.setRotation(rotation);
				incrementCadOpsCounter();

				// Set the text alignment if needed
				if (alignment != -1) {
					// An aligned text is anchored by its alignment point, so that point is set to
					// the insertion point to keep the text at ipArray.
					cadText.setAlignment(alignment);
					incrementCadOpsCounter();

					ipVariant = ConversionUtilities.getCadArray(ipArray);
					cadText.setTextAlignmentPoint(ipVariant);
					incrementCadOpsCounter();
				}
				if (textColor != -1) {
					cadText.setColor(textColor);
				}
				// Counts the color step even when textColor is -1 and no call was made.
				incrementCadOpsCounter();

				// Set the Ice xdata of the cad object
				ICadDocumentController.setXData(cadText, "Ice_Text");
				incrementCadOpsCounter();
			} 
			catch(ComJniException comJNi) {
				Point3f ip = new Point3f((float) ipArray[0], (float)ipArray[1], (float)ipArray[2]);
				logger.error(" Error adding TextNode to Model Space, node: " + toString());
			}
		}
		// Create the text in a block
		if (obj instanceof AcadBlock) {
			AcadBlock acadBlock = (AcadBlock) obj;

			try {
				// Create an array from the Insert point ponit
				ipVariant = ConversionUtilities.getCadArray(ipArray);

				// Convert for cad
				float caHeight = ConversionUtilities.getCADFloat(height);
				cadText = acadBlock.addText(text, ipVariant, caHeight);
				incrementCadOpsCounter();

				// Get the id of the cad object just created for later manipulation
				cadObjectId = cadText.getObjectID();
				incrementCadOpsCounter();

				// Set the Ice xdata of the text cad object
				ICadDocumentController.setXData(cadText, "Ice_Text");
				incrementCadOpsCounter();

				// Add the cad object to the cad id lookup map
				addToIdMap();

				// Set the cad objects rotation property
				cadText.setRotation(rotation);
				incrementCadOpsCounter();
				if (alignment != -1) {
					cadText.setAlignment(alignment);
					incrementCadOpsCounter();

					ipVariant = ConversionUtilities.getCadArray(ipArray);
					cadText.setTextAlignmentPoint(ipVariant);
					incrementCadOpsCounter();
				}

				if (textColor != -1) {
					cadText.setColor(textColor);
				}
				incrementCadOpsCounter();

			} 
			catch(ComJniException comJNi) {
				Point3f ip = new Point3f((float) ipArray[0], (float)ipArray[1], (float)ipArray[2]);
				logger.error(" Error adding TextNode to a Block, node: " + toString());
			}
		}
	}

	/**
	 * Needed for proper updating of entities heirarchy in current layer
	 * @param cadLayerName
	 */
	public void setLayer(String cadLayerName) throws ComJniException {
		
		// Before addToCad has run, a layer change is only logged at debug level and is not applied
		// later.
		if (cadText != null) {
			cadText.setLayer(cadLayerName);
		} else {
			logger.debug(" Error setLayer ICadTextNode, node is null");
		}
	}

	
	/*
	 * updateInCad
	 * 
	 * Update any cad aspects of the text object than need to be kept in synch with the Ice lib properties
	 */
	public void updateInCad(Object obj) {
		// Each flag is cleared before its CAD call. A failed call is not retried, while flags
		// after the failure stay set for the next update. A null cadText ends up in the catch
		// below.
		try {
			// Set the cad object insertion point if needed
			if (updateInsertionPoint){
				updateInsertionPoint = false;
				ipVariant = ConversionUtilities.getCadArray(ipArray);
				// Moving aligned text also moves its alignment point, otherwise CAD would keep
				// drawing it at the old place.
				cadText.setInsertionPoint(ipVariant);
				if (alignment != -1) {
					ipVariant = ConversionUtilities.getCadArray(ipArray);
					cadText.setTextAlignmentPoint(ipVariant);
					incrementCadOpsCounter();
				}
				incrementCadOpsCounter();
			}

			// Set the cad objects rotation property if needed
			if(updateRotation){
				updateRotation = false;
				cadText.setRotation(rotation);
				incrementCadOpsCounter();
			}

			// Set the cad objects text alignment property if needed
			if(updateAlignment){
				updateAlignment = false;
				// Switching back to -1 clears the flag without any CAD call, so the entity keeps
				// its previous alignment.
				if (alignment != -1) {
					cadText.setAlignment(alignment);
					incrementCadOpsCounter();

					ipVariant = ConversionUtilities.getCadArray(ipArray);
					cadText.setTextAlignmentPoint(ipVariant);
					incrementCadOpsCounter();
				}
			}

			if (updateText){
				updateText = false;
				cadText.setTextString(text);
				incrementCadOpsCounter();
			}

			if (updateHeight){
				updateHeight = false;
				float caHeight = ConversionUtilities.getCADFloat(height);
				cadText.setHeight(caHeight);
				// Forces the entity to redraw with the new height.
				cadText.update();
				incrementCadOpsCounter();
			}
		} 
		catch(Exception ex) {
			System.out.println("Automatically Generated Exception Log(ICadTextNode.java,215)[" + ex.getClass() + "]: "
					+ ex.getMessage());
			Point3f ip = new Point3f((float) ipArray[0], (float)ipArray[1], (float)ipArray[2]);
			logger.error(" Error updating text node, node: " + toString(), ex);
		}
	}

	/*
	 * deleteFromCad
	 * 
	 * Remove the cad aspects of the text object and children, if any.
	 */
	public void deleteFromCad(Object obj) {
		// Order matters: removeFromIdMap finds the root by walking parents, so it must run before
		// removeFromParent clears parentNode. The id is reset only after the map entry is gone.
		try {
			// Process children first
			processChildNodes(obj);

			// Remove the cad object from the cad id lookup map. Still need
			// to do this to let the lib know the entity is deleted even if parent is deleted first.
			removeFromIdMap();
			removeFromParent();

			// Erase the cad object itself
			cadObjectId = -1;
			// Delete erases the entity; release then drops the COM reference, and nulling cadText
			// makes later highlight, layer and handle calls skip it.
			if (cadText != null) {
				cadText.delete();
			}
			incrementCadOpsCounter();

			if(cadText != null){
				cadText.release();
				cadText = null;
			}
		} 
		catch(Exception ex) {
			System.out.println("Automatically Generated Exception Log(ICadTextNode.java,235)[" + ex.getClass() + "]: "
					+ ex.getMessage());
			Point3f ip = new Point3f((float) ipArray[0], (float)ipArray[1], (float)ipArray[2]);
			logger.error(" Error deleting text node, node: " + toString(), ex);
		}
	}

	/**
	 * Toggle the selection state of this node and highlight it in cad.
	 */
	public void toggleSelect() {
		// Let the parent do its job
		super.toggleSelect();

		// Nodes not yet created in CAD only toggle the flag.
		if (cadText != null) {
			// Set the highlight property in cad
			try{
				cadText.highlight(selected);
			}
			catch(Exception e){
				System.out.println("Automatically Generated Exception Log(ICadTextNode.java,253)[" + e.getClass()
						+ "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set the insertion point associated with this text.
	 * @param ip
	 */
	public void setInsertionPoint(Point3f ip) {
		// Determine if this note represents a change.
		if (ip.distance(new Point3f(
				(float)ipArray[0],(float) ipArray[1],(float) ipArray[2])) > GEOMETRIC_FILTER_TOLERANCE) {
			// Set the insertion point
			updateInsertionPoint = true;

			// Moves of 0.002 or less are ignored. A 0.001 shift neither flags an update nor
			// changes ipArray.
			this.ipArray[0] = ip.x;
			this.ipArray[1] = ip.y;
			this.ipArray[2] = ip.z;
		}
	}

	/**
	 * Set the rotation angle assciated with this text.
	 * @param rotation
	 */
	public void setRotation(float rotation) {
		// Determine if this node represents a change.
		if (Math.abs(rotation - this.rotation) > GEOMETRIC_FILTER_TOLERANCE) {

			// Set the rotation
			updateRotation = true;
			// Same 0.002 filter as the insertion point; smaller rotation changes are dropped.
			this.rotation = rotation;
		}
	}

	/**
	 * Any differing value flags an update, including -1, which clears the alignment.
	 */
	public void setAlignment(int alignment) {
		// Determine if this node represents a change.
		if (this.alignment != alignment) {
			// Set the alignment
			this.alignment = alignment;

			updateAlignment = true;
		}
	}

	public int getAlignment() {
		return alignment;
	}

	/**
	 * Set the text height assciated with this text. This is really the text width.
	 * @param height
	 */
	public void setHeight(float height) {
		// Determine if this node represents a change.
		if (Math.abs(this.height - height) > GEOMETRIC_FILTER_TOLERANCE) {

			// Set the height
			updateHeight = true;
			// Unlike the constructor, no 0.001 floor is applied here.
			this.height = height;
		}
	}

	/**
	 * Set the text assciated with this text.
	 * @param text
	 */
	public void setText(String text) {
		// Determine if this node represents a change.
		if (!this.text.equalsIgnoreCase(text)) {

			// Set the text
			updateText = true;
			// Comparison ignores case, so changing only letter case, "Abc" to "ABC", is not sent
			// to CAD.
			this.text = text;
		}
	}

	/**
	 * Return text of this note.
	 * @return (String) 
	 */
	public String getText() {
		return text;
	}

	/**
	 * Return location of insertion point.
	 */
	public double [] getIPArray() {
		// Returns the live array. Writes through it change the node without setting
		// updateInsertionPoint.
		return ipArray;
	}


	/**
	 * Return text height/width.
	 * @return (float)
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * Return rotation angle of the note.
	 * @return (float)
	 */
	public float getRotation() {
		return rotation;
	}

	/**
	 * Return the color of the text dimension.
	 * @return (int)
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * First, check to see if the new text node represents an actual change in the user's design.
	 * If yes, make any needed changes to this Text node.
	 * 
	 * @param newNode (ICadTreeNode)
	 * @return (boolean) 
	 */
	public boolean updateNode(ICadTreeNode newNode) {
		// Get the new node properties and set them in this node.
		if (newNode instanceof ICadTextNode) {
			// textColor is not copied from the new node. Returns true for any text node, even when
			// every setter filtered out its change.
			ICadTextNode newTextNode = (ICadTextNode) newNode;

			setText(newTextNode.getText());
			setRotation(newTextNode.getRotation());
			setAlignment(newTextNode.getAlignment());
			setHeight(newTextNode.getHeight());

			double [] ip = newTextNode.getIPArray();
			setInsertionPoint(new Point3f((float) ip[0], (float)ip[1],(float) ip[2]));
			return true;
		}
		return false;
	}

	/**
	 * Generate this TextNodes string representation.
	 * @return (String)
	 */
	public String toString() {
		Point3f ip = new Point3f((float) ipArray[0], (float)ipArray[1], (float)ipArray[2]);
		return("ICadTextNode " + cadObjectId + " ent: "+iceEntity + " ip:" + ip + " text: " + text +
				" textColot: " + textColor + " height: " + height + " rotation: " + rotation +
				" alignment: " + alignment);
	}

	/**
	 * Getter for this text nodes CAD handle. For linking with Ice objects.
	 * @return (String)
	 */
	public String getHandle() {
		if(this.cadText != null){
			try {
				// Null before addToCad, after deleteFromCad, or when the COM call fails.
				return cadText.getHandle();
			} catch (ComJniException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Copies CAD state back into the fields without setting update flags. It also writes the
	 * alignment point, so it is not read-only. A null cadText is caught and printed.
	 */
	public void refreshValuesFromCadEntity() {
		try{
			// Set the insertion point, the rotation and the alignment
			ipArray = ConversionUtilities.getIceArray(cadText.getInsertionPoint());

			rotation = (float)cadText.getRotation();

			alignment = cadText.getAlignment();
			if (alignment != -1) {
				ipVariant = ConversionUtilities.getCadArray(ipArray);
				cadText.setTextAlignmentPoint(ipVariant);
				incrementCadOpsCounter();
			}

			// Set the text and height
			this.text = cadText.getTextString();
			this.height = ConversionUtilities.getIceFloat((float)cadText.getHeight());

		}
		catch(Exception e){
			System.out.println("Automatically Generated Exception Log(ICadTextNode.java,392)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}
	public void addNodeListener(IceNodeListener listener){
		if(listeners == null){
			listeners = new ArrayList<IceNodeListener>();
		}	
		listeners.add(listener);
	}
	public boolean handleModifiedNode(ICadIceDocumentListener listener, int changeIndex) {
		super.handleModifiedNode(listener, changeIndex);
		// Nodes with listeners handle the change themselves
		if(listeners != null){
			// Listeners hear only about a change index of 1 where the CAD alignment point differs
			// from ipArray by more than 0.1. ipArray is not updated here, so the old point stays
			// stored.
			if(changeIndex == 1){
				try{
					Point3f oldPoint = new Point3f((float)ipArray[0],(float)ipArray[1],(float)ipArray[2]);
					Point3f finalPoint = ConversionUtilities.getIcePoint(cadText.getTextAlignmentPoint());
					if(! MathUtilities.isSamePoint(oldPoint,finalPoint,0.1f)){
						for(IceNodeListener nodeListener:listeners){
							nodeListener.nodeMoved(oldPoint, finalPoint);
						}
					}
				}
				catch(ComJniException e){
					e.printStackTrace();
				}
			}
			// Having listeners means this node handles the change itself, so default processing is
			// suppressed.
			return false;
		}
		return true;
	}
	@Override
	protected String getAdditionalElevationCompareValues() {
		String additional = super.getAdditionalElevationCompareValues();
		// Appends the text so text edits also count in the elevation compare.
		additional += text;
		return additional;
	}
	/**
	 * @param node to set
	 */
	public void setRefNode(ICadBlockRefNode node){
		refNode = node;
	}
	/**
	 * @return Block reference node where the text attributes belong to.
	 */
	public ICadBlockRefNode getRefNode(){
		return refNode;
	}
}
