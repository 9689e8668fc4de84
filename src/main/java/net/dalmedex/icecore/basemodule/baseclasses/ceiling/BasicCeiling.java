/*
 * Builds a ceiling whose shape comes from the floor it sits under. get3DModel looks up that floor,
 * copies its outline into iShape and fills gridTiles, gridPoints and ceilingSlabShape from it; the
 * private shape builders then read those fields, so they are only valid after a successful
 * getDataFromFloor. Heights come from string attributes (CeilingHeight, PlenumHeight) and the
 * Is_Drop_Ceiling flag, which adds a raised slab and vertical wire lines. In 2D the ceiling adds
 * one zero-size white light-shape node to its layer and removes it again when cut or destroyed.
 */
package net.dalmedex.icecore.basemodule.baseclasses.ceiling;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.shaders.CeilingShader;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.shape.IShape;
import net.lanmerex.icelib.main.shape.gridmaker.GridMaker;
import net.lanmerex.icelib.main.shape.gridmaker.GridTile;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor3DPainter;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorUtils;
import net.dalmedex.icecore.basemodule.baseclasses.floor.FloorFilter;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

public class BasicCeiling extends TransformableEntity {
	
	private static final long serialVersionUID = -6127007661278033344L;
	
	private static Logger logger = Logger.getLogger(BasicCeiling.class);
	
	/**
	 * Reassigned by calculateGridAndTiles and added under a new transform group on each
	 * drop-ceiling build.
	 */
	private Shape3D ceilingSlabShape = new Shape3D();
	
	/**
	 * Final tiles from GridMaker; when empty, getCeilingTilesShape3D returns null and no tiles are
	 * drawn.
	 */
	private ArrayList<GridTile> gridTiles = new ArrayList<GridTile>();
	/**
	 * Derived from gridTiles and the outline; each point becomes one vertical wire line in
	 * getTBarWireShape3D.
	 */
	private ArrayList<Point3f> gridPoints = new ArrayList<Point3f>();
	
	/**
	 * Outline of the parent floor, set in getDataFromFloor and null until then.
	 */
	private IShape iShape = null;
	
	/**
	 * Texture file name for the ceiling tiles
	 */
	public static final String CEILING_JPG = "ceiling.jpg";
	
	/**
	 * Plenum height used when the PlenumHeight attribute is not set.
	 */
	public static float CEILING_DEPTH_DEFAULT = 24f;
	/**
	 * Half of this is subtracted when placing the base group relative to the tile height.
	 */
	public static float CEILING_TILE_THICKNESS = .25f;
	
	/**
	 * Created lazily in draw2D and set back to null on cut or destroy, so the next draw builds a
	 * new one.
	 */
	private Ice2DLightShapeNode ceilingInvisibleShape;
	
	/**
	 * Constructor
	 * @param id
	 * @param type
	 * @param option
	 */
	public BasicCeiling(
			String id,
			TypeObject type,
			OptionObject option) {
		super(id,type,option);
	}
	
	@Override
	public Object clone(){
		// Only id, current type and current option go to the new instance; buildClone receives it
		// to complete the copy.
		return this.buildClone(new BasicCeiling(getId(),currentType,currentOption));
	}
	
	public void setCeilingVisible(boolean visibility){
		// Stored as the string "true" or "false".
		this.modifyAttributeValue("CeilingVisibility", visibility + "");
	}
	
	public float getPlenumHeight(){
		// Falls back to CEILING_DEPTH_DEFAULT, 24 unless reassigned.
		return this.getAttributeValueAsFloat("PlenumHeight", CEILING_DEPTH_DEFAULT);
	}
	
	public void setPlenumHeight(float plenumHeight){
		this.modifyAttributeValue("PlenumHeight", plenumHeight+"");
	}
	
	public float getCeilingDeckHeight(){
		// No default is passed here, unlike getPlenumHeight.
		return this.getAttributeValueAsFloat("CeilingHeight");
	}
	
	public void setCeilingDeckHeight(float ceilingDeckHeight){
		this.modifyAttributeValue("CeilingHeight", ceilingDeckHeight+"");
	}
	
	public boolean isDropCeiling(){
		// Only the exact string "Yes" counts; a missing attribute reads as "No".
		return "Yes".equals(this.getAttributeValueAsString("Is_Drop_Ceiling","No"));
	}		

	public String getAttributeExplorerCategory() {
		return "Ceiling";
	}
	
	private BasicFloor getMyFloor() {
		// Walks up the parents with FloorFilter; null when the ceiling is not under a floor.
		FloorFilter filter = new FloorFilter();
		BasicFloor myFloor = this.getParent(filter);
		return myFloor;
	}

