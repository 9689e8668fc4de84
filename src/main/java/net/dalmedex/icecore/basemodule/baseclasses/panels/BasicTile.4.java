package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.ImageCreator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.vecmath.MathLibraryConversions;

public class BasicTile extends TransformableTriggerUser implements TileInterface, Splitable, InfoPaintable, AutoDimensionable, PanelChildrentInterface {
    private boolean invalid = false;
    private boolean isTiled = false;
    private float alpha = 1.f;
    private float uScale = 1f, vScale = 1f,uvRotation = 0f;
    private Vector corners = new Vector(4,1);
    private Vector realCorners = new Vector(4,1);
    // Edge indices: 0 start, 1 top, 2 end, 3 bottom
    protected VectorWithUndo edges = new VectorWithUndo(4,1);
    private BoundingCube elevationCube = new BoundingCube();
    private BoundingCube sideBSelectionCube;
    private Ice2DImageNode imageNode;
    private Ice2DTextNode customDescNode = null;
    private Ice2DImageNode sideBImageNode;
    private Ice2DSelectionLabelNode selectionLabelNode;
    private Ice2DShapeNode tileShapeNode;
    private Color tintColor;

    private IceDimension verticalIceDimension = null;
    private IceDimension horizontalIceDimension = null;
    protected boolean heightExtendedTile = false;
    private int numberOfSpannedTiles = 1;

    /**
     * Tries sources in order: the new finish system, the superclass elevation file (cached in the
     * helper with rotation 0), the material's texture map, then the default image. The alpha is
     * reset to opaque on every call.
     */
    public BufferedImage createElevationImage(Ice2DContainer helper, int viewSide){
        if (shouldUseNewFinishSystem())return createNewElevationImage(helper);
        String imageFilename=null;

        BufferedImage panelBackground = null;
        String backgroundColor = null;
        String sqlmaterialString = getMaterialKey();
        MaterialEntity myMaterial = getMaterial(sqlmaterialString);
        try {
            // A missing material throws here and is only logged. backgroundColor then stays null
            // and tintColor keeps its previous value.
            backgroundColor = myMaterial.getColor();
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicTile.java,2242)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }

        if (backgroundColor != null) {
            // A tint is applied only when the current option's description contains "Custom". Any
            // other option with a colour clears it.
            if (myMaterial.getCurrentOption().getDescription().indexOf("Custom") != -1) {
                tintColor = ConversionUtilities.stringToColor(backgroundColor);
            } else {
                tintColor = null;
            }
        }

        // Calls the superclass version on purpose, skipping this class's glass override. The
        // override is only used in the default step below.
        imageFilename=super.getElevationBufferedImageFileName();

        panelBackground = helper.getBufferedImage(imageFilename);
        alpha=1.0f;

        if (panelBackground == null && imageFilename != null) {
            panelBackground = GuiUtilities.createBufferedImage(imageFilename);
            helper.addBufferedImage(imageFilename, panelBackground, 0f);
        }

        // Panel finish image
        if (panelBackground == null && sqlmaterialString != null && getIceMaterial(sqlmaterialString)!=null && sqlmaterialString!=null) {
            myIceMaterial = getIceMaterial(sqlmaterialString);
            if (myIceMaterial != null){
                imageFilename = myIceMaterial.getTextureMapName();
                alpha=1.0f-myIceMaterial.getTransparency();
                uScale=myIceMaterial.getUScale();
                vScale=myIceMaterial.getVScale();
                uvRotation=0f;
                MaterialAreaEntity materialAreaEntity=getMaterialAreaEntityChild();
                if(materialAreaEntity!=null && materialAreaEntity.isHorizontal()){
                    // A quarter turn (pi/2 as a float) so the texture runs along horizontal
                    // material areas.
                    uvRotation=1.5707964F;
                }
                // The white image counts as "no texture". The default block below takes over and
                // isTiled is left unchanged.
                if (!imageFilename.equals(Path.PATH_IMAGES_WHITE_JPG)) {
                    panelBackground = helper.getBufferedImage(imageFilename,uvRotation);
                    if (panelBackground == null) {
                        materialAreaEntity=getMaterialAreaEntityChild();
                        panelBackground = GuiUtilities.createNewElevationImage(helper, imageFilename,uScale,vScale,uvRotation);
                    }
                    isTiled = true;
                }
            }
        }

