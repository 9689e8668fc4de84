/*
 * Turns a solution's 3D scene graph into an IFC2X3 file in the ISO 10303-21 text format. The
 * caller constructs the writer, calls open() to write the HEADER section and allow entity output,
 * calls writeGeometry(root) to write the DATA section, and then calls close(). Every entity line
 * goes through writeEntity, which numbers it #1, #2, ... and returns that number. An entity can
 * therefore reference only ids written before it, and each write method returns the id that its
 * caller places into later entities. writeGeometry writes owner history, contexts, units and the
 * project, gathers each entity's shapes into buckets, writes the site, building and storey, and
 * then walks the buckets recursively to emit walls, doors, proxies and their relations. Instance
 * maps deduplicate points, directions, styles, materials and types, and they collect the layer,
 * material and type links that are written as closing relationships.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.BoundingGrid;
import net.lanmerex.icebox.ice3dviewer.GridPlane;
import net.lanmerex.icebox.ice3dviewer.GripShape3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.render.ao.XithAoGeometry;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFImportInfo;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.ifcexport.mapping.IfcRevitCategoryEnum;
import net.lanmerex.icelib.ui.FrameInterface;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.GeometryArrayType;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.SceneGraphObject;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;

public class IFCWriter2x3
{
	protected static final Logger logger = Logger.getLogger(IFCWriter2x3.class);
	/**
	 * Public and static, so every writer instance shares it. writeBuildingGenerateFacetedBrep
	 * reassigns it before each shape is written, choosing one of two values by the root's
	 * category, so it holds the value chosen for the most recent shape.
	 */
	public static float RN = 10f;

	/**
	 * Set by convertIndexedTrangleArray from a shape's world transform, with rows 1 and 2 swapped.
	 * writeGeometry reads it when it asks IFCModelUtilities for that shape's polygons, so it must
	 * be set for a shape before that shape's faces are written.
	 */
	protected Transform3D viewTransform;
	/**
	 * Built once in the constructor from the viewer's inverse view matrix, converted to the Xith
	 * matrix type.
	 */
	protected Transform3D transform;
	/**
	 * Inverse of the current door or window's plan frame, which is a rotation about Z plus a
	 * translation to its start point. calculateRotateDirection builds it, and writeModelList
	 * resets it to identity for each bucket. writeDoorStyleDoorShapes multiplies the entity's
	 * world matrix by it.
	 */
	protected Matrix4f inverseMat = new Matrix4f();
	/**
	 * Unit direction along the current door or window's X axis in world space.
	 * calculateRotateDirection and writeDoorLocalPlacement set it, each bucket resets it to
	 * (1,0,0), and writeOpeningElement uses it as the opening's reference direction.
	 */
	protected Vector3f rotVec;
	/**
	 * Plan origin of the current door. It is the door's world start point, or its end point when
	 * the door is flipped and does not slide. writeDoorLocalPlacement uses it as the placement
	 * location.
	 */
	protected Vector3f traVec;

	/**
	 * Average colour per texture, computed by getRandomColor. Sampling is random, so the cache
	 * gives every shape that shares a texture the same colour.
	 */
	protected final Map<Texture, Colorf> colorCache;
	/**
	 * Maps a material name to the id of its IfcStyledRepresentation.
	 * writeBuildingGenerateFacetedBrep fills it, but only for models whose finish family has a
	 * surface name. writeModelList looks names up here to decide whether a child gets an
	 * IfcMaterialDefinitionRepresentation.
	 */
	protected final Map<String, Integer> styleRefCache;

	/**
	 * The constructor opens it and close() closes it. Most write methods take a writer as a
	 * parameter, and writeGeometry passes this one to them.
	 */
	protected final BufferedWriter out;

	/* Id of the last written IFC entity */
	protected int nextID;

	/**
	 * Next value for the Revit 'Mark' property. writeDoorDefProperties uses the current value and
	 * then increments it, so doors are marked '1', '2', '3' in the order they are written.
	 */
	protected int doorMarkID = 1;
	/**
	 * Running number placed in element names and Tag attributes. writeModelList increments it
	 * before each bucket's container, again once per bucket, and once per child model, so
	 * successive elements get different suffixes after their short name.
	 */
	protected int tagSerialNumber = 13160;

	/**
	 * True until open() is called and true again after close(). writeEntity throws an IOException
	 * while it is set, so entities can be written only between those two calls; writeLine does not
	 * check it.
	 */
	protected boolean closed;

	/**
	 * Directions already written, ordered by Point.compareTo. writeDirection uses ceiling and then
	 * equals to find an exact match and reuse its id.
	 */
	protected final TreeSet<Point> dirCloud;
	/**
	 * Maps coordinates to the id of the IfcCartesianPoint written for them. writePoint looks up
	 * here through Point.equals and hashCode, so each distinct coordinate triple is written once
	 * per file.
	 */
	protected final HashMap<Point, Integer> pointMap;
	/**
	 * Maps the key 'shortName:category' to the id of the type entity written for it. Instances
	 * with the same short name and category therefore share one type object.
	 */
	protected HashMap<String, Integer> typeMap;
	/**
	 * Maps a type entity id to the ids of its instances. The top-level writeModelList call turns
	 * each entry into one IfcRelDefinesByType.
	 */
	protected HashMap<Integer, List<Integer>> typeListMap;

	/**
	 * Style models built from colour, transparency and material name. writeStyle reuses the stored
	 * surface-style id when an equal model is already present here.
	 */
	protected final TreeSet<IFCAppModel> appCloud;
	/**
	 * Finish families whose material chain has already been written.
	 * writeMaterial(FinishFamily...) finds an equal family here through ceiling and equals.
	 */
	protected final TreeSet<FinishFamily> matCloud;

	protected final File file;
	protected final String author;
	/**
	 * Always empty. open() writes it as the organisation in FILE_NAME.
	 */
	protected final String company = "";

	protected Solution solution;

	/**
	 * Maps vertex-id arrays to polyloop ids. writeGeometry replaces the whole map for every shape,
	 * so any reuse happens only within the shape being written.
	 */
	protected HashMap<Integer[], Integer> polyLoopMap;

	/**
	 * Ids of the shared solid and dashed curve styles, 0 until they are first written. Entity
	 * numbering starts at 1, so 0 can never be a real id and marks 'not written yet'.
	 */
	protected int annotationCurveStyle;
	protected int annotationCurveStyleDashed;
	/**
	 * Ids of the body, plan and annotation sub-contexts. writeGeometry sets them before any
	 * element is written, and shape representations written later reference them.
	 */
	protected int bodySubContext;
	protected int planSubContext;
	protected int annoSubContext;
	/**
	 * Maps an entity to the bucket that drives writeModelList. IFCExportUtilities.exportIFC
	 * receives this map first, and traverseBuckets then adds the level-2 buckets found while
	 * scanning the scene graph.
	 */
	protected HashMap<IceEntity, IFCExportableBucket> buckets = new HashMap();
	/**
	 * Buckets created in collectEntityGeometry for branch groups whose entity is not in
	 * IFCExportUtilities.bucketContainer. They are merged into buckets afterwards.
	 */
	protected HashMap<IceEntity, IFCExportableBucket> firstLevelOtherbuckets = new HashMap();
	/**
	 * Passed to IFCExportUtilities.exportIFC together with buckets.
	 */
	protected List<IceEntity> nativeObjects = new ArrayList();

	/**
	 * Maps a finish family to a second map, which goes from an IfcMaterialLayerSetUsage id to the
	 * product ids using that usage. witeRelAssociatesMaterial writes one IfcRelAssociatesMaterial
	 * per inner entry.
	 */
	protected HashMap<FinishFamily, HashMap<Integer, ArrayList<Integer>>> materialUsageMap = new HashMap();

	/**
	 * Maps a layer name to representation ids. writeBuildingBrepDoor adds four ids per door under
	 * 'A-DOOR-____-OTLN'. witePresentationLayerAssignment writes one assignment per key after all
	 * elements are written.
	 */
	protected HashMap<String, ArrayList<Integer>> layerAssignMap = new HashMap();
	/**
	 * Maps a building storey id to the ids of column proxies found inside wall segments. The
	 * top-level writeModelList call writes them as one extra containment in the storey.
	 */
	protected HashMap<Integer, List<Integer>> wallToColumn;

	/**
	 * Proxy ids of light fixtures. writeBuildingBrep keeps them out of their parent's child list,
	 * and the top-level writeModelList call adds them to the storey containment and then clears
	 * the list.
	 */
	protected List<Integer> lightProxyList;

	protected boolean firstWallStyle = false;

	/**
	 * A coordinate triple plus an entity id. It serves both as the pointMap key and as the
	 * dirCloud element, and it orders lexicographically by x, then y, then z.
	 */
	private class Point implements Comparable<Point>
	{
		private float[] point;
		private int id;

		public Point(final float x, final float y, final float z)
		{
			point = new float[] { x, y, z };
		}

		public float[] getPoint()
		{
			return point;
		}

		public int getId()
		{
			return id;
		}

		public void setId(final int id)
		{
			this.id = id;
		}

		@Override
		public int compareTo(final Point point)
		{
			if (this.point[0] > point.point[0])
				return 1;
			if (this.point[0] < point.point[0])
				return -1;
			if (this.point[1] > point.point[1])
				return 1;
			if (this.point[1] < point.point[1])
				return -1;
			if (this.point[2] > point.point[2])
				return 1;
			if (this.point[2] < point.point[2])
				return -1;
			return 0;
		}

		@Override
		public boolean equals(final Object o)
		{
			if (o instanceof Point)
			{
				final Point point = (Point) o;
				return this.point[0] == point.point[0] &&
						this.point[1] == point.point[1] &&
						this.point[2] == point.point[2];
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			return (int) (point[0] * point[1] * point[2]);
		}
	}

	/**
	 * Id of the IfcBuildingStorey. writeGeometry sets it before calling writeModelList, and
	 * writeModelList compares its parent id against it to recognise the top-level call.
	 */
	int buildingstorey;

	/**
	 * The author written into FILE_NAME comes from the solution's creator. Writing stays disabled
	 * until open() is called.
	 */
	public IFCWriter2x3(final File file, final Solution solution, final String email) throws IOException
	{
		// FileWriter creates or truncates the target file immediately, before open() is called.
		out = new BufferedWriter(new FileWriter(file));

		nextID = 0;
		doorMarkID = 1;
		tagSerialNumber = 13160;
		closed = true;

		dirCloud = new TreeSet<Point>();
		pointMap = new HashMap<Point, Integer>();
		typeMap = new HashMap<String, Integer>();
		typeListMap = new HashMap<Integer, List<Integer>>();

		appCloud = new TreeSet<IFCAppModel>();
		matCloud = new TreeSet<FinishFamily>();

		colorCache = new HashMap<Texture, Colorf>();
		styleRefCache = new HashMap<String, Integer>();

		this.file = file;
		this.solution = solution;

		author = solution.getSolutionCreator();
		wallToColumn = new HashMap<Integer, List<Integer>>();
		lightProxyList = new ArrayList<Integer>();

		transform = new Transform3D(MathLibraryConversions.toXithMatrix4f(Xith3DViewTransform.getInverseViewMatrix()));
	}

	/**
	 * Walks the scene graph down to the first IceBranchGroup on each path and gives that group's
	 * whole subtree geometry to its entity. Branch groups nested below it are not visited
	 * separately, and shapes that are not under any branch group are ignored.
	 */
	private void collectEntityGeometry(final SceneGraphObject node)
	{

		if (node instanceof GroupNode)
		{
			final GroupNode groupNode = (GroupNode) node;
			if (groupNode instanceof IceBranchGroup)
			{

				final List<IFCModel> geoList = traverseGeometryModel(groupNode, new LinkedList<IFCModel>());
				// A branch group whose subtree yields no exportable shape is skipped. Its entity
				// keeps any model list it already had and gets no new bucket.
				if (geoList.size() < 1)
					return;

				final IceBranchGroup iceBG = (IceBranchGroup) groupNode;
				final IceEntity ice = (IceEntity) iceBG.getIceEntity();
				// An entity that is already in bucketContainer gets the geometry on its existing
				// bucket root or model. Any other entity becomes a new level-2 bucket whose root
				// model is created from the entity.
				if (IFCExportUtilities.bucketContainer.keySet().contains(ice))
				{
					final IFCExportableEntity entity = IFCExportUtilities.bucketContainer.get(ice);
					if (entity instanceof IFCExportableBucket)
					{
						((IFCExportableBucket) entity).getRoot().setModelList(geoList);
					}
					else
					{
						((IFCExportModel) entity).setModelList(geoList);
					}
				}
				else
				{
					final IFCExportableBucket b = new IFCExportableBucket();
					final int level = 2;
					b.setLevel(level);
					final IFCExportModel m = IFCExportUtilities.createIFCModel(ice);
					m.setModelList(geoList);
					b.setRoot(m);
					firstLevelOtherbuckets.put(ice, b);
				}

				// Returning here stops the descent, so shapes of branch groups nested below stay
				// part of this entity's list.
				return;

			}

			final int nchildren = groupNode.numChildren();
			for (int i = 0; i < nchildren; i++)
			{
				collectEntityGeometry(groupNode.getChild(i));
			}
		}
	}

	/**
	 * Appends to iceShapeList and returns that same list. Only visible children of a Switch are
	 * collected.
	 */
	private List<IFCModel> traverseGeometryModel(final SceneGraphObject root, final List<IFCModel> iceShapeList)
	{

		List<IFCModel> modelList = iceShapeList;
		if (root instanceof GroupNode)
		{
			final GroupNode groupNode = (GroupNode) root;
			int i = 0;
			if (groupNode instanceof Switch)
			{
				for (; i < groupNode.numChildren(); i++)
				{
					if (((Switch) groupNode).isVisible(groupNode.getChild(i)))
					{
						traverseGeometryModel(groupNode.getChild(i), iceShapeList);
					}
				}

				return modelList;
			}
			final int nchildren = groupNode.numChildren();

			for (i = 0; i < nchildren; i++)
			{
				traverseGeometryModel(groupNode.getChild(i), iceShapeList);
			}
		}
		else if (root instanceof Shape3D)
		{
			final Shape3D shape3D = (Shape3D) root;
			// Shapes rejected by shouldExport contribute nothing, such as bounding cubes, shadows,
			// grid planes, floors and shapes under grips.
			if (shouldExport(shape3D))
				readGeometry(shape3D, modelList);
		}

		return modelList;
	}

	/**
	 * Prepares a shape for face export. It derives viewTransform from the shape's world transform
	 * and makes sure the geometry is indexed, returning either the same shape or a new one that
	 * has indexed geometry and a deep copy of the appearance. Any NullPointerException along the
	 * way is logged, and the original shape is returned.
	 */
	private Shape3D convertIndexedTrangleArray(final Shape3D shape3D)
	{
		try
		{
			final Transform3D trs = new Transform3D(shape3D.getWorldTransform());
			final org.openmali.vecmath2.Matrix4f matrix4f = new org.openmali.vecmath2.Matrix4f();
			trs.get(matrix4f);

			// A transform whose three diagonal entries are all zero is treated as unusable. The
			// shape is returned unchanged and viewTransform keeps its previous value.
			if (matrix4f.get(0, 0) == 0f && matrix4f.get(1, 1) == 0f && matrix4f.get(2, 2) == 0f)
			{
				return shape3D;
			}
			else
			{
				final Geometry geo = shape3D.getGeometry();

				// Row 1 is saved first because the next four lines overwrite it before it is
				// copied into row 2.
				final float m10 = matrix4f.m10();
				final float m11 = matrix4f.m11();
				final float m12 = matrix4f.m12();
				final float m13 = matrix4f.m13();

				// The new row 1 is the negated old row 2, and the new row 2 is the old row 1. This
				// rotates the result 90 degrees about X: a point that would come out as (1,2,3)
				// comes out as (1,-3,2), so the viewer's Y-up space becomes Z-up.
				matrix4f.m10(-matrix4f.m20());
				matrix4f.m11(-matrix4f.m21());
				matrix4f.m12(-matrix4f.m22());
				matrix4f.m13(-matrix4f.m23());

				matrix4f.m20(m10);
				matrix4f.m21(m11);
				matrix4f.m22(m12);
				matrix4f.m23(m13);

				// Stored on the instance because writeGeometry reads it later for this same shape.
				viewTransform = new Transform3D(matrix4f);

				// Geometry that is already indexed is used as it is, with the transform above
				// already captured.
				if (geo instanceof IndexedTriangleArray)
				{
					return shape3D;
				}
				else
				{
					final Shape3D shape = new Shape3D();
					shape.setGeometry(new XithAoGeometry(shape3D, false).getIndexedGeom());

					final Appearance app = shape3D.getAppearance();

					// cloneNodeComponent(true) copies the appearance and its components onto the
					// new shape.
					final Appearance newApp = app.cloneNodeComponent(true);
					shape.setAppearance(newApp);
					return shape;
				}
			}
		}
		catch (final NullPointerException e)
		{
			logger.error("Inside method: can't changeable to IndexedTriangle " + shape3D.toString());
		}
		return shape3D;
	}

	/**
	 * Wraps one shape as an IFCModel appended to modelList. It copies the colour and transparency
	 * and, when a texture with a non-empty name is found, the texture path and a normalised file
	 * name. A shape without an appearance is still added, with none of these set.
	 */
	private void readGeometry(final Shape3D shape3D, final List<IFCModel> modelList)
	{

		final IFCModel iceShape = new IFCModel(shape3D);
		modelList.add(iceShape);
		final Appearance app = shape3D.getAppearance();
		if (app != null)
		{
			final Colorf color = getTextureColor(app);
			if (color != null)
				iceShape.setColor(color);
			iceShape.setTransparency(getTransparency(app));

			// Texture unit 1 is used when it exists and holds a texture; otherwise unit 0 is used.
			int txIndex = 0;
			final TextureUnit[] units = app.getTextureUnits();
			if (units != null)
			{
				if (units.length >= 2)
				{
					if (units[1].getTexture() != null)
					{
						txIndex = 1;
					}
				}
			}
			final TextureUnit tx = app.getTextureUnit(txIndex);
			if (tx != null)
			{
				final Texture texture = tx.getTexture();
				if (texture != null)
				{
					final String filepath = texture.getName();
					if (filepath != null && !filepath.equals(""))
					{
						iceShape.setTexturePath(filepath);
						// The file name starts after the last platform separator, with '/' as the
						// fallback. When neither is present, index is -1 and the whole name is
						// kept.
						int index = filepath.lastIndexOf(File.separator);
						if (index < 0)
							index = filepath.lastIndexOf("/");
						// Commas become '_', any remaining slashes become '-', and the name is
						// lower-cased before IFCTextureUtilities adjusts it. For example,
						// 'tex/Oak,Light.JPG' first becomes 'oak_light.jpg'.
						final String filename = IFCTextureUtilities.getRevitFriendlyNameFromTextureFile(filepath.substring(index + 1).replace(",", "_").replace("/", "-").toLowerCase());
						iceShape.setTextureName(filename);
					}
				}
			}
		}
	}

	/**
	 * Writes the whole DATA section, from the DATA line to its ENDSEC. open() must have run first,
	 * because writeEntity rejects writes while the writer is closed, and close() must follow to
	 * end the file. Order matters here: contexts and units come before the project that references
	 * them, storey-level placements come before the elements that are relative to them, and the
	 * layer, storey-property and material relationships come last because they list ids collected
	 * while the elements were written.
	 */
	public void writeGeometry(final Node rootNode) throws IOException
	{

		IceProgressManager.startProgressStatus("Exporting IFC - Writing geometry", 3, IceProgressManager.ICEProgressStatusOwnerID.IFC_WRITER);
		// The static schema on IfcRevitCategoryEnum is set from getIFCSchema before any of its
		// values is used below. A subclass that overrides getIFCSchema therefore changes both the
		// header and this shared setting.
		IfcRevitCategoryEnum.schema = getIFCSchema();

		// writeLine bypasses numbering, so the section marker is not counted as an entity.
		writeLine(out, "DATA;");
		/*
		 * IfcOwnerHistory - Contains data about the owner of data and its application.
		 */
		final int ownerhistory = writeOwnerHistory(out);
		// Add dxf offset in IFC
		final Point3f offset = getIFCDXFOffset();
		/*
		 * Geometric Context and SubContext creation
		 */
		// origin of the world coordinate system
		final int orgPoint = writePoint(out, offset.x, offset.y, 0f);
		// The world origin sits at the DXF offset, which is (0,0) unless the user chose to keep
		// the original DXF/DWG location; z is forced to 0. True north below is +Y. Three contexts
		// follow: model, plan and annotation. Each has one sub-context whose id is stored on the
		// instance, and the plan context has no true-north direction.
		final int Aplacement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(orgPoint), "$", "$"));
		// true north
		final int vector = writeDirection(out, 0.f, 1.f, 0.f);

		// IfcGeometricRepresentationContext
		final int contextId = writeGeometricContext(out, Aplacement3D, vector);
		// IfcGeometricRepresentationSubContext
		bodySubContext = writeGeometricSubContextBody(out, contextId);
		// IfcGeometricRepresentationContext plan view
		final int contextIdPlan = writeGeometricContextPlan(out, Aplacement3D);
		// IfcGeometricRepresentationSubContext plan view
		planSubContext = writeGeometricSubContextPlan(out, contextIdPlan);
		// IfcGeometricRepresentationContext annotation
		final int contextAnnotation = writeGeometricContextAnnotation(out, Aplacement3D, vector);
		// IfcGeometricRepresentationSubContext annotation
		annoSubContext = writeGeometricSubcontextAnnotation(out, contextAnnotation);

		/*
		 * Begin Entities creation
		 */
		// IfcUnitAssignment - The assignment of units of measure used within a project.
		final int unitsAssignment = writeUnitAssignments(out);
		// IfcProject - project
		final String writeFrameEntry = getEntity("IfcProject",
				literalValue(getUUID()),
				reference(ownerhistory),
				"''",
				"''",
				"''",
				literalValue("Ice Export"), "$",
				groupValues(reference(contextId), reference(contextAnnotation)),
				reference(unitsAssignment));
		// The project's representation contexts are the model and annotation contexts; the plan
		// context is not listed. The unit assignment written just above is also referenced.
		final int project = writeEntity(out, writeFrameEntry);

		traverseBuckets(rootNode);

		// The site is aggregated under the project inside writeSite. Later calls aggregate the
		// building under the site and the storey under the building.
		final int site = writeSite(out, project, ownerhistory);

		// The building's placement has no parent, the storey's placement is relative to the
		// building's, and element placements are relative to the storey's.
		final int originPlacement = writeLocalPlacement(out, ownerhistory, 0);

		final int building = writeBuilding(out, site, ownerhistory, originPlacement);

		final int originPlacement2 = writeLocalPlacement(out, ownerhistory, originPlacement);

		buildingstorey = writeBuildingstorey(out, building, ownerhistory, originPlacement2);

		final int originPlacement3 = writeLocalPlacement(out, ownerhistory, originPlacement2);

		// Top-level call. Passing the storey id as the parent tells writeModelList to contain
		// elements in the storey and to write the wall-type, light, column and type relations.
		writeModelList(out, buckets, project, ownerhistory, buildingstorey, contextId, bodySubContext, originPlacement3);

		// Written after the model list so it includes every door representation gathered in
		// layerAssignMap.
		witePresentationLayerAssignment(out, ownerhistory);

		// Attaches Pset_BuildingStoreyCommon to the storey.
		writeProperties(out, ownerhistory, buildingstorey);

		// Written last so each material association lists every product registered for that
		// material.
		witeRelAssociatesMaterial(out, ownerhistory);

		writeLine(out, "ENDSEC;");

		// The progress status switches to the finishing message and is then hidden immediately.
		IceProgressManager.startProgressStatus("Exporting IFC - Finishing geometry", 3, IceProgressManager.ICEProgressStatusOwnerID.IFC_WRITER);
		IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.IFC_WRITER);

	}

	/**
	 * Returns the XY offset for the world origin. It is (0,0,0) unless the UseDXFOffsetOnIFCExport
	 * option holds exactly 'Use original location of imported DXF/DWG' and getIFCOffsetFromDXF
	 * finds an offset; z is always 0.
	 */
	public Point3f getIFCDXFOffset()
	{
		final Point3f offset = new Point3f();

		final String key = ((IceOptionProperty) UserConfigurationProperties.getInstance().getIceProperty("UseDXFOffsetOnIFCExport")).getValue();

		if ("Use original location of imported DXF/DWG".equals(key))
		{
			final Point3f p = getIFCOffsetFromDXF(solution);
			if (p != null)
			{
				offset.set(p.x, p.y, 0);
			}
		}
		return offset;
	}

	/**
	 * Finds the negated import offset among the solution's DXF children. The result is non-null
	 * only when the first child carrying import info is also the last DXF child. [A with info]
	 * gives A's offset and [A without info, B with info] gives B's, but [A with info, B] gives
	 * null because the next iteration clears p and breaks.
	 */
	public Point3f getIFCOffsetFromDXF(final Solution s)
	{
		final Iterable<DXFEntity> children = NodeAspectUtilities.getFilteredChildren(s, new EntityClassFilter(DXFEntity.class));
		Point3f p = null;
		for (final DXFEntity dxfEntity : children)
		{
			if (p != null)
			{
				p = null;
				break;
			}
			final DXFImportInfo importInfo = dxfEntity.getDXFImportInfo();
			if (importInfo != null)
			{
				final float xOffset = importInfo.getOffsetX();
				final float yOffset = importInfo.getOffsetY();
				// The offset is negated, so an import offset of (120, -40) becomes (-120, 40, 0).
				p = new Point3f(-xOffset, -yOffset, 0);
			}
		}

		return p;
	}

	/**
	 * Fills buckets in three steps, and the order matters. The export utilities receive the
	 * solution first. The scene-graph scan then runs; it looks up
	 * IFCExportUtilities.bucketContainer and creates level-2 buckets for unknown entities. Only
	 * after that are those buckets merged and passed to removeModels.
	 */
	private void traverseBuckets(final Node rootNode)
	{
		IFCExportUtilities.exportIFC(solution, buckets, nativeObjects);

		collectEntityGeometry(rootNode);

		buckets.putAll(firstLevelOtherbuckets);
		IFCExportUtilities.removeModels(buckets);
	}

	/**
	 * Attaches a Pset_CoveringCommon with Reference 'Ceiling' to element valueId through an
	 * IfcRelDefinesByProperties. It returns 0 rather than an entity id.
	 */
	protected int writeCoveringProperties(final BufferedWriter out, final int ownerhistory, final int valueId, final EntityObject entity) throws IOException
	{
		final int value2 = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("Reference"), "$", "IFCLABEL('Ceiling')", "$"));
		final int value = writeEntity(out, getEntity("IfcPropertySet",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("Pset_CoveringCommon"),
				"$",
				groupValues(reference(value2))));

		writeEntity(out, getEntity("IfcReldefinesByProperties", literalValue(getUUID()), reference(ownerhistory), "$", "$",
				groupValues(reference(valueId)),
				reference(value)));
		return 0;
	}

	/**
	 * Writes one level of buckets and then recurses into each bucket's next level. For each bucket
	 * it writes the root's geometry as a container, or a wall, door or proxy when the root has no
	 * shapes. It then writes the bucket's child models and the relations that tie children to the
	 * container or the storey. site is the parent id: the storey at top level, a container id in
	 * recursive calls. The ids collected in childIds are finally aggregated under the parent or,
	 * at top level, contained in the storey along with the wall, light, column and type relations.
	 */
	private void writeModelList(final BufferedWriter out, final HashMap<IceEntity, IFCExportableBucket> buckets, final int project, final int ownerhistory, final int site, final int context, final int subcontext, final int isPlacement) throws IOException
	{
		// childIds holds elements to relate to the parent. annotationIdList holds the footprint
		// shapes of level-1 walls. allWallClildIds holds the level-1 walls that get the shared
		// 'Generic Wall' type.
		final List<Integer> childIds = new ArrayList();
		final List<Integer> annotationIdList = new ArrayList();
		final List<Integer> allWallClildIds = new ArrayList();
		// The default wall style is written lazily, once per call of this method, and shared by
		// the wall footprints at this level.
		int annoStyle = -1;
		for (final IFCExportableBucket bucket : buckets.values())
		{
			/* ids of the container's children */
			List<Integer> grandChildren;
			final IFCExportModel root = bucket.getRoot();
			final List modelList = root.getModelList();
			root.buildlNameDescription(root);
			final IceEntity iceDoorFolder = root.getEntity();

			// Write Container
			int containerId = -1;
			// grandChildren gathers the ids that writeBuildingBrep returns for this bucket: first
			// the container's proxy, then each child's proxy. Light fixtures are the exception and
			// go to lightProxyList instead.
			grandChildren = new ArrayList<Integer>();
			// A root with shapes becomes a brep proxy placed relative to isPlacement. Otherwise
			// containerId stays -1, and the level branches below substitute a wall, door or proxy
			// without geometry.
			if (modelList != null && modelList.size() > 0)
			{
				// Incremented before writing, so the container's name and tag get a new number.
				tagSerialNumber++;
				containerId = writeBuildingBrep(out, root, grandChildren, context, ownerhistory, writeLocalPlacement(out, ownerhistory, isPlacement));
			}

			// Incremented again regardless of the outcome above, so a substitute element written
			// below gets a different number from the container's.
			tagSerialNumber++;

			if (annoStyle == -1)
				annoStyle = writeWallStyle(Colorf.GRAY);

			// Door orientation state is reset for each bucket. A bucket that is neither a door nor
			// a window then sees identity and +X instead of the previous door's frame.
			inverseMat.setIdentity();
			rotVec = new Vector3f(1, 0, 0);
			traVec = new Vector3f(0, 0, 0);

			if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()) ||
					root.getRevitCategoryName().equals(IfcRevitCategoryEnum.WINDOWS.getRevitCategoryName()))
			{ // orientation of the door symbol and the opening element
				// Sets rotVec, traVec and inverseMat from the root entity, which must be an
				// AbstractWallSegment. The door symbol, placement and opening written below all
				// depend on these values.
				calculateRotateDirection(iceDoorFolder);
			}

			// Level 1: a root without geometry becomes a wall, for the wall type, or an empty
			// proxy. Its id, plus any brep proxy written above, joins childIds.
			if (bucket.getLevel() == 1)
			{
				if (containerId == -1)
				{

					// In this branch modelList is null or empty, since otherwise a container would
					// have been written. The footprint variant is therefore chosen when the
					// entity's text contains 'Arch_' and the bucket has next-level buckets, or
					// when the text contains neither 'Arch_' nor 'Fixed'. For example, an 'Arch_'
					// wall with no next level gets a plain IfcWallStandardCase with no
					// representation.
					if (root.getIfcType().equals(IfcRevitCategoryEnum.WALLS.getIfcType()))
					{ // Wall
						// capture annotation wall
						if (((iceDoorFolder.toString().contains("Arch_")) && ((bucket.getNextLevel().size() > 0) || (modelList != null && modelList.size() > 0))) || ((!iceDoorFolder.toString().contains("Arch_")) && (!iceDoorFolder.toString().contains("Fixed"))) || (modelList != null && modelList.size() > 0))
						{
							// The footprint is a thin extruded box along the wall, styled with
							// annoStyle, and it becomes the wall's representation.
							final int anno = writeLineShapeWallBoundary(out, iceDoorFolder, ownerhistory, subcontext, annoStyle);

							containerId = writeWallStandardCase(out, root, ownerhistory, isPlacement, anno);
							allWallClildIds.add(containerId);
							annotationIdList.add(anno);
						}
						else
						{
							containerId = writeWallStandardCase(out, root, ownerhistory, isPlacement, null);
							allWallClildIds.add(containerId);
						}
						// Pset_WallCommon is attached to both variants.
						final int ifcIdWallType = writeWallDefProperties(out, ownerhistory, containerId, root.getShortName());
						allWallClildIds.add(containerId);

					}
					else
					{
						containerId = writeBuildingBrepIfcProxy(out, root, 0, 0, ownerhistory, isPlacement);

					}
					childIds.add(containerId);
				}
				// Ids collected by writeBuildingBrep for the container are moved up to childIds,
				// so they are related to the parent at the end.
				if (grandChildren.size() > 0)
				{
					childIds.addAll(grandChildren);
					grandChildren = new ArrayList<Integer>();
				}
			}
			else if (bucket.getLevel() == 2)
			{
				// A level-2 wall without geometry becomes an IfcWall with its own placement. When
				// its short name and category key is new, a wall type is also written; otherwise
				// the wall is appended to that type's instance list.
				if (root.getIfcType().equals(IfcRevitCategoryEnum.WALLS.getIfcType()))
				{ // Wall
					if (containerId == -1)
					{
						containerId = writeWall(out, root, ownerhistory, writeLocalPlacement(out, ownerhistory, isPlacement), null);
						final int ifcIdWallType = writeWallDefProperties(out, ownerhistory, containerId, root.getShortName());

						// The key has the form 'shortName:category', the same form
						// writeBuildingBrepIfcProxy uses, so walls and proxies share one type
						// table.
						if (!typeMap.containsKey(root.getShortName() + ":" + root.getRevitCategoryName()))
						{

							final int ifcType = writeEntity(out, getEntity(IfcRevitCategoryEnum.WALLS.getIfcType(), literalValue(getUUID()), reference(ownerhistory),
									literalValue(root.getShortName()), literalValue(root.getDescription()), "$", "$", "$", "$", "$", ".NOTDEFINED."));

							typeMap.put(root.getShortName() + ":" + root.getRevitCategoryName(), ifcType);
							final List<Integer> chis = new ArrayList<Integer>();
							chis.add(containerId);
							typeListMap.put(ifcType, chis);

						}
						else
						{
							final int type = typeMap.get(root.getShortName() + ":" + root.getRevitCategoryName());
							final List<Integer> chis = typeListMap.get(new Integer(type));

							chis.add(containerId);
							typeListMap.put(type, chis);

						}
					}
					// The container joins childIds whether it came from geometry above or from the
					// IfcWall just written.
					childIds.add(containerId);
				}
				else if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()))
				{
					// Only doors that are wall segments are exported here, and only if they have
					// child models or geometry. A door bucket with neither writes nothing at this
					// level.
					if (root.getEntity() instanceof AbstractWallSegment)
					{
						// capture annotation wall doors with a parent wall(skip doors with wall as component)
						if (bucket.getChildren().size() > 0 || containerId != -1)
						{
							// For such a door, the code writes a hosting wall with its own
							// placement and footprint, contains it in the storey and gives it a
							// material. It then writes the door placement, the door element and an
							// opening, plus voids and fills relations that link the wall, the
							// opening and the door.
							final int wallPlacementId = writeLocalPlacement(out, ownerhistory, isPlacement);
							int wallEntId = -1;

							final int anno = writeLineShapeWallBoundary(out, iceDoorFolder, ownerhistory, subcontext, annoStyle);
							wallEntId = writeWallStandardCase(out, root, ownerhistory, wallPlacementId, anno);
							final int ifcIdWallType = writeWallDefProperties(out, ownerhistory, wallEntId, root.getShortName());
							writeEntity(out, getEntity("IfcRelContainedInSpatialStructure", literalValue(getUUID()), reference(ownerhistory), "$", "$", groupValues(reference(wallEntId)),
									reference(buildingstorey)));
							// Each hosting wall gets its own material chain with an empty name.
							final int chfakeMatralId = writeFakeMaterial(out, ownerhistory);
							writeEntity(out, getEntity(
									"IfcRelAssociatesMaterial",
									literalValue(getUUID()),
									reference(ownerhistory),
									"$",
									"$",
									groupValues(reference(wallEntId)),
									reference(chfakeMatralId)));
							// Also sets rotVec, which writeOpeningElement below uses as the
							// opening's reference direction, so this call must come before that
							// one.
							final int doorPlacement = writeDoorLocalPlacement(out, iceDoorFolder, ownerhistory, wallPlacementId);

							int doorEntity = containerId;
							// A non-arch door gets a full door element from writeBuildingBrepDoor,
							// plus a proxy when there was no geometry. An arch door uses its
							// geometry container, or a new proxy, as the door element.
							if (!IFCDoorStyleUtilities.isArchDoor(iceDoorFolder))
							{
								doorEntity = writeBuildingBrepDoor(out, root, ownerhistory, doorPlacement, iceDoorFolder, context);
								if (containerId == -1)
								{
									containerId = writeBuildingBrepIfcProxy(out, root, 0, 0, ownerhistory, wallPlacementId);
									childIds.add(new Integer(containerId));
								}

							}
							else if (containerId == -1)
							{
								containerId = writeBuildingBrepIfcProxy(out, root, 0, 0, ownerhistory, wallPlacementId);
								childIds.add(new Integer(containerId));
								doorEntity = containerId;
							}
							// The opening box spans the door segment's length and Y dimension, and
							// it is placed relative to the hosting wall's placement.
							final int openEntity = writeOpeningElement(out, iceDoorFolder, context, ownerhistory, wallPlacementId, root.getShortName());

							// IfcRelVoidsElement cuts the opening out of the hosting wall, and
							// IfcRelFillsElement then puts the door into that opening.
							writeEntity(out,
									getEntity("IfcRelVoidsElement",
											literalValue(getUUID()),
											reference(ownerhistory),
											"$", "$",
											reference(wallEntId), reference(openEntity)));
							writeEntity(out,
									getEntity("IfcRelFillsElement",
											literalValue(getUUID()),
											reference(ownerhistory),
											"$", "$",
											reference(openEntity), reference(doorEntity)));

							// The door is contained in the storey directly rather than through
							// childIds.
							writeEntity(out, getEntity("IfcRelContainedInSpatialStructure",
									literalValue(getUUID()),
									reference(ownerhistory), "$", "$",
									groupValues(reference(doorEntity)),
									reference(buildingstorey)));
						}
					}
				}
				else
				{
					int proxEntity = 0;
					// Any other level-2 root without geometry becomes an empty proxy with its own
					// placement, and the container joins childIds.
					if (containerId == -1)
					{
						containerId = writeBuildingBrepIfcProxy(out, root, 0, 0, ownerhistory, writeLocalPlacement(out, ownerhistory, isPlacement));

					}
					childIds.add(containerId);

					// Windows and columns that are wall segments are taken back out of childIds.
					// Windows are contained in the storey immediately, and columns are queued in
					// wallToColumn under the storey id for the top-level call.
					if (root.getEntity() instanceof AbstractWallSegment)
					{
						if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.WINDOWS.getRevitCategoryName()))
						{
							// add to spatial structure but not assign to type
							writeEntity(out, getEntity("IfcRelContainedInSpatialStructure",
									literalValue(getUUID()),
									reference(ownerhistory), "$", "$",
									groupValues(reference(containerId)),
									reference(buildingstorey)));
							// Passing an Integer object makes List.remove(Object) remove that
							// value rather than the element at that index.
							childIds.remove(new Integer(containerId));
						}
						else if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.COLUMNS.getRevitCategoryName()))
						{
							List children = wallToColumn.get(buildingstorey);
							if (children == null)
							{
								children = new ArrayList();
							}
							children.add(containerId);
							wallToColumn.put(buildingstorey, children);
							childIds.remove(new Integer(containerId));
						}

					}

				}
				grandChildren = new ArrayList<Integer>();
			}
			else
			{
				// Deeper levels: a non-wall root with no collected ids gets an empty proxy if it
				// has no container, and a wall root without geometry writes nothing here. Any
				// collected ids are moved up to childIds.
				if (grandChildren.size() < 1)
				{
					if (!root.getIfcType().equals(IfcRevitCategoryEnum.WALLS.getIfcType()))
					{
						if (containerId == -1)
						{
							containerId = writeBuildingBrepIfcProxy(out, root, 0, 0, ownerhistory, writeLocalPlacement(out, ownerhistory, isPlacement));
						}
						childIds.add(containerId);
					}
				}
				else
				{
					childIds.addAll(grandChildren);
					grandChildren = new ArrayList<Integer>();
				}
			}

			/* Container children. Write children if any! */
			if (bucket.getChildren().size() >= 1)
			{
				for (IFCExportModel model : bucket.getChildren())
				{
					model.buildlNameDescription(root);

					tagSerialNumber++;
					final int child = writeBuildingBrep(out, model, grandChildren, context, ownerhistory, writeLocalPlacement(out, ownerhistory, isPlacement));
					final FinishFamily fmily = model.getFinish();
					// nameSet ensures each material name gets at most one material definition per
					// child, even when several shapes share that name.
					final HashSet<String> nameSet = new HashSet<String>();
					final IceEntity iceDoorModel = model.getEntity();
					for (IFCModel iceShape : model.getModelList())
					{
						final String matName = model.getMatrialNameByShortName(iceShape.getTextureName(), iceShape.getColor());
						if (!nameSet.contains(matName))
						{
							// Requires a finish family with a surface name and a styled
							// representation cached for the material name. The family's material
							// chain is written once per file, and this child is added to its usage
							// list.
							if (fmily != null && !fmily.getSurfaceName().isEmpty() && matName != null && styleRefCache.get(matName) != null)
							{
								final int surfaceRef = writeMaterial(out, fmily, child, ownerhistory);
								// Links the cached styled representation to the IfcMaterial id
								// returned just above.
								writeEntity(out, getEntity("IfcMaterialDefinitionRepresentation", "$", "$", groupValues(reference(styleRefCache.get(matName)
										.intValue())), reference(surfaceRef)));

								nameSet.add(matName);
							}
						}

					}
					// Casework doors get a dashed swing annotation, aggregated under the child
					// element.
					if (model.getRevitCategoryName().equals(IfcRevitCategoryEnum.CASEWORK.getRevitCategoryName()) && model.isDoor())
					{
						final int annEntity = writeCabinetSwingDoorAnnotation(out, iceDoorModel, ownerhistory, model.isLeftDoor(), model.getBoundingCubeLowerPoint());
						writeEntity(out, getEntity("IfcRelAggregates",
								literalValue(getUUID()),
								reference(ownerhistory),
								literalValue(""),
								"$",
								reference(child),
								groupValues(reference(annEntity))));

					}
					// Outside level 2, children that are neither walls nor doors are contained in
					// the storey directly and removed from grandChildren, so the aggregation below
					// does not list them as well.
					if (bucket.getLevel() != 2 && !model.getRevitCategoryName().equals(IfcRevitCategoryEnum.WALLS.getRevitCategoryName()) && !model.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()))
					{
						writeEntity(out, getEntity("IfcRelContainedInSpatialStructure",
								literalValue(getUUID()),
								reference(ownerhistory), "$", "$",
								groupValues(reference(child)),
								reference(buildingstorey)));
						grandChildren.remove(new Integer(child));
					}

					// A wall root is never a door, so the second clause is true whenever either of
					// the last two is. The whole condition therefore holds when the child's
					// category differs from the root's and the root is not a door. Such children
					// are contained in the storey and dropped from grandChildren.
					if (!root.getRevitCategoryName().equals(model.getRevitCategoryName())
							&& (!root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName())
									|| (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.WALLS.getRevitCategoryName()) && !model.getRevitCategoryName().equals(IfcRevitCategoryEnum.WALLS.getRevitCategoryName()))
									|| (!root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()) && !root.getRevitCategoryName().equals(IfcRevitCategoryEnum.WALLS.getRevitCategoryName()))))
					{
						writeEntity(out, getEntity("IfcRelContainedInSpatialStructure",
								literalValue(getUUID()),
								reference(ownerhistory), "$", "$",
								groupValues(reference(child)),
								reference(buildingstorey)));
						grandChildren.remove(new Integer(child));

					}

				}

				// Level 2: the ids left in grandChildren are aggregated under the container. Wall
				// and door containers are then contained in the storey themselves and removed from
				// childIds.
				if (bucket.getLevel() == 2)
				{
					writeEntity(out, getEntity(
							"IfcRelAggregates",
							literalValue(getUUID()),
							reference(ownerhistory),
							literalValue(""),
							"$",
							reference(containerId),
							groupReferences(grandChildren.toArray(new Integer[0]))));

					if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.WALLS.getRevitCategoryName()) || root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()))
					{
						writeEntity(out, getEntity("IfcRelContainedInSpatialStructure",
								literalValue(getUUID()),
								reference(ownerhistory), "$", "$",
								groupValues(reference(containerId)),
								reference(buildingstorey)));
						childIds.remove(new Integer(containerId));
					}
				}
				else
				{
					// At the other levels, the remaining children are also aggregated under the
					// container.
					writeEntity(out, getEntity("IfcRelAggregates",
							literalValue(getUUID()),
							reference(ownerhistory),
							literalValue(""),
							"$",
							reference(containerId),
							groupReferences(grandChildren.toArray(new Integer[0]))));
				}

			}

			// The recursive call passes this bucket's container as the parent, so next-level
			// elements are aggregated under it. They also share isPlacement, so their placements
			// are relative to the same parent placement.
			if (bucket.getNextLevel().size() > 0)
			{
				writeModelList(out, bucket.getNextLevel(), project, ownerhistory, containerId, context, subcontext, isPlacement);

			}

		}

		// Nothing is related when no child ids were collected. At top level this also skips the
		// wall-type, light, column and type relations below.
		if (childIds.size() > 0)
		{
			// Write all children to their parent Container
			if (site != buildingstorey)
			{
				// Recursive level: all collected ids become parts of the container passed in as
				// site.
				writeEntity(out, getEntity("IfcRelAggregates",
						literalValue(getUUID()),
						reference(ownerhistory),
						literalValue(""),
						"$",
						reference(site),
						groupReferences(childIds.toArray(new Integer[0]))));
			}
			// top level: children are contained in the building storey
			else
			{
				// Level-1 walls share one 'Generic Wall' type written here, and their footprint
				// shapes are placed on layer 'A-WALL'.
				if (allWallClildIds.size() > 0)
				{
					final int layerAssi = writeEntity(out, getEntity("IfcPresentationLayerAssignment", literalValue("A-WALL"), "$", groupReferences(annotationIdList.toArray(new Integer[0])), "$"));
					final int wallTypeId = writeEntity(out, getEntity("IfcWallType", literalValue(getUUID()), reference(ownerhistory), literalValue("Generic Wall"), "$",
							literalValue("Generic Wall"), "$", "$", "$", "$", ".NOTDEFINED."));
					writeEntity(out, getEntity("IfcReldefinesByType", literalValue(getUUID()), reference(ownerhistory), "$", "$", groupReferences(allWallClildIds.toArray(new Integer[0])), reference(wallTypeId)));

				}

				// Light proxies from every level are contained in the storey here, once, and the
				// list is cleared so a later call does not repeat them.
				if (lightProxyList.size() > 0)
				{
					childIds.addAll(lightProxyList);
					lightProxyList.clear();
				}
				writeEntity(out, getEntity("IfcRelContainedInSpatialStructure",
						literalValue(getUUID()),
						reference(ownerhistory), "$", "$",
						groupReferences(childIds.toArray(new Integer[0])),
						reference(site)));
				// Columns queued by any level are contained in the storey through a second
				// containment relation.
				if (wallToColumn.size() > 0)
				{
					// columns hosted by walls
					List thisChildren = wallToColumn.get(buildingstorey);
					writeEntity(out, getEntity("IfcRelContainedInSpatialStructure",
							literalValue(getUUID()),
							reference(ownerhistory), "$", "$",
							groupReferences((Integer[]) thisChildren.toArray(new Integer[0])),
							reference(buildingstorey)));
				}
				// Recursion has already run by this point, so typeListMap holds instances from
				// every level. Each type gets one IfcRelDefinesByType listing all of its
				// instances.
				if (typeMap.size() > 0)
				{
					for (final Map.Entry<Integer, List<Integer>> entry : typeListMap.entrySet())
					{
						final Integer key = entry.getKey();
						final List<Integer> values = entry.getValue();
						writeEntity(out, getEntity("IfcReldefinesByType",
								literalValue(getUUID()),
								reference(ownerhistory),
								"$", "$",
								groupReferences(values.toArray(new Integer[0])),
								reference(key)));
					}
				}

			}

		}

	}

	/**
	 * Writes an IfcMaterial with an empty name, wrapped in a layer, a layer set and a layer-set
	 * usage, and returns the usage id.
	 */
	protected int writeFakeMaterial(final BufferedWriter out2, final int ownerhis) throws IOException
	{
		return writeMaterialLayerSetUsage(out2, writeMaterialLayerSet(out2, writeMaterialLayer(out2, writeMaterial(out2, ""), null), null), null);
	}

	/**
	 * Writes a colour, a shading and an IfcSurfaceStyle for the POSITIVE side, and returns the
	 * style id. Colour components are formatted with roundValue.
	 */
	protected int writeSurfaceStyleShading(final BufferedWriter out, final String name, final Colorf colorf, final float alpha) throws IOException
	{

		final String IfcColourRgb = getEntity("IfcColourRgb", "$",
				roundValue(colorf.r()),
				roundValue(colorf.g()),
				roundValue(colorf.b()));

		final int colorRgbId = writeEntity(out, IfcColourRgb);

		final String IfcSurfaceStyleShading = getEntity("IfcSurfaceStyleShading", reference(colorRgbId));

		final int styleShadingId = writeEntity(out, IfcSurfaceStyleShading);

		final String IfcSurfaceStyle = getEntity("IfcSurfaceStyle",
				literalValue(name), ".POSITIVE.",
				groupValues(reference(styleShadingId)));

		return writeEntity(out,
				IfcSurfaceStyle);

	}

	/**
	 * Writes a circle of radius length centred on pCenter, trimmed between two Cartesian points,
	 * and returns the trimmed curve id. The first trim is p2 and the second is p1, so with sense
	 * '.T.' the arc runs from p2 to p1. Coordinates are written unrounded, for example '36.0'.
	 */
	protected int writeTrimmedCurveCartesianPoints(final BufferedWriter out, final Point3f pCenter, final Point3f p1, final Point3f p2, final float length, final String orien) throws IOException
	{
		final int circelCenterPtId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("" + pCenter.x, "" + pCenter.y)));
		final int direction = writeEntity(out, getEntity("IfcDirection", groupValues("1.", "0.")));
		final int IfcAxis2Placement2D = writeEntity(out, getEntity("IfcAxis2Placement2D", reference(circelCenterPtId), reference(direction)));

		final int IfcCircle = writeEntity(out, getEntity("IfcCircle", reference(IfcAxis2Placement2D), "" + length));

		final int trim1Pt = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("" + p1.x, "" + p1.y)));
		final int trim2Pt = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("" + p2.x, "" + p2.y)));

		final String IfcTrimmedCurve = getEntity("IfcTrimmedCurve",
				reference(IfcCircle),
				groupValues(reference(trim2Pt)),
				groupValues(reference(trim1Pt)),
				orien, ".CARTESIAN.");
		return writeEntity(out, IfcTrimmedCurve);
	}

	/**
	 * Writes the same circle but trims it by parameter values instead of points. For example,
	 * trim1 0 and trim2 90 are written as '(IFCPARAMETERVALUE(0.0))' and
	 * '(IFCPARAMETERVALUE(90.0))'.
	 */
	protected int writeTrimmedCurve(final BufferedWriter out, final Point3f pCenter, final float trim1, final float trim2, final float length, final String orien) throws IOException
	{
		final int circelCenterPtId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("" + pCenter.x, "" + pCenter.y)));
		final int direction = writeEntity(out, getEntity("IfcDirection", groupValues("1.", "0.")));
		final int IfcAxis2Placement2D = writeEntity(out, getEntity("IfcAxis2Placement2D", reference(circelCenterPtId), reference(direction)));

		final int IfcCircle = writeEntity(out, getEntity("IfcCircle", reference(IfcAxis2Placement2D), "" + length));

		final String t1 = "(IFCPARAMETERVALUE(" + trim1 + ")" + ")";
		final String t2 = "(IFCPARAMETERVALUE(" + trim2 + ")" + ")";

		final String IfcTrimmedCurve = getEntity("IfcTrimmedCurve",
				reference(IfcCircle),
				t1,
				t2,
				orien, ".PARAMETER.");

		return writeEntity(out, IfcTrimmedCurve);
	}

	/**
	 * Writes a grey surface style named 'Default Wall' with no transparency and wraps it in an
	 * IfcPresentationStyleAssignment. writeStyle reuses the surface style on repeated calls, but
	 * each call writes a new assignment.
	 */
	private int writeWallStyle(final Colorf color) throws IOException
	{
		// Surface style
		final int IFCSURFACESTYLE = writeStyle(out, "Default Wall", Colorf.GRAY, 0f);

		final String IFCPRESENTATIONSTYLEASSIGNMENT = getEntity("IfcPresentationStyleAssignment", groupValues(reference(IFCSURFACESTYLE)));
		return writeEntity(out, IFCPRESENTATIONSTYLEASSIGNMENT);

	}

	/**
	 * Wraps the wall footprint representation in an IfcProductDefinitionShape, whose id becomes
	 * the wall's Representation attribute.
	 */
	protected int writeLineShapeWallBoundary(final BufferedWriter out, final IceEntity wall, final int ownerhis, final int ctxId, final int annoStyle) throws IOException
	{

		final int shapebody = writeLineShapeWallNormalHeightBoundary(out, wall, ownerhis, ctxId, annoStyle);
		return writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(shapebody))));

	}

	/**
	 * Builds a thin box along the wall. Its length comes from the rounded X dimension, it is
	 * extruded 1.21 along Z and styled with annoStyle, and it is returned as a 'Body' swept-solid
	 * representation in ctxId.
	 */
	protected int writeLineShapeWallNormalHeightBoundary(final BufferedWriter out, final IceEntity wall, final int ownerhis, final int ctxId, final int annoStyle) throws IOException
	{

		Point3f beg = new Point3f(-0.16f, 0.f, 0);
		float widthAdj = 0f;
		float heightAdj = .1f;
		float dims = 0f;
		IceSizeProvisoryAspect sizeProvisoryAspect = null;
		sizeProvisoryAspect = wall.findAspect(IceSizeProvisoryAspect.class);

		if (sizeProvisoryAspect != null)
		{
			// X is rounded to one decimal before widening. For example, X 35.97 gives
			// round(359.7)/10 = 36.0, plus 0.64 = 36.64, so the line runs from x -0.16 to 36.48.
			// Without the size aspect the width is 0, and beg and end coincide.
			widthAdj = Math.round(sizeProvisoryAspect.getXDimension() * 10f) / 10f + .64f;
			dims = Math.round(sizeProvisoryAspect.getZDimension() * 10f) / 10f;

		}

		// The end is set in local coordinates and moved to world space together with beg, so the
		// wall's rotation carries over to the footprint.
		Point3f end = new Point3f(beg.x + widthAdj, 0f, 0);

		((EntityObject) wall).getEntWorldSpaceMatrix().transform(beg);
		((EntityObject) wall).getEntWorldSpaceMatrix().transform(end);

		final int ecx = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("0.", "0.")));
		final int eridir = writeEntity(out, getEntity("IfcDirection", groupValues("1.", "0.")));

		// Measured after both ends are in world space, so any scaling in the entity matrix shows
		// up in the length.
		final float len = calcDistance(beg, end);

		final int IfcAxis2Placement2D = writeEntity(out, getEntity("IfcAxis2Placement2D", reference(ecx), reference(eridir)));
		// An IfcRectangleProfileDef is centred on its position, which is why the placement below
		// sits at the wall's midpoint. Both sizes are padded by 0.1, giving a width of 0.2 across
		// the wall.
		final int IfcRectangleProfileDef = writeEntity(out, getEntity("IfcRectangleProfileDef",
				".AREA.",
				literalValue("Generic Wall"),
				reference(IfcAxis2Placement2D),
				String.valueOf(len + .1f),
				String.valueOf(heightAdj + .1f)));

		Vector3f vev = MathUtilities.calculateUnitVector(beg, end);

		// The location is the midpoint of beg and end at z 0. For a flipped wall segment it is
		// measured from end, and the axis is reversed so the profile's X axis points back along
		// the wall.
		int location = writePoint(out, beg.x + vev.x * len / 2f, beg.y + vev.y * len / 2f, 0);
		if ((wall instanceof AbstractWallSegment) && (IFCDoorStyleUtilities.isFlipped(wall)))
		{
			vev = MathUtilities.calculateUnitVector(end, beg);
			location = writePoint(out, end.x + vev.x * len / 2f, end.y + vev.y * len / 2f, 0);
		}

		final int vec = writeDirection(out, vev.x, vev.y, vev.z);

		final int dir = writeDirection(out, 0.f, 0.f, 1.f);
		final int IfcAxis2Placement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(location), reference(dir), reference(vec)));

		final int IfcExtrudedAreaSolid = writeEntity(out, getEntity("IfcExtrudedAreaSolid", reference(IfcRectangleProfileDef), reference(IfcAxis2Placement3D), reference(dir), String.valueOf(1.21)));
		// Attaches annoStyle to the solid. Nothing else references the styled item.
		final String IfcStyledItem = getEntity("IfcStyledItem", reference(IfcExtrudedAreaSolid), groupValues(reference(annoStyle)), "$");
		writeEntity(out, IfcStyledItem);
		return writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(ctxId),
				literalValue("Body"),
				literalValue("SweptSolid"),
				groupValues(reference(IfcExtrudedAreaSolid))));

	}

	/**
	 * A variant of the wall footprint. The box runs the unrounded X dimension from the entity
	 * origin, and its profile width is the Y dimension, or 0.04 without a size aspect. It is
	 * extruded 0.1 and returned already wrapped in an IfcProductDefinitionShape.
	 */
	private int writeLineShapeWallForBoundary(final BufferedWriter out, final IceEntity wall, final int ownerhis, final int ctxId, final int annoStyle) throws IOException
	{
		Point3f beg = new Point3f(0f, 0.f, 0f);
		float dims = 0f;
		float heightAdj = .04f;
		IceSizeProvisoryAspect sizeProvisoryAspect = null;
		sizeProvisoryAspect = wall.findAspect(IceSizeProvisoryAspect.class);
		if (sizeProvisoryAspect != null)
		{
			dims = sizeProvisoryAspect.getXDimension();
			heightAdj = sizeProvisoryAspect.getYDimension();
		}

		Point3f end = new Point3f(beg.x + dims, 0.f, 0f);
		((EntityObject) wall).getEntWorldSpaceMatrix().transform(beg);
		((EntityObject) wall).getEntWorldSpaceMatrix().transform(end);

		final int ecx = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("0.", "0.")));
		final int eridir = writeEntity(out, getEntity("IfcDirection", groupValues("1.", "0.")));
		final float len = calcDistance(beg, end);
		final int IfcAxis2Placement2D = writeEntity(out, getEntity("IfcAxis2Placement2D", reference(ecx), reference(eridir)));
		final int IfcRectangleProfileDef = writeEntity(out, getEntity("IfcRectangleProfileDef",
				".AREA.",
				literalValue("Generic Wall"),
				reference(IfcAxis2Placement2D),
				String.valueOf(len),
				String.valueOf(heightAdj)));

		final Vector3f vev = MathUtilities.calculateUnitVector(beg, end);

		final int location = writePoint(out, beg.x + vev.x * len / 2f, beg.y + vev.y * len / 2f, 0);
		final int vec = writeDirection(out, vev.x, vev.y, vev.z);

		final int dir = writeDirection(out, 0.f, 0.f, 1.f);
		final int IfcAxis2Placement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(location), reference(dir), reference(vec)));
		final int IfcExtrudedAreaSolid = writeEntity(out, getEntity("IfcExtrudedAreaSolid", reference(IfcRectangleProfileDef), reference(IfcAxis2Placement3D), reference(dir), "0.1"));
		final String IfcStyledItem = getEntity("IfcStyledItem", reference(IfcExtrudedAreaSolid), groupValues(reference(annoStyle)), "$");
		writeEntity(out, IfcStyledItem);
		final int IfcShapeRepresentation = writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(ctxId),
				literalValue("Body"),
				literalValue("SweptSolid"),
				groupValues(reference(IfcExtrudedAreaSolid))));

		return writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(IfcShapeRepresentation))));

	}

	/**
	 * Writes Pset_WallCommon for element valueId: Reference is the short name, LoadBearing and
	 * ExtendToStructure are false, and IsExternal is true. It is linked through
	 * IfcRelDefinesByProperties, and the method returns 0, not an entity id.
	 */
	private int writeWallDefProperties(final BufferedWriter out, final int ownerhis, final int valueId, final String shortname) throws IOException
	{
		final String shortName = "IFCIDENTIFIER(" + literalValue(shortname) + ")";
		final String isLoadBearing = "IFCBOOLEAN(.F.)";
		final String isExternal = "IFCBOOLEAN(.T.)";

		// walltype
		final int shortNameId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("Reference"), "$", shortName, "$"));
		final int loadingbearingId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("LoadBearing"), "$", isLoadBearing, "$"));
		final int extendStructureId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("ExtendToStructure"), "$", isLoadBearing, "$"));
		final int isExternalId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("IsExternal"), "$", isExternal, "$"));

		final int pset = writeEntity(out, getEntity("IfcPropertySet",
				literalValue(getUUID()),
				reference(ownerhis),
				literalValue("Pset_WallCommon"),
				"$",
				groupValues(reference(shortNameId), reference(loadingbearingId), reference(extendStructureId), reference(isExternalId))));

		writeEntity(out, getEntity("IfcReldefinesByProperties",
				literalValue(getUUID()),
				reference(ownerhis), "$", "$",
				groupValues(reference(valueId)),
				reference(pset)));
		return 0;
	}

	/**
	 * Writes the property and quantity sets for door element valueId, each tied by its own
	 * IfcRelDefinesByProperties. The sets are Pset_DoorCommon, BaseQuantities with height and
	 * width, Pset_ProductRequirements, Revit identity data with a running mark (the first door
	 * gets Mark '1'), Revit constraints, and an 'Other' set. It returns the id of the first
	 * relation. A zero height or width is written as '$' instead of a measure.
	 */
	protected int writeDoorDefProperties(final BufferedWriter out, final int ownerhis, final int valueId, final String shortName, final float dimsHeight, final float dimsWidth) throws IOException
	{
		final int shortNameId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("Reference"), "$", "IFCIDENTIFIER(" + literalValue(shortName) + ")", "$"));
		final int isExternalId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("IsExternal"), "$", "IFCBOOLEAN(.F.)", "$"));
		final int fireRatingId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("FireRating"), "$", "IFCLABEL('')", "$"));
		// pset common
		final int psetId = writeEntity(out, getEntity("IfcPropertySet",
				literalValue(getUUID()),
				reference(ownerhis),
				literalValue("Pset_DoorCommon"),
				"$",
				groupValues(reference(shortNameId), reference(isExternalId), reference(fireRatingId))));

		final int relProdt = writeEntity(out, getEntity("IfcReldefinesByProperties",
				literalValue(getUUID()),
				reference(ownerhis), "$", "$",
				groupValues(reference(valueId)),
				reference(psetId)));

		// quant
		final int heightQt = writeQuantityLength(out, "Height", dimsHeight);
		final int widthQt = writeQuantityLength(out, "Width", dimsWidth);
		final int qtId2 = writeEntity(out, getEntity("IfcElementQuantity",
				literalValue(getUUID()),
				reference(ownerhis),
				literalValue("BaseQuantities"), "''",
				"$",
				groupValues(reference(heightQt), reference(widthQt))));

		writeEntity(out, getEntity("IfcReldefinesByProperties",
				literalValue(getUUID()),
				reference(ownerhis), "$", "$",
				groupValues(reference(valueId)),
				reference(qtId2)));

		// productRequirement
		final int categoryId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("Category"), "$", "IFCLABEL('Doors')", "$"));
		final int psetId2 = writeEntity(out, getEntity("IfcPropertySet",
				literalValue(getUUID()),
				reference(ownerhis),
				literalValue("Pset_ProductRequirements"),
				"$",
				groupValues(reference(categoryId))));
		writeEntity(out, getEntity("IfcReldefinesByProperties",
				literalValue(getUUID()),
				reference(ownerhis), "$", "$",
				groupValues(reference(valueId)),
				reference(psetId2)));
		// revit identity data
		final int markId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("Mark"), "$", "IFCLABEL('" + doorMarkID++ + "')", "$"));
		final int assemblyCodeId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("Assembly Code"), "$", "IFCLABEL('C1020')", "$"));
		final int adDesId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("Assembly Description"), "$", "IFCLABEL('Interior Doors')", "$"));
		final int psetId3 = writeEntity(out, getEntity("IfcPropertySet",
				literalValue(getUUID()),
				reference(ownerhis),
				literalValue("PSet_Revit_Identity Data"),
				"$",
				groupValues(reference(markId), reference(assemblyCodeId), reference(adDesId))));

		writeEntity(out, getEntity("IfcReldefinesByProperties",
				literalValue(getUUID()),
				reference(ownerhis), "$", "$",
				groupValues(reference(valueId)),
				reference(psetId3)));
		// End revit identity data
		// Revit constraints
		final int sillHeighId = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("Sill Height"), "$", "IFCLENGTHMEASURE(0.)", "$"));
		final int psetId4 = writeEntity(out, getEntity("IfcPropertySet",
				literalValue(getUUID()),
				reference(ownerhis),
				literalValue("PSet_Revit_Constraints"),
				"$",
				groupValues(reference(sillHeighId))));
		writeEntity(out, getEntity("IfcReldefinesByProperties",
				literalValue(getUUID()),
				reference(ownerhis), "$", "$",
				groupValues(reference(valueId)),
				reference(psetId4)));
		// End Revit constraints
		// Other
		final int lhId = writeEntity(out, getEntity("IfcPropertySingleValue",
				literalValue("Rough Height"), "$",
				dimsHeight != 0 ? "IFCLENGTHMEASURE(" + dimsHeight + ")" : "$",
						"$"));

		final int rwId = writeEntity(out, getEntity("IfcPropertySingleValue",
				literalValue("Rough Width"),
				"$",
				dimsWidth != 0 ? "IFCLENGTHMEASURE(" + dimsWidth + ")" : "$",
						"$"));

		final int hId = writeEntity(out, getEntity("IfcPropertySingleValue",
				literalValue("Height"), "$",
				dimsHeight != 0 ? "IFCLENGTHMEASURE(" + dimsHeight + ")" : "$",
						"$"));
		final int wId = writeEntity(out, getEntity("IfcPropertySingleValue",
				literalValue("Width"),
				"$",
				dimsWidth != 0 ? "IFCLENGTHMEASURE(" + dimsWidth + ")" : "$",
						"$"));
		final int familyId = writeEntity(out, getEntity("IfcPropertySingleValue",
				literalValue("Family"),
				"$",
				"IFCLABEL(" + literalValue(shortName) + ")",
				"$"));
		final int familyTypeId = writeEntity(out, getEntity("IfcPropertySingleValue",
				literalValue("Family and Type"),
				"$", "IFCLABEL(" + literalValue(shortName) + ")",
				"$"));
		final int psetId7 = writeEntity(out, getEntity("IfcPropertySet", literalValue(getUUID()), reference(ownerhis), literalValue("Other"),
				"$",
				groupValues(reference(familyId), reference(familyTypeId), reference(lhId), reference(rwId), reference(hId), reference(wId))));

		writeEntity(out, getEntity("IfcReldefinesByProperties",
				literalValue(getUUID()),
				reference(ownerhis), "$", "$",
				groupValues(reference(valueId)),
				reference(psetId7)));
		// End other

		return relProdt;
	}

	/**
	 * Writes one faceted brep for each triangle or quad shape of the model, appending each brep id
	 * to repList and styling the brep. Other geometry types are skipped. For ceilings the loop
	 * stops after the first shape, whether or not that shape was written.
	 */
	private void writeBuildingGenerateFacetedBrep(final BufferedWriter out, final IFCExportModel root, int context, int ownerhistory, int isPlacement, List<Integer> repList) throws IOException
	{

		for (IFCModel shape : root.getModelList())
		{

			final Shape3D shape3d = shape.getShape();
			final Geometry geom = shape3d.getGeometry();

			if (geom.getType() == GeometryArrayType.TRIANGLES || geom.getType() == GeometryArrayType.QUADS)
			{
				// The conversion also sets viewTransform, which the face writer in
				// writeShapeGeometry reads, so it must run first.
				final Shape3D shapeConverted = convertIndexedTrangleArray(shape3d);
				// The static RN is set to 100000 for any category other than walls, doors,
				// mechanical equipment and electrical equipment; those four get 1000.
				if (!root.getRevitCategoryName().equals(IfcRevitCategoryEnum.WALLS.getRevitCategoryName()) &&
						!root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()) &&
						!root.getRevitCategoryName().equals(IfcRevitCategoryEnum.MECH_EQUIP.getRevitCategoryName())
						&& !root.getRevitCategoryName().equals(
								IfcRevitCategoryEnum.ELECTRICAL_EQUIP.getRevitCategoryName()))
				{
					RN = 100000.f;
				}
				else
				{
					RN = 1000.0f;
				}
				// Null means no valid face was written, and the shape then adds neither a brep nor
				// a style.
				final Integer[] shapeId = writeShapeGeometry(out, shapeConverted, shapeConverted.getGeometry(), root.getTolerance());

				if (shapeId != null)
				{
					// The face ids form one IfcClosedShell, which is wrapped as an IfcFacetedBrep.
					final int closeShellId = writeEntity(out, getEntity("IfcClosedShell", groupReferences(shapeId)));

					final int brepId = writeEntity(out, getEntity("IfcFacetedBrep", reference(closeShellId)));

					repList.add(brepId);

					final FinishFamily finforfamily = root.getFinish();
					final String materialName = root.getMatrialNameByShortName(shape.getTextureName(), shape.getColor());
					// Shapes with the material 'LED Lighting' get a fixed grey (all three channels
					// 0.9098) before the style is written, replacing their sampled or stored
					// colour.
					if (materialName.equals("LED Lighting"))
					{
						shape.setColor(new Colorf(0.9098f, 0.9098f, 0.9098f));
					}
					// writeStyle looks up or writes the style, which is then attached to the brep
					// through an IfcStyledItem.
					final int surId = writeSurfaceStyle(out, materialName, shape, brepId);
					if (finforfamily != null)
					{
						// Only families with a surface name cache a styled representation. A later
						// shape with the same material name overwrites the cached entry.
						if (!finforfamily.getSurfaceName().isEmpty())
						{
							final String ifcStyleRep1 = getEntity("IfcStyledRepresentation", reference(context), literalValue("Style"), literalValue("Material"), groupValues(reference(surId)));
							final int styleRef = writeEntity(out, ifcStyleRep1);

							styleRefCache.put(materialName, styleRef);

						}

					}
				}
			}
			if (root.getRevitCategoryName().equals(
					IfcRevitCategoryEnum.CEILINGS.getRevitCategoryName()))
			{
				break;
			}
		}

	}

	/**
	 * Turns the collected breps into a mapped representation. It writes a 'Brep' shape
	 * representation, an IfcRepresentationMap for it, and an IfcMappedItem placed at the origin
	 * with scale 1 inside a 'MappedRepresentation'. The map id goes to the type and the final
	 * product shape goes to the proxy instance. With an empty repList the representation lists no
	 * items.
	 */
	private int writeBuildingGenerateIfcProxy(final BufferedWriter out, final IFCExportModel root, int context, int ownerhistory, int isPlacement, List<Integer> repList) throws IOException
	{
		final int geoId = writeEntity(out, getEntity("IfcShapeRepresentation", reference(context), literalValue("Body"), literalValue("Brep"),
				groupReferences(repList.toArray(new Integer[0]))));
		writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(geoId))));

		final int mapId = writeRepresentationMap(out, geoId, ownerhistory);

		final int originPoint = writePoint(out, 0.f, 0.f, 0.f);
		final int cociId = writeEntity(out, getEntity("IfcCartesianTransformationOperator3D", "$", "$", reference(originPoint), "1.", "$"));
		final int mappedItemId = writeEntity(out, getEntity("IfcMappedItem", reference(mapId), reference(cociId)));

		final int mappedId = writeEntity(out, getEntity("IfcShapeRepresentation", reference(context), literalValue("Body"), literalValue("MappedRepresentation"), groupValues(reference(mappedItemId))));

		final int shapeId = writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(mappedId))));
		return writeBuildingBrepIfcProxy(out, root, mapId, shapeId, ownerhistory, isPlacement);
	}

	/**
	 * Writes root's geometry and element and records the element id: light fixtures go to
	 * lightProxyList, and everything else goes to childId.
	 */
	private int writeBuildingBrep(final BufferedWriter out, final IFCExportModel root, List<Integer> childId, final int context, int ownerhistory, int isPlacement) throws IOException

	{
		List<Integer> brepIdList = new ArrayList();
		writeBuildingGenerateFacetedBrep(out, root, context, ownerhistory, isPlacement, brepIdList);

		final int ifcProxyId = writeBuildingGenerateIfcProxy(out, root, context, ownerhistory, isPlacement, brepIdList);

		// Light fixtures are kept out of the parent's list here, so the top-level call contains
		// them in the storey instead.
		if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.LIGHT_FIXTURE.getRevitCategoryName()))
		{
			lightProxyList.add(ifcProxyId);
		}
		else
		{
			childId.add(ifcProxyId);
		}

		return ifcProxyId;

	}

	/**
	 * Writes the element entity named by root.getIfcEntityClassName, with fixed attributes
	 * followed by root's extra entity attributes. It then links the element to a type keyed by
	 * 'shortName:category'. fmliyId is the representation map for a new type and fmliyId2 is the
	 * element's product shape; a value of 0 writes '$' for either, as isPlacement 0 does. Ceilings
	 * also get covering properties.
	 */
	protected int writeBuildingBrepIfcProxy(final BufferedWriter out, final IFCExportModel root, int fmliyId, int fmliyId2, int ownerhistory, final int isPlacement) throws IOException

	{

		// The name is 'shortName:tag' and the Tag is the tag alone, both using the current
		// tagSerialNumber.
		String[] ifcProxy = new String[] { literalValue(getUUID()), reference(ownerhistory), literalValue(root.getShortName() + ":" + tagSerialNumber), "$", literalValue(root.getShortName()),
				isPlacement == 0 ? "$" : reference(isPlacement),
				fmliyId2 == 0 ? "$" : reference(fmliyId2),
				literalValue("" + tagSerialNumber) };
		List<String> proxView = new LinkedList<String>(Arrays.asList(ifcProxy));
		List<String> doorAttributeDefineEntity;

		if (!root.getAttributeDefineEntity().isEmpty())
		{
			doorAttributeDefineEntity = root.getAttributeDefineEntity();
			proxView.addAll(doorAttributeDefineEntity);
			ifcProxy = proxView.toArray(new String[0]);
		}

		final int ifcProxyEntityInt = writeEntity(out, getEntity(root.getIfcEntityClassName(), ifcProxy));

		if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.CEILINGS.getRevitCategoryName()))
		{
			writeCoveringProperties(out, ownerhistory, ifcProxyEntityInt, (EntityObject) root.getEntity());
		}
		// The first element with this key writes the type and starts its instance list; later
		// elements only append to that list. The type takes its representation map only from the
		// first element's call.
		if (!typeMap.containsKey(root.getShortName() + ":" + root.getRevitCategoryName()))
		{
			String[] ifcProxyType = new String[] { literalValue(getUUID()), reference(ownerhistory),
					literalValue(root.getShortName()),
					literalValue(root.getDescription()), "$", "$", fmliyId == 0 ? "$" : groupValues(reference(fmliyId)),
					literalValue("" + tagSerialNumber),
					"$" };
			List<String> ifcProxyTypeView = new LinkedList<String>(Arrays.asList(ifcProxyType));

			if (root.getAttributeDefineType() != null)
			{
				// Door and window types replace the last '$' with .NOTDEFINED. and append
				// .NOTDEFINED. and .F. before the type-specific attribute.
				if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.WINDOWS.getRevitCategoryName()) ||
						root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()))
				{
					ifcProxyTypeView.set(ifcProxyTypeView.size() - 1, ".NOTDEFINED.");
					ifcProxyTypeView.add(".NOTDEFINED.");
					ifcProxyTypeView.add(".F.");
				}
				ifcProxyTypeView.add(root.getAttributeDefineType());
				ifcProxyType = ifcProxyTypeView.toArray(new String[0]);

			}
			final int ifcProxyType2 = writeEntity(out, getEntity(root.getIfcType(), ifcProxyType));

			typeMap.put(root.getShortName() + ":" + root.getRevitCategoryName(), ifcProxyType2);
			final List<Integer> chis = new ArrayList<Integer>();
			chis.add(ifcProxyEntityInt);
			typeListMap.put(ifcProxyType2, chis);
		}
		else
		{
			final int type = typeMap.get(root.getShortName() + ":" + root.getRevitCategoryName());
			final List<Integer> chis = typeListMap.get(new Integer(type));
			chis.add(ifcProxyEntityInt);
			typeListMap.put(type, chis);
		}
		return ifcProxyEntityInt;
	}

	/**
	 * Writes a door with its type. A small tag box and a plan symbol become representation maps
	 * shared by the type and mapped into the instance, and layer entries are recorded. The
	 * instance then gets its attributes and, for doors, its height, width, property sets and a
	 * type entry. It returns the instance id.
	 */
	protected int writeBuildingBrepDoor(final BufferedWriter out, final IFCExportModel root, int ownerhistory, int isPlacement, final IceEntity iceDoor, int context) throws IOException
	{
		final int bodyShpRep = writeForDoorTagShape(out, iceDoor, context, ownerhistory);

		// door style
		final int annotaionShapeRep = writeDoorStyleShapeRepresentation(out, iceDoor, ownerhistory);

		// mapped item
		final int originPoint = writePoint(out, 0f, 0f, 0f);
		// Both maps use the same origin placement, so the symbol keeps the coordinates computed in
		// writeDoorStyleDoorShapes.
		final int Aplacement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(originPoint), "$", "$"));
		final int mappedId = writeEntity(out, getEntity("IfcRepresentationMap", reference(Aplacement3D), reference(bodyShpRep)));
		final int annotaionShapeMap = writeEntity(out, getEntity("IfcRepresentationMap", reference(Aplacement3D), reference(annotaionShapeRep)));
		// Nine base attributes. For doors, indexes 5 to 8 are overwritten below with the lining
		// and panel ids, the two maps, the tag and the operation type.
		String[] ifcDoor = new String[] { literalValue(getUUID()), reference(ownerhistory), literalValue(root.getShortName()), literalValue(root.getDescription()), "$", "$", "$",
				literalValue("" + tagSerialNumber),
				"$" };

		List<String> ifcDoorView = new LinkedList<String>(Arrays.asList(ifcDoor));

		if (root.getAttributeDefineType() != null)
		{
			String doorLiningId = "0";
			String doorPanelid = "0";

			if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()) || root.getRevitCategoryName().equals(IfcRevitCategoryEnum.WINDOWS.getRevitCategoryName()))
			{
				if ((root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName())))
				{

					final int doorLiningint = writeDoorLiningProperties(out, ownerhistory, root.getShortName() + ":" + tagSerialNumber);
					doorLiningId = reference(doorLiningint);

					final String panelMode = IFCDoorStyleUtilities.getDoorPanel(iceDoor);

					final String styleMode = IFCDoorStyleUtilities.getDoorStyle(iceDoor);
					// The panel title repeats the short name, giving 'short:short:tag'. A
					// double-swing style gets a panel width of 0.5.
					final int doorPanelint = writeDoorPanelProperties(out, ownerhistory, root.getShortName() + ":" + root.getShortName() + ":" + tagSerialNumber, panelMode, isDoubleSwing(styleMode));
					doorPanelid = reference(doorPanelint);
					ifcDoor[5] = groupValues(doorLiningId, doorPanelid);
					ifcDoor[6] = groupValues(reference(mappedId), reference(annotaionShapeMap));
					ifcDoor[7] = literalValue("" + tagSerialNumber);

					// Arch doors get .NOTDEFINED. as the operation type; other doors use the style
					// string from IFCDoorStyleUtilities.
					ifcDoor[8] = (IFCDoorStyleUtilities.isArchDoor(iceDoor)) ? ".NOTDEFINED." : styleMode;

				}
				// The list is rebuilt from the array so the overwritten values are kept before the
				// extra attributes are appended.
				ifcDoorView = new LinkedList<String>(Arrays.asList(ifcDoor));
				ifcDoorView.add(".NOTDEFINED.");
				ifcDoorView.add(".F.");

			}

			ifcDoorView.add(root.getAttributeDefineType());
			ifcDoor = ifcDoorView.toArray(new String[0]);
		}
		final int ifcDoor2 = writeEntity(out, getEntity(root.getIfcType(), ifcDoor));

		// mapped item
		final int originPoint2 = writePoint(out, 0.f, 0.f, 0.f);
		// One transformation operator at the origin with scale 1 is shared by both mapped items.
		final int cociId = writeEntity(out, getEntity("IfcCartesianTransformationOperator3D", "$", "$", reference(originPoint2), "1.", "$"));
		final int mappedItemId = writeEntity(out, getEntity("IfcMappedItem", reference(mappedId), reference(cociId)));
		// The body goes into the body sub-context, and the symbol goes into the annotation
		// sub-context as 'FootPrint'.
		final int mappedBodyShpRep = writeEntity(out, getEntity("IfcShapeRepresentation", reference(bodySubContext), literalValue("Body"), literalValue("MappedRepresentation"), groupValues(reference(mappedItemId))));

		final int mappedItemAnnoId = writeEntity(out, getEntity("IfcMappedItem", reference(annotaionShapeMap), reference(cociId)));
		final int mappedShpAnno = writeEntity(out, getEntity("IfcShapeRepresentation", reference(annoSubContext), literalValue("FootPrint"), literalValue("MappedRepresentation"), groupValues(reference(mappedItemAnnoId))));
		final int shpSet = writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(mappedBodyShpRep), reference(mappedShpAnno))));

		// All four representations are collected under layer 'A-DOOR-____-OTLN'.
		// witePresentationLayerAssignment writes the assignment itself once, later.
		List<Integer> layer = layerAssignMap.get("A-DOOR-____-OTLN");
		if (layer == null)
		{
			layer = new ArrayList<Integer>();
		}
		layer.add(bodyShpRep);
		layer.add(annotaionShapeRep);
		layer.add(mappedBodyShpRep);
		layer.add(mappedShpAnno);
		layerAssignMap.put("A-DOOR-____-OTLN", (ArrayList<Integer>) layer);

		String[] ifcObjectType = new String[] { literalValue(getUUID()), reference(ownerhistory),
				literalValue(root.getShortName() + ":" + root.getShortName() + ":" + tagSerialNumber),
				"$",
				literalValue(root.getShortName()), isPlacement == 0 ? "$" : reference(isPlacement),
				reference(shpSet),
				literalValue("" + tagSerialNumber)

		};
		List<String> ifcObjectTypeView = new LinkedList<String>(Arrays.asList(ifcObjectType));
		List<String> objectAttributeDefineEntity;

		float dimsHeight = 0f;
		float dimsWidth = 0f;
		// Indexes 8 and 9 exist only when root supplies at least two extra attributes. For doors
		// they are overwritten with the overall height and width.
		if (!root.getAttributeDefineEntity().isEmpty())
		{
			objectAttributeDefineEntity = root.getAttributeDefineEntity();
			ifcObjectTypeView.addAll(objectAttributeDefineEntity);
			ifcObjectType = ifcObjectTypeView.toArray(new String[0]);
			if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()))
			{
				// Sizes come from the first child when it is a frame, or from the arch door
				// itself. Otherwise they stay 0 and are written as '$'.
				if (NodeAspectUtilities.getChildCount(iceDoor) > 0)
				{
					final IceEntity child = NodeAspectUtilities.getChildAt(iceDoor, 0);
					if (child instanceof AbstractFrame)
					{
						dimsHeight = ((AbstractFrame) child).getHeight();
						dimsWidth = ((AbstractFrame) child).getWidth();
					}
					else if (child instanceof FrameInterface)
					{
						dimsHeight = ((TransformableEntity) child).getHeight();
						dimsWidth = ((TransformableEntity) child).getWidth();
					}

				}
				else if (IFCDoorStyleUtilities.isArchDoor(iceDoor))
				{
					dimsHeight = ((TransformableEntity) iceDoor).getHeight();
					dimsWidth = ((TransformableEntity) iceDoor).getWidth();
				}
				ifcObjectType[8] = (dimsHeight != 0) ? "" + dimsHeight : "$";
				ifcObjectType[9] = (dimsWidth != 0) ? "" + dimsWidth : "$";
			}

		}
		final int ifcDoorEntityInt = writeEntity(out, getEntity(root.getIfcEntityClassName(), ifcObjectType));
		if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.DOORS.getRevitCategoryName()))
		{
			// The property sets use 'short:tag' as both the reference and the family name.
			writeDoorDefProperties(out, ownerhistory, ifcDoorEntityInt, root.getShortName() + ":" + tagSerialNumber, dimsHeight, dimsWidth);
		}
		if (root.getRevitCategoryName().equals(IfcRevitCategoryEnum.CEILINGS.getRevitCategoryName()))
		{
			writeCoveringProperties(out, ownerhistory, ifcDoorEntityInt, (EntityObject) root.getEntity());
		}
		// ifcType
		if (!typeMap.containsKey(root.getShortName() + ":" + IFCDoorStyleUtilities.getDoorStyleEnum(iceDoor)))
		{
			typeMap.put(root.getShortName() + ":" + root.getRevitCategoryName(), ifcDoor2);
			final List<Integer> chis = new ArrayList<Integer>();
			chis.add(ifcDoorEntityInt);
			typeListMap.put(ifcDoor2, chis);

		}
		else
		{
			final int type = typeMap.get(root.getShortName() + ":" + root.getRevitCategoryName());
			final List<Integer> chis = typeListMap.get(new Integer(type));
			chis.add(ifcDoorEntityInt);
			typeListMap.put(type, chis);
		}

		return ifcDoorEntityInt;
	}

	/**
	 * Writes lining properties with only the GUID, owner history and name set; every other
	 * attribute is '$'.
	 */
	protected int writeDoorLiningProperties(final BufferedWriter out, final int ownerhistory, final String title) throws IOException
	{
		return writeEntity(out, getEntity("IfcDoorLiningProperties",
				literalValue(getUUID()), reference(ownerhistory),
				literalValue(title),
				"$", "$",
				"$",
				"$",
				"$",
				"$",
				"$",
				"$",
				"$",
				"$",
				"$",
				"$",
				"$"));

	}

	/**
	 * Writes panel properties with the given operation string, no depth or width, a .NOTDEFINED.
	 * panel position and no shape aspect.
	 */
	protected int writeDoorPanelProperties(final BufferedWriter out, final int ownerhistory, final String title, final String panel) throws IOException
	{
		return writeEntity(out, getEntity("IfcDoorPanelProperties",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue(title),
				"$", "$", panel,
				"$",
				".NOTDEFINED.",
				"$"));
	}

	/**
	 * Same as the overload above, except that a double-swing door gets a PanelWidth of 0.5 instead
	 * of '$'.
	 */
	protected int writeDoorPanelProperties(final BufferedWriter out, final int ownerhistory, final String title, final String panel, boolean isDoubleSwing) throws IOException
	{
		return writeEntity(out, getEntity("IfcDoorPanelProperties",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue(title),
				"$", "$",
				panel,
				(isDoubleSwing) ? "0.5" : "$",
				".NOTDEFINED.", "$"));
	}

	/**
	 * True when the style string contains both 'DOUBLE' and 'SWING'. For example,
	 * '.DOUBLE_DOOR_SINGLE_SWING.' gives true and '.SINGLE_SWING_LEFT.' gives false.
	 */
	protected boolean isDoubleSwing(final String type)
	{
		return ((type.contains("DOUBLE")) && (type.contains("SWING")));
	}

	/**
	 * Wraps the door symbol curves in one IfcGeometricSet as a 'FootPrint' representation in the
	 * annotation sub-context.
	 */
	protected int writeDoorStyleShapeRepresentation(final BufferedWriter out, final IceEntity entity, final int ownerhistory) throws IOException
	{
		final List<Integer> shapeIds = writeDoorStyleDoorShapes(out, entity);
		final int geoSetId = writeEntity(out, getEntity("IfcGeometricSet", groupReferences(shapeIds.toArray(new Integer[0]))));
		return writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(annoSubContext),
				literalValue("FootPrint"),
				literalValue("GeometricSet"),
				groupValues(reference(geoSetId))));
	}

	/**
	 * Computes the door's plan symbol in door-local units, transforms it by the entity's world
	 * matrix times inverseMat, and writes lines and arcs for the door style. The entity must be an
	 * AbstractWallSegment, and calculateRotateDirection should already have set inverseMat for it.
	 * A style not handled below produces an empty list.
	 */
	protected List<Integer> writeDoorStyleDoorShapes(final BufferedWriter out, final IceEntity entity) throws IOException
	{
		List<Integer> shpIdList = new ArrayList<Integer>();
		float len = 0;
		float doorHeight = 0;
		float radius = 1.f;
		float layoutSymbolMaxHeight = 14.0f;
		float mirrorVec = 1f;
		final IFCDoorStyleUtilities.DoorStyle doorStyle = IFCDoorStyleUtilities.getDoorStyleEnum(entity);
		final boolean isRightHand = ((AbstractWallSegment) entity).isRightHandDoor();
		final boolean isFlip = ((AbstractWallSegment) entity).isFlipped();
		final boolean isDoubleDoor = ((AbstractWallSegment) entity).isDoubleDoor();

		IceSizeProvisoryAspect sizeProvisoryAspect = null;
		sizeProvisoryAspect = entity.findAspect(IceSizeProvisoryAspect.class);

		if (sizeProvisoryAspect != null)
		{
			// The leaf size is the X dimension, halved for revolving and double doors. For
			// example, X 36 gives a leaf of 36, or 18 for a double door.
			len = sizeProvisoryAspect.getXDimension();
			doorHeight = len;
			if (doorStyle.equals(IFCDoorStyleUtilities.DoorStyle.REVOLVING) || isDoubleDoor)
			{
				doorHeight = len / 2f;
			}
		}

		final float midLen = doorHeight / 2f;
		// Flipping mirrors the symbol: swing points are multiplied by -1, and so is the length
		// unless the door slides.
		if (isFlip)
		{
			mirrorVec = -1f;
			if (!IFCDoorStyleUtilities.isSlidingDoor(entity))
			{
				len *= mirrorVec;
			}
		}

		final float hingePointX = 0f;
		final float hingePointY = 0f;
		final float startPointX = len;
		final float startPointY = 0f;
		// cos 90 degrees is not exactly zero in floating point, so the X of these points carries a
		// tiny residue. For X 36 and an unflipped single door: hinge (0,0), start (36,0), second
		// hinge (~0,36), second start (36,36), end (1,0), second end (1,36), revolving line
		// (35,0), second revolving line (35,36).
		final float secondHingePointX = (float) (mirrorVec * doorHeight * Math.cos(Math.toRadians(90.0D)));
		final float secondHingePointY = (float) (mirrorVec * doorHeight * Math.sin(Math.toRadians(90.0D)));
		final float secondStartPointX = startPointX + (float) (mirrorVec * doorHeight * Math.cos(Math.toRadians(90.0D)));
		final float secondStartPointY = (float) (mirrorVec * doorHeight * Math.sin(Math.toRadians(90.0D)));
		final float endPointX = (float) (mirrorVec * radius * Math.cos(Math.toRadians(0.0D)));
		final float endPointY = (float) (mirrorVec * radius * Math.sin(Math.toRadians(0.0D)));
		final float secondEndPointX = secondHingePointX + endPointX;
		final float secondEndPointY = secondHingePointY + endPointY;
		final float revolvingLinePointX = startPointX - (float) (mirrorVec * radius * Math.cos(Math.toRadians(0.0D)));
		final float revolvingLinePointY = -(float) (mirrorVec * radius * Math.sin(Math.toRadians(0.0D)));
		final float revSecondLinePointX = secondStartPointX - (float) (mirrorVec * radius * Math.cos(Math.toRadians(0.0D)));
		final float revSecondLinePointY = secondStartPointY + revolvingLinePointY;
		// Sliding arrows sit at y -7 and -10 when unflipped and are mirrored when flipped. With a
		// leaf of 36 (midLen 18), the right arrow uses x 11, 14 and 25 and the left arrow uses x
		// 25, 22 and 11.
		final float rightSliderOneX = midLen - layoutSymbolMaxHeight / 2f;
		final float rightSliderOneY = rightSliderOneX + 3f;
		final float rightSliderTwoX = midLen + layoutSymbolMaxHeight / 2f;
		final float leftSliderOneX = len - midLen + layoutSymbolMaxHeight / 2f;
		final float leftSliderOneY = leftSliderOneX - 3f;
		final float leftSliderTwoX = len - midLen - layoutSymbolMaxHeight / 2f;
		final float slideZoneY = -mirrorVec * 7f;
		final float slideLineY = -mirrorVec * 10f;
		// door symbol points
		final Point3f hingePoint = new Point3f(hingePointX, hingePointY, 0f);
		final Point3f endPoint = new Point3f(endPointX, endPointY, 0f);
		final Point3f startPoint = new Point3f(startPointX, startPointY, 0f);
		final Point3f revolvingLinePoint = new Point3f(revolvingLinePointX, revolvingLinePointY, 0f);

		final Point3f secondHingePoint = new Point3f(secondHingePointX, secondHingePointY, 0f);
		final Point3f secondEndPoint = new Point3f(secondEndPointX, secondEndPointY, 0f);
		final Point3f secondStartPoint = new Point3f(secondStartPointX, secondStartPointY, 0f);
		final Point3f revSecondLinePoint = new Point3f(revSecondLinePointX, revSecondLinePointY, 0f);

		final Point3f rightsliderOnePoint = new Point3f(rightSliderOneX, slideZoneY, 0f);
		final Point3f rightsliderTwoPoint = new Point3f(rightSliderOneY, slideLineY, 0f);
		final Point3f rightsliderThreePoint = new Point3f(rightSliderTwoX, slideZoneY, 0f);

		final Point3f leftsliderOnePoint = new Point3f(leftSliderOneX, slideZoneY, 0f);
		final Point3f leftsliderTwoPoint = new Point3f(leftSliderOneY, slideLineY, 0f);
		final Point3f leftsliderThreePoint = new Point3f(leftSliderTwoX, slideZoneY, 0f);

		// Revolving-door points form a rectangle one radius wide, centred on the door's midpoint
		// and spanning from -leaf to +leaf across the wall.
		final Point3f centerLinePointMid = new Point3f(len / 2f, 0f, 0f);
		final Point3f centerLinePoint1 = new Point3f(len / 2f - radius / 2f, doorHeight, 0f);
		final Point3f centerLinePoint2 = new Point3f(len / 2f + radius / 2f, doorHeight, 0f);

		final Point3f RevcenterLinePoint1 = new Point3f(len / 2f - radius / 2f, -doorHeight, 0f);
		final Point3f RevcenterLinePoint2 = new Point3f(len / 2f + radius / 2f, -doorHeight, 0f);

		// The world matrix is copied into a new matrix before mul modifies it in place.
		Matrix4f mat = new Matrix4f(((EntityObject) entity).getEntWorldSpaceMatrix());
		mat.mul(inverseMat);
		// translate
		mat.transform(centerLinePointMid);
		mat.transform(hingePoint);
		mat.transform(startPoint);
		mat.transform(secondHingePoint);
		mat.transform(secondStartPoint);
		mat.transform(revolvingLinePoint);
		mat.transform(endPoint);
		mat.transform(revSecondLinePoint);
		mat.transform(secondEndPoint);
		mat.transform(centerLinePoint1);
		mat.transform(RevcenterLinePoint1);
		mat.transform(centerLinePoint2);
		mat.transform(RevcenterLinePoint2);

		mat.transform(rightsliderOnePoint);
		mat.transform(rightsliderTwoPoint);
		mat.transform(rightsliderThreePoint);

		mat.transform(leftsliderOnePoint);
		mat.transform(leftsliderTwoPoint);
		mat.transform(leftsliderThreePoint);

		// Each style draws its own outline. A swing door draws its leaf as four lines plus a
		// quarter arc of radius leaf around the hinge side, a revolving door draws a rectangle and
		// two arcs, and sliding doors draw arrow strokes only.
		switch (doorStyle)
		{
			case SINGLE_SWING_RIGHT:
				shpIdList.add(writePoly2DLine(out, startPoint, secondStartPoint));
				shpIdList.add(writePoly2DLine(out, secondStartPoint, revSecondLinePoint));
				shpIdList.add(writePoly2DLine(out, revSecondLinePoint, revolvingLinePoint));
				shpIdList.add(writePoly2DLine(out, revolvingLinePoint, startPoint));
				// With the numbers above, the arc is centred on (36,0), runs from (36,36) to (0,0)
				// and has radius 36.
				shpIdList.add(writeTrimmedCurveCartesianPoints(out, startPoint, hingePoint, secondStartPoint, doorHeight, ".T."));
				break;
			case SINGLE_SWING_LEFT:
				shpIdList.add(writePoly2DLine(out, hingePoint, secondHingePoint));
				shpIdList.add(writePoly2DLine(out, secondHingePoint, secondEndPoint));
				shpIdList.add(writePoly2DLine(out, secondEndPoint, endPoint));
				shpIdList.add(writePoly2DLine(out, endPoint, hingePoint));
				shpIdList.add(writeTrimmedCurveCartesianPoints(out, hingePoint, secondHingePoint, startPoint, doorHeight, ".T."));
				break;
			case REVOLVING:
				shpIdList.add(writePoly2DLine(out, centerLinePoint1, RevcenterLinePoint1));
				shpIdList.add(writePoly2DLine(out, RevcenterLinePoint1, RevcenterLinePoint2));
				shpIdList.add(writePoly2DLine(out, RevcenterLinePoint2, centerLinePoint2));
				shpIdList.add(writePoly2DLine(out, centerLinePoint2, centerLinePoint1));
				if (isRightHand)
				{
					shpIdList.add(writeTrimmedCurveCartesianPoints(out, centerLinePointMid, RevcenterLinePoint1, hingePoint, doorHeight, ".T."));
					shpIdList.add(writeTrimmedCurveCartesianPoints(out, centerLinePointMid, centerLinePoint2, startPoint, doorHeight, ".T."));
				}
				else
				{
					shpIdList.add(writeTrimmedCurveCartesianPoints(out, centerLinePointMid, hingePoint, centerLinePoint1, doorHeight, ".T."));
					shpIdList.add(writeTrimmedCurveCartesianPoints(out, centerLinePointMid, startPoint, RevcenterLinePoint2, doorHeight, ".T."));
				}
				break;
			case DOUBLE_DOOR_SINGLE_SWING:
				shpIdList.add(writePoly2DLine(out, hingePoint, secondHingePoint));
				shpIdList.add(writePoly2DLine(out, secondHingePoint, secondEndPoint));
				shpIdList.add(writePoly2DLine(out, secondEndPoint, endPoint));
				shpIdList.add(writePoly2DLine(out, endPoint, hingePoint));
				shpIdList.add(writeTrimmedCurveCartesianPoints(out, hingePoint, secondHingePoint, centerLinePointMid, doorHeight, ".T."));

				shpIdList.add(writePoly2DLine(out, startPoint, secondStartPoint));
				shpIdList.add(writePoly2DLine(out, secondStartPoint, revSecondLinePoint));
				shpIdList.add(writePoly2DLine(out, revSecondLinePoint, revolvingLinePoint));
				shpIdList.add(writePoly2DLine(out, revolvingLinePoint, startPoint));

				shpIdList.add(writeTrimmedCurveCartesianPoints(out, startPoint, centerLinePointMid, secondStartPoint, doorHeight, ".T."));
				break;
			case SLIDING_TO_RIGHT:
				// The flip state decides which arrowhead stroke is drawn, while the stroke from
				// left point one to left point three is drawn in both cases.
				if (isFlip)
				{
					shpIdList.add(writePoly2DLine(out, rightsliderOnePoint, rightsliderTwoPoint));
				}
				else
				{
					shpIdList.add(writePoly2DLine(out, leftsliderOnePoint, leftsliderTwoPoint));
				}
				shpIdList.add(writePoly2DLine(out, leftsliderOnePoint, leftsliderThreePoint));
				break;
			case SLIDING_TO_LEFT:
				if (isFlip)
				{
					shpIdList.add(writePoly2DLine(out, leftsliderOnePoint, leftsliderTwoPoint));
				}
				else
				{
					shpIdList.add(writePoly2DLine(out, rightsliderOnePoint, rightsliderTwoPoint));
				}
				shpIdList.add(writePoly2DLine(out, leftsliderOnePoint, leftsliderThreePoint));

				break;
			case DOUBLE_DOOR_SLIDING:
				shpIdList.add(writePoly2DLine(out, rightsliderOnePoint, rightsliderTwoPoint));
				shpIdList.add(writePoly2DLine(out, rightsliderOnePoint, rightsliderThreePoint));
				shpIdList.add(writePoly2DLine(out, leftsliderOnePoint, leftsliderTwoPoint));
				shpIdList.add(writePoly2DLine(out, leftsliderOnePoint, leftsliderThreePoint));
				break;
			default:
				break;
		}

		return shpIdList;
	}

	/**
	 * Writes a two-point 2D IfcPolyline with rounded coordinates. The z of both points is dropped,
	 * and the points are not deduplicated through pointMap.
	 */
	protected int writePoly2DLine(BufferedWriter out, final Point3f beg, final Point3f end) throws IOException
	{
		final int begId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues(roundValue(beg.x), roundValue(beg.y))));
		final int endId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues(roundValue(end.x), roundValue(end.y))));
		return writeEntity(out, getEntity("IfcPolyline", groupValues(reference(begId), reference(endId))));
	}

	/**
	 * Writes a 0.1 by 0.1 square extruded 0.1 along Z at the origin, returned as a 'Body'
	 * swept-solid representation in contextId.
	 */
	public int writeForDoorTagShape(final BufferedWriter out, final IceEntity entity, int contextId, int ownerhistory) throws IOException
	{

		final float len = 0.1f;

		final float midLen1 = len;
		final float midLen2 = len;

		final int centreId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("0.", "0.")));
		final int erdir = writeEntity(out, getEntity("IfcDirection", groupValues("1.", "0.")));

		final int IfcAxis2Placement2D = writeEntity(out, getEntity("IfcAxis2Placement2D", reference(centreId), reference(erdir)));
		final int IfcRectangleProfileDef = writeEntity(out, getEntity("IfcRectangleProfileDef", ".AREA.", "$", reference(IfcAxis2Placement2D), String.valueOf(midLen1), String.valueOf(midLen2)));

		final int location = writePoint(out, 0f, 0f, 0f);
		final int vcr = writeDirection(out, 1f, 0f, 0f);
		final int dir = writeDirection(out, 0f, 0f, 1f);
		final int IfcAxis2Placement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(location), reference(dir), reference(vcr)));
		final int IfcExtrudedAreaSolid = writeEntity(out, getEntity("IfcExtrudedAreaSolid", reference(IfcRectangleProfileDef), reference(IfcAxis2Placement3D), reference(dir), String.valueOf(len)));

		return writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(contextId),
				literalValue("Body"),
				literalValue("SweptSolid"),
				groupValues(reference(IfcExtrudedAreaSolid))));

	}

	/**
	 * Builds the opening box for a door. Its length runs along the segment, its width is the Y
	 * dimension, and it is extruded to the segment height minus 0.5. It is centred on the
	 * segment's world midpoint, oriented by rotVec and placed relative to isPlacement.
	 * writeDoorLocalPlacement must have set rotVec first.
	 */
	protected int writeOpeningElement(final BufferedWriter out, final IceEntity door, final int context, final int ownerhistory, final int isPlacement, final String shortname) throws IOException
	{
		final Point3f original = new Point3f(0f, 0.f, 0f);
		final float len = ((AbstractWallSegment) door).getLength();

		final Point3f end = new Point3f(original.x + len, 0.f, 0f);
		final Matrix4f mat2 = new Matrix4f(((EntityObject) door).getEntWorldSpaceMatrix());
		mat2.transform(original);
		mat2.transform(end);

		final int ecx = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("0.", "0.")));
		final int eridir = writeEntity(out, getEntity("IfcDirection", groupValues("1.", "0.")));

		final int IfcAxis2Placement2D = writeEntity(out, getEntity("IfcAxis2Placement2D", reference(ecx), reference(eridir)));
		final float dims = ((AbstractWallSegment) door).getYDimension();
		final int IfcRectangleProfileDef = writeEntity(out, getEntity("IfcRectangleProfileDef", ".AREA.", "$", reference(IfcAxis2Placement2D), String.valueOf(len), String.valueOf(dims)));

		final Vector3f vev = MathUtilities.calculateUnitVector(original, end);

		// The midpoint of the world segment at z 0. For example, a length of 36 starting at
		// (100,50) along +X gives (118,50,0).
		final int location = writePoint(out, original.x + vev.x * len / 2f, original.y + vev.y * len / 2f, 0f);
		final int vev2 = writeDirection(out, rotVec.x, rotVec.y, rotVec.z);

		final int dir = writeDirection(out, 0.f, 0.f, 1.f);
		final int IfcAxis2Placement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(location), reference(dir), reference(vev2)));

		final float hig = ((AbstractWallSegment) door).getHeight() - 0.5f;
		final int IfcExtrudedAreaSolid = writeEntity(out, getEntity("IfcExtrudedAreaSolid", reference(IfcRectangleProfileDef), reference(IfcAxis2Placement3D), reference(dir), String.valueOf(hig)));

		final int rep = writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(bodySubContext),
				literalValue("Body"),
				literalValue("SweptSolid"),
				groupValues(reference(IfcExtrudedAreaSolid))));
		final int espPlacement = writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(rep))));

		return writeOpeningElement(out, ownerhistory, shortname, isPlacement, espPlacement);

	}

	/**
	 * The window counterpart of the door opening. The box starts at the 'Architectural window
	 * mount height' attribute (default 40) and is extruded by the 'Architectural window height'
	 * attribute (default 44).
	 */
	protected int writeWindowsOpeningElement(final BufferedWriter out, final IceEntity window, final int context, final int ownerhistory, final int isPlacement, final String shortname) throws IOException
	{
		final float len = ((AbstractWallSegment) window).getLength();
		final float midHig = ((AbstractWallSegment) window).getAttributeValueAsFloat("Architectural window mount height", 40f);
		final Point3f original = new Point3f(0f, 0.f, 0f);

		final Point3f end = new Point3f(original.x + len, 0.f, 0f);
		final Matrix4f mat2 = new Matrix4f(((EntityObject) window).getEntWorldSpaceMatrix());
		mat2.transform(original);
		mat2.transform(end);

		final int ecx = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("0.", "0.")));
		final int eridir = writeEntity(out, getEntity("IfcDirection", groupValues("1.", "0.")));

		final int IfcAxis2Placement2D = writeEntity(out, getEntity("IfcAxis2Placement2D", reference(ecx), reference(eridir)));
		final float dims = ((AbstractWallSegment) window).getYDimension();
		final int IfcRectangleProfileDef = writeEntity(out, getEntity("IfcRectangleProfileDef", ".AREA.", "$", reference(IfcAxis2Placement2D), String.valueOf(len), String.valueOf(dims)));

		final Vector3f vev = MathUtilities.calculateUnitVector(original, end);

		final int location = writePoint(out, original.x + vev.x * len / 2f, original.y + vev.y * len / 2f, midHig);
		final int vev2 = writeDirection(out, rotVec.x, rotVec.y, rotVec.z);

		final int dir = writeDirection(out, 0.f, 0.f, 1.f);
		final int IfcAxis2Placement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(location), reference(dir), reference(vev2)));

		final float hig = ((AbstractWallSegment) window).getAttributeValueAsFloat("Architectural window height", 44f);
		final int IfcExtrudedAreaSolid = writeEntity(out, getEntity("IfcExtrudedAreaSolid", reference(IfcRectangleProfileDef), reference(IfcAxis2Placement3D), reference(dir), String.valueOf(hig)));

		final int rep = writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(bodySubContext),
				literalValue("Body"),
				literalValue("SweptSolid"),
				groupValues(reference(IfcExtrudedAreaSolid))));
		final int espPlacement = writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(rep))));

		return writeEntity(out, getEntity("IfcOpeningElement",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue(shortname + ":" + tagSerialNumber), "$",
				literalValue("Opening"),
				reference(isPlacement),
				reference(espPlacement),
				"$"));

	}

	/**
	 * A dashed curve style named 'Hidden Lines' that uses the predefined 'chain' font at scale
	 * 0.2.
	 */
	private int writeCurveStyleDashed(final BufferedWriter out2) throws IOException
	{
		final int iceColour = writeEntity(out2, getEntity("IfcDraughtingPreDefinedCurveFont", literalValue("chain")));
		return writeEntity(out2, getEntity("IfcCurveStyleFontAndScaling", literalValue("Hidden Lines"), reference(iceColour), "0.2"));
	}

	/**
	 * A solid curve style named 'Lines' with the predefined 'continuous' font and a fixed RGB
	 * colour.
	 */
	private int writeCurveStyle(final BufferedWriter out2) throws IOException
	{
		final int iceColour = writeEntity(out2, getEntity("IfcColourRgb", "$", "0.", "0.650980392156863", "0."));
		final int iceFont = writeEntity(out2, getEntity("IfcDraughtingPreDefinedCurveFont", literalValue("continuous")));
		return writeEntity(out2, getEntity("IfcCurveStyle", literalValue("Lines"), reference(iceFont), "$", reference(iceColour)));
	}

	/**
	 * Writes the swing mark of a cabinet door as a dashed V in plan. From the rectangle spanned by
	 * the door's X and Y size at pivotPt, it draws two lines that meet at the middle of one side.
	 * The mark is an IfcAnnotation with its own unparented placement at the origin, a material
	 * definition with an empty material, and its own layer assignment 'C-DOOR-____-OTLN'.
	 */
	private int writeCabinetSwingDoorAnnotation(final BufferedWriter out, final IceEntity door, final int ownerhistory, final boolean isLeftDoor, final org.openmali.vecmath2.Point3f pivotPt) throws IOException
	{
		final float len = ((TransformableEntity) door).getXDimension();
		final float wid = ((TransformableEntity) door).getYDimension();
		final float px = pivotPt.x();
		final float py = pivotPt.y();

		final Point3f beg = new Point3f(px, py, 0.f);
		final Point3f begx = new Point3f(beg.x + len, beg.y, 0.f);
		final Point3f end = new Point3f(beg.x, beg.y + wid, 0.f);
		final Point3f endx2 = new Point3f(begx.x, end.y, 0.f);
		final Point3f begy = new Point3f(beg.x, beg.y + wid / 2f, 0.f);
		final Point3f endy = new Point3f(begx.x, begy.y, 0.f);

		final Matrix4f mat2 = new Matrix4f(((EntityObject) door).getEntWorldSpaceMatrix());
		mat2.transform(beg);
		mat2.transform(begx);
		mat2.transform(end);
		mat2.transform(endx2);
		mat2.transform(begy);
		mat2.transform(endy);

		final List<Integer> idList = new ArrayList<Integer>();
		// For a left door with X 20, Y 30 and pivot (0,0), the lines run (20,30)-(0,15)-(20,0). A
		// right door mirrors this: (0,30)-(20,15)-(0,0).
		if (isLeftDoor)
		{
			idList.add(writePolyLine(out, endx2, begy));
			idList.add(writePolyLine(out, begy, begx));
		}
		else
		{

			idList.add(writePolyLine(out, end, endy));
			idList.add(writePolyLine(out, endy, beg));
		}
		final int rect = writeEntity(out, getEntity("IfcGeometricCurveSet", groupReferences(idList.toArray(new Integer[0]))));
		// The dashed style is written on first use and reused afterwards through
		// annotationCurveStyleDashed.
		if (annotationCurveStyleDashed == 0)
			annotationCurveStyleDashed = writeCurveStyleDashed(out);
		final int curveStyle = writeEntity(out, getEntity("IfcPresentationStyleAssignment", groupValues(reference(annotationCurveStyleDashed))));
		final int annoSty = writeEntity(out, getEntity("IfcStyledItem", reference(rect), groupValues(reference(curveStyle)), "$"));

		final int ctxId = writeEntity(out, getEntity("IfcStyledRepresentation",
				reference(planSubContext),
				literalValue("Style"),
				literalValue("Material"),
				groupValues(reference(annoSty))));
		final int surfaceRef = writeMaterial(out, "");
		writeEntity(out, getEntity("IfcMaterialDefinitionRepresentation", "$", "$", groupValues(reference(ctxId)), reference(surfaceRef)));
		final int IfcShapeRepresentation = writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(annoSubContext),
				literalValue("FootPrint"),
				literalValue("GeometricCurveSet"),
				groupValues(reference(rect))));
		final int pdsId = writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(IfcShapeRepresentation))));
		final int originPoint = writePoint(out, 0f, 0f, 0f);
		final int ax3d = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(originPoint), "$", "$"));
		final int i2lp = writeEntity(out, getEntity("IfcLocalPlacement", "$", reference(ax3d)));
		final int annId = writeEntity(out, getEntity("IfcAnnotation",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("FootPrint"),
				literalValue("Annotation"),
				literalValue("Annotation2D"),
				reference(i2lp),
				reference(pdsId)));

		writeEntity(out, getEntity("IfcPresentationLayerAssignment", literalValue("C-DOOR-____-OTLN"), "$", groupValues(reference(pdsId)), "$"));
		return annId;
	}

	/**
	 * Styles a curve with the shared solid style, writing that style on first use.
	 */
	private int writeStyleAnnotation(final BufferedWriter out, final int curveId) throws IOException
	{
		if (annotationCurveStyle == 0)
			annotationCurveStyle = writeCurveStyle(out);
		final int curveStyle = writeEntity(out, getEntity("IfcPresentationStyleAssignment", groupValues(reference(annotationCurveStyle))));
		return writeEntity(out, getEntity("IfcStyledItem", reference(curveId), groupValues(reference(curveStyle)), "$"));
	}

	/**
	 * Writes an annotation line along the label's X dimension in world space, together with a
	 * space boundary for the same segment. It adds the solid curve style and returns an
	 * IfcAnnotation at an unparented origin placement.
	 */
	private int writeAnnotation(final BufferedWriter out, final IceEntity label, final int ownerhistory, final int isPlacement) throws IOException
	{

		float len = 0f;
		final float hig = 0f;
		{

			IceSizeProvisoryAspect sizeProvisoryAspect = null;
			sizeProvisoryAspect = label.findAspect(IceSizeProvisoryAspect.class);

			if (sizeProvisoryAspect != null)
			{
				len = sizeProvisoryAspect.getXDimension();
			}
		}
		final Point3f beg = new Point3f(0f, 0.f, hig);
		final Point3f end = new Point3f(beg.x + len, 0.f, hig);
		((EntityObject) label).getEntWorldSpaceMatrix().transform(beg);
		((EntityObject) label).getEntWorldSpaceMatrix().transform(end);
		writeRelSpaceBoundary(out, ownerhistory, isPlacement, beg, end);

		final int idx = writePolyLine(out, beg, end);

		final int shapeId = writeGeometricCurveSet(out, idx);

		writeStyleAnnotation(out, shapeId);

		final int IfcShapeRepresentation = writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(annoSubContext),
				literalValue("Annotation"),
				literalValue("Annotation2D"),
				groupValues(reference(shapeId))));

		final int pdsId = writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(IfcShapeRepresentation))));
		final int originPoint = writePoint(out, 0f, 0f, 0f);
		final int ax3d = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(originPoint), "$", "$"));
		final int i2lp = writeEntity(out, getEntity("IfcLocalPlacement", "$", reference(ax3d)));

		return writeEntity(out, getEntity("IfcAnnotation",
				literalValue(getUUID()),
				reference(ownerhistory),
				"$",
				"$",
				"$",
				reference(i2lp),
				reference(pdsId)));

	}

	/**
	 * Same output as writePoly2DLine: a 2D two-point polyline with rounded coordinates.
	 */
	private int writeGridPolyLine(final BufferedWriter out, final Point3f beg, final Point3f end) throws IOException
	{
		final int begId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues(roundValue(beg.x), roundValue(beg.y))));
		final int endId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues(roundValue(end.x), roundValue(end.y))));
		return writeEntity(out, getEntity("IfcPolyline", groupValues(reference(begId), reference(endId))));
	}

	private int writeGridAxis(final BufferedWriter out, final String name, final int gridPlineId) throws IOException
	{
		return writeEntity(out, getEntity("IfcGridAxis", literalValue(name), reference(gridPlineId), ".T."));
	}

	private int writeGeometricCurveSet(final BufferedWriter out, final int curveId) throws IOException
	{
		final int shapeId = writeEntity(out, getEntity("IfcGeometricCurveSet", groupValues(reference(curveId))));
		return shapeId;
	}

	private int writeGridStyle(final BufferedWriter out, final int shapeId) throws IOException
	{
		final int iceColour = writeEntity(out, getEntity("IfcColourRgb", "$", roundValue(0f), roundValue(0f), roundValue(0f)));
		final int iceStyle = writeEntity(out, getEntity("IfcCurveStyle", "$", "$", "$", reference(iceColour)));
		final int iceStyleAssign = writeEntity(out, getEntity("IfcPresentationStyleAssignment", groupValues(reference(iceStyle))));
		return writeEntity(out, getEntity("IfcStyledItem", reference(shapeId), groupValues(reference(iceStyleAssign)), "$"));
	}

	/**
	 * Writes an IfcGrid with one X axis and one Y axis. Each axis is a line from -50 to 200 along
	 * its local axis, moved to world space and given a black style. Both curve sets form one
	 * 'FootPrint' representation on layer 'S-GRID-____-OTLN'.
	 */
	private int writeGrid(final BufferedWriter out, final IceEntity grid, final int ownerhistory, final int isPlacement) throws IOException
	{
		final List<Integer> curveIdList = new ArrayList<Integer>();
		final Point3f beg = new Point3f(-50f, 0f, 0f);
		final Point3f end = new Point3f(200f, 0f, 0f);
		((EntityObject) grid).getEntWorldSpaceMatrix().transform(beg);
		((EntityObject) grid).getEntWorldSpaceMatrix().transform(end);

		// x
		final int idx = writeGridPolyLine(out, beg, end);
		final int xaxis = writeGridAxis(out, "X", idx);
		final int shapeIdx = writeGeometricCurveSet(out, idx);
		writeGridStyle(out, shapeIdx);
		curveIdList.add(shapeIdx);

		// y
		final Point3f begy = new Point3f(0f, -50f, 0f);
		final Point3f endy = new Point3f(0f, 200f, 0f);
		((EntityObject) grid).getEntWorldSpaceMatrix().transform(begy);
		((EntityObject) grid).getEntWorldSpaceMatrix().transform(endy);
		final int idy = writeGridPolyLine(out, begy, endy);
		final int yaxis = writeGridAxis(out, "Y", idy);
		final int shapeIdy = writeGeometricCurveSet(out, idy);
		writeGridStyle(out, shapeIdy);

		curveIdList.add(shapeIdy);

		final int iceGeometric = writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(planSubContext),
				literalValue("FootPrint"),
				literalValue("GeometricCurveSet"),
				groupReferences(curveIdList.toArray(new Integer[0]))));

		final int pdsId = writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(iceGeometric))));
		final int i2lp = writeGridLocalPlacement(out, ownerhistory, isPlacement);

		final int beId = writeEntity(out, getEntity("IfcGrid",
				literalValue(getUUID()),
				reference(ownerhistory), "$", "$", "$", reference(i2lp), reference(pdsId),
				groupValues(reference(xaxis)),
				groupValues(reference(yaxis)),
				"$"));
		writeEntity(out, getEntity("IfcPresentationLayerAssignment", literalValue("S-GRID-____-OTLN"), "$", groupValues(reference(pdsId)), "$"));
		return beId;

	}

	private int writePolyLine(final BufferedWriter out, final Point3f beg, final Point3f end) throws IOException
	{
		final int begId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues(roundValue(beg.x), roundValue(beg.y), roundValue(beg.z))));
		final int endId = writeEntity(out, getEntity("IfcCartesianPoint", groupValues(roundValue(end.x), roundValue(end.y), roundValue(end.z))));
		return writeEntity(out, getEntity("IfcPolyline", groupValues(reference(begId), reference(endId))));
	}

	/**
	 * The Body/Model sub-context. The four '*' attributes are derived from the parent context, as
	 * IFC sub-contexts require.
	 */
	private int writeGeometricSubContextBody(final BufferedWriter out, final int contextId) throws IOException
	{
		return writeEntity(out, getEntity("IfcGeometricRepresentationSubContext",
				literalValue("Body"),
				literalValue("Model"), "*", "*", "*", "*",
				reference(contextId),
				"$", ".MODEL_VIEW.", "$"));

	}

	/**
	 * The plan context: 3 dimensions, precision 1e-9, and no true north.
	 */
	private int writeGeometricContextPlan(final BufferedWriter out, final int isPlacement) throws IOException
	{
		return writeEntity(out, getEntity("IfcGeometricRepresentationContext",
				literalValue("FootPrint"),
				literalValue("Plan"), "3",
				"1.E-9",
				reference(isPlacement),
				"$"));
	}

	/**
	 * The plan sub-context, with target scale 0.01 and PLAN_VIEW. Grid shapes and cabinet-door
	 * styles reference it.
	 */
	private int writeGeometricSubContextPlan(final BufferedWriter out, final int contextId) throws IOException
	{

		return writeEntity(out, getEntity("IfcGeometricRepresentationSubContext",
				literalValue("FootPrint"),
				literalValue("Plan"), "*", "*", "*", "*",
				reference(contextId),
				"0.01", ".PLAN_VIEW.", "$"));
	}

	/**
	 * The annotation context, with true north. The project lists it alongside the model context.
	 */
	private int writeGeometricContextAnnotation(final BufferedWriter out, final int isPlacement, final int vector) throws IOException
	{
		return writeEntity(out, getEntity("IfcGeometricRepresentationContext",
				"$",
				literalValue("Annotation"), "3",
				"1.E-9",
				reference(isPlacement),
				reference(vector)));
	}

	private int writeGeometricSubcontextAnnotation(final BufferedWriter out, final int contextId) throws IOException
	{

		return writeEntity(out, getEntity("IfcGeometricRepresentationSubContext",
				"$",
				literalValue("Annotation"), "*", "*", "*", "*",
				reference(contextId),
				"0.01", ".PLAN_VIEW.", "$"));
	}

	/**
	 * Writes a fixed triangular profile (pt1, pt2, pt3, closed by repeating pt1) extruded 10 along
	 * Z at a fixed point. It assigns layerRef to layer 'A-AREA' and returns the product shape.
	 */
	private int writeArea(final BufferedWriter out, final int ownerHis, final int layerRef, final int contextId) throws IOException
	{

		final int pt1 = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("-6.66", "-3.33")));
		final int pt2 = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("3.33", "-3.33")));
		final int pt3 = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("3.33", "6.66")));

		final int plineId = writeEntity(out, getEntity("IfcPolyline", groupReferences(new int[] { pt1, pt2, pt3, pt1 })));
		final int parbitraryId = writeEntity(out, getEntity("IfcArbitraryClosedProfileDef", ".AREA.", "$", reference(plineId)));
		final int center = writeEntity(out, getEntity("IfcCartesianPoint", groupValues("-32.58", "-0.55", "0.0")));
		final int Aplacement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(center), "$", "$"));
		final int vector = writeDirection(out, 0f, 0f, 1f);

		final int spane = writeEntity(out, getEntity("IfcExtrudedAreaSolid", reference(parbitraryId), reference(Aplacement3D), reference(vector), String.valueOf(10.0)));

		final int shapeId = writeEntity(out, getEntity("IfcShapeRepresentation",
				reference(contextId),
				literalValue("Body"),
				literalValue("SweptSolid"),
				groupValues(reference(spane))));

		writeEntity(out, getEntity("IfcPresentationLayerAssignment", literalValue("A-AREA"), "$", groupValues(reference(layerRef)), "$"));
		return writeEntity(out, getEntity("IfcProductDefinitionShape", "$", "$", groupValues(reference(shapeId))));

	}

	/**
	 * Writes Pset_BuildingStoreyCommon with AboveGround set to unknown (.U.), attached to the
	 * element passed as site.
	 */
	private int writeProperties(final BufferedWriter out, final int ownerhistory, final int site) throws IOException
	{
		final int ref5 = writeEntity(out, getEntity("IfcPropertySingleValue", literalValue("AboveGround"), "$", "IFCLOGICAL(.U.)", "$"));

		final int ref8 = writeEntity(out, getEntity("IfcPropertySet", literalValue(getUUID()), reference(ownerhistory), literalValue("Pset_BuildingStoreyCommon"), "$", groupValues(reference(ref5))));

		return writeEntity(out, getEntity("IfcReldefinesByProperties", literalValue(getUUID()), reference(ownerhistory), "$", "$", groupValues(reference(site)), reference(ref8)));

	}

	/**
	 * Writes a virtual internal IfcRelSpaceBoundary whose surface is the beg-end line extruded 10
	 * along Z. The space and element are left as '$'.
	 */
	private int writeRelSpaceBoundary(final BufferedWriter out, final int ownerhistory, final int isPlacement, final Point3f beg, final Point3f end) throws IOException
	{
		final int espId = writePolyLine(out, beg, end);
		final int IfcArbitraryOpenProfileDef = writeEntity(out, getEntity("IfcArbitraryOpenProfileDef",
				".CURVE.",
				"$",
				reference(espId)));

		final int originPoint = writePoint(out, 0.f, 0.f, 0.f);
		final int Aplacement3D = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(originPoint), "$", "$"));
		final int vector = writeDirection(out, 0f, 0f, 1f);
		final int sltId = writeEntity(out, getEntity("IfcSurfaceOfLinearExtrusion", reference(IfcArbitraryOpenProfileDef), reference(Aplacement3D), reference(vector), "10.0"));

		final int IfcConnectionSurfaceGeometry = writeEntity(out, getEntity("IfcConnectionSurfaceGeometry", reference(sltId), "$"));

		return writeEntity(out, getEntity("IfcRelSpaceBoundary",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("1stLevel"), "$", "$", "$",
				reference(IfcConnectionSurfaceGeometry),
				".VIRTUAL.", ".INTERNAL."));

	}

	private float calcDistance(final Point3f begPoint3f, final Point3f endPoint3f)
	{
		return begPoint3f.distance(endPoint3f);
	}

	/**
	 * Writes one IfcPresentationLayerAssignment per layer name. The HashMap's iteration order
	 * decides their order in the file.
	 */
	protected void witePresentationLayerAssignment(final BufferedWriter out, final int ownerHis) throws IOException
	{
		for (String layerName : layerAssignMap.keySet())
		{
			final ArrayList<Integer> assignRefList1 = layerAssignMap.get(layerName);
			writeEntity(out, getEntity("IfcPresentationLayerAssignment",
					literalValue(layerName),
					"$",
					groupReferences(assignRefList1.toArray(new Integer[0])), "$"));

		}

	}

	/**
	 * Writes the associations recorded by writeMaterial: one IfcRelAssociatesMaterial per finish
	 * family and usage id, listing every product registered for it.
	 */
	private void witeRelAssociatesMaterial(final BufferedWriter out, final int ownerhisId) throws IOException
	{
		for (FinishFamily surfaceName : materialUsageMap.keySet())
		{
			/*
			 * Material Layer Set Usage(multiple)
			 */
			final HashMap<Integer, ArrayList<Integer>> material = materialUsageMap.get(surfaceName);
			for (Integer materialIfcId : material.keySet())
			{
				final ArrayList<Integer> childId = material.get(materialIfcId);
				writeEntity(out, getEntity("IfcRelAssociatesMaterial",
						literalValue(getUUID()),
						reference(ownerhisId), "$", "$",
						groupReferences(childId.toArray(new Integer[0])),
						reference(materialIfcId)));

			}
		}

	}

	protected int writeMaterial(final BufferedWriter out, final String matName) throws IOException
	{
		return writeEntity(out, getEntity("IfcMaterial", literalValue(matName)));
	}

	/**
	 * Writes one material layer of thickness 0.666667 around materialId.
	 */
	protected int writeMaterialLayer(final BufferedWriter out, final int materialId, final String matName) throws IOException
	{
		return writeEntity(out, getEntity("IfcMaterialLayer", reference(materialId), "0.666667", "$"));

	}

	protected int writeMaterialLayerSet(final BufferedWriter out, final int materialLayerId, final String matName) throws IOException
	{
		return writeEntity(out, getEntity("IfcMaterialLayerSet", groupValues(reference(materialLayerId)), "$"));

	}

	/**
	 * Writes a usage along AXIS2 with direction NEGATIVE and offset 0.3333333.
	 */
	protected int writeMaterialLayerSetUsage(final BufferedWriter out, final int materialLayerSetId, final String matName) throws IOException
	{
		return writeEntity(out, getEntity("IfcMaterialLayerSetUsage", reference(materialLayerSetId), ".AXIS2.", ".NEGATIVE.", "0.3333333"));

	}

	/**
	 * Registers product materialProductId under finish family fmily. The first time a family is
	 * seen, its material, layer, layer set and usage are written, the IfcMaterial id is stored on
	 * the family, and the usage is mapped to a list holding this product. Later calls with an
	 * equal family add the product to every usage list of that family. Returns the family's
	 * IfcMaterial id, which callers pair with an IfcMaterialDefinitionRepresentation.
	 */
	private int writeMaterial(final BufferedWriter out, FinishFamily fmily, final int materialProductId, final int context) throws IOException
	{

		final FinishFamily existFamily = matCloud.ceiling(fmily);

		if (existFamily != null && existFamily.equals(fmily) && materialUsageMap.containsKey(fmily))
		{
			final HashMap<Integer, ArrayList<Integer>> bucket = materialUsageMap.get(fmily);
			for (int surfaceId : bucket.keySet())
			{
				// register the product with the already written material usage
				bucket.get(surfaceId).add(materialProductId);
			}
			// The stored instance from matCloud replaces the argument, so the material id is read
			// from that instance.
			fmily = existFamily;

		}
		else
		{
			final String matName = fmily.getSurfaceName();
			final int matRef = writeMaterial(out, matName);
			final int layerid = writeMaterialLayerSet(out, writeMaterialLayer(out, matRef, null), null);
			final int layerSetUsage = writeMaterialLayerSetUsage(out, layerid, null);
			fmily.setMatIfcId(matRef);
			final HashMap<Integer, ArrayList<Integer>> bucket = new HashMap<Integer, ArrayList<Integer>>();
			final ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(materialProductId);
			bucket.put(layerSetUsage, list);

			materialUsageMap.put(fmily, bucket);
			matCloud.add(fmily);

		}

		return fmily.getMatIfcId();

	}

	/**
	 * Returns the face ids of a triangle or quad shape, or null when the geometry type is anything
	 * else or no face was written.
	 */
	private Integer[] writeShapeGeometry(final BufferedWriter out, final Shape3D shape3d, final Geometry geometry, final float tolerance) throws IOException
	{

		Integer[] shapeId = null;
		if (shapeId == null)
		{
			if (geometry.getType() == GeometryArrayType.TRIANGLES || geometry.getType() == GeometryArrayType.QUADS)
			{
				shapeId = writeGeometry(out, shape3d, geometry, tolerance);
				if (shapeId.length == 0)
				{
					shapeId = null;
				}
			}
		}

		return shapeId;
	}

	/**
	 * Looks up or writes the surface style, wraps it in a presentation style assignment and
	 * attaches it to brep id breps. Returns the styled item id.
	 */
	private int writeSurfaceStyle(final BufferedWriter out, final String materialName, final IFCModel surfaIcshape, final int breps) throws IOException
	{
		final int IFCSURFACESTYLE = writeStyle(out, materialName, surfaIcshape.getColor(), surfaIcshape
				.getTransparency());

		final String IFCPRESENTATIONSTYLEASSIGNMENT = getEntity("IfcPresentationStyleAssignment", groupValues(reference(IFCSURFACESTYLE)));
		final int IFC_STYLE_ID = writeEntity(out, IFCPRESENTATIONSTYLEASSIGNMENT);

		return writeEntity(out, getEntity("IfcStyledItem", reference(breps), groupValues(reference(IFC_STYLE_ID)), "$"));
	}

	/**
	 * Returns the IfcSurfaceStyle id for a colour, transparency and name, writing the style only
	 * when appCloud holds no equal IFCAppModel. Opaque styles get plain shading on the positive
	 * side; transparent ones get rendering on both sides.
	 */
	private final int writeStyle(final BufferedWriter out, final String materialName, final Colorf color, final float transparency) throws IOException
	{

		IFCAppModel newApp = new IFCAppModel(color, transparency, materialName);

		IFCAppModel appModel = appCloud.ceiling(newApp);

		final String genMaterName = materialName;
		if (appModel == null || !appModel.equals(newApp))
		{

			int surfaceRef = -1;
			// Any non-zero transparency switches to IfcSurfaceStyleRendering. Its attributes are
			// the colour, the transparency value, four unset colours, a specular colour given as
			// ratio 0.5, a specular exponent of 64 and NOTDEFINED reflectance. For example,
			// transparency 0.4 is written as '0.4'.
			if (transparency != 0f)
			{
				final String IfcColourRgb = getEntity("IfcColourRgb", "$",
						roundValue(color.r()),
						roundValue(color.g()),
						roundValue(color.b()));
				final int colorRgbId = writeEntity(out, IfcColourRgb);

				final String IfcSurfaceStyleRendering = getEntity("IfcSurfaceStyleRendering",
						reference(colorRgbId),
						transparency + "",
						"$", "$", "$", "$",
						"IfcNormalisedRatioMeasure".toUpperCase() + "(0.5)",
						"IfcSpecularExponent".toUpperCase() + "(64.)",
						".NOTDEFINED.");
				final int renderId = writeEntity(out, IfcSurfaceStyleRendering);
				final String IfcSurfaceStyle = getEntity("IfcSurfaceStyle",
						literalValue(genMaterName), ".BOTH.",
						groupValues(reference(renderId)));
				surfaceRef = writeEntity(out,
						IfcSurfaceStyle);
			}
			else
			{
				surfaceRef = writeSurfaceStyleShading(out, genMaterName, color, transparency);
			}

			appModel = newApp;
			appModel.setId(surfaceRef);
			appCloud.add(appModel);
		}

		return appModel.getId();
	}

	/**
	 * Writes IfcFace entities for one shape and returns their ids in order. Polygons come from
	 * IFCModelUtilities using viewTransform and tolerance, and polygons with an invalid normal or
	 * flagged as invalid are skipped. Each face is written as a polyloop, then an outer bound with
	 * orientation .T., then the face.
	 */
	private Integer[] writeGeometry(final BufferedWriter out, final Shape3D name, final Geometry geometry, final float tolerance) throws IOException
	{
		final ArrayList<Integer> vertexIdList = new ArrayList<Integer>();
		polyLoopMap = new HashMap<Integer[], Integer>();
		final int vertexPerFaces = geometry.getFaceSize();

		int facecount = 0;
		int polyloopId;

		Integer[] polyLoop = new Integer[vertexPerFaces];
		int faceIndex = 0;

		if (geometry instanceof TriangleArray)
		{
			// The array is sized ceil(vertexCount / vertexPerFaces); for example, 36 vertices with
			// 3 per face gives 12 slots.
			final int[] ifcFace = new int[(int) Math.ceil((double) geometry.getVertexCount() / vertexPerFaces)];

			final List<IFCPolygon> polyList = IFCModelUtilities.getPolygonListFromShape(name, viewTransform, tolerance);
			for (IFCPolygon polyg : polyList)
			{
				if (!polyg.isValidateNormal() || polyg.isNotValidate())
					continue;
				// Points from all polygons fill one running buffer, and a face is written every
				// vertexPerFaces points. Faces are therefore cut by count rather than by polygon,
				// and leftover points at the end form no face.
				for (org.openmali.vecmath2.Point3f pointIdx : polyg.getLoop())
				{
					polyLoop[faceIndex] = writePoint(out, pointIdx.getX(), pointIdx.getY(),
							pointIdx.getZ());

					faceIndex++;

					if (faceIndex == vertexPerFaces)
					{
						polyloopId = writePolyLoop(out, polyLoop);
						final int outerBoundId = writeEntity(out, getEntity("IfcFaceOuterBound", reference(polyloopId), ".T."));
						ifcFace[facecount] = writeEntity(out, getEntity("IfcFace", groupValues(reference(outerBoundId))));
						vertexIdList.add(ifcFace[facecount]);
						polyLoop = new Integer[vertexPerFaces];
						facecount++;
						faceIndex = 0;
					}

				}
			}

		}

		else if (geometry instanceof IndexedTriangleArray)
		{
			final int[] ifcFace = new int[(int) Math.ceil((double) ((IndexedTriangleArray) geometry).getIndex().length / vertexPerFaces)];

			final List<IFCPolygon> polyList = IFCModelUtilities.getPolygonListFromShape(name, viewTransform, tolerance);

			// A null polygon list means no faces. The empty array makes writeShapeGeometry return
			// null.
			if (polyList == null)
				return new Integer[0];
			for (IFCPolygon polyg : polyList)
			{

				if (!polyg.isValidateNormal() || polyg.isNotValidate())
					continue;
				// In this branch each polygon becomes exactly one face, whatever its corner count.
				int eachIndex = 0;

				Integer[] perfaceLoop = new Integer[polyg.getLoop().size()];
				final Set<org.openmali.vecmath2.Point3f> duplicateRemove = new HashSet<org.openmali.vecmath2.Point3f>();
				// Open polygons write each distinct corner once through writePoint, and repeated
				// corners are dropped. The unused trailing slots stay null, and groupReferences
				// leaves them out.
				if (!polyg.isRing())
				{
					for (org.openmali.vecmath2.Point3f eachCornerIndex : polyg.getLoop())
					{

						if (!duplicateRemove.contains(eachCornerIndex))
						{
							perfaceLoop[eachIndex++] = writePoint(out, eachCornerIndex.getX(), eachCornerIndex.getY(), eachCornerIndex.getZ());
							duplicateRemove.add(eachCornerIndex);
						}
					}
				}
				else
				{
					// Ring polygons keep every corner. A repeated position is written again
					// through writeRingPoint, so it gets a new id that the point cache does not
					// share, and the loop's vertex ids stay distinct.
					for (org.openmali.vecmath2.Point3f eachCornerIndex : polyg.getLoop())
					{

						if (duplicateRemove.contains(eachCornerIndex))
						{
							perfaceLoop[eachIndex++] = writeRingPoint(out, eachCornerIndex.getX(), eachCornerIndex.getY(), eachCornerIndex.getZ());
							continue;
						}

						perfaceLoop[eachIndex++] = writePoint(out, eachCornerIndex.getX(), eachCornerIndex.getY(),
								eachCornerIndex.getZ());

						duplicateRemove.add(eachCornerIndex);
					}

				}

				final int ecx = writePolyLoop(out, perfaceLoop);

				final int fbnd = writeEntity(out, getEntity("IfcFaceOuterBound", reference(ecx), ".T."));

				ifcFace[facecount] = writeEntity(out, getEntity("IfcFace", groupValues(reference(fbnd))));
				vertexIdList.add(ifcFace[facecount]);

			}
		}

		return vertexIdList.toArray(new Integer[0]);

	}

	/**
	 * True when the index count is a multiple of 6 and every group of six indices hits exactly
	 * four distinct vertex positions, which is the pattern of a quad split into two triangles that
	 * share an edge.
	 */
	private boolean isValidFourVertex(final int[] index, final Geometry geo)
	{
		boolean isValidate = true;
		if (index.length % 6 != 0)
		{
			isValidate = false;

		}

		else
		{
			for (int vi = 0; vi < index.length; vi += 6)
			{

				final Set<org.openmali.vecmath2.Point3f> duplicateRemove = new HashSet();
				for (int eachCornerIndex = 0; eachCornerIndex < 6; eachCornerIndex++)
				{
					final org.openmali.vecmath2.Point3f pos = new org.openmali.vecmath2.Point3f();
					geo.getVertex(index[vi + eachCornerIndex], pos);
					duplicateRemove.add(pos);

				}
				if (duplicateRemove.size() != 4)
					return false;

			}

		}
		return isValidate;
	}

	/**
	 * Same test as isValidFourVertex: groups of six indices, each of which must cover exactly four
	 * distinct positions.
	 */
	private boolean isValidPolyLoopVertex(final int[] index, final Geometry geo)
	{
		boolean isValidate = true;
		if (index.length % 6 != 0)
		{
			isValidate = false;

		}

		else
		{
			for (int vi = 0; vi < index.length; vi += 6)
			{

				final Set<org.openmali.vecmath2.Point3f> duplicateRemove = new HashSet();
				for (int eachCornerIndex = 0; eachCornerIndex < 6; eachCornerIndex++)
				{
					final org.openmali.vecmath2.Point3f pos = new org.openmali.vecmath2.Point3f();
					geo.getVertex(index[vi + eachCornerIndex], pos);
					duplicateRemove.add(pos);

				}
				if (duplicateRemove.size() != 4)
					return false;

			}

		}
		return isValidate;
	}

	/**
	 * Compares the first three entries pairwise with ==. An array with fewer than three entries
	 * passes.
	 */
	private boolean validateDupFace(final Integer[] faceList)
	{
		boolean isValidate = true;
		if (faceList.length >= 3)
		{
			if (faceList[0] == faceList[1])
				isValidate = false;
			if (faceList[0] == faceList[2])
				isValidate = false;
			if (faceList[1] == faceList[2])
				isValidate = false;

		}
		return isValidate;

	}

	/**
	 * Fails when any two corners lie within 0.01 of each other. Otherwise it measures each corner
	 * angle; when the first is below 0.05 radians, it rotates the face ids so a later corner with
	 * a larger angle comes first. The face passes if the angle finally chosen is at least 0.05.
	 */
	private boolean validateFace(final Integer[] faceList, final org.openmali.vecmath2.Point3f[] pos3)
	{
		final double[] p1 = new double[] { pos3[0].getX(), pos3[0].getY(), pos3[0].getZ() };
		final double[] p2 = new double[] { pos3[1].getX(), pos3[1].getY(), pos3[1].getZ() };
		final double[] p3 = new double[] { pos3[2].getX(), pos3[2].getY(), pos3[2].getZ() };

		boolean isValidate = true;
		if (isValidate)
		{
			isValidate = !MathUtilities.isSamePoint(p1, p2, 0.01f);
		}
		if (isValidate)
		{
			isValidate = !MathUtilities.isSamePoint(p2, p3, 0.01f);
		}
		if (isValidate)
		{
			isValidate = !MathUtilities.isSamePoint(p3, p1, 0.01f);

		}

		if (isValidate)
		{
			double ang1 = getAngle(pos3[0], pos3[1], pos3[2]);

			double ang2 = getAngle(pos3[1], pos3[2], pos3[0]);

			double ang3 = getAngle(pos3[2], pos3[0], pos3[1]);
			// Check for degenerate triangles:
			// Ensure that no angle is less than about 3 degrees
			double maxAllowedAngle = 0.05;

			if (ang1 < maxAllowedAngle)
			{
				if (ang2 > maxAllowedAngle)
				{ // Rotate counter
					// clock wise
					this.rotateFaceCounterclockwise(faceList);
					ang1 = ang2;
				}
				else if (ang3 > maxAllowedAngle)
				{
					// Rotate clockwise
					this.rotateFaceClockwise(faceList);
					ang1 = ang3;
				}

			}
			isValidate = ang1 >= maxAllowedAngle;

		}
		return isValidate;

	}

	/**
	 * Delegates with the full array length.
	 */
	private String groupReferences(final int... references)
	{
		return groupReferences(references.length, references);
	}

	/**
	 * Formats ids as '(#1,#2)', and an empty input gives '()'. A null element throws on unboxing
	 * before anything is appended; the exception is caught and printed, so the element is left out
	 * and the commas stay correct.
	 */
	private String groupReferences(final Integer... references)
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("(");
		boolean first = true;
		for (int i = 0; i < references.length; i++)
		{
			try
			{
				final int ref = references[i];

				if (first == false)
				{
					builder.append(",");
				}
				else
				{
					first = false;
				}

				builder.append(reference(ref));
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Uses only the first nrReferences entries; for example, (2, {4,7,9}) gives '(#4,#7)'.
	 */
	private String groupReferences(final int nrReferences, final int... references)
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("(");

		boolean first = true;
		for (int i = 0; i < nrReferences; i++)
		{
			final int ref = references[i];

			if (first == false)
			{
				builder.append(",");
			}
			else
			{
				first = false;
			}

			builder.append(reference(ref));
		}
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Writes an IfcPolyLoop of the given point ids, in their given order, unless polyLoopMap
	 * already holds an id for this key. The new id is stored under the array.
	 */
	private final int writePolyLoop(final BufferedWriter out, final Integer[] orderedPolygons) throws IOException
	{
		Integer polyId = polyLoopMap.get(orderedPolygons);
		if (polyId == null)
		{
			// write polygon

			final String poly = getEntity("IfcPolyLoop", groupReferences(orderedPolygons));
			polyId = writeEntity(out, poly);
			// cache polygon
			polyLoopMap.put(orderedPolygons, polyId);

		}

		return polyId;

	}

	/**
	 * Returns the id of the IfcCartesianPoint at (x,y,z), writing the point only the first time
	 * those exact coordinates appear. For example, if (0,0,0) is written as #12, every later
	 * origin request returns 12. Output is formatted with roundValue, but the cache compares the
	 * unrounded floats.
	 */
	public final int writePoint(final BufferedWriter bufferedWriter, final float x, final float y, final float z) throws IOException
	{
		Point point = new Point(x, y, z);
		Integer id = pointMap.get(point);
		if (id == null)
		{
			// write point
			int pointRef = writeEntity(bufferedWriter,
					getEntity("IfcCartesianPoint",
							groupValues(roundValue(point.getPoint()[0]),
									roundValue(point.getPoint()[1]),
									roundValue(point.getPoint()[2]))));

			// cache point
			point.setId(pointRef);
			pointMap.put(point, pointRef);
		}
		else
			point.setId(id.intValue());
		return point.getId();

	}

	/**
	 * Always writes a new point, bypassing pointMap, and returns its id.
	 */
	private final int writeRingPoint(final BufferedWriter bufferedWriter, final float x, final float y, final float z) throws IOException
	{
		Point point = new Point(x, y, z);

		// write point
		int pointRef = writeEntity(bufferedWriter,
				getEntity("IfcCartesianPoint",
						groupValues(roundValue(point.getPoint()[0]), roundValue(point.getPoint()[1]), roundValue(point.getPoint()[2]))));

		point.setId(pointRef);

		return point.getId();

	}

	/**
	 * Returns the id of the IfcDirection for an exact (x,y,z), writing it only once. ceiling finds
	 * the smallest stored direction not below the new one, and that is the match when equals
	 * agrees.
	 */
	private final int writeDirection(final BufferedWriter out, final float x, final float y, final float z) throws IOException
	{
		Point newDirection = new Point(x, y, z);
		Point existDirection = dirCloud.ceiling(newDirection);

		if (existDirection == null || !existDirection.equals(newDirection))
		{
			int i = writeEntity(out,
					getEntity("IfcDirection",
							groupValues(roundValue(newDirection.getPoint()[0]), roundValue(newDirection.getPoint()[1]), roundValue(newDirection.getPoint()[2]))));

			newDirection.setId(i);
			existDirection = newDirection;
			dirCloud.add(newDirection);

		}
		return existDirection.getId();
	}

	/**
	 * Formats the value with IFCConstants.POINT_FORMAT.
	 */
	protected final String roundValue(final float value)
	{
		return IFCConstants.POINT_FORMAT.format(value);
	}

	/**
	 * Returns '#' plus the id; for example, 42 gives '#42'.
	 */
	protected String reference(final int index)
	{
		return "#" + index;
	}

	/**
	 * Wraps the value in single quotes and doubles any inner quote, as STEP requires: it's becomes
	 * 'it''s'. A null value becomes 'null' through String.valueOf.
	 */
	protected String literalValue(final String value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Joins the values with commas inside parentheses: ('1.', '0.') gives '(1.,0.)', and no values
	 * give '()'.
	 */
	protected String groupValues(final String... values)
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("(");

		boolean first = true;
		for (final String value : values)
		{
			if (first == false)
				builder.append(",");
			else
				first = false;

			builder.append(value);
		}
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Upper-cases the class name and joins the values. For example, getEntity("IfcDirection",
	 * "(1.,0.)") gives 'IFCDIRECTION((1.,0.));'. The trailing ';' is part of the result, so the
	 * string is meant for writeEntity.
	 */
	protected String getEntity(final String classification, final String... values)
	{
		final StringBuilder builder = new StringBuilder();
		builder.append(classification.toUpperCase());
		builder.append("(");
		boolean first = true;
		for (final String value : values)
		{
			if (!first)
				builder.append(",");
			else
			{
				first = false;
			}

			builder.append(value);
		}
		builder.append(");");
		return builder.toString();
	}

	/**
	 * Writes '#n=' plus the entity on its own line, where n is nextID after incrementing. The
	 * first entity is therefore #1, and each id is one more than the previous. The writer throws
	 * before consuming an id while it is closed.
	 */
	protected int writeEntity(final BufferedWriter bufferedWriter, final String entity) throws IOException
	{
		if (closed)
			throw new IOException("Writer has been closed.");

		bufferedWriter.write("#" + ++nextID + "=");

		bufferedWriter.write(entity);
		bufferedWriter.newLine();

		return nextID;
	}

	/**
	 * Returns 0, meaning opaque, when the appearance has no transparency attributes.
	 */
	private float getTransparency(final Appearance app)
	{
		float alpha = 0.0f;
		final TransparencyAttributes trAttr = app.getTransparencyAttributes();
		if (trAttr != null)
			alpha = trAttr.getTransparency();
		return alpha;
	}

	/**
	 * Takes the colour from the texture of the last texture unit, computing it once per texture
	 * and caching it; only 2D textures are sampled. When there are no texture units, the
	 * ColoringAttributes colour is used instead. With units present but no texture, the result is
	 * null and the caller sets no colour.
	 */
	private Colorf getTextureColor(final Appearance app)
	{
		Colorf tsum = null;

		final TextureUnit[] units = app.getTextureUnits();
		if (units != null)
		{
			final Texture txt = units[units.length - 1].getTexture();
			if (txt != null)
			{

				tsum = colorCache.get(txt);
				if (tsum == null && txt instanceof Texture2D)
				{
					tsum = getRandomColor((Texture2D) txt);
					colorCache.put(txt, tsum);
				}
			}
		}
		else
		{
			final ColoringAttributes col = app.getColoringAttributes();
			if (col != null)
				tsum = col.getColor();
		}

		return tsum;
	}

	/**
	 * Averages the RGB channels of up to 50 randomly chosen pixels, reading each pixel as a packed
	 * 0xAARRGGBB int, and scales each sum to the range 0..1. For example, 50 samples of pure red
	 * give red = 12750 / (50 * 255) = 1.0. The result can differ between runs.
	 */
	private Colorf getRandomColor(final Texture2D texture)
	{
		final Colorf avgColor = new Colorf(0.5f, 0.5f, 0.5f);

		final PixelBuffer ib = texture.getImage0().getDataBuffer();
		final int total = ib.capacity();
		final int rounds = Math.min(50, total);
		int radd = 0;
		int gadd = 0;
		int badd = 0;
		int aadd = 0;

		for (int i = 0; i < rounds; i++)
		{
			final int c = ib.getPixel((int) ((Math.random() * total - 1)));
			final int r = (c >> 16) & 0xFF;
			final int g = (c >> 8) & 0xFF;
			final int b = c & 0xFF;
			final int a = (c >> 24) & 0xFF;

			radd += r;
			gadd += g;
			badd += b;
			aadd += a;
		}

		avgColor.setRed((float) radd / (rounds * 255));
		avgColor.setGreen((float) gadd / (rounds * 255));
		avgColor.setBlue((float) badd / (rounds * 255));

		return avgColor;
	}

	/**
	 * Filters out helper shapes. It checks exact class with getClass().equals, so subclasses pass;
	 * it checks the name, rejecting 'Shadow' (case-insensitive, trimmed) and names starting with
	 * 'Clear Connector Image'; and it checks ancestry.
	 */
	private static boolean shouldExport(final Shape3D shape)
	{
		if (shape.getClass().equals(Ice3DBoundingCube.class))
			return false;

		if (shape.getName().trim().equalsIgnoreCase("Shadow"))
			return false;

		if (shape.getParent().getClass().equals(BoundingGrid.class))
			return false;

		if (shape.getParent().getClass().equals(GridPlane.class))
			return false;

		if (shape.getName().startsWith("Clear Connector Image"))
			return false;

		// Exclude floor shapes and shapes below a grip
		Node parent = shape.getParent();
		// The walk stops at the nearest IceBranchGroup. Floors and floor layers found there are
		// excluded and anything else is exported. A GripShape3D met first excludes the shape, and
		// reaching the root without finding either exports it.
		while (parent != null)
		{
			if (parent instanceof IceBranchGroup)
			{
				final IceBranchGroup icebg = (IceBranchGroup) parent;

				if (icebg.getIceEntity() instanceof BasicFloorLayer)
					return false;
				if (icebg.getIceEntity() instanceof BasicFloor)
					return false;
				return true;
			}
			else if (parent.getClass().equals(GripShape3D.class))
			{
				return false;
			}

			parent = parent.getParent();
		}

		return true;
	}

	/**
	 * Skips triangles. For longer loops, it sums the corner angles and compares the sum with
	 * π(n-3) within 0.01; on a mismatch it swaps the first two points when the first and fourth
	 * geometry indices differ. It returns true in every case.
	 */
	private boolean validatePolyLoop(final org.openmali.vecmath2.Point3f[] index, final Geometry geo)
	{
		boolean isValidate = true;

		int radianCount = index.length;

		if (radianCount == 3)
			return isValidate;
		double degreeSum = 0;

		double radianSum;
		int lastIndex = radianCount - 1;
		for (int vi = 0; vi <= lastIndex; vi++)
		{

			int vi_ = vi - 1;
			int vi1 = vi + 1;
			if (vi1 > lastIndex)
				vi1 = 0;
			if (vi_ < 0)
				vi_ = lastIndex;

			degreeSum += getAngle(index[vi], index[vi_], index[vi1]);

		}
		radianSum = Math.PI * (radianCount - 3);
		if (!MathUtilities.isSameFloat((float) radianSum, (float) degreeSum, 0.01f))
		{
			final int[] idx = ((IndexedTriangleArray) geo).getIndex();
			if (idx[0] != idx[3])
			{
				this.swapArray(index, 0, 1);
			}
		}

		return isValidate;
	}

	/**
	 * Cycles the first three entries so that (a,b,c) becomes (c,a,b).
	 */
	private void rotateFaceCounterclockwise(final Integer[] face)
	{
		final int temp = face[0];
		face[0] = face[2];
		face[2] = face[1];
		face[1] = temp;
	}

	/**
	 * Cycles the first three entries so that (a,b,c) becomes (b,c,a).
	 */
	private void rotateFaceClockwise(final Integer[] face)
	{
		final int temp = face[0];
		face[0] = face[1];
		face[1] = face[2];
		face[2] = temp;
	}

	/**
	 * Returns the angle at c between the rays to p1 and p2, computed as atan2(|a×b|, a·b), which
	 * stays accurate near 0 and π. For example, a right angle gives π/2.
	 */
	private double getAngle(final org.openmali.vecmath2.Point3f c, final org.openmali.vecmath2.Point3f p1, final org.openmali.vecmath2.Point3f p2)
	{
		final org.openmali.vecmath2.Vector3f a = new org.openmali.vecmath2.Vector3f(c.getX() - p1.getX(), c.getY() - p1.getY(), c.getZ() - p1.getZ());

		final org.openmali.vecmath2.Vector3f b = new org.openmali.vecmath2.Vector3f(c.getX() - p2.getX(), c.getY() - p2.getY(), c.getZ() - p2.getZ());
		final org.openmali.vecmath2.Vector3f crossProd = new org.openmali.vecmath2.Vector3f();

		crossProd.cross(a, b);

		final double sinA = crossProd.length();
		final double cosA = a.dot(b);

		return Math.atan2(sinA, cosA);
	}

	private void swapIndex(final int[] idx, final int low, final int high)
	{
		final int temp = idx[high];
		idx[high] = idx[low];
		idx[low] = temp;
	}

	private void swapArray(final org.openmali.vecmath2.Point3f[] idx, final int low, final int high)
	{
		final org.openmali.vecmath2.Point3f temp = idx[high];
		idx[high] = idx[low];
		idx[low] = temp;
	}

	/**
	 * Writes an IfcLocalPlacement at the origin with Z up and X along +X, relative to countId, or
	 * unparented when countId is 0. The point and directions come from the caches, but each call
	 * writes a new axis placement and a new local placement.
	 */
	protected int writeLocalPlacement(final BufferedWriter out, final int remanId, final int countId) throws IOException
	{
		final int originPtkey = writePoint(out, 0.f, 0.f, 0.f);
		final int axisPlacement3DCx = writeDirection(out, 0.f, 0.f, 1.f);
		final int ciordir = writeDirection(out, 1.f, 0.f, 0.f);
		final int isPlacement = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(originPtkey), reference(axisPlacement3DCx), reference(ciordir)));
		return writeEntity(out, getEntity("IfcLocalPlacement",
				countId == 0 ? "$" : reference(countId),
				reference(isPlacement)));

	}

	/**
	 * Writes the door's placement at traVec, with Z up and X along the door's world direction, and
	 * stores that direction in rotVec for the opening element. calculateRotateDirection must have
	 * set traVec first.
	 */
	protected int writeDoorLocalPlacement(final BufferedWriter out, final IceEntity entity, final int ownerhisId, final int countId) throws IOException
	{
		final int originPtkey = writePoint(out, traVec.x, traVec.y, traVec.z);
		final Point3f beg = new Point3f(0f, 0.f, 0f);
		final float len = ((AbstractWallSegment) entity).getXDimension();

		final Point3f end = new Point3f(beg.x + len, 0.f, 0f);
		((EntityObject) entity).getEntWorldSpaceMatrix().transform(beg);
		((EntityObject) entity).getEntWorldSpaceMatrix().transform(end);
		rotVec = MathUtilities.calculateUnitVector(beg, end);
		final int axisPlacement3DCx = writeDirection(out, rotVec.x, rotVec.y, rotVec.z);
		final int ciordir = writeDirection(out, 0.f, 0.f, 1.f);
		final int isPlacement = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(originPtkey), reference(ciordir), reference(axisPlacement3DCx)));
		return writeEntity(out, getEntity("IfcLocalPlacement", countId == 0 ? "$" : reference(countId), reference(isPlacement)));
	}

	/**
	 * Computes the door's world direction and start point, then builds inverseMat as the inverse
	 * of a plan rotation by that direction plus a translation to the start. For example, a door
	 * starting at (100,50) and running along +Y gives rotVec (0,1,0), m00 0, m01 -1, m10 1, m11 0,
	 * m03 100 and m13 50; the inverse maps (100,50) back to the origin. Only these entries are
	 * set, so the rest must already be identity, which writeModelList ensures.
	 */
	protected void calculateRotateDirection(final IceEntity entity)
	{
		final float len = ((AbstractWallSegment) entity).getXDimension();

		final Point3f beg = new Point3f(0f, 0.f, 0f);
		final Point3f end = new Point3f(beg.x + len, 0.f, 0f);

		((EntityObject) entity).getEntWorldSpaceMatrix().transform(beg);
		((EntityObject) entity).getEntWorldSpaceMatrix().transform(end);

		rotVec = MathUtilities.calculateUnitVector(beg, end);
		traVec = new Vector3f(beg.x, beg.y, 0f);
		inverseMat.m03 = traVec.x;
		inverseMat.m13 = traVec.y;
		inverseMat.m00 = rotVec.x;
		inverseMat.m01 = -rotVec.y;
		inverseMat.m10 = rotVec.y;
		inverseMat.m11 = rotVec.x;

		inverseMat.invert();
		// Flipped swing doors measure their plan origin from the end point instead of the start.
		if (IFCDoorStyleUtilities.isFlipped(entity) && !IFCDoorStyleUtilities.isSlidingDoor(entity))
			traVec = new Vector3f(end.x, end.y, 0f);

	}

	/**
	 * Writes an origin placement without axis directions, relative to countId, or unparented when
	 * countId is 0.
	 */
	private int writeGridLocalPlacement(final BufferedWriter out, final int isPlacement, final int countId) throws IOException
	{
		final int originPtkey = writePoint(out, 0.f, 0.f, 0.f);
		final int axisPlacement3DCx = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(originPtkey), "$", "$"));
		return writeEntity(out, getEntity("IfcLocalPlacement", countId == 0 ? "$" : reference(countId), reference(axisPlacement3DCx)));

	}

	/**
	 * Writes the site with its own unparented placement, fixed reference latitude and longitude,
	 * and an elevation of 10, then aggregates it under the project.
	 */
	private int writeSite(final BufferedWriter out, final int project, final int ownerhistory) throws IOException
	{
		final int originPIsPlacementey = writeLocalPlacement(out, ownerhistory, 0);

		final String ifcSite = getEntity("IfcSite",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("Default Site"),
				literalValue("Description of Default Site"), "$",
				reference(originPIsPlacementey), "$", "$", ".ELEMENT.", groupValues("24", "28", "0"), groupValues("54", "25", "0"), "10.", "$", "$");
		final int siteRef = writeEntity(out, ifcSite);
		final String ifcRel = getEntity("IfcRelAggregates",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("ProjectContainer"),
				literalValue("ProjectContainer for Sites"),
				reference(project),
				groupValues(reference(siteRef)));
		writeEntity(out, ifcRel);

		return siteRef;
	}

	/**
	 * Writes the building with an empty postal address at the given placement and aggregates it
	 * under the site.
	 */
	private int writeBuilding(final BufferedWriter out, final int site, final int ownerhistory, final int isPlacement) throws IOException
	{
		final String ifcposltalAddress = getEntity("IfcPostalAddress", "$", "$", "$", "$", groupValues("''"), "''", "''", "''", "''", "''");
		final int addressId = writeEntity(out, ifcposltalAddress);
		final int originPIsPlacementey = writeEntity(out, getEntity("IfcBuilding",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("Default Building"),
				literalValue("Description of Default Building"),
				"$",
				reference(isPlacement),
				"$", "$", ".ELEMENT.", "$", "$",
				reference(addressId)));

		writeEntity(out, getEntity("IfcRelAggregates",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("SiteContainer"),
				literalValue("SiteContainer For Buildings"),
				reference(site),
				groupValues(reference(originPIsPlacementey))));

		return originPIsPlacementey;
	}

	/**
	 * Writes 'Level 1' at elevation 0 and aggregates it under the building. getEntity upper-cases
	 * the class name, so the lower-case 's' still produces IFCBUILDINGSTOREY.
	 */
	private int writeBuildingstorey(final BufferedWriter out, final int building, final int ownerhistory, final int isPlacement) throws IOException
	{
		final int originPIsPlacementey = writeEntity(out, getEntity("IfcBuildingstorey",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("Level 1"),
				literalValue("Description of Default Building storey"), "$",
				reference(isPlacement),
				"$", "$", ".ELEMENT.", "0."));
		writeEntity(out, getEntity("IfcRelAggregates",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue("BuildingContainer"),
				literalValue("BuildingContainer for BuildingStories"),
				reference(building),
				groupValues(reference(originPIsPlacementey))));

		return originPIsPlacementey;
	}

	/**
	 * Maps geoId at an origin placement with Z up and X along +X.
	 */
	private int writeRepresentationMap(final BufferedWriter out, final int geoId, final int ownerhistory) throws IOException
	{
		final int originPtkey = writePoint(out, 0.f, 0.f, 0.f);
		final int axisPlacement3DCx = writeDirection(out, 0.f, 0.f, 1.f);
		final int item1 = writeDirection(out, 1.f, 0.f, 0.f);
		final int isPlacement = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(originPtkey), reference(axisPlacement3DCx), reference(item1)));
		return writeEntity(out, getEntity("IfcRepresentationMap", reference(isPlacement), reference(geoId)));
	}

	/**
	 * Writes a proxy with its own unparented origin placement, named and described from root and
	 * shown by productShape.
	 */
	protected int writeBuildingElementProxy(final BufferedWriter out, final int productShape, final IFCExportModel root, final int ownerhistory) throws IOException
	{
		final int originPlacementId = writeLocalPlacement(out, ownerhistory, 0);

		return writeEntity(out, getEntity("IfcBuildingElementProxy",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue(root.getName()),
				literalValue(root.getDescription()), "$",
				reference(originPlacementId),
				reference(productShape), "$", "$"));

	}

	/**
	 * Writes the same proxy without a representation.
	 */
	protected int writeBuildingElementProxyNullShape(final BufferedWriter out, final String name, final String desp, final int ownerhistory) throws IOException
	{
		final int originPlacementId = writeLocalPlacement(out, ownerhistory, 0);

		return writeEntity(out, getEntity("IfcBuildingElementProxy",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue(name),
				literalValue(desp), "$",
				reference(originPlacementId), "$", "$", "$"));

	}

	/**
	 * Declares the project units. Length is in inches (25.4 mm), area in square feet (92903.04
	 * mm²), volume in cubic feet (28316846.592 mm³) and plane angle in degrees (0.0174532925199433
	 * rad), each as a conversion-based unit over a milli or plain SI base. SI steradian, gram,
	 * second, degree Celsius for temperature and lumen are added. Coordinates written elsewhere
	 * are therefore read as inches.
	 */
	private int writeUnitAssignments(final BufferedWriter out) throws IOException
	{
		// unit
		final int dimensionlessDimId = writeEntity(out, getEntity("IfcDimensionalExponents", "0", "0", "0", "0", "0", "0", "0"));
		// Exponents follow the IFC order: length, mass, time, current, temperature, amount,
		// luminous intensity. The degree uses the all-zero set because angles are dimensionless.
		final int lengthDimId = writeEntity(out, getEntity("IfcDimensionalExponents", "1", "0", "0", "0", "0", "0", "0"));
		final int areaDimId = writeEntity(out, getEntity("IfcDimensionalExponents", "2", "0", "0", "0", "0", "0", "0"));
		final int volumeDimId = writeEntity(out, getEntity("IfcDimensionalExponents", "3", "0", "0", "0", "0", "0", "0"));

		final int meterId = writeEntity(out, getEntity("IfcSIUnit", "*", ".LENGTHUNIT.", ".MILLI.", ".METRE."));
		final int squareId = writeEntity(out, getEntity("IfcSIUnit", "*", ".AREAUNIT.", ".MILLI.", ".SQUARE_METRE."));
		final int cubeId = writeEntity(out, getEntity("IfcSIUnit", "*", ".VOLUMEUNIT.", ".MILLI.", ".CUBIC_METRE."));
		final int radianId = writeEntity(out, getEntity("IfcSIUnit", "*", ".PLANEANGLEUNIT.", "$", ".RADIAN."));

		// other unit convert also
		final int meterIdv = writeEntity(out, getEntity("IfcMeasureWithUnit", "IFCREAL(25.4)", reference(meterId)));
		final int lengthIdv = writeEntity(out, getEntity("IfcConversionBasedUnit", reference(lengthDimId), ".LENGTHUNIT.", literalValue("inch"), reference(meterIdv)));

		final int areaIdv = writeEntity(out, getEntity("IfcMeasureWithUnit", "IFCREAL(92903.04000000001)", reference(squareId)));
		final int areaIdv2 = writeEntity(out, getEntity("IfcConversionBasedUnit", reference(areaDimId), ".AREAUNIT.", literalValue("square foot"), reference(areaIdv)));

		final int volumeIdv = writeEntity(out, getEntity("IfcMeasureWithUnit", "IFCREAL(28316846.592)", reference(cubeId)));
		final int volumeIdv2 = writeEntity(out, getEntity("IfcConversionBasedUnit", reference(volumeDimId), ".VOLUMEUNIT.", literalValue("cubic foot"), reference(volumeIdv)));

		final int radianIdv = writeEntity(out, getEntity("IfcMeasureWithUnit", "IFCREAL(0.0174532925199433)", reference(radianId)));
		final int degreeIdv2 = writeEntity(out, getEntity("IfcConversionBasedUnit", reference(dimensionlessDimId), ".PLANEANGLEUNIT.", literalValue("DEGREE"), reference(radianIdv)));

		final int steradianId = writeEntity(out, getEntity("IfcSIUnit", "*", ".SOLIDANGLEUNIT.", "$", ".STERADIAN."));
		final int gramId = writeEntity(out, getEntity("IfcSIUnit", "*", ".MASSUNIT.", "$", ".GRAM."));
		final int secondId = writeEntity(out, getEntity("IfcSIUnit", "*", ".TIMEUNIT.", "$", ".SECOND."));
		final int kelvinId = writeEntity(out, getEntity("IfcSIUnit", "*", ".THERMODYNAMICTEMPERATUREUNIT.", "$", ".DEGREE_CELSIUS."));
		final int lumenId = writeEntity(out, getEntity("IfcSIUnit", "*", ".LUMINOUSINTENSITYUNIT.", "$", ".LUMEN."));

		return writeEntity(out, getEntity(
				"IfcUnitAssignment",
				groupValues(reference(lengthIdv), reference(areaIdv2), reference(volumeIdv2), reference(degreeIdv2), reference(steradianId), reference(gramId), reference(secondId), reference(kelvinId),
						reference(lumenId))));

	}

	/**
	 * Writes the model context: 3 dimensions, precision 1e-9, the given world coordinate system
	 * and the given true north.
	 */
	private int writeGeometricContext(final BufferedWriter out, final int coordinateAxisPlacementId, final int coordinateAxisDirectionId) throws IOException
	{
		return writeEntity(out, getEntity("IfcGeometricRepresentationContext",
				"$",
				literalValue("Model"), "3",
				"1.E-9",
				reference(coordinateAxisPlacementId),
				reference(coordinateAxisDirectionId)));

	}

	/**
	 * Writes an organisation and a person with empty names, an application record carrying the
	 * running IceApp version, and an owner history with change action NOCHANGE. The creation time
	 * is in whole seconds since the epoch; for example, 1234567890123 ms becomes 1234567890. Every
	 * rooted entity references this history.
	 */
	private int writeOwnerHistory(final BufferedWriter out) throws IOException
	{
		final int ifcOrgId = writeEntity(out, getEntity("IfcOrganization", "''", literalValue(""), "''", "$", "$"));

		final int ifcApp = writeEntity(out, getEntity("IfcApplication", reference(ifcOrgId), literalValue(IceApp.iceVersion.toString()), literalValue("IceBox"), literalValue("IceBox")));

		final int ifcPersonId = writeEntity(out, getEntity("IfcPerson", "$", "''", "''", "$", "$", "$", "$", "$"));
		final int idPersonOwner = writeEntity(out, getEntity("IfcPersonAndOrganization", reference(ifcPersonId), reference(ifcOrgId), "$"));
		return writeEntity(out, getEntity(
				"IfcOwnerHistory",
				reference(idPersonOwner),
				reference(ifcApp),
				"$",
				".NOCHANGE.",
				"$",
				"$",
				"$",
				(System.currentTimeMillis() / 1000) + ""));
	}

	/**
	 * Allows entity output and writes the HEADER section: the description, the file name with the
	 * export time and author, and the schema from getIFCSchema. It must be called before
	 * writeGeometry.
	 */
	public void open() throws IOException
	{
		closed = false;

		writeLine(out, "ISO-10303-21;");
		writeLine(out, "HEADER;");
		writeLine(out, "FILE_DESCRIPTION(('ViewDefinition [CoordinationView_V2.0, QuantityTakeOffAddOnView, FMHandOverView]','Option [IFC Space boundaries: On]'),'2;1');");

		writeLine(out, "FILE_NAME(" +
				literalValue(file.getName()) + ",'" +
				IFCConstants.DATE_FORMAT.format(new Date()) + "',(" +
				literalValue(author) + "),(" +
				literalValue(company) + ",''),'ICE Box export','ICE Box export','');");

		writeLine(out, "FILE_SCHEMA(('" + getIFCSchema() + "'));");
		writeLine(out, "ENDSEC;");
	}

	/**
	 * Ends the file with END-ISO-10303-21, written without a newline, and closes the stream, after
	 * which writeEntity throws. It then clears the static IFCExportUtilities.bucketContainer,
	 * which other writers share, and this writer's bucket, type, column, light and material-usage
	 * maps. pointMap, dirCloud, appCloud, matCloud and layerAssignMap are kept.
	 */
	public void close() throws IOException
	{
		out.write("END-ISO-10303-21;");
		closed = true;
		out.close();

		IFCExportUtilities.bucketContainer.clear();
		firstLevelOtherbuckets.clear();
		materialUsageMap.clear();
		wallToColumn.clear();
		buckets.clear();
		typeMap.clear();
		typeListMap.clear();
		lightProxyList.clear();
	}

	/**
	 * Writes raw text and a newline, bypassing the closed check and the numbering; it is used for
	 * header and section lines.
	 */
	private void writeLine(final BufferedWriter out, final String text) throws IOException
	{
		out.write(text);
		out.newLine();
	}

	/**
	 * Builds a 22-character IFC GlobalId from a random UUID. The 128 bits are split into one 8-bit
	 * number and five 24-bit numbers, and each is written in base 64 through IFCConstants.BASE_64,
	 * giving 2 + 5×4 = 22 characters.
	 */
	protected String getUUID()
	{
		final UUID guid = UUID.randomUUID();

		// The top 8 bits of the most significant half. Shifting binds tighter than &, so the shift
		// happens before the mask.
		final long part0 = guid.getMostSignificantBits() >> 56 & 0xFF;

		// Bits 32 to 55 of the most significant half.
		final long part1 = guid.getMostSignificantBits() >> 32 & 0xFFFFFF;

		// Bits 16 to 31 shifted up by 8, plus the upper 8 of the low 16 bits: 24 bits in all.
		final long part2 = ((guid.getMostSignificantBits() >> 16) & 0xFFFF) * 256 + (guid.getMostSignificantBits() & 0xFFFF) / 256;

		// The lowest 8 bits of the most significant half, placed above the top 16 bits of the
		// least significant half.
		final long part3 = (guid.getMostSignificantBits() & 0xFF) * 256 * 256 + ((guid.getLeastSignificantBits() >> 48) & 0xFFFF);

		// Bits 24 to 47 of the least significant half; the next line takes its lowest 24 bits.
		final long part4 = guid.getLeastSignificantBits() >> 24 & 0xFFFFFF;

		final long part5 = guid.getLeastSignificantBits() & 0xFFFFFF;

		final StringBuilder builder = new StringBuilder(22);

		buildBase64(builder, part0, 2);
		buildBase64(builder, part1, 4);
		buildBase64(builder, part2, 4);
		buildBase64(builder, part3, 4);
		buildBase64(builder, part4, 4);
		buildBase64(builder, part5, 4);

		// If there is not enough data, fill up builder with base64[0].
		while (builder.length() < 22)
		{
			builder.append(IFCConstants.BASE_64[0]);
		}

		return builder.substring(0, 22).toString();
	}

	/**
	 * Appends exactly digits base-64 characters of value, most significant first: it takes
	 * remainders mod 64 and then reverses them. For example, value 65 with 2 digits gives digits 1
	 * and 1. Higher digits that don't fit are dropped, and the method returns true in every case.
	 */
	private boolean buildBase64(final StringBuilder builder, long value, int digits)
	{
		long number = value;
		StringBuilder b64 = new StringBuilder(digits);

		do
		{
			final int digit = (int) (number % 64L);
			b64.append(IFCConstants.BASE_64[digit]);
			number /= 64L;

		}
		while (--digits > 0);

		b64.reverse();

		builder.append(b64);

		return true;
	}

	/**
	 * Links styled representation ctxId to material matProduc.
	 */
	protected int writeMaterialDefinitionRepresentation(final BufferedWriter out, final int ctxId, final int matProduc) throws IOException
	{
		return writeEntity(out, getEntity("IfcMaterialDefinitionRepresentation", "$", "$", groupValues(reference(ctxId)), reference(matProduc)));
	}

	/**
	 * Writes an IfcWallStandardCase whose name and tag are both the short name, placed at
	 * isPlacement, with representation boundingId, or '$' when boundingId is null.
	 */
	protected int writeWallStandardCase(final BufferedWriter out, final IFCExportModel root, final int ownerhistory, final int isPlacement, final Integer boundingId) throws IOException
	{
		return writeEntity(out, getEntity("IfcWallStandardCase",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue(root.getShortName()),
				literalValue(root.getDescription()),
				literalValue(root.getShortName()),
				reference(isPlacement),
				boundingId == null ? "$" : reference(boundingId.intValue()),
				"$"));
	}

	/**
	 * The same attributes as writeWallStandardCase, written as an IfcWall.
	 */
	protected int writeWall(final BufferedWriter out, final IFCExportModel root, final int ownerhistory, final int isPlacement, final Integer boundingId) throws IOException
	{
		return writeEntity(out, getEntity("IfcWall",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue(root.getShortName()),
				literalValue(root.getDescription()),
				literalValue(root.getShortName()),
				reference(isPlacement),
				boundingId == null ? "$" : reference(boundingId.intValue()),
				"$"));
	}

	/**
	 * Writes a length quantity with an empty description; a length of 0 is written as '$'.
	 */
	protected int writeQuantityLength(final BufferedWriter out, final String name, final float len) throws IOException
	{
		return writeEntity(out, getEntity("IfcQuantityLength",
				literalValue(name),
				"''", "$",
				len != 0 ? len + "" : "$"));

	}

	/**
	 * Writes an opening named 'shortname:tag' with object type 'Opening', placed relative to
	 * origionItem and shown by objectPlacement.
	 */
	protected int writeOpeningElement(final BufferedWriter out, final int ownerhistory, final String shortname, final int origionItem, final int objectPlacement) throws IOException
	{
		return writeEntity(out, getEntity("IfcOpeningElement",
				literalValue(getUUID()),
				reference(ownerhistory),
				literalValue(shortname + ":" + tagSerialNumber), "$",
				literalValue("Opening"),
				reference(origionItem),
				reference(objectPlacement),
				"$"));
	}

	/**
	 * The schema name written into FILE_SCHEMA and set on IfcRevitCategoryEnum. Subclasses can
	 * return another schema.
	 */
	protected String getIFCSchema()
	{
		return "IFC2X3";
	}

}
