/*
 * Models a flat rectangular area whose footprint comes from the rectangle held in iSquare, with a
 * height kept in the "FixedAreaHeight" float attribute. setPoints, setFromISquare and setHeight
 * copy that rectangle into the entity: its centre becomes the base point and its width and height
 * become the X and Y dimensions, while the attribute value becomes the base point's z. Each
 * renderer is gated by a per-render-type dirty flag and redraws only when that flag is set, then
 * clears it. In 2D a unit-square node is placed by a matrix. In 3D two textured unit quads are
 * scaled by the dimensions. For CAD a block reference is created once and later updated in place.
 */
package net.lanmerex.icelib.main;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DFixedHeightAreaNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;

public class FixedHeightArea extends TransformableEntity implements ISquarePaintable, SpecialCadDrawable {
	public static final String GRAY = "Gray04.jpg";
	public static final String LIGHTMAP = "WallLightMap_Final4.jpg";

	/**
	 * Only cloned and reached through its accessors; the sizing and drawing code below reads
	 * iSquare's rectangle instead of this field.
	 */
	protected Rectangle2D.Float rectangle = new Rectangle2D.Float();
	/**
	 * The footprint source: setFromISquare, setHeight, drawCad and getIceCadScale all read its
	 * rectangle, so it must be framed before those calls give a real size.
	 */
	protected ISquare iSquare;
	/**
	 * Created lazily by draw2D and reused on later redraws; destroy2DAsset clears it so the next
	 * draw2D builds a fresh one.
	 */
	protected Ice2DFixedHeightAreaNode ice2DNode;
	
	/**
	 * When true, draw3D hands the whole job to the superclass; by default this class builds its
	 * own two quads.
	 */
	protected boolean useTransformableDraw3D = false;

/**
 * The constructors chain down, filling in the name, then the type's default option, then a display
 * name and a new base point.
 */
public FixedHeightArea(TypeObject type) {
	this("FixedHeightArea", type);
}


public FixedHeightArea(String name, TypeObject type) {
	this(name, type, type.getDefaultOption());
}


public FixedHeightArea(String name, TypeObject type, OptionObject option) {
	this(name, "Fixed Height Area", type, option, new Point3fWithUndo());
}


/**
 * Every constructor ends here, so each instance starts with its own new ISquare.
 */
public FixedHeightArea(String name, String displayName, TypeObject type, OptionObject option, net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo basePoint) {
	super(name, displayName, type, option, basePoint);
	iSquare = new ISquare();
}
  public Object clone(){
    return buildClone( new FixedHeightArea( getId(), currentType, currentOption ) );
  }

  /**
   * Copies the rectangle and iSquare through their clone methods rather than assigning the same
   * objects, after the superclass has copied its own state.
   */
  public net.lanmerex.icelib.main.EntityObject buildClone( FixedHeightArea clonedEntity ){
    super.buildClone( clonedEntity );
    clonedEntity.setRectangle( ( Rectangle2D.Float )rectangle.clone() );
    clonedEntity.setISquare( ( ISquare )iSquare.clone() );
    return clonedEntity;
  }