        // Also entered when the chosen file is the white image, even if an image was already
        // loaded.
        if (panelBackground == null || (imageFilename != null && imageFilename.equals(Path.PATH_IMAGES_WHITE_JPG))) {
            // Default images
            imageFilename=getElevationBufferedImageFileName();

            panelBackground = helper.getBufferedImage(imageFilename,uvRotation);
            alpha=1.0f;
            if (panelBackground == null && imageFilename != null) {
                // SolidPanelTexture tiles the image using the material's u/v scales. Otherwise a
                // semi-transparent image is built and cached under the current rotation.
                if(containsAttributeKey("SolidPanelTexture")){
                    panelBackground = GuiUtilities.createNewElevationImage(helper, imageFilename,uScale,vScale,uvRotation);

                }else{
                    panelBackground = GuiUtilities.createSemiTransparentBufferedImage(imageFilename);
                    helper.addBufferedImage(imageFilename, panelBackground,uvRotation);
                    alpha=1.0f;
                }

            }
        }

        return panelBackground;
    }

    /**
     * When the helper views side -1, the node is turned 180 degrees about Z and shifted right by
     * twice the panel width plus 12. For example, a 48-wide panel gives an offset of 108. The
     * world matrix is multiplied in last, so it acts on points before the flip.
     */
    private void drawSideB(String imageFileName, Ice2DContainer helper, SolutionSetting games, BufferedImage panelBackground, float width, float height, boolean invertHorizontal, float uvRotation,Color tintColor){
        Matrix4f nodeMatrix = new Matrix4f();
        nodeMatrix.setIdentity();
        float xOffset=0;
        PanelInterface panel=getParentPanel();

        if (helper.getSide() == -1) {
            Matrix4f flipMatrix = new Matrix4f();
            flipMatrix.setIdentity();
            flipMatrix.rotZ(3.1415927F);
            nodeMatrix.mul(flipMatrix);
            if(panel!=null)xOffset = 2.0F * panel.getXDimension() + 12.0F;
        }
        nodeMatrix.setTranslation(new Vector3f(xOffset, 0, 0));

        nodeMatrix.mul(getEntWorldSpaceMatrix());

        sideBImageNode = new Ice2DImageNode(imageFileName, this, nodeMatrix, panelBackground, width, height, invertHorizontal, uvRotation,tintColor);
        helper.add(sideBImageNode);

        // Draw the side B selection Node
        drawSideBSelectionCube(helper);

        refreshSideBTextNodes(helper, nodeMatrix,games);
    }

    /**
     * Same matrix as drawSideB. The cube is copied from elevationCube so the front-side cube is
     * left unmoved. The node is sized from elevationCube, and the mirrored copy is kept in
     * sideBSelectionCube.
     */
    private void drawSideBSelectionCube(Ice2DContainer helper) {
        float xOffset=0;
        Matrix4f nodeMatrix = new Matrix4f();
        nodeMatrix.setIdentity();
        PanelInterface panel=getParentPanel();
        if (helper.getSide() == -1) {
            Matrix4f flipMatrix = new Matrix4f();
            flipMatrix.setIdentity();
            flipMatrix.rotZ(3.1415927F);
            nodeMatrix.mul(flipMatrix);
            if(panel!=null)xOffset = 2.0F * panel.getXDimension() + 12.0F;
        }
        nodeMatrix.setTranslation(new Vector3f(xOffset, 0, 0));
        nodeMatrix.mul(getEntWorldSpaceMatrix());
        sideBSelectionCubeNode = new Ice2DCubeNode("Elevation Selection", this, nodeMatrix);
        sideBSelectionCube= new BoundingCube(elevationCube);
        transformSelectionCubeToSideB(sideBSelectionCube);
        helper.add(sideBSelectionCubeNode);
        sideBSelectionCubeNode.setSize(elevationCube);
        sideBSelectionCubeNode.setColor(Color.RED);
    }

    /**
     * Mirrors x with a Y rotation, then shifts by (panel width - base x) * 2 + 12. For example,
     * panel 48 and base x 10 give a shift of 88, so x = 10 maps to -10 and then to 78. Needs a
     * parent panel, because it is not null-checked here.
     */
    private void transformSelectionCubeToSideB(BoundingCube boundingCube){
        Transform3D transform3DE = new Transform3D();
        transform3DE.setIdentity();
        transform3DE.setTranslation(new Vector3f((getParentPanel().getXDimension() - getBasePoint3f().x) * 2.0F + 12.0F, 0f, 0f));

        Transform3D transform3DF = new Transform3D();
        transform3DF.setIdentity();
        transform3DF.rotY(3.1415927F);
        boundingCube.transform(MathLibraryConversions.toXithMatrix4f(transform3DF));
        boundingCube.transform(MathLibraryConversions.toXithMatrix4f(transform3DE));
    }


	/**
	 * Returns null without a GlassPanelTexture attribute. A pure white sampler is swapped for the
	 * glass panel image.
	 */
	protected String getElevationBufferedImageFileName(){
		String elevationBufferedImageFileName =null;
        if(containsAttributeKey("GlassPanelTexture")){
            elevationBufferedImageFileName = ImageCreator.getColorSampler(ConversionUtilities.stringToColor(getAttributeValueAsString("GlassPanelTexture")));
            if(elevationBufferedImageFileName.equals(Path.IMAGES_COLORS+"255255255.jpg")){
                elevationBufferedImageFileName=Path.IMAGES_COLORS+"glass_panel.jpg";
            }
        }
		return elevationBufferedImageFileName;
	}


    public void destroy2DElevation(){
        // The superclass runs first. The nodes are nulled afterwards so the next draw rebuilds
        // them.
        super.destroy2DElevation();
        if(imageNode!=null){
            imageNode.removeFromParent();
            imageNode=null;
        }
        if(customDescNode!=null){
            customDescNode.removeFromParent();
            customDescNode=null;
        }
        if(horizontalIceDimension!=null){
            horizontalIceDimension.destroy();
            horizontalIceDimension=null;
        }
        if(verticalIceDimension!=null){
            verticalIceDimension.destroy();
            verticalIceDimension=null;
        }
    }


    /**
     * Only drops references. Detaching from the 2D tree is done in cutFromTree2D, which keeps the
     * references.
     */
    public void destroy2DAsset(){
        super.destroy2DAsset();
        tileShapeNode=null;
        selectionLabelNode=null;
    }

    public void cutFromTree2D(){
        super.cutFromTree2D();
        if(tileShapeNode!=null){
            tileShapeNode.removeFromParent();
        }
        if(selectionLabelNode!=null){
            selectionLabelNode.removeFromParent();
        }
    }

     public void drawCustomItemText(int side, Ice2DContainer helper, SolutionSetting games) {
        int fontSize=4;
        float scaleVector=1.f, xOffSet=0f;
        String customDescription = null;
        if(getMaterial(getMaterialKey())!=null)customDescription=getMaterial(getMaterialKey()).getCustomDescription();
        if (customDescription == null || customDescription.equals("")) return;
        // Only a side-1 tile seen from view side -1 is mirrored: x is scaled by -1 and offset by
        // the panel width plus 12. For example, tile width 24 and panel width 48 put the text at x
        // = -12 + 60 = 48.
        if(getSide()==1 && helper.getSide()==-1){
            scaleVector=-1.f;
            xOffSet=getParentPanel().getXDimension()+12.0F;
        }
        // Text is centred horizontally, 10 units above the tile's mid-height.
        Point3f worldPoint = new Point3f((getXDimension()/2.f)*scaleVector+xOffSet, (getYDimension()/2.f)+10.f, 0f);
        // Cloned so the scale does not alter the entity's own world matrix.
        Matrix4f matrix = (Matrix4f) getEntWorldSpaceMatrix().clone();
        Transform3D transform3D = new Transform3D();
        transform3D.setScale(new Vector3d(scaleVector, 1d, 1d));
        Matrix4f scaleMatrix = new Matrix4f();
        transform3D.get(scaleMatrix);
        matrix.mul(scaleMatrix);

        customDescNode = new Ice2DMultipleTextNode("Elevation Tags", this, matrix, customDescription, Color.blue, worldPoint);
        helper.add(customDescNode);
        customDescNode.showWithWhiteBackground(true);
        customDescNode.setFont(new Font("Arial", Font.PLAIN, fontSize));
        customDescNode.setCentered(true);
        customDescNode.setNeedPseudoMoveMatrices(false);
    }

    public StickLineInterface getBottomEdge() {
        if(edges!=null){
            return (StickLineInterface) edges.get(3);
        }else{
            return null;
        }
    }

    public StickLineInterface getEndEdge() {
        return (StickLineInterface) edges.get(2);
    }

    public StickLineInterface getTopEdge() {
        if(edges!=null){
            return (StickLineInterface) edges.get(1);
        }else{
            return null;
        }
    }

    public StickLineInterface getStartEdge() {
        return (StickLineInterface) edges.get(0);
    }

    // Corner indices: 0 start-bottom, 1 start-top, 2 end-top, 3 end-bottom
    public void setBottomEdge(StickLineInterface bottomEdge) {
        edges.setElementAt((StickLineInterface) bottomEdge,3);
        calculateCorner(0, 0, 3);
        calculateCorner(3, 2, 3);
    }

    public void setEndEdge(StickLineInterface endEdge) {
        edges.setElementAt((StickLineInterface) endEdge,2);
        calculateCorner(2, 2, 1);
        calculateCorner(3, 2, 3);
    }

    public void setTopEdge(StickLineInterface topEdge) {
        edges.setElementAt((StickLineInterface) topEdge, 1);
        calculateCorner(1, 0, 1);
        calculateCorner(2, 2, 1);
    }

    public void setStartEdge(StickLineInterface startEdge) {
        edges.setElementAt((StickLineInterface) startEdge, 0);
        calculateCorner(1, 0, 1);
        calculateCorner(0, 0, 3);
    }

    /**
     * Copies the vector without recomputing corners.
     */
    public void setEdges(Vector edges) {
        this.edges =new VectorWithUndo(edges);
    }

    /**
     * Compares only the diagonal corners 0 and 2, within 0.01. An invalid tile is never a
     * duplicate.
     */
    public boolean isDuplicate(TileInterface tile){
        boolean isDuplicate = false;
        if (!tile.isInvalid()) {
            Point3f point1a = (Point3f)corners.get(0);
            Point3f point1b = (Point3f)corners.get(2);
            Point3f point2a = (Point3f)tile.getCorners().get(0);
            Point3f point2b = (Point3f)tile.getCorners().get(2);

            if (MathUtilities.isSamePoint(point1a, point2a, 0.01F)
                 &&  MathUtilities.isSamePoint(point1b, point2b, 0.01F) )
            {
              isDuplicate = true;
            }
        }
        return isDuplicate;
    }

    public EntityObject frameClone(EntityObject p) {
        return buildFrameClone(new BasicTile(getId(), getCurrentType(), getCurrentOption()), p);
    }

    public EntityObject buildFrameClone(BasicTile newTile, EntityObject p) {
        super.buildClone(newTile);

        newTile.invalid        = this.invalid;
        newTile.corners        = ConversionUtilities.point3fVectorClone(corners);
        newTile.realCorners        = ConversionUtilities.point3fVectorClone(realCorners);

        newTile.edges          = new VectorWithUndo(edges.size(), 1);
        StickLineInterface edge;
        Iterator loop          = edges.iterator();
        while (loop.hasNext()) {
          edge = (StickLineInterface)loop.next();
          // Null edges are kept as null entries so each index still means start, top, end or
          // bottom.
          if (edge != null) {
            // Each edge is re-resolved against p rather than shared with this tile.
            newTile.edges.add(edge.cloneReference(p));
          } else {
            newTile.edges.add(null);
          }
        }        
        return newTile;
    }

    public String getDescriptionDetails(int viewSide, int filter) {
        String stat = null;

        // Formatted as "width X height : area".
        stat = MeasurementUtility.parseUnitToString(getWidth()) +
            " X " +
            MeasurementUtility.parseUnitToString(getHeight()) +
            " : " +
            MeasurementUtility.parseAreaUnitToString(getItemQuantity());

        return stat;
    }

    public void fixTileMissingEdge() {
        // Acts only when all four edges are null; a partly set tile is left as is. With this
        // setter order, every corner's last recomputation happens after both of its edges are set.
        if (getStartEdge() == null && 
          getEndEdge() == null && 
          getTopEdge() == null && 
          getBottomEdge() == null) {
          PanelInterface panel = getParentPanel();
          if(panel!=null){
            FrameInterface frame = panel.getPhysicalFrame();
            if(frame!=null){
                setStartEdge(frame.getStartExtrusion());
                setEndEdge(frame.getEndExtrusion());
                setTopEdge(frame.getTopExtrusion());
                setBottomEdge(frame.getBottomExtrusion());
            }
          }

        }
    }

    /**
     * The arguments are ignored. Position comes from realCorners[0], rotation is zeroed, and the
     * matrix is rebuilt before the dimensions.
     */
    public void transformToWorld(Point3f position, float xDim, float yDim, float zDim, float rotation) {
        setBasePoint((Point3f) realCorners.get(0));
        setRotationVector(0,0,0);
        calculateEntityParentSpaceMatrix();
        setDimensions();
    }

    public int getSide() {        
        // Defaults to -1 when the tile is not under a tile group.
        int side = -1;
        TileGroupInterface tileGroup = getTileGroup();
        if (tileGroup!= null) {
          side = tileGroup.getSide();
        }
        return side;
    } 

    public TileGroupInterface getTileGroup() {
        return (TileGroupInterface) getParent(TileGroupInterface.class);
    }
    
    public int getRealSide() {
        Segment segment = getParentSegment();
        int returnSide = -1;

        boolean isFlippedSegment = false;
        if (segment != null) {
          isFlippedSegment = segment.isFlipped();
        }
        
        // On a flipped segment, sides 0 and 1 swap. Any other side, including -1, returns -1.
        if (isFlippedSegment) {
          int currentSide = getSide();

          if (currentSide == 0) {
            returnSide = 1;
          } else if (currentSide == 1) {
            returnSide = 0;
          }
        } else {
          returnSide = getSide();
        }

        return returnSide;
    }
        
    /**
     * Returns the nearest Segment ancestor, or null if there is none.
     */
    public Segment getParentSegment()
    {
      EntityObject parent = getParentEntity();
      EntityObject returnParent = null;
      while (returnParent == null && parent != null) {
        if (parent instanceof Segment) {
          returnParent = parent;
        } else {
          parent = parent.getParentEntity();
        }
      }
      return (Segment)returnParent;
    }

    public void setDimensions() {
        // Width is taken from the bottom edge (corner 3 minus corner 0) and height from the start
        // edge (corner 1 minus corner 0). A size within 0.01 of zero becomes 1. Negative sizes are
        // kept.
        float diffX = ((Point3f)realCorners.get(3)).x - ((Point3f)realCorners.get(0)).x;
        setXDimension(diffX);
        if(MathUtilities.isSameFloat(getXDimension(), 0f, 0.01F)){
            setXDimension(1);
        }
        float diffY = ((Point3f)realCorners.get(1)).y - ((Point3f)realCorners.get(0)).y;
        setYDimension(diffY);
        if(MathUtilities.isSameFloat(getYDimension(), 0f, 0.01F)){
            setYDimension(1);
        }
        // A fixed thickness, independent of the corners.
        setZDimension(0.5511F);
        
    }

    /**
     * Missing static attributes leave the current dimension unchanged.
     */
    protected void calculateDimensions() {        
        FloatAttribute fa = (FloatAttribute) getAttributeObject("XDimension_Static",
                                                                "XDimension");
        if (fa != null) { setXDimension(fa.getCurrentValue()); }

        fa = (FloatAttribute) getAttributeObject("YDimension_Static",
                                                                 "YDimension");
        if (fa != null) { setYDimension(fa.getCurrentValue()); }

        fa = (FloatAttribute) getAttributeObject("ZDimension_Static",
                                                                 "ZDimension");
        if (fa != null) { setZDimension(fa.getCurrentValue()); }
    }

    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter writer)
          throws IOException {

      super.writeXMLFields(xmlWriter,writer);

      saveCornersAndEdges(xmlWriter);
      saveHeighExtendedFlag(xmlWriter);

       // On reading, a missing element falls back to 1.
       xmlWriter.writeTextElement("numberOfSpannedTiles", numberOfSpannedTiles+"");
    }

    protected void saveCornersAndEdges(XMLWriter xmlWriter)
        throws IOException {
      xmlWriter.writeElement("corners");
      savePoint3fVectorToXML(xmlWriter, corners);
      xmlWriter.closeElement("corners");

      xmlWriter.writeElement("realCorners");
      savePoint3fVectorToXML(xmlWriter, realCorners);
      xmlWriter.closeElement("realCorners");

      xmlWriter.writeElement("edges");
      saveExtrusionVectorToXML(xmlWriter, edges);
      xmlWriter.closeElement("edges");
    }

    protected void saveHeighExtendedFlag(XMLWriter xmlWriter)
        throws IOException {
      xmlWriter.writeTextElement("heightExtendedTile", heightExtendedTile ? "true" : "false");
    }

    private void savePoint3fVectorToXML(XMLWriter xmlWriter, Vector vec)
        throws IOException {
      for (int i = 0; i < vec.size(); i++) {
        // Each corner is written with Point3f's toString format, which the loader must be able to
        // parse.
        xmlWriter.writeElement("corner" + i);
        xmlWriter.writeTextElement("value", vec.get(i) + "");
        xmlWriter.closeElement("corner" + i);
      }
    }

    private void saveExtrusionVectorToXML(XMLWriter xmlWriter, Vector vec)
        throws IOException {
      for (int i = 0; i < vec.size(); i++) {
        // Null edges are not written. The index in the "edge" element name is the only record of
        // an edge's position.
        if (vec.get(i) != null) {
          xmlWriter.writeElement("edge" + i);
          ( (StickLineInterface) vec.get(i)).writeReferenceToXML(xmlWriter);
          xmlWriter.closeElement("edge" + i);
        }
      }
    }

    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode mutableTreeNode, PersistentFileManager.FileReader reader){
        super.setFieldInfoFromXML(node, mutableTreeNode, reader);

        // Reads in the same order that writeXMLFields writes.
        loadCornersAndEdges(node,mutableTreeNode);
        loadHeightExtendedFlag(node,mutableTreeNode);
        numberOfSpannedTiles=getIntValueFromXML("numberOfSpannedTiles",node,1);
    
    }

    protected void loadCornersAndEdges(Node node,DefaultMutableTreeNode mutableTreeNode){

        // Replaces both corner vectors and the edge vector wholesale. Corners are not recomputed
        // from the loaded edges.
        corners = loadPointVectorFromXML(node,mutableTreeNode,"corners");

        realCorners = loadPointVectorFromXML(node,mutableTreeNode,"realCorners");

        Vector extrusionvec= loadExtrusionVectorFromXML(node,mutableTreeNode);
        edges =new VectorWithUndo(extrusionvec);
    }


}
