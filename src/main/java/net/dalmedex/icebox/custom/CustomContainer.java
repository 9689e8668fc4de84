/*
 * Keeps one CustomProperties object and the assets derived from it: a DXF container leased from
 * AssetCache, a 2D canvas node, two kinds of CAD block references, a leased 3D group and optional
 * 2D/3D markers. The draw methods create their node on first call and only update it on later
 * calls; when the properties carry no 2D file they tear the node down instead. Every accessor
 * checks isInitalized, so with null properties the defaults apply (everything quoteable, zero
 * offset, unit scale). Replacing the properties through setProperties may register an
 * UndoContainer holding the previous value, and destroy releases every cache lease.
 */
package net.dalmedex.icebox.custom;

import java.io.File;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightMarkerNode;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.i3d.Shape3DVertexAO;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.Undoable;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.DXFContainer;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class CustomContainer {
	
	private static Logger logger = Logger.getLogger(CustomContainer.class);
	
	/**
	 * Quote codes are compared ignoring case in isQuoteable, so "-all-" behaves like "-All-".
	 */
	public static final String QUOTE_CODE_ALL = "-All-";
	public static final String QUOTE_CODE_NONE = "-None-";
	
	/**
	 * Passed to UndoManager.isUndoAllowed before another undo record is added, and moved to the
	 * current turn each time one is added.
	 */
	private Turn lastTurn;
	
	private CustomProperties properties;
	
	private DXFContainer dxfContainer;
	
	/**
	 * The leased 3D group and the file it was leased for are set and cleared together;
	 * assetChanged goes true whenever the group is replaced or released and is cleared only by
	 * resetAssetChanged.
	 */
	private Group custom3DAsset;
	private File custom3DFile;
	private boolean assetChanged = false;
	
	/**
	 * Read by drawPaintMarker and draw3DMarker to build or destroy the SVG and ASE markers.
	 */
	private boolean paintMarkers = false;
	
	private Ice2DDXFLWNode dxf2DNode;
	private ICadBlockRefNode dxfCADNode;
	private IceCadBlockRefNode dxfCADNodeNet;
	private Ice2DLightMarkerNode svgMarker;
	private Group aseMarker;
	
	/**
	 * Rebuilds the DXFFile from the properties' 2D file and unit on every call; when the source
	 * differs from the held container, the old lease is released before the cache is asked for the
	 * new one. If not initialized, the held container is returned unchanged.
	 */
	public DXFContainer getDXFContainer() {
		if (isInitalized()) {
			IceResource resource = properties.get2DFile();
			Unit u = properties.getDXFUnit();
			
			DXFFile dxfFile = null;
			
			if(resource != null && u != null){
				dxfFile = new DXFFile(resource.getFile(), u);
			}
			
			if (resource != null && u != null && dxfFile != null) {
				if (dxfContainer != null && !dxfContainer.getSource().equals(dxfFile)) {
					AssetCache.getAssetCache().releaseDXF(dxfContainer.getSource());
					dxfContainer = null;
				}
				
				dxfContainer = AssetCache.getAssetCache().getDXFObject(dxfFile);
			
			} else {
				// A missing 2D file or unit drops the current lease, so callers get null.
				if (dxfContainer != null) {
					AssetCache.getAssetCache().releaseDXF(dxfContainer.getSource());
					dxfContainer = null;
				}
			}
		}
		return dxfContainer;
	}

	public boolean isCustom3D() {
		return custom3DAsset != null;
	}
	
	public Ice2DDXFLWNode get2DNode() {
		return dxf2DNode;
	}
	
	/**
	 * Also removes the SVG marker, but keeps the DXF container lease.
	 */
	public void destory2D() {
		destroySVGMarker();
		if (dxf2DNode != null)
			dxf2DNode.removeFromParent();
		dxf2DNode = null;
	}
	
	/**
	 * The ICadBlockRefNode is marked with scheduled action 1 and forgotten, while the .NET node is
	 * only erased and kept so finalDestroyCad can destroy it later.
	 */
	public void destroyCAD() {
		
		if (dxfCADNode != null) {
			dxfCADNode.setScheduledAction(1);
			dxfCADNode = null;
		}
		
		if(dxfCADNodeNet != null){
			dxfCADNodeNet.erase();
		}
		
		if (dxf2DNode != null)
			dxf2DNode.destroyCad();
	}
	
	public void finalDestroyCad() {
		if (dxfCADNodeNet != null) {
			dxfCADNodeNet.destroy();
			dxfCADNodeNet = null;
		}
		
		if (dxfContainer != null)
			dxfContainer.finalDestroyCad();
	}
	
	/**
	 * @param name
	 * @return whether the given name is quoted according to the properties' quote code
	 */
	public boolean isQuoteable(String name) {
		// Without properties every name counts as quoteable.
		boolean quote = true;
		if (isInitalized())
			quote = isQuoteable(properties.getQuote(), name);
		
		return quote;
	}
	
	/**
	 * A null quote or "-All-" quotes everything, "-None-" quotes nothing,
	 * any other quote only matches the same name (ignoring case).
	 * 
	 * @param quote
	 * @param name
	 * @return
	 */
	public boolean isQuoteable(String quote, String name) {
		boolean value = true;
		
		if (quote != null) {
			if (quote.equalsIgnoreCase(QUOTE_CODE_NONE)) {
				value = false;
			} else if (quote.equalsIgnoreCase(QUOTE_CODE_ALL)) {
				value = true;
			} else {
				// Example: quote "Sofa" with name "sofa" gives true, with name "Table" gives
				// false.
				value = quote.equalsIgnoreCase(name);
			}
		}
		
		return value;
	}
	
	public boolean overrideQuote() {
		return isInitalized() && properties.getQuote() != null;
	}
	
	public boolean draw2D(TransformableEntity entity, IceGVTObject collisionObject, int index, Ice2DContainer container) {
		boolean draw2D = draw2D(entity, index, container);
		
		// A true result from draw2D means dxf2DNode is non-null here.
		if (draw2D)
			dxf2DNode.setSelectionShape(collisionObject);
		
		return draw2D;
	}
	
	private void destroySVGMarker() {
		if (svgMarker != null) {
			svgMarker.removeFromParent();
		}
		svgMarker = null;
	}
	
	/**
	 * Releases the cache lease on the marker ASE file taken in draw3DMarker.
	 */
	public void destroyASEMarker() {
		if (aseMarker != null) {
			AssetCache.getAssetCache().release3DAsset(new File(Path.CUSTOM_ENTITY_MARKER_ASE));
			aseMarker = null;
		}
	}
	
	/**
	 * The SVG marker is created once and reused; each call resets its pseudo matrices and adds it
	 * to the container only when it has no parent yet.
	 */
	public void drawPaintMarker( TransformableEntity entity, int index, Ice2DContainer container ) {
		if (paintMarkers) {
			IceGVTObject gvtObject = AssetCache.getAssetCache().getGVTObject(Path.CUSTOM_ENTITY_MARKER_SVG);
			
			if (gvtObject != null) {
				if (svgMarker == null) {
					svgMarker = new Ice2DLightMarkerNode(gvtObject, entity, entity.getLayerName());
				}
			
				svgMarker.resetPseudoMatrices();
				
				if (svgMarker.getParent() == null) {
					container.add(svgMarker);
				}
			}
		} else {
			destroySVGMarker();
		}
	}
	
	/**
	 * Fetches the 2D block node from the DXF container only once; later calls reapply layer,
	 * pseudo matrices and the optional 2D manipulation matrix, and add the node only if the
	 * container lacks it. Without a 2D asset the node is destroyed.
	 */
	public boolean draw2D(TransformableEntity entity, int index, Ice2DContainer container) {		
		boolean draw2D = false;
		
		if (hasCustom2DAsset()) {
			if (dxf2DNode == null) {
				DXFContainer dxfContainer = getDXFContainer();
				if (dxfContainer != null) {
					dxf2DNode = dxfContainer.get2DBlockNode(entity);
				}
			} 
					
			if (dxf2DNode != null) {
				dxf2DNode.setPseudoMoveable(true);
				dxf2DNode.setLayerId(entity.getLayerName());
				dxf2DNode.resetPseudoMatrices();
				
				// Properties are non-null here because hasCustom2DAsset requires initialization.
				Matrix4f manipulationMatrix = properties.get2DTransform();
				
				if (manipulationMatrix != null)
					dxf2DNode.setManipulationMatrix(manipulationMatrix);
				
				if (!container.containsNode(dxf2DNode)) {
					container.add(dxf2DNode);
				}
				
				draw2D = true;
			}
		} else if (dxf2DNode != null) {
			destory2D();
		}
		
		return draw2D;
	}
	
	/**
	 * Adds the properties' 2D translation to the entity's world base point; z is always 0.
	 * Example: translation (2, 3) and base point (10, 5) give (12, 8, 0).
	 */
	public Point3f getCadBasePoint(TransformableEntity entity) {
		double x = 0;
		double y = 0;
		
		if (isInitalized()) {
			Vector3f translate = properties.get2DTranslation();
			x = translate.x;
			y = translate.y;
		}
		
		Point3f point = new Point3f((float)x, (float)y, 0);
		point.x += entity.getBasePointWorldSpace().x;
		point.y += entity.getBasePointWorldSpace().y;
		
		return point;
	}
	
	/**
	 * Only the z component of the 2D rotation is used; callers add it to the entity's own
	 * rotation.
	 */
	public float getCadRotation(TransformableEntity entity) {
		float r =0.0f;
		
		if(isInitalized())
			r = properties.get2DRotation().z;
		
		return r;
	}
	
	/**
	 * Only x and y come from the properties; the z scale is fixed at 1.
	 */
	public Vector3f getCadScale(TransformableEntity entity) {
		
		float scaleX = 1;
		float scaleY = 1;
		
		if (isInitalized()) {
			Vector3f scale = properties.get2DScale();
			 scaleX = scale.x;
			 scaleY = scale.y;
		}
			
		return new Vector3f(scaleX, scaleY, 1);
	}
	
	/**
	 * Creates the .NET block reference on first call and moves, rotates and rescales it
	 * afterwards. Returns true whenever a 2D asset exists, even if no DXF container could be
	 * obtained.
	 */
	public boolean drawCadDotNet(TransformableEntity entity, int index, IceCadNodeContainer container, IceCadIceApp app) {
		boolean draw = false;
		
		if(hasCustom2DAsset()){
			
			DXFContainer dxfContainer = getDXFContainer();
			
			if(dxfContainer != null) {
				IceCadCompositeBlock compCadBlock = dxfContainer.getCadBlockDotNet(container);
				Point3f point = getCadBasePoint(entity);
				Vector3f scale = getCadScale(entity);
				float r = getCadRotation(entity);
				
				if(dxfCADNodeNet == null){
					// New references are placed on the container's LAYER_1 layer.
					IceCadLayer layer = container.getLayer(CadLayer.LAYER_1.getLayer().getName());
					dxfCADNodeNet = new IceCadBlockRefNode(container, layer, compCadBlock, point, entity.getRotation() + r, scale.x, scale.y, 1);
				}
				else {
					dxfCADNodeNet.setPosition(point);
					dxfCADNodeNet.setRotation(entity.getRotation() + r);
					dxfCADNodeNet.setScaleX(scale.x);
					dxfCADNodeNet.setScaleY(scale.y);
				}
			}
			
			draw = true;
		}
		
		return draw;
	}
	
	/**
	 * A new reference is added to the DXF block with scheduled action 0; an existing one gets the
	 * new insertion point, rotation and scale with scheduled action 2. Both set the update flag so
	 * the reference is refreshed.
	 */
	public boolean drawCad(TransformableEntity entity, int index, ICadTreeNode container) {
		boolean draw = false;
		
		if (hasCustom2DAsset()) {
			Point3f point = getCadBasePoint(entity);
			Vector3f scale = getCadScale(entity);
			float r = getCadRotation(entity);
			
			if (dxfCADNode == null) {
				DXFContainer dxfContainer = getDXFContainer();
				if (dxfContainer != null) {
					ICadBlockNode cadBlock = dxfContainer.getCadBlockNode(container);
					
					dxfCADNode = new ICadBlockRefNode(entity, cadBlock.getBlockName(), cadBlock.getBlockName(), point, entity.getRotation() + r, scale.x, scale.y, 1);
					cadBlock.addChild(dxfCADNode);
				
					dxfCADNode.setScheduledAction(0);
					dxfCADNode.setUpdateBRef(true);
					draw = true;
				}
			} else {
				dxfCADNode.setInsertionPoint(point);
				dxfCADNode.setRotation(entity.getRotation() + r);
				dxfCADNode.setXScale(scale.x);
				dxfCADNode.setYScale(scale.y);
				
				dxfCADNode.setScheduledAction(2);
				dxfCADNode.setUpdateBRef(true);
				draw = true;
			}
		} else {
			destroyCAD();
		}
		
		return draw;
	}
	
	/**
	 * Builds a fresh reference inside the caller's block on every call and keeps no handle to it,
	 * so position, rotation and scale come entirely from the arguments.
	 */
	public boolean drawCadForProxyEntityDotNet(
			TransformableEntity proxy, int index, IceCadNodeContainer container,
			IceCadCompositeBlock instanceCadBlock, Point3f point, float r, Point3f scale ) {
		boolean draw = false;
		
		if (hasCustom2DAsset()) {
			DXFContainer dxfContainer = getDXFContainer();
			if (dxfContainer != null) {
				IceCadCompositeBlock compCadBlock = dxfContainer.getCadBlockDotNet(container);
				
				// the block reference registers itself with its parent block
				new IceCadBlockRefNode(container, 
						instanceCadBlock, compCadBlock, 
						point, r, scale.x, scale.y, 1);
			}
			draw = true;
		}
		
		return draw;
	}
	
	public String getCustomImage(boolean large) {
		String path = null;
		
		if (isInitalized()) {
			path = getCustomImage(properties.getQuoteImageFile(), large);
		}
		
		return path;
	}
	
	/**
	 * With no image resource, falls back to the bundled large or small placeholder picture, which
	 * may still yield null if that file is missing.
	 */
	public String getCustomImage(IceResource image, boolean large) {
		String path = null;
		
		if (image != null) {
			// Backslashes become forward slashes so the path has the same form on every platform.
			path = image.getFile().getAbsolutePath().replace('\\', '/');
		}
		else if(image == null) {
			if (large)
				path = getCustomImage("makecustomobject240x320.png");
			else
				path = getCustomImage("makecustomobject60x60.png");
		}

		return path;
	}
	
	/**
	 * Resolves the name under Path.IMAGES and returns null unless it is an existing regular file.
	 */
	private String getCustomImage(String imagePath) {
		imagePath = Path.IMAGES + imagePath;
		File image = new File(imagePath);
		if (image.exists() && image.isFile())
			return image.getAbsolutePath().toString().replace("\\", "/");
		
		return null;
	}
	
	public boolean hasCustom2DAsset() {
		if (isInitalized() && properties.get2DFile() != null) {
			return true;
		}
		
		return false;
	}
	
	public boolean hasCustom3DAsset() {
		if (isInitalized() && properties.get3DFile() != null) {
			return true;
		}
		
		return false;
	}
	
	public boolean hasAssetChanged() {
		return assetChanged;
	}
	
	public void resetAssetChanged() {
		assetChanged = false;
	}
	
	/**
	 * Collects the asset's shapes that have a finish mapping, sets their coloring color to white
	 * and re-sets their appearance; unmapped shapes get their appearance reset. Returns whether
	 * anything was added, e.g. 3 shapes in with 2 mapped gives 5 and true.
	 */
	public boolean addCustomShapes(Vector<Shape3D> shapes, Group asset) {
		
		int size = shapes.size();
		
		if (isInitalized() && hasCustom3DAsset()) {
			Vector<Shape3D> assetShapes = Utility3D.getAllShapes(asset, new Vector<Shape3D>());
			
			for (Shape3D shape : assetShapes) {
				if (getCustomMapping(shape) != null) {
					Appearance app = shape.getAppearance();
					if (app != null) {
						ColoringAttributes ca = app.getColoringAttributes();
						if (ca != null) {
							ca.setColor(new Colorf(1, 1, 1));
						}
						shape.setAppearance(null);
						shape.setAppearance(app);
					}
					shapes.add(shape);
				} else {
					resetShape(shape);
				}
			}
		}
		
		return shapes.size() != size;
	}
	
	
	public void resetShape(Shape3D shape) {
		if (shape instanceof Shape3DVertexAO)
			((Shape3DVertexAO) shape).resetAppearance();
	}
	
	/**
	 * The finish map is looked up by the shape's name.
	 */
	public String getCustomMapping(Shape3D shape) {
		return isInitalized() ? properties.getFinishMap(shape.getName()) : null;
	}
	
	/**
	 * The marker transform is computed only when the marker is created, as identity times view
	 * matrix times the entity's world matrix, so the entity matrix is applied to points first.
	 * Each call detaches the marker from any previous parent and adds it to the given asset.
	 */
	public void draw3DMarker(TransformableEntity entity, IceBranchGroup asset, int index) {
		
		if (aseMarker != null) {
			if (!paintMarkers) {
				destroyASEMarker();
			}
		} else if (paintMarkers) {
			Matrix4f localTransform = new Matrix4f();
			localTransform.setIdentity();
			localTransform.mul(Xith3DViewTransform.getViewMatrix());
			localTransform.mul(entity.getEntWorldSpaceMatrix());
			
			aseMarker = new TransformGroup(new Transform3D(localTransform));
			
			Group ase = AssetCache.getAssetCache().lease3DAsset(new File(Path.CUSTOM_ENTITY_MARKER_ASE));
			
			if (ase != null) {
				aseMarker.addChild(ase);
			}
		}
		
		if (aseMarker != null) {
			if (aseMarker.getParent() != null) {
				aseMarker.removeFromParentGroup();
			}
			
			asset.addChild(aseMarker);
		}
	}
	
	/**
	 * Leases a new 3D group whenever the configured file differs from the held one, releasing the
	 * old lease first and setting assetChanged. Callers receive a clone made by
	 * Utility3D.shareClone rather than the leased group, or null if none is held.
	 */
	public Group get3DAsset() {
		
		if (isInitalized()) {
			IceResource finishFile = properties.get3DFile();
			
			if (finishFile != null) {
				File file = finishFile.getFile();
				
				if (custom3DAsset == null || custom3DFile == null || !file.equals(custom3DFile)) {
					
					if (custom3DAsset != null)
						release3DAsset();
					
					assetChanged = true;
					custom3DFile = file;
					custom3DAsset = AssetCache.getAssetCache().lease3DAsset(custom3DFile);
				}
			} else {
				if (custom3DAsset != null)
					release3DAsset();
			}
		}
		
		return custom3DAsset == null ? null : Utility3D.shareClone(custom3DAsset);
	}
	
	/**
	 * Destroys the ASE marker even when no 3D asset is held.
	 */
	public void release3DAsset() {
		destroyASEMarker();
		if (custom3DAsset != null) {
			AssetCache.getAssetCache().release3DAsset(custom3DFile);
			custom3DAsset = null;
			custom3DFile = null;
			assetChanged = true;
		}
	}
	
	public void setPaintMarkers(boolean paintMarkers) {
		this.paintMarkers = paintMarkers;
	}

	public CustomProperties getProperties() {
		return properties;
	}
	
	public boolean isInitalized() {
		return properties != null;
	}
	
	/**
	 * The entity is not used; properties are created only once, as an undoable change.
	 */
	public void initialize(TransformableEntity entity) {
		if (properties != null)
			return;
		
		setProperties(new CustomProperties(), true);
	}
	
	/**
	 * Clearing the properties first goes through setProperties, so the current properties may be
	 * recorded for undo before the 2D, CAD and 3D assets are released.
	 */
	public void destroy() {
		
		if (properties == null)
			return;
		
		setProperties(null, true);
		
		if (dxfContainer != null) {
			AssetCache.getAssetCache().releaseDXF(dxfContainer.getSource());
			dxfContainer = null;
		}
		
		destory2D();
		destroyCAD();
		
		release3DAsset();
	}
	
	/**
	 * The undo record must be created before the assignment, because its constructor captures the
	 * properties still in place.
	 */
	public void setProperties(CustomProperties properties, boolean undoable) {
		if (undoable && UndoManager.isUndoAllowed(lastTurn)) {
			new UndoContainer();
			lastTurn = TurnManager.getInstance().getCurrentTurn();
		}
		
		this.properties = properties;
	}
	
	/**
	 * Snapshot of the properties replaced by one setProperties call; undoing passes that snapshot
	 * back through setProperties, which may itself record the values being undone.
	 */
	private class UndoContainer implements Undoable {
		
		private CustomProperties oldValue;
		
		public UndoContainer() {
			oldValue = getProperties();
			UndoManager.getInstance(null).addUndoable(this);
		}
		
		@Override
		public void doUndoable() {
			setProperties(oldValue, true);
		}

		@Override
		public String toString() {
			return CustomContainer.this.toString();
		}
		
		@Override
		public void cleanup() {
			// Drops the snapshot reference when the undo manager discards this record.
			oldValue = null;
		}
	}
}
