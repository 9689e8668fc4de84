/*
 * A lightweight 2D drawing primitive in the entity tree. It clears the SVG/DXF transforms and
 * material fields it inherits and draws its world shape as a single shape node in a 2D container.
 * Hit tests pass only if the bounding cube matches and the shapeContains hook agrees; that hook
 * accepts everything here. Changes propagate to an LWGeometricEntity parent, and solve records
 * whether the parent is a BlockEntity. layerName is written to XML and read back from it. The
 * material and quote methods do nothing.
 */
package net.lanmerex.icelib.main;

import java.awt.Color;
import java.awt.Shape;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLWShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.DXFUtilities.BlockEntity;
import net.lanmerex.icelib.main.lwgeometricentities.LWGeometricEntity;
import net.lanmerex.icelib.ui.attribute.explorer.AttributeExplorerContributionChoosable;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;

import org.xith3d.scenegraph.Group;

public class GeometricEntity extends TransformableEntity implements AttributeExplorerContributionChoosable{
    /**
     * The node is created on the first dirty draw2D and set back to null by destroy2DAsset.
     */
    protected Ice2DLWShapeNode shapeNode;
    protected Ice2DLWShapeNode selectionShapeNode;
    protected String layerName = "None";
    /**
     * color indexes this palette, so it must be between 0 and 9 when draw2D creates the node.
     */
    protected Color[] colors = {
    		Color.BLACK,
    		Color.RED,
    		Color.YELLOW,
    		Color.GREEN,
    		Color.CYAN,
    		Color.BLUE,
    		Color.MAGENTA,
    		Color.WHITE,
    		Color.GRAY,
    		Color.LIGHT_GRAY  		
    		};
    
    public ILine iLine;

    public static final float EXTEND_CUBE_SIZE = .75f;
    public static final float SELECTION_DISTANCE_TOLERANCE = 5.0f;

    protected Shape worldShape;
    protected Shape selectionShape;
    protected int color;
    /**
     * This is refreshed only by solve, and only while the entity is modified.
     */
    private boolean inBlock;



    public GeometricEntity(TypeObject type)
    {
        this("Geometric Entity", type);
    }

    public GeometricEntity(String id, TypeObject type)
    {
        this(id, type, type.getDefaultOption());
    }

    public GeometricEntity(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
        // Geometric entities don't use SVG/DXF specific transforms or materials
        entitySVGElevationTransformMatrix = null;
        blockInsertionPoint = null;
        blockScale = null;
        blockRotation = null;
        materialsList = null;
        materials = null;
    }

    protected void calculateAllAssetTransforms()
    {
    	super.calculateAllAssetTransforms();
    }

    public void setLayerName(String theLayerName)
    {
        layerName =  theLayerName;
    }

    public String getDefaultLayerName()
    {
        return layerName;
    }


    public String getDescription()
    {
        return "Geometric";
    }



    public void setModified(boolean modified)
    {
    	// Set parents modified if in LWGeometricEntity parent
    	EntityObject parent = getParentEntity();
    	// Marking the parent keeps the lightweight container in step with its members.
    	if ( parent instanceof LWGeometricEntity ) {
    		parent.setModified(modified);
    	}
        super.setModified(modified);
    }

    public void setDragPoint(Point3f newPoint)
    {
    }



	public LWGeometricEntity getLWGeometricEntity() {
		LWGeometricEntity containerEntity = super.getLWGeometricEntity();
		// Start a new container when there is none or the current one is full
        if ( containerEntity == null || containerEntity.getChildCount() > 100 ) {
    		// A container is full once it holds more than 100 children. At 101, the next call
    		// starts a fresh one that holds this entity.
    		containerEntity = new LWGeometricEntity();
    		containerEntity.addToTree(this);
    	}
		return containerEntity;
	}

