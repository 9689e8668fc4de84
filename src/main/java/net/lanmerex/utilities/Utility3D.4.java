package net.lanmerex.utilities;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Controller3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.xith.TransformGroup;
import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.BlendMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.GeomNioFloatData;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;

/**
 * Static helpers that walk a scene graph recursively from a start node. Switches are handled
 * either by visiting only the current child or by visiting every child, depending on the method.
 */
public class Utility3D {
	private static Logger logger = Logger.getLogger(Utility3D.class);
    /**
     * Holds vertex colour data taken out of geometries by traverseSetLayerTransparency, keyed by
     * geometry identity. Entries are not removed on restore, so a later strip overwrites the same
     * key. The HashMap is unsynchronized.
     */
    private static HashMap<Geometry, GeomNioFloatData> geometryVertexColorsTransMap = new HashMap<Geometry, GeomNioFloatData>();

	public static void traverseSetSelectionNodesVisible(Node startNode, boolean b) { //NOT MESHES - CUBES and SHADOWS AND CAGES
		if (startNode == null)
			return;
        
		// Any node whose name starts with "Cross" must be a Shape3D, or the cast below throws.
		if (startNode instanceof Ice3DBoundingCube || startNode.getName().startsWith("Cross")) { //BOUNDING BOX and CAGE
            Shape3D boundingCube = (Shape3D) startNode;
            boundingCube.setVisible(b);
		} else if (startNode instanceof GroupNode && ((GroupNode) startNode).numChildren() > 0) {
            // A Switch only contributes its current child; children that are not selected keep
            // their visibility.
            if (startNode instanceof Switch){
                Switch sw = (Switch)startNode;
                Node nodeChild = sw.getCurrentChild();
                if (nodeChild != null) {
                    traverseSetSelectionNodesVisible(nodeChild, b);
                }
            }
            else{
                for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
                    Node nodeChild = (Node)((GroupNode)startNode).getChild(i);
                    traverseSetSelectionNodesVisible(nodeChild, b);
                }
            }
		}

	}

	public static void traverseSetPickable(Node startNode) { //NOT MESHES - CUBES and SHADOWS AND CAGES
        
		// Shadows, bounding cubes and "Cross" cages are never made pickable. An invisible shape is
		// left as it was, not forced to unpickable.
		if (startNode instanceof Shape3D && startNode.getName().indexOf("Shadow") == -1 && startNode.getName().indexOf("shadow") == -1 &&
            !(startNode instanceof Ice3DBoundingCube) && !startNode.getName().startsWith("Cross")) {
            if (((Shape3D)startNode).isVisible())
                ((Shape3D)startNode).setPickable(true);
		} else if (startNode instanceof GroupNode) {
            // An empty group is not marked pickable.
            if (((GroupNode)startNode).numChildren() > 0) {
                startNode.setPickable(true);
                if (startNode instanceof Switch) {
                    Switch sw = (Switch) startNode;
                    Node geometricallyCorrectChild = sw.getCurrentChild();
                    if (geometricallyCorrectChild != null) {
                        traverseSetPickable(geometricallyCorrectChild);
                    } else if (sw.getWhichChild() == -2) {
                        //ALL CHILDREN SELECTED, SO DO ALL OF THEM
                        traverseChildrenSetPickable(startNode);
                    }
                }
                else{
                    traverseChildrenSetPickable(startNode);
                }
            }
        }

	}

    protected static void traverseChildrenSetPickable(Node startNode){
        for (int i = 0; i < ((GroupNode) startNode).numChildren(); i++) {
            Node nodeChild = (Node) ((GroupNode) startNode).getChild(i);
            traverseSetPickable(nodeChild);
        }
    }

	/**
	 * Unlike traverseSetPickable, this has no exclusions and visits every child of a Switch, not
	 * only the current one.
	 */
	public static void traverseSetUnPickable(Node startNode) {
		if (startNode instanceof Shape3D) {
			((Shape3D) startNode).setPickable(false);
		} else if (startNode instanceof GroupNode) {
			startNode.setPickable(false);
			for( int i = 0; i < ((GroupNode) startNode).numChildren(); i++ ) {
				Node nodeChild = (Node)((GroupNode) startNode).getChild(i);
				traverseSetUnPickable(nodeChild);
			}
		}
	}

	public static void traverseSetControllersParentsPickable(Node startNode) {
		if (!(startNode instanceof Shape3D) && startNode instanceof GroupNode) {
			// A controller's own subtree and every ancestor up to the root become pickable.
			// Traversal then continues below it, so nested controllers are handled too.
			if (startNode instanceof Controller3D){
				//to group the controller is on
				startNode.setPickable(true);
				traverseSetPickable(startNode);
				//now up to the root
				setBranchPickable(startNode);
			}
			if (startNode instanceof Switch){
				Switch sw = (Switch)startNode;
				Node nodeChild = sw.getCurrentChild();
				if (nodeChild != null) {
					traverseSetControllersParentsPickable(nodeChild);
				}
			}
			else{
				for( int i = 0; i < ((GroupNode) startNode).numChildren(); i++ ) {
					Node nodeChild = (Node)((GroupNode) startNode).getChild(i);
					traverseSetControllersParentsPickable(nodeChild);
				}
			}
		}
	}

	public static void setBranchPickable(Node startNode) {
		// Walks parent links up to the root. Any failure is passed to the crash handler instead of
		// being thrown to the caller.
		try{
			if (startNode != null){
				startNode.setPickable(true);
				if (startNode.getParent() != null){
					setBranchPickable(startNode.getParent());
				}
			}
		}
		catch (Exception e){
			IceExceptionHandler.handleCrash("Problem setting Branch pickable", e);
		}

	}

	public static void traverseSetShapeNames(Node startNode, String sourceName, String desiredName) {
		// Every Shape3D below gets desiredName, whatever its current name.
		if (startNode instanceof Shape3D) {
			((Shape3D)startNode).setName(desiredName);
		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = (Node)((GroupNode)startNode).getChild(i);
					traverseSetShapeNames(nodeChild, sourceName, desiredName);
				}
			}
		}
	}


	public static void traverseSetTransparency(Node startNode, float transparency) {
		if (startNode instanceof Shape3D) {
			// The shape must already have an appearance, or this throws. Only the transparency
			// attributes are swapped.
			TransparencyAttributes transA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
			((Shape3D)startNode).getAppearance().setTransparencyAttributes(transA);

		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = (Node)((GroupNode)startNode).getChild(i);
					traverseSetTransparency(nodeChild, transparency);
				}
			}
		}
	}

	public static void traverseSetLayerTransparency(Node startNode, float transparency) {
		if (startNode instanceof Shape3D) {

			// Get shape
			Shape3D shape = (Shape3D) startNode;

			// Ignore shadows
			if (shape.getName().equals("Shadow")) {
				return;
			}

			// Get original appearance
			Appearance originalAppearance = shape.getAppearance();
			if (originalAppearance != null) {

				// Set transparency through cached appearances
				int oldCacheKey = shape.getAppearanceKey();
				Appearance baseAppearance = shape.getCachedAppearance(0);

				// Key 0 selects the base appearance; any other level becomes 0x400 plus whole
				// hundredths, so 0.5 gives 0x400 | 50 = 0x432. Levels that round to the same
				// hundredth share one cached appearance.
				int cacheKey = 0x400 | (int)(transparency / 0.01f);
				if (transparency < 0.01f) {
					cacheKey = 0;
				}
				if (cacheKey != oldCacheKey) {
					// Only one layer level is kept cached per shape. Moving to another level drops
					// every 0x400 entry, but the base entry at key 0 stays.
					shape.clearCachedAppearancesWithMask(0x400);
				}

				if (shape.hasCachedAppearance(cacheKey)) {
					shape.restoreCachedAppearance(cacheKey);
				}
				else {
					Appearance appearance = originalAppearance.cloneNodeComponent(false);

					float existingTransparency = 0.0f;
					if (baseAppearance.getTransparencyAttributes() != null) {
						existingTransparency = baseAppearance.getTransparencyAttributes().getTransparency();
					}

					// Combines the new layer with the base appearance's own transparency rather
					// than replacing it: 0.5 over an existing 0.2 gives 1 - 0.5 * 0.8 = 0.6.
					transparency = 1 - (1 - transparency) * (1 - existingTransparency);

					TransparencyAttributes transA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
					appearance.setTransparencyAttributes(transA);

					shape.addAppearance(cacheKey, appearance);
				}

				// Set color map for lighting
				if (LightingOptions.isLightingEnabled()) {
					ControlView3D.getAnInstance().getSceneGraphShaderManager().setShapeColorMultiplierUniform(shape);
				}
			}

			// When a new appearance was just built, this test sees the combined value from above,
			// not the caller's value.
			if (transparency < 0.01f) {
				Geometry geom = shape.getGeometry();
				if (geom != null) {
					GeomNioFloatData colorData = geometryVertexColorsTransMap.get(geom);
					if (colorData != null) {
						geom.setColorData(colorData);
					}
				}
			} else {
				Geometry geom = shape.getGeometry();
				if (geom != null) {
					// Vertex colours are moved out of the geometry while it is see-through and
					// kept in the static map under the same geometry, so the near-opaque branch
					// above can put them back.
					if (geom.hasColors()) {
						GeomNioFloatData colorData = geom.getColorData();
						if (colorData != null) {
							geom.setColorData(null);
							geometryVertexColorsTransMap.put(geom, colorData);
						}
					}
				}
			}
		}
		else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = (Node)((GroupNode)startNode).getChild(i);
					traverseSetLayerTransparency(nodeChild, transparency);
				}
			}
		}
	}


	public static void traverseSetTransparencyForSnappable(Node startNode, float transparency) {
		if (startNode instanceof Shape3D && startNode.getName().indexOf("Shadow") == -1) {
			TransparencyAttributes transA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
			RenderingAttributes rendA = Ice3dAppearance.getNewOrExistingRenderingAttributes(false, true, 0.0f, TestFunction.LESS_OR_EQUAL);
			ColoringAttributes colA = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0.25f, 0.55f, 0.95f), ColoringAttributes.NICEST);
			((Shape3D)startNode).setAppearance(new Appearance());
			((Shape3D)startNode).getAppearance().setColoringAttributes(colA);
			((Shape3D)startNode).getAppearance().setTransparencyAttributes(transA);
			((Shape3D)startNode).getAppearance().setRenderingAttributes(rendA);

		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = (Node)((GroupNode)startNode).getChild(i);
					traverseSetTransparencyForSnappable(nodeChild, transparency);
				}
			}
		}
	}

	public static void traverseSetColTransparency(Node startNode, Colorf icc, float transparency) {
		if (startNode instanceof Shape3D) {
			Appearance app = new Appearance();
			TransparencyAttributes transA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
			ColoringAttributes colA = Ice3dAppearance.getNewOrExistingColoringAttributes(icc);
			RenderingAttributes rendA = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS);
			app.setRenderingAttributes(rendA);
			app.setTransparencyAttributes(transA);
			app.setColoringAttributes(colA);
			((Shape3D)startNode).setAppearance(app);
		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = (Node)((GroupNode)startNode).getChild(i);
					traverseSetColTransparency(nodeChild, icc, transparency);
				}
			}
		}
	}

	public static void createShapeAndAddToModel(GroupNode target, Point3f[] coords, IceMaterial material) {
		Point3f[] triangles = triangulateCoords(coords);

		Geometry shapeGeom = createPolygonViaTriangles(triangles, 0.0f, 0.0f, 0.0f, 0.0f, 15);
		// If triangulation yields no vertices, nothing is added to target.
		if (shapeGeom.getVertexCount() > 0) {

			Shape3D shape = new Shape3D();
			shape.setGeometry(shapeGeom);
			Appearance shapeApp = new Appearance();
			if (material != null) {
				TextureUnit[] newTexUnit = new TextureUnit[1];
				newTexUnit[0] = getTextureFromMaterial(material);
				shapeApp.setTextureUnits(newTexUnit);
			}

			PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, -0.5f);
			shapeApp.setPolygonAttributes(pa);

			shape.setAppearance(shapeApp);
			target.addChild(shape);
		}
	}

	public static void createShapeAndAddToModel(GroupNode target, Point3f[] coords, TextureUnit texUnit) {
		Point3f[] triangles = triangulateCoords(coords);

		Geometry shapeGeom = createPolygonViaTriangles(triangles, 0.0f, 0.0f, 0.0f, 0.0f, 15);
		if (shapeGeom.getVertexCount() > 0) {

			Shape3D shape = new Shape3D();
			shape.setGeometry(shapeGeom);
			Appearance shapeApp = new Appearance();
			if (texUnit != null) {
				TextureUnit[] newTexUnit = new TextureUnit[1];
				newTexUnit[0] = texUnit;
				shapeApp.setTextureUnits(newTexUnit);
			}

			PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, -0.5f);
			shapeApp.setPolygonAttributes(pa);

			shape.setAppearance(shapeApp);
			target.addChild(shape);
		}
	}

	public static Appearance createShadowAppearance(final String form, final String shadowDefaultName) {
		try {
			final Texture2D shadowTexture = ImagePool.getImagePool().getTexture(form, shadowDefaultName, true);
			return (createShadowAppearance(shadowTexture));
		}
		catch (IOException ex) {
			return(null);
		}
	}

	public static Appearance createShadowAppearance(final Texture2D shadowTexture) {
		Appearance shapeApp = new Appearance();
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, -1.0f);
		shapeApp.setPolygonAttributes(pa);
		TextureAttributes textattrs = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.BLEND);
		TransparencyAttributes transattrs = Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.78f, BlendMode.BLENDED, false);
		RenderingAttributes rendAttrs = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS);
		ColoringAttributes coloringAttrs = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0, 0, 0), ColoringAttributes.NICEST);

		shapeApp.setColoringAttributes(coloringAttrs);
		shapeApp.setTransparencyAttributes(transattrs);
		shapeApp.setRenderingAttributes(rendAttrs);
		shapeApp.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(shadowTexture, textattrs));

		return(shapeApp);
	}

	public static Appearance createShadowAppearanceForBeams(final Texture2D shadowTexture) {

		Appearance shapeApp = new Appearance();
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f);
		shapeApp.setPolygonAttributes(pa);
		TextureAttributes textattrs = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.BLEND);
		TransparencyAttributes transattrs = Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.75f, BlendMode.BLENDED, false);
		RenderingAttributes rendAttrs = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS);
		ColoringAttributes coloringAttrs = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0, 0, 0), ColoringAttributes.NICEST);

		shapeApp.setColoringAttributes(coloringAttrs);
		shapeApp.setTransparencyAttributes(transattrs);
		shapeApp.setRenderingAttributes(rendAttrs);
		shapeApp.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(shadowTexture, textattrs));

		return(shapeApp);
	}

	public static TransformGroup switchShadowTexture(Node shadowNode, String filenameWithPath) {
		// shadowNode must contain a Shape3D and be a TransformGroup, or this throws.
		switchShadowTexture(Utility3D.findFirstShape(shadowNode), filenameWithPath);
		return((TransformGroup)shadowNode);
	}

	public static void switchShadowTexture(Shape3D shadowShape, String filenameWithPath) {
		//Load texture from that path
		Texture2D shadowTexture = null;
		try {
			shadowTexture = ImagePool.getImagePool().getTexture(filenameWithPath, true);
		} catch (IOException ex) {
			// On a load failure a placeholder texture is used, so the shape still gets a shadow
			// appearance.
			shadowTexture = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", filenameWithPath);
		}

		shadowShape.setAppearance(createShadowAppearance(shadowTexture));
	}

	public static void traversePrint3DTree(Node startNode) {
		if (startNode instanceof Shape3D) {
			logger.debug("\t\t-> " + startNode.getName() + " of " + startNode.getClass() + " hash: " + startNode.hashCode());
			logger.debug("\t\t\t-> GEO: " + ((Shape3D) startNode).getGeometry().hashCode());
		}
		else if (startNode instanceof GroupNode) {
			logger.debug("\t-> " + startNode.getName() + " of  " + startNode.getClass() + " hash: " + startNode.hashCode());
			for (int j = 0; j < ((GroupNode) startNode).numChildren(); j++) {
				Node geometryPart = ((GroupNode) startNode).getChild(j);
				traversePrint3DTree(geometryPart);
			}
		}
	}

	/**
	 * Depth-first in child order; returns the first Shape3D found, or null if there is none.
	 */
	public static Shape3D findFirstShape(Node startNode) {

		Shape3D result = null;
		if (startNode instanceof Shape3D) {
			result = (Shape3D)startNode;
		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = (Node)((GroupNode)startNode).getChild(i);
					result = findFirstShape(nodeChild);
					if (result != null) {
						break;
					}
				}


			}
		}

		return(result);
	}

	/**
	 * dstNode must have the same tree shape as srcNode. A group with no children keeps its own
	 * name, because names are only copied inside the loop.
	 */
	public static void copyNodeNames(Node srcNode, Node dstNode) {
		if (!(srcNode instanceof GroupNode)) {
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("Utility3D.CopyNodesNames: " + srcNode.getName());
			}
			dstNode.setName(srcNode.getName());
		} else {
			for( int i = 0; i < ((GroupNode)srcNode).numChildren(); i++ ) {
				dstNode.setName(srcNode.getName());
				copyNodeNames(((GroupNode)srcNode).getChild(i), ((GroupNode)dstNode).getChild(i));
			}
		}
	}

	public static TransformGroup copyTexVertData(Node src, Node dst, final String shadow_texture, final String texture) {
		TransformGroup result = new TransformGroup();

		Shape3D srcShape = Utility3D.findFirstShape(src);
		Shape3D dstShape = Utility3D.findFirstShape(dst);

		Shape3D newShape = copyTexVertData(srcShape, dstShape, shadow_texture, texture);

		// Wraps the new shape under an identity transform.
		result.setTransform(new Transform3D());
		result.addChild(newShape);

		return (result);
	}

	public static Group createCorrectedModel(final Group model, final String tex_folder, final String id) {
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("Utility3D.createCorrectedModel(BranchGroup, path, id): id:" + id);
		}
		Group out_model = new Group();
		TransformGroup mesh_tg = new TransformGroup();
		String folder = tex_folder;

		Vector<Shape3D> v = new Vector<Shape3D>();
		Shape3D shadowShape = Utility3D.findShapeBySubstring(model, "Shadow");
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("  -> ShadowShape: " + shadowShape);
		}
		if (shadowShape != null) {
			final String shadowTexture = shadowShape.getName() + ".tga";
			// The folder is joined by plain concatenation, so tex_folder must end with a path
			// separator.
			Utility3D.switchShadowTexture(shadowShape, folder + shadowTexture);
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("     Shadow Texture: " + shadowTexture);
			}
			// Only the first shape whose name contains "Shadow" is moved. Its texture is "<shape
			// name>.tga" and is read from the folder.
			shadowShape.getParent().removeChild(shadowShape);
			mesh_tg.addChild(shadowShape);
		}

		Vector<Shape3D> uvOnes = Utility3D.findShapesBySubstring(model, "_UV1", v);
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("  -> uvOnes, count: " + uvOnes.size());
		}
		for (Shape3D uvOneShape : uvOnes) {
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("       uvOneShape Name: " + uvOneShape.getName());
			}
			// Shape names must follow "<node>_UV1_<texture>". For example, "Desk_UV1_Oak" gives
			// node "Desk" and texture "Oak.jpg". A name containing "_UV1" but not "_UV1_" has no
			// second part, and names1[1] throws.
			final String[] names1 = uvOneShape.getName().split("_UV1_");
			final String texture = names1[1] + ".jpg";
			final String node_name = names1[0];
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - Widget name:" + node_name);
			}

			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - Searching for UV2:" + node_name + "_UV2");
			}
			Shape3D uvTwoShape = Utility3D.findShapeBySubstring(model, node_name + "_UV2");
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - UV2:" + uvTwoShape);
			}

			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - Searching for UV3:" + node_name + "_UV3");
			}
			Shape3D uvThreeShape = Utility3D.findShapeBySubstring(model, node_name + "_UV3");
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - UV3:" + uvThreeShape);
			}

			// UV2 takes priority over UV3, and a UV3 partner always gets "LetterF.jpg", which is
			// not prefixed with the folder.
			if (uvTwoShape != null) {
				String[] down2 = uvTwoShape.getName().split("_UV2_");
				String other = down2[1] + ".jpg";
				if (IceApp.TEXTURE_DEBUG) {
					logger.debug("         Use UV2: " + other);
				}

				mesh_tg.addChild(copyTexVertData(uvOneShape, uvTwoShape, folder + texture, folder + other));
			} else {
				if (uvThreeShape != null) {
					String other = "LetterF.jpg";
					if (IceApp.TEXTURE_DEBUG) {
						logger.debug("        Use UV3: " + other);
					}
					mesh_tg.addChild(copyTexVertData(uvOneShape, uvThreeShape, folder + texture, other));
				} else {
					if (IceApp.TEXTURE_DEBUG) {
						logger.debug("        No UV to use, just adding UV1.");
					}

					if (IceApp.TEXTURE_DEBUG) {
						if (IceApp.TEXTURE_DEBUG) {
							logger.debug("               ASE Path: " + folder);
							logger.debug("           NodeList was: ");
						}

						ArrayList<Object> children = new ArrayList<Object>();
						model.getChildren(children);
						for (Object obj : children) {
							if (obj instanceof Node) {
								if (IceApp.TEXTURE_DEBUG) {
									logger.debug("                  Name:  " + ((Node) obj).getName());
								}
							}
							else {
								if (IceApp.TEXTURE_DEBUG) {
									logger.debug("                Object:  " + obj);
								}
							}
						}
					}

					// The shape is detached first because a node can have only one parent, and it
					// is re-added under mesh_tg below.
					uvOneShape.getParent().removeChild(uvOneShape);
					Shape3D nonuv = Utility3D.applyTexVertData(uvOneShape, folder + texture);
					if (IceApp.TEXTURE_DEBUG) {
						logger.debug("          3D Shape: " + nonuv);
					}
					mesh_tg.addChild(nonuv);
				}
			}
		}

		// Only the shadow and the shapes built from "_UV1" parts reach the output. Other shapes in
		// the model are left out.
		out_model.addChild(mesh_tg);
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("            Converted Model: " + id);
		}
		ArrayList<Object> children = new ArrayList<Object>();
		out_model.getChildren(children);
		for (Object obj : children) {
			if (obj instanceof Node) {
				if (IceApp.TEXTURE_DEBUG) {
					logger.debug("                  Node Name:  " + ((Node) obj).getName());
				}
			}
			else {
				if (IceApp.TEXTURE_DEBUG) {
					logger.debug("                     Object:  " + obj);
				}
			}
		}
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("Utility3D.correctModelTextureMapping(BranchGroup, path, id): id:" + id + "  DONE");
		}


		return (out_model);
	}
}
