package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;
import com.dalmedex.icebox.engine3d.vr.stages.VRStage;
import com.dalmedex.icebox.icecore.aspects.IceAnimateAspect;
import com.dalmedex.icebox.icecore.aspects.IceAnimatedResultAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDragDirectionAspect;
import com.dalmedex.icebox.icecore.aspects.IceLightSourceAspect;
import com.dalmedex.icebox.icecore.aspects.IceRenderVisibilityModeAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LightSourceAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.GuiShape;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor3DPainter;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.industry.walls.FixedWall;
import net.dalmedex.industry.walls.doors.GenericDoorHardware;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.apache.log4j.Logger;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedLineArray;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineStripArray;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;
import org.xith3d.scenegraph.TriangleFanArray;

public class SceneGraphTransmitter {
	private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);
	private static boolean verboseTransfer = false;
	
	/**
	 * Sends one entity with its shapes to every registered avenue. First comes a header message,
	 * then one mesh per triangle or quad shape, and finally all line shapes as a single batch.
	 * Generic commands and 360 video data are sent as generic key-value pairs.
	 */
	public static void transferEntity(IceEntity entity, long idEntity, long gid, Matrix4f fullTransform, List<Shape3D> shapes) {
		if (verboseTransfer) logger.info("UnigineLibrary.initializeEntity: "+idEntity+" "+entity.getClass()+" # shapes = "+shapes.size());

		boolean isFixedWall = entity instanceof FixedWall;
		IceLightSourceAspect lightSource = (IceLightSourceAspect) entity.findAspect(IceLightSourceAspect.class);
		
		InitializeEntityCommandInvoker.RenderMode rm = null;
		IceRenderVisibilityModeAspect rvm = (IceRenderVisibilityModeAspect) entity.findAspect(IceRenderVisibilityModeAspect.class);
		if (rvm != null) {
			rm = rvm.getRenderVisibilityMode();
		} 
		
		final int lightMode = 257;
		MessageData childMessageData = new MessageData();
		childMessageData.putLong("ID", idEntity);
		childMessageData.putInt("LM", lightMode);
		childMessageData.putLong("GID", gid);
		
		// RM is only sent when the entity has a visibility mode aspect.
		if (rm != null) childMessageData.putInt("RM", rm.ordinal());
		// Counts every shape in the list, including those later skipped for box chaperones or sent
		// as lines.
		childMessageData.putInt("NM", shapes.size());
		
		IceDragDirectionAspect vda = (IceDragDirectionAspect) entity.findAspect(IceDragDirectionAspect.class);
		if (vda != null && entity instanceof EntityObject) {
			Vector3f[] vectors = new Vector3f[3];
			UpdateDraggableTask.getDraggingVectors((EntityObject) entity, vectors);	
			
			final String[] names = new String[] {"DRAG_X", "DRAG_Y", "DRAG_Z"};
			for (int n=0; n<3; n++) {
				// A missing drag vector leaves its key out rather than sending zeros.
				if (vectors[n] != null) {
					float[] fvector = new float[3];
					vectors[n].get(fvector);
					childMessageData.putFloatArray(names[n], fvector);
				}
			}
		}		
		
		childMessageData.putString(("CLASS"), entity.getClass().getName());
		
		// Avenues receive the entity header before any mesh data. So ID, LM, GID, RM, NM, the DRAG
		// vectors and CLASS must all be put before this loop.
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			avenue.initializeEntity(childMessageData);
		}
		
		List<Double> 	lineCoords = new ArrayList(); 
		List<Float> 	lineColors = new ArrayList();
		
		boolean isWorldChaperone = false;
		
		// Stays -1 unless demos mode is on and the typed option matches one of the cases below.
		// The value is copied into every mesh's parameters.
		int finishTileType = -1, 
				finishNone = 0, 
				finishInnerTile = 1, 
				finishSheet = 2;
		if (IceApp.demosAndShows) {
			IceAttributesProvisoryAspect attrs = (IceAttributesProvisoryAspect) entity.findAspect(IceAttributesProvisoryAspect.class);
			if (attrs != null ) {
				isWorldChaperone = attrs.booleanValue("IsWorldChaperone", false);
				
				String gctext = attrs.stringValue("GenericCommand", "");
				if (gctext != null && gctext.length()>0) {
					updateGenericData("GenericCommand:"+idEntity, gctext);
				}
			}
			
			IceTypedProvisoryAspect tpi = (IceTypedProvisoryAspect) entity.findAspect(IceTypedProvisoryAspect.class);
			if (tpi != null) {
				OptionObject option = tpi.getOption();
				
				if (option.getId().equals("Millwork_Sheet")) {
					if (NodeAspectUtilities.getChildCount(entity) > 0) {
						IceTypedProvisoryAspect sheetTpi = NodeAspectUtilities.getChildAt(entity,0).findAspect(IceTypedProvisoryAspect.class);
						if (sheetTpi != null) {
							OptionObject sheetOption = sheetTpi.getOption();
							if (sheetOption.getId().matches("DML_.*[Dd]oor.*_[LR]H")) {
								IceAnimateAspect animAspect = (IceAnimateAspect)entity.findAspect(IceAnimateAspect.class);
								int animState = 0;
								if (animAspect != null) {
									animState = animAspect.getState();
								}
								updateGenericData("GenericCommand:"+idEntity, "ANIMATE MILLWORK DOOR;Touch to open door|Touch to close door;"+animState);
							} else if (sheetOption.getId().matches("DML_.*_Drawer_.*")) {
								IceAnimateAspect animAspect = (IceAnimateAspect)entity.findAspect(IceAnimateAspect.class);
								int animState = 0;
								if (animAspect != null) {
									animState = animAspect.getState();
								}
								String dimsParms = getDrawerDimensionsParameters(entity);
								updateGenericData("GenericCommand:"+idEntity, "ANIMATE MILLWORK DRAWER;Touch to open drawer|Touch to close drawer;"+animState+";"+dimsParms);
							}
						}
					}
				}
				
				if (option.getId().equals("DWL_CenterMountTile") || option.getId().equals("DWL_StickBuiltTile") 
						|| option.getId().matches(".*_InnerTile.*")) { 
					// inner tile
					if (NodeAspectUtilities.getChildCount(entity) > 0) {
						IceEntity innerTile = NodeAspectUtilities.getChildAt(entity,0); 
						IceTypedProvisoryAspect sheetTpi = innerTile.findAspect(IceTypedProvisoryAspect.class);
						if (sheetTpi != null) {
							OptionObject sheetOption = sheetTpi.getOption();
							if (sheetOption.getId().matches(".*_LaminatedGlassTile")) {
								IceTypedProvisoryAspect glassTpi = NodeAspectUtilities.getChildAt(innerTile,0).findAspect(IceTypedProvisoryAspect.class);
								if (glassTpi != null) {
									OptionObject glassOption = glassTpi.getOption();
									if (glassOption.getId().matches(".*Laminated.*Clear.*Glass.*")) {
										IceAnimateAspect animAspect = (IceAnimateAspect)entity.findAspect(IceAnimateAspect.class);
										int animState = 0;
										if (animAspect != null) {
											animState = animAspect.getState();
										}
										updateGenericData("GenericCommand:"+idEntity, "ANIMATE OPACITY;Fade to Transparent|Fade to Opaque;"+animState);
									}
								}
							}
						}
					}					
				}
				
				// Millwork_Sheet is tested before the tile ids, so a sheet is never classed as an
				// inner tile.
				if (option.getId().equals("Millwork_Sheet")) {
					finishTileType = finishSheet;
				} else if (option.getId().equals("DWL_CenterMountTile") || option.getId().equals("DWL_StickBuiltTile")
						|| option.getId().matches(".*_InnerTile.*")) {
					finishTileType = finishInnerTile;
				} else if (tpi.getType().getId().equals("DWL_FM_TileType")) {
					finishTileType = finishNone;
				}
			}
			
			if (entity instanceof GenericDoorHardware) {
				IceAnimateAspect animAspect = (IceAnimateAspect)entity.findAspect(IceAnimateAspect.class);
				int animState = 0;
				if (animAspect != null) {
					animState = animAspect.getState();
				}
				updateGenericData("GenericCommand:"+idEntity, "ANIMATE DOOR BY HANDLE;Touch to open door|Touch to close door;"+animState);
			}
		}
		
		Matrix4f animationTransform = Utility3D.getIdentityMatrix4f();
		IceAnimatedResultAspect animTransformAspect = (IceAnimatedResultAspect)entity.findAspect(IceAnimatedResultAspect.class);
		if (animTransformAspect != null) {
			// State 0 keeps the identity, so a present but inactive aspect moves nothing.
			if (animTransformAspect.getState() != 0) {
				animationTransform.set(animTransformAspect.getMatrix());
			}
		}
		
		boolean first = true;
		int shapeIndex = 0;
		for (Shape3D shape : shapes) {
			LightSourceAspect.LightSourceData lsd = null;
			if (lightSource != null) {
				lsd = lightSource.createLightSourceData(shape);
			}
			Matrix4f worldTransform = MathLibraryConversions.toJavaMatrix4f(shape.getWorldTransform());
			// The product is animation × full × world, so a vertex is first placed by the shape's
			// own world transform, then by fullTransform, then by the animation. It stays identity
			// when there is no animated-result aspect or its state is 0.
			Matrix4f mat = new Matrix4f(animationTransform);
			mat.mul(fullTransform);
			mat.mul(worldTransform);
			{
				// translation from inches to meters, shifted by the offset origin
				Point3d origin = getOffsetOrigin();
				// Only the translation column is scaled; rotation and scale entries stay unitless.
				// Example: m03 = 100 with origin.x = 1 gives 1 + 100 × 0.0254 = 3.54.
				mat.m03 = (float)(origin.x + mat.m03*0.0254F);
				mat.m13 = (float)(origin.y + mat.m13*0.0254F);
				mat.m23 = (float)(origin.z + mat.m23*0.0254F);
			}
			
			final Vector3f pos = new Vector3f();
			final Vector3f rot = new Vector3f();
			final Vector3f scale = new Vector3f();
			MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(mat, pos, rot, scale);
			
			// Entries not set below keep Java's default of 0.
			double[] params = new double[MeshParams.values().length];
			params[MeshParams.MP_OVERRIDE_MAX_DISTANCE.ordinal()] = 0;
			params[MeshParams.MP_MAX_DISTANCE.ordinal()] = 0;
			params[MeshParams.MP_FADE_MAX_DISTANCE.ordinal()] = 0;
			params[MeshParams.MP_NODE_ENABLED.ordinal()] = 1;
			params[MeshParams.MP_IS_STAGE_CHAPERONE.ordinal()] = 0;
			params[MeshParams.MP_IS_WORLD_CHAPERONE.ordinal()] = isWorldChaperone ? 1 : 0;
			params[MeshParams.MP_FINISH_TILE_TYPE.ordinal()] = finishTileType;
			
			if (entity instanceof AvatarEntity) {
				// pos, rot and scale were already taken from the full matrix above. From here on,
				// fmat for avatar meshes is built from the identity.
				mat.setIdentity();
				params[MeshParams.MP_IS_AVATAR_MESH.ordinal()] = 1;
				params[MeshParams.MP_AVATAR_MESH_PART.ordinal()] = shapeIndex;
			}
			
			if (entity instanceof BasicFloorLayer || entity instanceof BasicFloor3DPainter) {
				params[MeshParams.MP_IS_FLOOR.ordinal()] = 1.0;
				
				// The floor's parent must carry an attributes aspect. A missing InsideOrOutside
				// value counts as inside.
				String insideOutside = NodeAspectUtilities.getParent(entity).getAspect(IceAttributesProvisoryAspect.class).stringValue("InsideOrOutside", "Inside");
				params[MeshParams.MP_FLOOR_INSIDE.ordinal()] = insideOutside.equals("Inside")? 1.0: 0.0;
			}

			boolean hasTransparency = false;
			int colorMap = -1;
			int normalMap = -1;
			long colorImageNameHashcode = 0;
			long normalImageNameHashcode = 0;
			
			if (shape.getAppearance() != null && !isFixedWall) {
				colorMap = Ice3dAppearance.getColorMapIndex(shape.getAppearance());
				
				// A world chaperone gets a texture uploaded even when the appearance has no color
				// map.
				if (colorMap != -1 || isWorldChaperone) {
					colorImageNameHashcode = addEntityTexture(shape, colorMap, colorImageNameHashcode, isWorldChaperone);
					
					if (!isWorldChaperone) {
						Texture2D tex2d = (Texture2D) shape.getAppearance().getTexture(colorMap);
						if (tex2d != null) {
							TextureImage2D image2D = (TextureImage2D) tex2d.getImage(0);
							if (image2D.hasAlpha()) {
								// Falls back to the other buffered image variant when the first
								// returns null. Transparency is only flagged when the alpha
								// channel actually holds non-opaque pixels.
								BufferedImage bimage = image2D.getBufferedImage(false);
								if (bimage == null) {
									bimage = image2D.getBufferedImage(true);
								}
								if (bimage != null && ImageUtilities.hasTransparency(bimage)) {
									hasTransparency = true;
								}
							}
						}
					}
				}
			}
			
			String unigineMaterial = getUnigineMaterialForShape(shape, hasTransparency, lsd);
			// Without the renderer, anodized metal is turned into a matte material with its
			// texture at unit 0.
			if (!IceBoxConfiguration.isRendererEnabled() && unigineMaterial.equals("ice_anodized")) {
				// upload anodized metal as diffuse texture with index 0
				colorMap = 0;
				colorImageNameHashcode = addEntityTexture(shape, colorMap, 0, false);
				unigineMaterial = "ice_matte";
			}
			
			if (verboseTransfer) logger.info("unigineMaterial="+unigineMaterial+" base:"+pos+" rot:"+rot+", scale:"+scale);
			
			if (entity instanceof VRStage) {
				String finish = shape.getAppearance().getFxFinish();
				if (finish != null && finish.equalsIgnoreCase("chaperone")) {
					params[MeshParams.MP_IS_STAGE_CHAPERONE.ordinal()] = 1;
					params[MeshParams.MP_OVERRIDE_MAX_DISTANCE.ordinal()] = 1;
					params[MeshParams.MP_MAX_DISTANCE.ordinal()] = IceApp.CHAPERONE_DISTANCE;
					params[MeshParams.MP_FADE_MAX_DISTANCE.ordinal()] = IceApp.CHAPERONE_DISTANCE;
					params[MeshParams.MP_CHAPERONE_VELOCITY_THRESHOLD.ordinal()] = IceApp.CHAPERONE_VELOCITY_THRESHOLD;
					params[MeshParams.MP_NODE_ENABLED.ordinal()] = 0.0;
				}
			}
			
			if (shape instanceof GuiShape) {
				params[MeshParams.MP_IS_GUI_SHAPE.ordinal()] = 1;
				TexCoord2f min = ((GuiShape)shape).getMin();
				TexCoord2f max = ((GuiShape)shape).getMax();
				params[MeshParams.MP_U_MIN.ordinal()] = min.s();
				params[MeshParams.MP_V_MIN.ordinal()] = min.t();
				params[MeshParams.MP_U_MAX.ordinal()] = max.s();
				params[MeshParams.MP_V_MAX.ordinal()] = max.t();
				params[MeshParams.MP_FADE_MAX_DISTANCE.ordinal()] = 0.125;
			}
			
			// This comes after the stage and GUI branches, so a world chaperone's distances and
			// disabled node override theirs, including the 0.125 GUI fade.
			if (isWorldChaperone) {
				unigineMaterial = "ice_chaperone"; 
				params[MeshParams.MP_OVERRIDE_MAX_DISTANCE.ordinal()] = 1;
				params[MeshParams.MP_MAX_DISTANCE.ordinal()] = IceApp.CHAPERONE_DISTANCE;
				params[MeshParams.MP_FADE_MAX_DISTANCE.ordinal()] = IceApp.CHAPERONE_DISTANCE;
				params[MeshParams.MP_CHAPERONE_VELOCITY_THRESHOLD.ordinal()] = IceApp.CHAPERONE_VELOCITY_THRESHOLD;
				params[MeshParams.MP_NODE_ENABLED.ordinal()] = 0.0;
			}
			
			String videoScreen = null;
			float[] texCoords = null;
			
			if (entity instanceof KingMakerCustomItem) {
				KingMakerCustomItem customItem = (KingMakerCustomItem)entity;
				if (isWorldChaperone) {
					String box = customItem.getKingMakerCustomAspect().get3DRepresentation();
					if (box.equals("Box") && (shapeIndex == 1 || shapeIndex == 2)) {
						// The end-of-loop increment is skipped by continue, so shapeIndex must be
						// advanced here; otherwise later shapes would be sent with the wrong
						// avatar or mesh index. For a "Box" representation, shapes 1 and 2 are
						// never transmitted.
						++shapeIndex;
						continue;
					}
					
					Geometry mesh = shape.getGeometry();
					
					org.openmali.vecmath2.Point3f[] verts = new org.openmali.vecmath2.Point3f[mesh.getVertexCount()];
					for (int n=0; n<verts.length; n++) {
						verts[n] = new org.openmali.vecmath2.Point3f();
					}
					mesh.getCoordinates(0, verts);
					
					Point3f[] vps = MathLibraryConversions.toJavaArrayPoint3f(verts);
					
					final float cubeSize = 18.0f;
					Matrix4f jmShapeToCustomItem = new Matrix4f();
					jmShapeToCustomItem.setIdentity();
					jmShapeToCustomItem.mul(mat);
					
					Matrix4f jmCubicMapScale = new Matrix4f();
					jmCubicMapScale.setIdentity();
					// Scales an 18-unit cube to the unit range; for example, a vertex 9 units out
					// maps to 0.5.
					jmCubicMapScale.setScale(1.0f/cubeSize);
										
					int[] indices = null;
					if (mesh instanceof IndexedTriangleArray) {
						indices = ((IndexedTriangleArray)mesh).getIndex();
					}
					
					// Indexed triangles pass their index array; non-indexed triangle arrays use
					// triangle layout, and anything else is treated as quads.
					org.openmali.vecmath2.TexCoord2f[] tcs = Utility3D.getCorrectCubeMapping(jmShapeToCustomItem, jmCubicMapScale, vps, indices, mesh instanceof IndexedTriangleArray ? Utility3D.PointsLayout.INDEXED_TRI : (mesh instanceof TriangleArray ? Utility3D.PointsLayout.TRIANGLES : Utility3D.PointsLayout.QUADS));

					// Two floats per coordinate, s then t.
					texCoords = new float[tcs.length*2];
					for (int n=0; n<tcs.length; n++) {
						texCoords[n*2+0] = tcs[n].s();
						texCoords[n*2+1] = tcs[n].t();
					}					
				}
				
				// Video parameters are set only on the first shape that reaches this point, so one
				// mesh carries the video screen.
				if (first) {
					first = false;
					
					String screenName = customItem.getAttributeValueAsString("VideoScreen","");
					int videoWidth = customItem.getAttributeValueAsInt("VideoWidth");
					int videoHeight = customItem.getAttributeValueAsInt("VideoHeight");
					
					// overwrite videoScreen:
					if (screenName.length() > 0) {
						params[MeshParams.MP_IS_VIDEO.ordinal()] = 1;
						
						videoScreen = screenName;
						
						params[MeshParams.MP_VIDEO_WIDTH.ordinal()] = videoWidth;
						params[MeshParams.MP_VIDEO_HEIGHT.ordinal()] = videoHeight;
					}
				}
				
				boolean is360 = customItem.getAttributeValueAsBoolean("Is360Camera", false);
				if (is360) {
					Point3f localPos = customItem.getBasePoint3f();
					// The base point goes from inches to meters without the offset origin that
					// mesh translations receive. For example, 39.37 in gives about 1.0 m.
					float x = localPos.x*0.0254F,
							y = localPos.y*0.0254F,
							z = localPos.z*0.0254F;

					String key = String.format("360videoParams:%s", customItem.getUniqueId());
					String value = String.format("%s;%f;%f;%f;%f", customItem.getAttributeValueAsString("URL360Video",""),x,y,z, customItem.getAttributeValueAsFloat("ViewRadius360Video",0.5f)); 
					
					for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
						avenue.updateGenericData(key, value);
					}
				}
			}

			// shape
			Geometry geom = shape.getGeometry();
			float[] color = null;
			ColoringAttributes ca = shape.getAppearance().getColoringAttributes();
			if (ca != null) {
				color = new float[4];
				ca.getColor().get(color);
			}
			
			TransparencyAttributes ta = shape.getAppearance().getTransparencyAttributes();
			if (ta == null) {
				if (color != null) {
					color[3] = 1.0f;
				}
			} else {
				if (color != null) {
					// Alpha is the complement of transparency: 0.25 transparency gives alpha 0.75.
					// Without transparency attributes alpha is 1.
					color[3] = 1.0f-ta.getTransparency();
				}
			}
			
			if (ca == null) {
				if (geom.hasColors()) {
					// Without coloring attributes, the first vertex color's three components are
					// used, with no alpha entry.
					color = Arrays.copyOfRange(geom.getColorData().getData(), 0, 3);
				}
			}

			if (lsd != null) {
				if (lsd.emissiveColor != null) {
					// An emissive color replaces any color found above.
					color = new float[] {(float)lsd.emissiveColor[0], (float)lsd.emissiveColor[1], (float) lsd.emissiveColor[2], (float) lsd.emissiveColor[3]};
				}
				
				params[MeshParams.MP_LIGHT_BRIGHTNESS.ordinal()] = lsd.emissiveBrightness;
				params[MeshParams.MP_LIGHT_COLOR_ONLY.ordinal()] = lsd.colorOnly ? 1 : 0;
				params[MeshParams.MP_LIGHT_PULSATING_PERIOD.ordinal()] = lsd.pulsatingPeriod;
			}
			
			int numTextureUnits = geom.getNumTextureUnits();
			// Clamps the texture unit to the last one the geometry has. For example, colorMap 2
			// with 2 units becomes 1. With 0 units it becomes -1.
			if (colorMap >= numTextureUnits) {
				colorMap = numTextureUnits-1;
			}
			
			float[] fmat = getMatrixArray(mat);
			
			// Line shapes are only collected here with their own world transform, not mat. All of
			// them are sent together by initializeEntityWithLines after the loop.
			if (geom instanceof LineArray || geom instanceof LineStripArray || ((Object) geom) instanceof IndexedLineArray) {
				updateEntityWithLineArray(entity, worldTransform, geom, color, lineCoords, lineColors);
			} else if (geom instanceof TriangleArray || geom instanceof IndexedTriangleArray || geom instanceof TriangleFanArray) {
				updateEntityWithTriangleArray(entity, idEntity, shape, shapeIndex, fmat, colorMap, normalMap, colorImageNameHashcode, normalImageNameHashcode, unigineMaterial, geom, color, params, videoScreen, texCoords);
			} else if (geom instanceof QuadArray) {
				updateEntityWithQuadArray(entity, idEntity, shape, shapeIndex, fmat, colorMap, normalMap, colorImageNameHashcode, normalImageNameHashcode, unigineMaterial, geom, color, params, videoScreen, texCoords);
			}

			// Entities with a light source must be EntityObject instances here, or the cast fails.
			if (lsd != null && lsd.doCreateLightSource) {
				transferLight((EntityObject) entity, lsd);
			}
			
			++shapeIndex;
		}
		
		// Runs once per entity, even when no line shapes were found and both lists are empty.
		initializeEntityWithLines(idEntity, lineCoords, lineColors);
	}
}