  public String toString(){
    return super.toString();
  }

/**
 * Children are drawn on every call, even when this entity is clean and returns early.
 */
public void draw2D(int renderType, Ice2DContainer ice2DContainer, SolutionSetting selectedOption) {
	drawChildren2D(renderType, ice2DContainer, selectedOption);
	if(!isDirty(renderType)) return;

	// The clone keeps iSquare's rectangle unchanged, because setFrame then turns the copy into a
	// unit square at the origin; size and placement reach the node only through
	// entityParentSpaceMatrix.
	Rectangle2D.Float r = (Rectangle2D.Float)iSquare.getRectangle().clone();
	r.setFrame(0d, 0d, 1d ,1d);
	if(ice2DNode == null) {
		ice2DNode = new Ice2DFixedHeightAreaNode(getLayerName(), this, entityParentSpaceMatrix, r);
	} else {
		ice2DNode.setRectangle(r);
		ice2DNode.setMatrix(entityParentSpaceMatrix);
	}

	// Needed because the same node is reused after cutFromTree2D detaches it, and adding it again
	// without this check could put it in the container twice.
	if(!ice2DContainer.containsNode(ice2DNode)) {
		ice2DContainer.add(ice2DNode);
	}
	setNotDirty(renderType);
}

public Ice2DNode getIce2DNode() {
	return ice2DNode;
}

public void draw3D(Group root, int renderType) {
	
	if (useTransformableDraw3D){
		
		super.draw3D(root, renderType);
		
	} else {
		
		// When clean, the existing geometry is kept and only the children get a chance to redraw.
		if(!isDirty(renderType)){
			drawChildren3D(root, renderType);
			return;
		}
	
		// Called before the fields below are replaced with new scene-graph objects.
		destroy3D();
	
		entityMainTG = new TransformGroup();
		entityMainT = new Transform3D();
		Matrix4f v = Xith3DViewTransform.getViewMatrix();
	
		// Built as identity × view × world; the debug transform is copied from this before the
		// size scale is applied, so the debug group is not stretched by the dimensions.
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		matrix.mul(v);
	    matrix.mul(getEntWorldSpaceMatrix());
		entityDebugTG = new TransformGroup();
	    debugSwitch = new Switch();
	    entityDebugT = new Transform3D();
	    entityDebugT.set((Matrix4f)matrix.clone());
	
	    // Scales the unit quads to the area size: with X=120 and Y=60, the corner (0.5, 0.5, -0.4)
	    // becomes (60, 30, -0.4) before the world and view transforms.
	    matrix.mul(getEntityASETransformMatrix());
	
		entityMainT.set(matrix);
		entityMainTG.setTransform(entityMainT);
	
		iceBranch = new IceBranchGroup(this);
	
		// If the image file cannot be read, the image pool's placeholder texture is used, so the
		// quad is still built.
		Texture2D grayTex = null;;
		try {
		grayTex = ImagePool.getImagePool().getTexture(Path.ICE_SKY_ASE, GRAY, true);
		} catch(IOException e)
		{ grayTex = (Texture2D)(ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", GRAY)); }
		Texture2D lightTex;
		try {
		lightTex = ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, LIGHTMAP, true);
	    } catch (IOException e){
			lightTex = (Texture2D)(ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", LIGHTMAP)); 
		}
		// A unit square at z = -0.4 with the gray texture; its last two arguments grow with the
		// size, so a 120 by 60 area passes 12 and 6.
		TexturePolygon topPoly = new TexturePolygon(
			new Point3f( -0.5f , -0.5f , -0.4f ),
			new Point3f( 0.5f , -0.5f , -0.4f ),
			new Point3f( 0.5f , 0.5f , -0.4f ),
			new Point3f( -0.5f , 0.5f , -0.4f ),
			true,
			grayTex,
			false,
			0.1f*getXDimension(),
			0.1f*getYDimension());
		// The same square with its corners listed in reverse order, carrying the light map; for
		// X=120 the passed factor is 0.12, and the other factor is fixed at 1.
		TexturePolygon shadePoly = new TexturePolygon(
			new Point3f( -0.5f , 0.5f , -0.4f ),
			new Point3f( 0.5f , 0.5f , -0.4f ),
			new Point3f( 0.5f , -0.5f , -0.4f ),
			new Point3f( -0.5f , -0.5f , -0.4f ),
			true,
			lightTex,
			false,
			getXDimension()/1000.0f,
			1.0f);
	    model3D = new Group();
	model3D.addChild(topPoly);
	    model3D.addChild(shadePoly);
	if (net.lanmerex.icebox.IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) Utility3D.traverseSetTransparency(model3D,net.lanmerex.icebox.IceBoxApp.TRANSPARENCY_LEVEL_3D);
	    entityMainTG.addChild(model3D);
	
	    // Child 0 is an empty group and child 1 holds the geometry, so selecting child 0 hides the
	    // area without removing it from the scene.
	    layer3DSwitch = new Switch();
	    layer3DSwitch.addChild(new Group());
	    layer3DSwitch.addChild(entityMainTG);
	
	    layer3DSwitch.setWhichChild(1);
	
		iceBranch.addChild(layer3DSwitch);
		root.addChild(iceBranch);
		// Run only after the branch is attached to root; the flag is cleared before the children
		// draw.
		transparencyLevelToggle();;
		syncSelections();
		setNotDirty(renderType);
		drawChildren3D(root, renderType);
		
	}

}

  /**
   * Builds the same two quads into the given group, but holds every node in locals, so this
   * entity's own 3D fields stay as they were and no debug group is made. It also requires draw3D()
   * to be true, takes the gray texture from a different folder, and always lets the children draw.
   */
  public void draw3DForProxyEntity(Group iceBranch, int renderType){
    if(isDirty(renderType) && draw3D()){
      setNotDirty(renderType);

      TransformGroup entityMainTG = new TransformGroup();;
      Transform3D entityMainT = new Transform3D();
      Matrix4f v = Xith3DViewTransform.getViewMatrix();

      Matrix4f matrix = new Matrix4f();
      matrix.setIdentity();
      matrix.mul(v);
      matrix.mul(getEntWorldSpaceMatrix());
      matrix.mul( getEntityASETransformMatrix() );

      entityMainT.set(matrix);
      entityMainTG.setTransform(entityMainT);

      TransformGroup transformGroup = new TransformGroup();
      Texture2D grayTex = null;;
      try {
      grayTex = ImagePool.getImagePool().getTexture(Path.ICE_FLOOR_ASE,GRAY, true);
    }catch(IOException e){
      grayTex = (Texture2D)(ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", GRAY));
    }
      Texture2D lightTex;
      try {
      lightTex = ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON,LIGHTMAP, true);
      }catch (IOException e){
        lightTex = (Texture2D)(ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", LIGHTMAP));
      }
      TexturePolygon topPoly = new TexturePolygon(
                              new Point3f( -0.5f , -0.5f , -0.4f ),
                              new Point3f( 0.5f , -0.5f , -0.4f ),
                              new Point3f( 0.5f , 0.5f , -0.4f ),
                              new Point3f( -0.5f , 0.5f , -0.4f ),
                              true,
                              grayTex,
                              false,
                              0.1f*getXDimension(),
                              0.1f*getYDimension());

      TexturePolygon shadePoly = new TexturePolygon(
                             new Point3f( -0.5f , 0.5f , -0.4f ),
                             new Point3f( 0.5f , 0.5f , -0.4f ),
                             new Point3f( 0.5f , -0.5f , -0.4f ),
                             new Point3f( -0.5f , -0.5f , -0.4f ),
                             true,
                             lightTex,
                             false,
                             getXDimension()/1000.0f,
                             1.0f);
      Group model3D = new Group();
      model3D.addChild(topPoly);
      model3D.addChild(shadePoly);
      if (net.lanmerex.icebox.IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) Utility3D.traverseSetTransparency(model3D,net.lanmerex.icebox.IceBoxApp.TRANSPARENCY_LEVEL_3D);
      entityMainTG.addChild(model3D);

      Switch layer3DSwitch = new Switch();
      layer3DSwitch.addChild(new Group());
      layer3DSwitch.addChild(entityMainTG);

      layer3DSwitch.setWhichChild(1);

      transformGroup.addChild(layer3DSwitch);

      iceBranch.addChild(transformGroup);
      transparencyLevelToggle();
    }
    drawChildren3DForProxyEntity(iceBranch, renderType);
  }

  /**
   * The Z factor stays 1, so the quads keep their z of -0.4 while X and Y stretch to the area's
   * dimensions.
   */
  public Matrix4f getEntityASETransformMatrix(){
    javax.media.j3d.Transform3D t3d = new javax.media.j3d.Transform3D();
    t3d.setScale(new Vector3d(getXDimension(), getYDimension(), 1));
    Matrix4f mat = new Matrix4f();
    t3d.get(mat);
    return mat;
  }

    public void destroy2DAsset(){
      super.destroy2DAsset();
      ice2DNode = null;
    }

  /**
   * The node stays in ice2DNode after being detached, so a later draw2D reuses it and adds it
   * back.
   */
  public void cutFromTree2D() {
    super.cutFromTree2D();
    if(ice2DNode != null){
      ice2DNode.removeFromParent();
    }
  }

  private void drawBoxSelectRect(Graphics2D g2d){
    float[] dash = {2f, 3f};
    java.awt.Stroke defaultStroke = g2d.getStroke();
    java.awt.Stroke dashedLine =
      new java.awt.BasicStroke(
        1f,
        java.awt.BasicStroke.CAP_ROUND,
        java.awt.BasicStroke.JOIN_ROUND,
        1f,
        dash,
        1f);

    g2d.setStroke(dashedLine);
    g2d.setColor(java.awt.Color.BLACK);
    g2d.setStroke(defaultStroke);
    g2d.setColor(java.awt.Color.BLACK);
  }

    public ISquare getISquare(){
      return iSquare;
    }

    /**
     * For a rectangle at (10, 20) sized 100 by 40, the base point becomes (60, 40, 0) and the
     * dimensions 100 and 40; the z of 0 drops any height until solve or setHeight restores it.
     */
    public void setFromISquare(){
      this.setBasePoint((float)iSquare.getRectangle().getCenterX(), (float)iSquare.getRectangle().getCenterY(), 0);
      this.setXDimension(iSquare.getRectangle().width);
      this.setYDimension(iSquare.getRectangle().height);
    }



    public void setIce2DNode(Ice2DFixedHeightAreaNode ice2DNode){
      this.ice2DNode = ice2DNode;
    }


/**
 * Accessor for property rectangle.
 */
public Rectangle2D.Float getRectangle() {
	return rectangle;
}

public void setRectangle(Rectangle2D.Float newRectangle) {
	rectangle = newRectangle;
}

    public void setISquare(ISquare iSquare){
      this.iSquare = iSquare;
    }


/**
 * Starts from the attribute's value, or from 0 when the attribute is missing. In confirm mode the
 * user is asked, and a null or empty entry keeps the old value; otherwise the entry is converted
 * back through invertUnit. The result becomes the base point's z and is written to the attribute,
 * and the footprint is re-read from iSquare.
 */
public void setHeight(javax.swing.JFrame window) {

    double newBasePoint = 0, oldBasePoint = 0;
    FloatAttribute fa = (FloatAttribute)getAttributeObject("FixedAreaHeight");

    if(fa != null){
	    oldBasePoint = fa.getCurrentValue();
	    newBasePoint = oldBasePoint;
    }

    if (net.lanmerex.icebox.IceBoxApp.confirmMode == true) {
        net.lanmerex.utilities.InputDialog inputDialog = new net.lanmerex.utilities.InputDialog(window,"Set Height","Enter the height: ",net.lanmerex.utilities.MeasurementUtility.parseUnitToString(oldBasePoint),-Float.MIN_VALUE,Float.MAX_VALUE);

        String in = inputDialog.getUserEntry();

        if(in!=null&&!in.isEmpty())
            newBasePoint = net.lanmerex.utilities.MeasurementUtility.invertUnit(inputDialog.getUserInput());
    }
  this.setBasePoint((float)iSquare.getRectangle().getCenterX(), (float)iSquare.getRectangle().getCenterY(), (float)newBasePoint);

  if(fa != null){
    fa.setCurrentValue((float)newBasePoint);
  }
  this.setXDimension(iSquare.getRectangle().width);
  this.setYDimension(iSquare.getRectangle().height);
}

/**
 * The option and the child types are refreshed only when the entity is modified. Afterwards, the
 * base point's z is reset from the attribute, so the attribute wins over any height the superclass
 * left behind.
 */
public void solve(){
	if(isModified()){
		modifyCurrentOption();
		validateChildTypes();
	}
	super.solve();
	setFieldsFromAttributeHashMap();
}


    /**
     * Expects the "FixedAreaHeight" attribute to be present; keeps x and y and replaces only z.
     */
    public void setFieldsFromAttributeHashMap(){
      this.setBasePoint(this.getBasePoint3f().x, this.getBasePoint3f().y, ((FloatAttribute)getAttributeObject("FixedAreaHeight")).getCurrentValue());
    }

  /**
   * Registers this entity with the 2D renderer for stamping and reports success in all cases.
   */
  public boolean setSpecialStampableSolution(Solution solution){
    IceBoxApp.getMainPanel().getRender2D().setStampingISquareSolution(this);
    return true;
  }

  /**
   * cadNode must be an ICadRootNode. The block reference is placed on the layer at index 2 of its
   * list, created on the first dirty call, and on later calls updated in place with the
   * rectangle's size and a Z scale of 0. Each path passes its own scheduled-action code.
   */
  public void drawCad(ICadTreeNode cadNode, int renderType){
    if(isDirty(renderType)){
      setNotDirty(renderType);

      ICadLayerTreeNode cadLayerTreeNode;
                        cadLayerTreeNode = (((ICadRootNode)cadNode).getLayers().get(2));

      Rectangle2D.Float rect = iSquare.getRectangle();
      if(blockRefNode == null){
        blockRefNode = new ICadBlockRefNode(
          this,
          get2DCadBlockFileName(),
          get2DCadBlockPathAndFile(),
          getBasePointWorldSpace(),
          getRotationWorldSpace(),
          (float)rect.getWidth(),
          (float)rect.getHeight(),
          0
        );
        blockRefNode.setScheduledAction(0);
        cadLayerTreeNode.addChild(blockRefNode);
      } else {
        blockRefNode.setInsertionPoint(getBasePointWorldSpace());
        blockRefNode.setRotation(getRotationWorldSpace());
        blockRefNode.setXScale((float)rect.getWidth());
        blockRefNode.setYScale((float)rect.getHeight());
        blockRefNode.setZScale(0);
        blockRefNode.setScheduledAction(2);
      }
    }
  }

   public void drawIceCadDotNet(
           int renderType,
           IceCadNodeContainer cadNodeContainer,
           IceCadIceApp solution){
    // The dirty flag is cleared even when the three checks below stop the update.
    if(this.isDirty(renderType)){
        setNotDirty(renderType);
        if(isCadPaintable() && drawCAD() && shouldDrawCadPlan()){
            updateIceCadBlockRefNode(cadNodeContainer, solution);
        }
    }
  }

 public Point3f getIceCadPosition(){
   return getBasePointWorldSpace();
 }

protected float getIceCadRotation(){
  return this.getRotationWorldSpace();
}

/**
 * The Z of 0 matches the Z scale that drawCad gives the block reference.
 */
protected Point3f getIceCadScale(){
  Rectangle2D.Float rect = iSquare.getRectangle();
  return new Point3f((float)rect.getWidth(),(float)rect.getHeight(),0);
}

  /**
   * After it is marked, the reference is dropped, so the next drawCad creates a new one.
   */
  public void destroyCad(){
    if(blockRefNode != null){
      blockRefNode.setScheduledAction(1);
      blockRefNode = null;
    }
    super.destroyCad();
  }



  public DrawMode[] getInsertionTypes() {
    DrawMode returnVal[] ={DrawMode.DRAW};
    return returnVal;
  }

  public int getNumberOfPoints() {
    return 2;
  }

  /**
   * The base point set from pt1 is replaced at once by setFromISquare with the rectangle's centre.
   * For example, diagonal (0,0)–(100,50), if the grid leaves it unchanged, gives a centre of
   * (50,25) and dimensions of 100 by 50.
   */
  public void setPoints(Point3f pt1, Point3f pt2, Point3f pt3) {
    setBasePoint(pt1);
    iSquare.setFrameFromDiagonal(pt1.x,pt1.y,pt2.x,pt2.y,net.lanmerex.icebox.IceBoxMainPanel.gridState,net.lanmerex.icebox.canvas2d.Render2D.gridSpace);
    setFromISquare();
  }

  /**
   * The context is stored in shaderContext as well as returned.
   */
  public GLSLContext createShaderProgramContext(Shape3D shape) {
  	shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(net.lanmerex.icebox.ice3dviewer.shaders.CeilingShader.class));
  	return shaderContext;
  }
  
  }