    public void draw2D(int pass, Ice2DContainer theContainer, SolutionSetting solutionSetting)
    {
    	// Children are drawn before this entity's own shape.
    	drawChildren2D(pass,theContainer, solutionSetting);
        if (isDirty(pass))
        {
            if (shapeNode == null)
            {
                shapeNode = new Ice2DLWShapeNode(getLayerName(),this,worldShape);
                theContainer.add(shapeNode);
                // The colour is applied only when the node is created. The update branch below
                // changes the shape but not the colour.
                shapeNode.setColor(colors[color]);
            }
            else
            {
                shapeNode.setWorldShape(worldShape);
            	// The node is re-added if it was detached, for example by cutFromTree2D, which
            	// removes it but keeps the reference.
            	if ( !theContainer.containsNode(shapeNode) ) theContainer.add(shapeNode);
            }
        }
        drawBoundingCubeNode(theContainer);
        drawNamedPointsDebug(theContainer);

        // Clearing the flag after drawing means later passes skip the rebuild until the entity is
        // marked dirty again.
        setNotDirty(pass);
    }
    @Override
    public void destroy2DAsset() {
    	super.destroy2DAsset();
    	shapeNode = null;
    	selectionShapeNode = null;
    }
    @Override
    public void cutFromTree2D() {
    	super.cutFromTree2D();
    	if ( shapeNode != null ) shapeNode.removeFromParent();
    	if ( selectionShapeNode != null ) selectionShapeNode.removeFromParent();
    }
	@Override
	public Ice2DNode getIce2DNode() {
		// The 2D node is exposed only through getIce2DLWNode.
		return null;
	}

    public Ice2DLWShapeNode getIce2DLWNode() {
    	return shapeNode;
    }

    public void draw3D(Group theGroup, int pass)
    {

    }

    public boolean contains(Ray r)
    {
        getParentEntity();

        // The cube test runs first, and && skips shapeContains when it fails. With the default
        // hook, the result is the cube test alone.
        boolean baseResponse = cubeContains(r);

        return baseResponse && shapeContains(r);
    }

    protected boolean shapeContains(Ray r)
    {
    	return true;
    }

    public boolean contains(BoundingCube cube) {
        getParentEntity();
        boolean baseResponse = cubeContains(cube);

        return baseResponse && shapeContains(cube);
    }

    protected boolean shapeContains( BoundingCube box) {
    	return true;
    }

    public boolean touch(Ray theRay)
    {
    	return contains(theRay);
    }

    public boolean touchCube(BoundingCube cube)
    {
    	return contains(cube);
    }



    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode dTreeNode, PersistentFileManager.FileReader theFileReader)
    {
        super.setFieldInfoFromXML(node, dTreeNode, theFileReader);
        // A missing element falls back to "None", which matches the field's initial value.
        String aString = getStringValueFromXML("layerName", node, "None");
        setLayerName(aString);

    }

    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter theFileWriter) throws IOException
    {
        super.writeXMLFields(writer, theFileWriter);
        writer.writeTextElement("layerName", getLayerName());
    }

	@Override
    public boolean use2DLOD()
    {
        return false;
    }


	public boolean contains(Point3f point){
		// Only the x and y of the point are tested. The result is false until a selection shape is
		// assigned.
		if ( selectionShape != null ) {
			return selectionShape.contains( point.x, point.y );
		} else {
			return false;
		}

	}
    public Shape getWorldShape() {
		return worldShape;
	}
	public void setWorldShape(Shape worldShape) {
		this.worldShape = worldShape;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void compileMaterialList() {
	}

	@Override
	public void composeListOfMaterials() {
	}

	@Override
	public void getQuoteXML(StringBuffer buffer, int indentLevel, int quoteFlags) {
	}

	public void solve() {
    	// The flag is updated before super.solve, so the superclass solve sees the current value.
    	if ( isModified() ) {
    		EntityObject parent = getParentEntity();
			inBlock = (parent instanceof BlockEntity);
    	}
		super.solve();
	}

	public boolean isCustom() {
		return false;
	}

	public boolean isInBlock() {
		return inBlock;
	}

	public boolean isContributor() {
		// Geometric entities are never attribute contributors.
		return false;
	}
	
    @Override
    public void cancelAllPseudoActions() {
        Ice2DNode node = this.getIce2DLWNode();
        if (node != null)
        {
        	// This has no effect when the entity has not been drawn yet and has no shape node.
        	node.resetPseudoMatrices();
        }
    }
    
	@Override
    public DrawMode[] getInsertionTypes() {
    	// A new array is returned on each call, and DRAW is its only insertion mode.
    	DrawMode[] types = { DrawMode.DRAW };
    	return types;
    }

}
