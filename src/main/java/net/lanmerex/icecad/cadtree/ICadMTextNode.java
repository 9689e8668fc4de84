/*
 * Mirrors one AutoCAD multiline text entity as a tree node that holds the text, insertion point,
 * width, font height, line spacing, attachment point and rotation. addToCad creates the entity in
 * a model space or block, tags it and pushes every value. Later changes go through the setters,
 * which store a value only when it really differs and raise a matching dirty flag; updateInCad
 * then sends only the flagged properties. updateNode feeds another node's values through those
 * same setters, so a sync is updateNode followed by updateInCad, while refreshValuesFromCadEntity
 * copies the entity's current values back into the fields. Every method that touches the entity
 * needs addToCad to have assigned cadMText first.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadMText;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

public class ICadMTextNode extends ICadTreeNode
{
    private static Logger logger = Logger.getLogger(ICadMTextNode.class);
    private String text;
    private float width;                                    // value is unscaled, may need scaling
    /**
     * Kept as doubles so it can be passed straight to getCadArray; setIP, toString and
     * handleModifiedNode build a Point3f from it whenever they need to compare or print it.
     */
    private double[] ipArray = new double[3];               // insertion point
    private float fontHeight;                               // value is unscaled, may need scaling
    private float lineSpacing;
    private float rotation;
    private int attachmentPoint;
    /**
     * Assigned by addToCad and set back to null by deleteFromCad; updateInCad, setLayer,
     * getHandle, refreshValuesFromCadEntity and handleModifiedNode all act on whatever it holds at
     * the time.
     */
    private AcadMText cadMText;

    //updating
    private boolean updateText = false;
    /**
     * Like updateText, each flag is raised by its setter only when the value really changes, and
     * is cleared by updateInCad just before the new value is sent.
     */
    private boolean updateWidth = false;
    private boolean updateIP = false;
    private boolean updateFontHeight = false;
    private boolean updateLineSpacing = false;
    private boolean updateAttachmentPoint = false;
    private boolean updateRotation = false;

    /**
     * Listeners for horizontal modify only
     */
    private Collection<IceNodeListener> listeners;

	/**
	 * Copies the point into ipArray and starts rotation at 0; nothing reaches AutoCAD until
	 * addToCad is called.
	 */
	public ICadMTextNode(CADPaintable iceEnt, String text, Point3f ip,
            float lineSpacing, int attachmentPoint, float fontHeight, float width)
    {
        super(iceEnt);

        // cad insertion point
        ipArray[0] = ip.x;
        ipArray[1] = ip.y;
        ipArray[2] = ip.z;

        this.text = text;
        this.lineSpacing = lineSpacing;
        this.attachmentPoint = attachmentPoint;

        this.fontHeight = fontHeight;
        // A font height or width below 0.0001 is raised to 0.001, so a width of 0 or -5 is stored
        // as 0.001 and the entity never gets a zero or negative size.
        if(fontHeight < 0.0001F)
            this.fontHeight = 0.001F;

        this.width = width;
        if(width < 0.0001F)
            this.width = 0.001F;

        this.rotation = 0.0f;
    }

    /**
     * Same setup as the first constructor, with the same clamping, but it takes the rotation from
     * the caller instead of starting at 0.
     */
    public ICadMTextNode(CADPaintable iceEnt, String text, Point3f ip,
            float lineSpacing, int attachmentPoint, float fontHeight, float width, float rotation)
    {
        super(iceEnt);

        // cad insertion point
        ipArray[0] = ip.x;
        ipArray[1] = ip.y;
        ipArray[2] = ip.z;

        this.text = text;
        this.lineSpacing = lineSpacing;
        this.attachmentPoint = attachmentPoint;

        this.fontHeight = fontHeight;
        if(fontHeight < 0.0001F)
            this.fontHeight = 0.001F;

        this.width = width;
        if(width < 0.0001F)
            this.width = 0.001F;

        this.rotation = rotation;
    }

    /**
     * Adds the MText to the given model space or block.
     */
    @Override
    public void addToCad(Object cadObject)
    {
        // Does nothing unless cadObject is a model space or a block; both branches run the same
        // calls and differ only in where addMText is called.
        if(cadObject instanceof IAcadModelSpace)
        {
            IAcadModelSpace cadModelSpace = (IAcadModelSpace) cadObject;
            try
            {
                // add to cad
                cadMText = cadModelSpace.addMText(ConversionUtilities.getCadArray(ipArray), ConversionUtilities.getCADFloat(width), text);
                // Each COM call on the entity is followed by one incrementCadOpsCounter, so a
                // fully successful add counts ten operations.
                incrementCadOpsCounter();
                cadObjectId = cadMText.getObjectID();
                incrementCadOpsCounter();

                // set Xdata on the MText
                ICadDocumentController.setXData(cadMText, "Ice_MText");
                incrementCadOpsCounter();

                // set attributes
                Variant ipVar = ConversionUtilities.getCadArray(ipArray);
                // Width and text were already given to addMText; they are set again here together
                // with the remaining attributes.
                cadMText.setWidth(ConversionUtilities.getCADFloat(width));
                incrementCadOpsCounter();
                cadMText.setTextString(text);
                incrementCadOpsCounter();

                cadMText.setAttachmentPoint(attachmentPoint);
                incrementCadOpsCounter();

                cadMText.setInsertionPoint(ipVar);
                incrementCadOpsCounter();

                cadMText.setLineSpacingFactor(lineSpacing);
                incrementCadOpsCounter();

                // Font height, like width, passes through getCADFloat before it is sent;
                // refreshValuesFromCadEntity applies getIceFloat when reading it back.
                float cadFloat = ConversionUtilities.getCADFloat(fontHeight);
                cadMText.setHeight(cadFloat);
                incrementCadOpsCounter();

                cadMText.setRotation(rotation);
                incrementCadOpsCounter();

                // Reached only when every call above succeeded; after an exception the node is not
                // registered in the id map, even if cadMText was already assigned.
                addToIdMap();
            }catch(Exception e)
            {
                // The failure is printed and logged but not rethrown, so the caller cannot tell
                // from this method whether the entity was created.
                System.out.println("Automatically Generated Exception Log(ICadMTextNode.java,136)[" + e.getClass()
                        + "]: " + e.getMessage());
                logger.debug(" Error adding MTextNode to ModelSpace, node: " + toString());
            }
        }//end if ModelSpace

        // Same sequence as the model space branch, with the block as the container.
        if(cadObject instanceof AcadBlock)
        {
            // add to the block
            AcadBlock block1 = (AcadBlock)cadObject;
            try
            {
                // add to cad
                cadMText = block1.addMText(ConversionUtilities.getCadArray(ipArray), ConversionUtilities.getCADFloat(width), text);
                incrementCadOpsCounter();
                cadObjectId = cadMText.getObjectID();
                incrementCadOpsCounter();

                // set Xdata on the MText
                ICadDocumentController.setXData(cadMText, "Ice_MText");
                incrementCadOpsCounter();

                // set attributes
                Variant ipVar = ConversionUtilities.getCadArray(ipArray);
                cadMText.setWidth(ConversionUtilities.getCADFloat(width));
                incrementCadOpsCounter();
                cadMText.setTextString(text);
                incrementCadOpsCounter();

                cadMText.setAttachmentPoint(attachmentPoint);
                incrementCadOpsCounter();

                cadMText.setInsertionPoint(ipVar);
                incrementCadOpsCounter();

                cadMText.setLineSpacingFactor(lineSpacing);
                incrementCadOpsCounter();

                float cadFloat = ConversionUtilities.getCADFloat(fontHeight);
                cadMText.setHeight(cadFloat);
                incrementCadOpsCounter();

                cadMText.setRotation(rotation);
                incrementCadOpsCounter();

                addToIdMap();
            }catch(Exception e)
            {
                System.out.println("Automatically Generated Exception Log(ICadMTextNode.java,187)[" + e.getClass()
                        + "]: " + e.getMessage());
                logger.debug(" Error adding MTextNode to Block, node: " + toString());
            }
        }// end if Block
    }

    /**
     * Deletes the MText from cad and nulls out the cad object reference.
     */
    @Override
    public void deleteFromCad(Object cadObject)
    {
        // Children are processed first; then the node leaves the id map and its parent, and
        // cadObjectId is set to -1 before the entity itself is deleted.
        try
        {
            // recursively delete all children
            processChildNodes(cadObject);

            // delete the object from cad
            removeFromIdMap();
            removeFromParent();
            cadObjectId = -1;
            // If cadMText is null here, the exception is caught below after the node has already
            // been taken out of the map and its parent.
            cadMText.delete();
            incrementCadOpsCounter();
            // The COM reference is released after the delete, and the field is nulled so that
            // setLayer and getHandle see no entity.
            cadMText.release();
            cadMText = null;
        }catch(Exception e)
        {
            System.out.println("Automatically Generated Exception Log(ICadMTextNode.java,207)[" + e.getClass() + "]: "
                    + e.getMessage());
            logger.debug(" Error deleting MTextNode, node: " + toString());
        }
    }

    /**
     * Set Autocad Entity layer.
     *
     * @param layer the layer name to be set
     * @throws ComJniException
     *
     */
    @Override
    public void setLayer(String layer) throws ComJniException
    {
        // Acts only once addToCad has assigned the entity; otherwise it logs the call and returns.
        if(cadMText != null)
            cadMText.setLayer(layer);
        else
            logger.debug(" Error setLayer ICadMTextNode, node is null");
    }

    /**
     * Updates the Mtext in AutoCAD.
     *
     * @param cadObjectRef
     */
    @Override
    public void updateInCad(Object cadObjectRef)
    {
       // Each flag is cleared before its call, so if one call throws, that property is not
       // retried, while the flags of the properties after it in this order stay set for the next
       // call.
       try
        {
            if(updateIP)
            {
                updateIP = false;
                Variant ipVar = ConversionUtilities.getCadArray(ipArray);
                cadMText.setInsertionPoint(ipVar);
                incrementCadOpsCounter();
            }

            if(updateFontHeight)
            {
                updateFontHeight = false;
                float cadFloat = ConversionUtilities.getCADFloat(fontHeight);
                cadMText.setHeight(cadFloat);
                incrementCadOpsCounter();
            }

            if(updateAttachmentPoint)
            {
                updateAttachmentPoint = false;
                cadMText.setAttachmentPoint(attachmentPoint);
                incrementCadOpsCounter();
            }

            if(updateLineSpacing)
            {
                updateLineSpacing = false;
                cadMText.setLineSpacingFactor(lineSpacing);
                incrementCadOpsCounter();
            }

            if(updateText)
            {
                updateText = false;
                cadMText.setTextString(text);
                incrementCadOpsCounter();
            }

            if(updateWidth)
            {
                updateWidth = false;
                float cadFloat = ConversionUtilities.getCADFloat(width);
                cadMText.setWidth(cadFloat);
                incrementCadOpsCounter();
            }

            if(updateRotation)
            {
                updateRotation = false;
                cadMText.setRotation(rotation);
                incrementCadOpsCounter();
            }

       }catch(Exception e)
       {
           System.out.println("Automatically Generated Exception Log(ICadMTextNode.java,277)[" + e.getClass() + "]: "
                   + e.getMessage());
           logger.debug(" Error updating MTextNode, node: " + toString());
       }
    }

    /**
     * Used to modify the mtext
     * @param attachmentPoint
     */
    public void setAttachmentPoint(int attachmentPoint)
    {
        // Setting the same value again raises no flag, so updateInCad makes no call for it.
        if(attachmentPoint != this.attachmentPoint)
        {
            updateAttachmentPoint = true;
            this.attachmentPoint = attachmentPoint;
        }
    }

    /**
     * Used to modify the mtext
     * @param fontHeight
     */
    public void setFontHeight(float fontHeight)
    {
        // A value that isSameFloat with tolerance 0.002 treats as unchanged is dropped; unlike the
        // constructors, no lower bound is applied here.
        if(!MathUtilities.isSameFloat(fontHeight, this.fontHeight, 0.002F))
        {
            updateFontHeight = true;
            this.fontHeight = fontHeight;
        }
    }

    /**
     * Used to modify the mtext
     * @param ip
     */
    public void setIP(Point3f ip)
    {
        // Moves shorter than 0.002 in straight-line distance are ignored: from (0,0,0), a new
        // point (0.001,0.001,0) is about 0.0014 away and is dropped, while (0.002,0.002,0) is
        // about 0.0028 away and is stored and flagged.
        Point3f pt = new Point3f((float)ipArray[0], (float)ipArray[1], (float)ipArray[2]);
        if(pt.distance(ip) > 0.002F)
        {
            updateIP = true;
            ipArray[0] = ip.x;
            ipArray[1] = ip.y;
            ipArray[2] = ip.z;
        }
    }

    /**
     * Used to modify the mtext
     * @param lineSpacing
     */
    public void setLineSpacing(float lineSpacing)
    {
        if(!MathUtilities.isSameFloat(lineSpacing, this.lineSpacing, 0.002F))
        {
            updateLineSpacing = true;
            this.lineSpacing = lineSpacing;
        }
    }

    /**
     * Used to modify the mtext
     * @param text
     */
    public void setText(String text)
    {
        // The comparison ignores case, so changing only letter case, as from "abc" to "ABC", is
        // neither stored nor sent.
        if(!this.text.equalsIgnoreCase(text))
        {
            updateText = true;
            this.text = text;
        }
    }

    /**
     * Used to modify the mtext
     * @param width
     */
    public void setWidth(float width)
    {
        if(!MathUtilities.isSameFloat(width, this.width, 0.002F))
        {
            updateWidth = true;
            this.width = width;
        }
    }

    /**
     * Used to modify the mtext
     * @param rotation
     */
    public void setRotation(float rotation)
    {
        if(!MathUtilities.isSameFloat(rotation, this.rotation, 0.002F))
        {
            updateRotation = true;
            this.rotation = rotation;
        }
    }

    public int getAttachmentPoint()
    {
        return attachmentPoint;
    }

    public float getFontHeight()
    {
        return fontHeight;
    }

    public double[] getIpArray()
    {
        // Returns the live array, not a copy; writing into it changes this node's insertion point
        // without raising updateIP.
        return ipArray;
    }

    public float getLineSpacing()
    {
        return lineSpacing;
    }

    public String getText()
    {
        return text;
    }

    public float getWidth()
    {
        return width;
    }

    /**
     * Updates this cad object node with the given node.
     *
     * @param node
     */
    @Override
    public boolean updateNode(ICadTreeNode node)
    {
        // The other node's values go through the setters, so only real differences are flagged;
        // rotation is left unchanged, and false is returned only for a node of another class.
        if(node instanceof ICadMTextNode)
        {
            ICadMTextNode mText = (ICadMTextNode)node;
            double[] ipArray = mText.getIpArray();
            Point3f ip = new Point3f((float)ipArray[0], (float)ipArray[1], (float)ipArray[2]);
            setIP(ip);
            setText(mText.getText());
            setAttachmentPoint(mText.getAttachmentPoint());
            setFontHeight(mText.getFontHeight());
            setWidth(mText.getWidth());
            setLineSpacing(mText.getLineSpacing());
        }else
        {
            logger.debug("ICadMTextNode can't update with the node of class " + node.getClass());
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of the icad MText node
     * @return
     */
    @Override
    public String toString()
    {
        Point3f ip = new Point3f((float) ipArray[0], (float) ipArray[1], (float) ipArray[2]);
        // Built from the fields alone, not from cadMText, so the catch blocks can log it even when
        // the entity is missing.
        return "ICadMTextNode " + cadObjectId + " ent: " + iceEntity.getId() + " text: " + text + " fontHeight: " + fontHeight +
                " ip: " + ip + " lineSpacing: " + lineSpacing + " attachmentPoint: " + attachmentPoint +
                " rotation: " + rotation + " width: " + width +
                " iceEntity Hash: " + iceEntity.hashCode();
    }

    @Override
	public String getHandle()
	{
        // Returns null when no entity exists or when reading the handle throws; the exception is
        // only printed.
        String handle = null;
        if(cadMText != null)
		{
    		try
            {
                handle = cadMText.getHandle();
            }
            catch( ComJniException e )
            {
                e.printStackTrace();
            }
        }
        return handle;
	}

    /**
     * Reads the node's values back from the AutoCAD entity.
     */
    @Override
    public void refreshValuesFromCadEntity()
    {
        // Overwrites the fields directly and leaves the dirty flags alone, so any flag that is
        // still set will send the refreshed value on the next updateInCad.
        try
        {
            Variant ipVariant = cadMText.getInsertionPoint();
            Point3f cadPt = ConversionUtilities.getIcePoint(ipVariant);
            ipArray[0] = cadPt.x;
            ipArray[1] = cadPt.y;
            ipArray[2] = cadPt.z;

            // Height and width come back through getIceFloat, the reverse of the getCADFloat used
            // when sending them.
            fontHeight = ConversionUtilities.getIceFloat((float)cadMText.getHeight());
            attachmentPoint = cadMText.getAttachmentPoint();
            lineSpacing = (float)cadMText.getLineSpacingFactor();
            text = cadMText.getTextString();
            width = ConversionUtilities.getIceFloat((float)cadMText.getWidth());
            rotation = (float)cadMText.getRotation();
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(ICadMTextNode.java,444)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

     /**
     *
     * @param listener
     */
    public void addNodeListener(IceNodeListener listener)
    {
        // The list is created on first use, which is why handleModifiedNode treats a null list as
        // no listeners; the same listener can be added more than once.
        if(listeners == null)
            listeners = new ArrayList<IceNodeListener>();

        listeners.add(listener);
    }

    @Override
    public boolean handleModifiedNode(ICadIceDocumentListener docLis, int state)
    {
        // The base handling always runs first; the method returns true only when there are no
        // listeners and false in every other case.
        super.handleModifiedNode(docLis, state);

        if(listeners == null)
            return true;

        // horizontal modify: tell the listeners if the insertion point moved
        if(state == 1)
        {
            try
            {
                // The stored ipArray is taken as the position before the move and the entity's
                // insertion point as the position after it; listeners are called only when
                // isSamePoint with tolerance 0.1 finds the two different.
                Point3f cadPtBeforeMove = new Point3f((float)ipArray[0], (float)ipArray[1], (float)ipArray[2]);
                Point3f cadPtAfterMove = ConversionUtilities.getIcePoint(cadMText.getInsertionPoint());

                if(!MathUtilities.isSamePoint(cadPtBeforeMove, cadPtAfterMove, 0.1F))
                {
                    for(IceNodeListener listener : listeners)
                    {
                        listener.nodeMoved(cadPtBeforeMove, cadPtAfterMove);
                    }
                }
            }
            catch(ComJniException e)
            {
                e.printStackTrace();
            }

            return false;
        }

        return false;
    }

    @Override
    protected String getAdditionalElevationCompareValues()
    {
        // Appends the text to the base class's comparison value, so nodes that differ only in text
        // produce different values.
        return super.getAdditionalElevationCompareValues() + text;
    }
}