	/**
	 * @param floor
	 * @return true if successful
	 */
	private boolean getDataFromFloor(BasicFloor floor) {
		// On false nothing is recalculated, but a null outline still overwrites iShape while
		// gridTiles, gridPoints and the slab keep earlier values.
		if(floor != null) {
			iShape = floor.getIShape();
			if(iShape != null) {
				calculateGridAndTiles(floor);
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/** Calculate ceilingSlabShape, gridTiles and gridPoints
	 * @param floor 
	 */
	public void calculateGridAndTiles(BasicFloor floor) {
		// Uses the iShape field rather than the floor argument, so iShape must already hold the
		// floor's outline before this public method is called.
		ceilingSlabShape = BasicFloor3DPainter.getSlabShape3D(iShape);
		float gridSize = floor.getGridSize();
		float gridRotation = floor.getGridRotation();
		
		ArrayList<Point3f> shape = iShape.getShape();
		// The grid angle is the grid rotation minus the floor rotation, e.g. floor rotation 30 and
		// grid rotation 45 give 15, anchored at the floor origin's base point.
		GridMaker gm = new GridMaker(
				shape, 
				-floor.getRotation() + gridRotation, 
				floor.getFloorOrigin().getBasePoint3f(), 
				gridSize, 
				true, 
				true);
		this.gridTiles = gm.getFinalTiles();
		this.gridPoints = BasicFloorUtils.calculateGridPoints(gridTiles,shape);
	}
	
	protected void handleUpgrades(){
		BasicFloor floor = getMyFloor();
		// Copies the floor's BasicFloorDropCeiling "true" into this ceiling's flag; it only ever
		// sets "Yes", never clears it.
		if(floor!=null && "true".equals(floor.getAttributeValueAsString("BasicFloorDropCeiling"))){
			modifyAttributeValue("Is_Drop_Ceiling", "Yes");
		}
	}
	
	public String getDefaultLayerName(){
		return "Ceiling";
	}

	public Group get3DModel() {
		// Stays empty when there is no floor or the floor has no outline.
		Group tg = new Group();
		BasicFloor floor = getMyFloor();
		if(floor != null) {
			if(getDataFromFloor(floor)) {
				if(isDropCeiling()) {
					// The slab group is added before the tile and base groups, so it comes first
					// among the children.
					addDropCeiling3D(tg);
				}
				float ceilingHeight = getAttributeValueAsFloat("CeilingHeight");
				TransformGroup tgTiles = new TransformGroup();
				Transform3D t3d4 = new Transform3D();
				t3d4.setIdentity();
				// Tiles sit at the ceiling height itself.
				t3d4.setTranslation(new Vector3f(0,0,ceilingHeight));
				tgTiles.setTransform(t3d4);
				TransformGroup tgBase = new TransformGroup();
				Transform3D t3d5 = new Transform3D();
				t3d5.setIdentity();
				// Base offset, e.g. ceiling height 96 gives 0.2 + 96 - 0.125 = 96.075.
				t3d5.setTranslation(new Vector3f(0,0,0.2f + ceilingHeight - CEILING_TILE_THICKNESS/2));
				tgBase.setTransform(t3d5);
				
				Shape3D tiles3D = getCeilingTilesShape3D();
				Shape3D base3D = getCeilingBaseShape3D(iShape);
				
				if(tiles3D != null) {
					tgTiles.addChild(tiles3D);
				}
				if(base3D != null) {
					tgBase.addChild(base3D);
				}
				
				// Wires need the floor's own tile list to be non-empty; they are placed in the
				// tiles group, so they start at ceiling height.
				if(isDropCeiling() && floor != null && floor.getGridTiles().size() > 0){
					tgTiles.addChild(getTBarWireShape3D());
				}
				tg.addChild(tgTiles);
				tg.addChild(tgBase);
			}
		}
		return tg;
	}
	
	private void addDropCeiling3D(Group tg) {
		// Slab height is ceiling height plus plenum plus the floor's bottom-slab edge level, e.g.
		// 96 + 24 plus that level.
		float newHeight = getAttributeValueAsFloat("CeilingHeight") + 
				getPlenumHeight();
		newHeight += BasicFloor.BASIC_FLOOR_DEFAULT_BOTTOM_SLAB_TOP_EDGE_LEVEL;
		
		TransformGroup tgFloorSlab = new TransformGroup();
		Transform3D t3dFloorSlab = new Transform3D();
		t3dFloorSlab.setIdentity();
		t3dFloorSlab.setTranslation(new Vector3f(0,0,newHeight));
		tgFloorSlab.setTransform(t3dFloorSlab);	
		
		if(ceilingSlabShape != null) {
			ceilingSlabShape.setName("Ceiling slab shape");
			tgFloorSlab.addChild(ceilingSlabShape);
		}
		tg.addChild(tgFloorSlab);
	}

	/** get the tiles shape for ceiling
	 * @return a shape built from the grid tiles, or null if there are no tiles
	 */
	private Shape3D getCeilingTilesShape3D() {
		// Null tells get3DModel to skip adding tiles.
		if(gridTiles.isEmpty()) {
			return null;
		}
		Matrix4f matrix4f = new Matrix4f();
		matrix4f.setIdentity();
		// Scale for the cube-mapped texture coordinates computed below.
		matrix4f.setScale(GridTile.BASIC_FLOOR_TILE_TEXTURE_SIZE);
		ArrayList<Point3f> list = new ArrayList<Point3f>();
		for(GridTile tile: gridTiles) {
			// Each tile contributes its triangles built with the negated tile thickness.
			list.addAll(tile.getTileGeometry3D(-GridTile.BASIC_FLOOR_TILE_THICKNESS));
		}
		Shape3D floorShape = Utility3D.getPrelitShapeForTriangles(
				list, 
				true, 
				new Point3f(1000f,1000f,3000f), 
				1f, 
				5f, 
				1.5f, 
				new Colorf(.4f,.4f,.4f), 
				true);
		floorShape.setName("Ceiling tiles");
		Point3f[] tempArray = new Point3f[list.size()];
		list.toArray(tempArray);
		// Bounds are taken from every tile vertex so culling covers the whole tile set.
		floorShape.setBounds(Utility3D.createBoundingBox(tempArray));
		// Coordinates go into texture unit 0 starting at vertex 0, one per triangle vertex in list
		// order.
		TexCoord2f[] textureCoords = Utility3D.getCubeMapping(matrix4f,Utility3D.toPoint3fArray(list));
		
		((TriangleArray) floorShape.getGeometry()).setTextureCoordinates(0, 0, textureCoords);
		
		//----------------------------------------------
		//---------- Apply Textures
		//----------------------------------------------
		
		Texture2D injectionTexture2 = null; 	
		
		TextureUnit[] textureUnits = new TextureUnit[1];
		// If the ceiling texture cannot be read, a placeholder texture from the pool is used so
		// the shape still gets an appearance.
		try {
			injectionTexture2 = ImagePool.getImagePool().getTexture(Path.PRODUCT_PARTS_3D_TEXTURES, CEILING_JPG, true);
		} catch (IOException e1) {
			logger.error("Could not load texture",e1);
			injectionTexture2 = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture(
					"Could not find texture",
					Path.PRODUCT_PARTS_3D_TEXTURES + CEILING_JPG);
		}
		textureUnits[0] = Ice3dAppearance.getNewOrExistingTextureUnit(injectionTexture2,null);
		Appearance appearance2 = new Appearance();
		// Filled polygons with back faces culled, so tiles show only from their front side.
		appearance2.setPolygonAttributes(
				Ice3dAppearance.getNewOrExistingPolygonAttributes(
						PolygonAttributes.POLYGON_FILL, 
						PolygonAttributes.CULL_BACK, 
						0));
		appearance2.setTextureUnits(textureUnits);
		floorShape.setAppearance(appearance2);		
		return floorShape;
	}

	/** get ceilingBaseShape out of IShape
	 * @param iShape
	 * @return ceilingBaseShape
	 */
	private Shape3D getCeilingBaseShape3D(IShape iShape) {
		Matrix4f matrix4f = new Matrix4f();
		matrix4f.setIdentity();
		matrix4f.setScale(BasicFloor3DPainter.BASIC_FLOOR_SLAB_TEXTURE_SIZE);
		// Outline triangles plus those of a reversed copy offset by the negated base thickness,
		// giving the two faces of the base.
		ArrayList<Point3f> list = Utility3D.triangulateCoords(iShape.getShape());
		list.addAll(Utility3D.triangulateCoords(GridTile.getReversedOffsetShape(iShape.getShape(), -GridTile.BASIC_FLOOR_TILE_BASE_THICKNESS)));
		// Empty only when both triangulations produce no triangles.
		if(list.isEmpty()) {
			return null;
		}
		Shape3D floorShape = Utility3D.getPrelitShapeForTriangles(
				list, 
				true, 
				new Point3f(1000f,1000f,3000f), 
				1f, 
				1.5f, 
				1.8f, 
				new Colorf(.4f,.4f,.4f), 
				true);
		floorShape.setName("Ceiling base");
		// Bounds come from the outline points alone, not the offset copy.
		Point3f[] tempArray = new Point3f[iShape.getShape().size()];
		iShape.getShape().toArray(tempArray);
		floorShape.setBounds(Utility3D.createBoundingBox(tempArray));
		TexCoord2f[] textureCoords = Utility3D.getCubeMapping(matrix4f,Utility3D.toPoint3fArray(list));
		
		((TriangleArray) floorShape.getGeometry()).setTextureCoordinates(0, 0, textureCoords);
		
		//----------------------------------------------
		//---------- Apply Textures
		//----------------------------------------------
		
		Texture2D injectionTexture2 = null; 	
		
		TextureUnit[] textureUnits = new TextureUnit[1];
		try {
			// Concrete texture, with the same placeholder fallback as the tiles.
			injectionTexture2 = ImagePool.getImagePool().getTexture(Path.THREE_D_FLOOR, "concreteTile.png", true);
		} catch (IOException e1) {
			logger.error("Could not load texture",e1);
			injectionTexture2 = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture(
					"Could not load texture",
					Path.THREE_D_FLOOR + "concreteTile.png");
		}
		textureUnits[0] = Ice3dAppearance.getNewOrExistingTextureUnit(injectionTexture2,null);
		Appearance appearance2 = new Appearance();
		appearance2.setPolygonAttributes(
				Ice3dAppearance.getNewOrExistingPolygonAttributes(
						PolygonAttributes.POLYGON_FILL, 
						PolygonAttributes.CULL_BACK, 
						0));
		appearance2.setTextureUnits(textureUnits);
		floorShape.setAppearance(appearance2);		
		return floorShape;
	}

	/** Get T bar wire shape for 3D painting
	 * @return same
	 */
	private Node getTBarWireShape3D() {
		// Each grid point yields one segment from 0 to plenum height minus one, e.g. plenum 24
		// gives 0 to 23 above the tiles group origin.
		float bottomHeight = 0;
		float topHeight = getPlenumHeight();
		ArrayList<Point3f> lines = new ArrayList<Point3f>();
		for(Point3f point: gridPoints) {
			lines.add(new Point3f(point.x,point.y,bottomHeight));
			lines.add(new Point3f(point.x,point.y,topHeight-1));
		}
		return Utility3D.getLineSegsShape3D(lines, new Colorf(.5f,.5f,.5f), true);
	}
	
	@Override
	public void draw2D(int page, Ice2DContainer layers,SolutionSetting setting){
		// The superclass draw runs before the ceiling node is added.
		super.draw2D(page,layers,setting);
		if(ceilingInvisibleShape == null) {
			// Zero-size rectangle; the node only ties this entity to the Ceiling layer.
			Rectangle2D.Float shape = new Rectangle2D.Float();		
			ceilingInvisibleShape = new Ice2DLightShapeNode(getDefaultLayerName(),this,shape,Color.WHITE);
		}
		// Added only when not already attached, so repeated draws do not add it twice.
		if(ceilingInvisibleShape.getParent() == null) {
			layers.add(ceilingInvisibleShape);
		}
	}

	@Override
	public void cutFromTree2D() {
		// Detached and dropped before the superclass cut so a later draw2D creates a fresh node.
		if(ceilingInvisibleShape != null) {
			ceilingInvisibleShape.removeFromParent();
			ceilingInvisibleShape = null;
		}
		super.cutFromTree2D();
	}

	@Override
	public void destroy2D() {
		// Same cleanup as cutFromTree2D, done before the superclass destroy.
		if(ceilingInvisibleShape != null) {
			ceilingInvisibleShape.removeFromParent();
			ceilingInvisibleShape = null;
		}
		super.destroy2D();		
	}

	public boolean shouldShowAttribute(String name) {
		BasicFloor floor = getMyFloor();
		// Without a parent floor no attribute is shown.
		if(floor == null) {
			return false;
		}
		return super.shouldShowAttribute(name);
	}

	public GLSLContext createShaderProgramContext(Shape3D convertShape) {
		// Sets the inherited shaderContext only when lighting is enabled; otherwise null is
		// returned and the field is left as it was.
		if(LightingOptions.isLightingEnabled()) {
			shaderContext = new GLSLContext(
					ShaderManager.getInstance().getNewOrExistingShaderProgram(CeilingShader.class)
				);
			return shaderContext;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Ceilings never contribute to autofloor bounds.
	 */
	public boolean contributeToAutofloorBounds(){
		return false;
	}

}
