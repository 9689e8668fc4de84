package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TriangleArray;

/**
 * 2D node that represents an entity's 3D model.
 * <p>
 * This class takes the 3D mesh from a model and 'paints' it.
 * 
 * @see org.xith3d.scenegraph.Geometry
 */
public class Ice2DModelNode extends Ice2DPaintableNode {
	private static Logger logger = Logger.getLogger(Ice2DModelNode.class);
	private Matrix4f customOwnerTransform = null;

	private static final long serialVersionUID = 1L;

	/** Map of shape hash code -> texture image of the shape's material. */
	private HashMap<Integer, BufferedImage> imageMap;

	/** The model's faces (Model3D), sorted by depth, that are drawn on paint. */
	private TreeSet<Model3D> vec;

	/** Hashtable of the Shape -> Transform matrixs needed to be applied for correct glue up to the ownerTransform. */
	private HashMap<Shape3D, Matrix4f> matrixMap;
	/**
	 * Value 1 shifts the cube by -xSize in calculateBounds and the world shape by +xDimension in
	 * calcWorldShape. Any other value applies no shift.
	 */
	private int side;

	/**
	 * An area threshold for each 3D area on painting.<br>
	 * This reduces the number of long, thin triangles (read as 'noise') in the 3D models.
	 */
	private static final float AREA_THRESHOLD = 0.005f;

	/** Bounding cube of the entity, recalculated on paint. */
	private BoundingCube cube = new BoundingCube();

	/** Lowest x value of the transformed model points; used to offset the cached image. */
	private float offsetWidth = Float.MAX_VALUE;

	/** Lowest y value of the transformed model points; used to offset the cached image. */
	private float offsetHeight = Float.MAX_VALUE;
	/**
	 * Built on the first paint with drawUsingBufferedImage set, then reused; this class never
	 * rebuilds it.
	 */
	private BufferedImage image;

	/** Pixels per world unit used for the cached image. */
	private int resolution = 16;

	/** Width of the lines as drawn to paint surface, as a float. Default == 0.1 units wide. */
	private float lineWidth = .1f;

	/** Draw only the outlines of the faces, without textures. */
	public static boolean wireframe = false;

	/**
	 * Read at construction, to pick debugColor, and again on every paint.
	 */
	public static boolean drawEntityBoundingCubes = false;
	/**
	 * Static like wireframe, so switching it affects every model node at once.
	 */
	public static boolean drawUsingBufferedImage = false;
	/**
	 * A random lift of 0 to 29 pixels for the debug label, so labels of entities sharing a corner
	 * tend not to overlap.
	 */
	private int debugTextOffset = (int) (Math.random() * 30);
	private Color debugColor;

	public Ice2DModelNode(String hashCode, TransformableEntity entity, Matrix4f ownerTransform, Group group, int side) {
		super(hashCode, entity, ownerTransform);
		this.entity = entity;
		this.side = side;
		localBounds = entity.getLocalBoundingRect();

		// calculateTransforms must run before setupPoints, and imageMap and vec must exist by
		// then, because handleShape3D reads all three.
		Vector tmp = new Vector();

		/* pull out all the shapes of the geom group (therein deposited into tmp) */
		Utility3D.getAllShapes(group, tmp);

		/* calculate the transforms that have to be applied to the geom to get it in the correct spot */
		calculateTransforms(tmp);

		/* create a map of Shape->Image for quick generation/retrieval */
		imageMap = new HashMap<Integer, BufferedImage>();

		/* the faces, sorted by depth */
		vec = new TreeSet<Model3D>(new Comparator<Model3D>() {
			public int compare(Model3D p1, Model3D p2) {
				int rtn = p1.z == p2.z ? 0 : p1.z < p2.z ? -1 : 1;
				// A TreeSet treats elements that compare as 0 as one, so faces at equal depth are
				// told apart by hash code to keep both. Faces are painted in ascending z, so
				// higher-z faces cover lower ones.
				if (rtn == 0)
					rtn = p1.hashCode() - p2.hashCode();
				return rtn;
			}
		});

		/* fill up the faces */
		setupPoints(tmp);

		if (drawEntityBoundingCubes) {
			debugColor = new Color((int) (0d + (Math.random() * 255)), (int) (0d + (Math.random() * 255)), (int) (0d + (Math.random() * 255)));
		}
	}

	/** Creates the cached buffered image */
	private void createBufferedImage(Graphics2D g, Transform3D ismtx, Matrix4f otmtx, byte lod) {
		// Image size in pixels is the entity size times resolution: a 4 x 2 entity at 16 gives 64
		// x 32.
		image = new BufferedImage((int) (entity.getWidth() * resolution), (int) (entity.getHeight() * resolution), BufferedImage.TYPE_INT_ARGB);
		Graphics2D iceGraphics = image.createGraphics();
		BasicStroke bs = new BasicStroke(lineWidth);
		iceGraphics.setStroke(bs);
		double sx = resolution;
		double sy = resolution;

		// Parametric entities scale by their own width and height instead of by resolution.
		if (entity.isParametric()) {
			sx = entity.getWidth();
			sy = entity.getHeight();
		}

		iceGraphics.scale(sx, sy);
		// Offsets come from handleShape3D and are fixed once the constructor has run.
		iceGraphics.translate((-1 * offsetWidth), (-1 * offsetHeight));

		for (Model3D m : vec) {
			/* draw the area of the shapes */
			Shape s = m.getShape();

			if (!wireframe) {
				BufferedImage tgtImage = imageMap.get(m.owner.hashCode());
				// Tile size is the texture's pixel size divided by resolution with integer
				// division: a 100-pixel texture at 16 tiles every 6 units, not 6.25.
				if (tgtImage != null) {
					iceGraphics.setPaint(new TexturePaint(tgtImage, new Rectangle2D.Float(0, 0, (float) (tgtImage.getWidth() / resolution), -(float) (tgtImage
							.getHeight() / resolution))));
					iceGraphics.fill(s);
				}
			}
			// Every face gets a black outline, in wireframe mode as well.
			iceGraphics.setPaint(Color.black);
			iceGraphics.draw(s);
		}

		iceGraphics.dispose();
	}

	/**
	 * Calculates all the local transforms in all the shapes of the group onto a hashtable (matrixMap) with the shapes as reference.
	 * 
	 * @param geom the shapes to calculate transforms for
	 */
	private void calculateTransforms(Vector<Shape3D> geom) {
		// Rebuilt from scratch, so only the shapes passed in have matrices.
		matrixMap = new HashMap<Shape3D, Matrix4f>();

		Shape3D g;
		Iterator<Shape3D> iter = geom.iterator();
		while (iter.hasNext()) {
			g = iter.next();

			/* the transform */
			Matrix4f mtx = new Matrix4f();
			mtx.setIdentity();
			TransformGroup tmp = g.getTransformGroup();
			// Each mul appends on the right, so a point is mapped by the y mirror first, then the
			// elevation rotation, then the ASE matrix, then the transform groups from the
			// outermost up to the shape's own.
			while (tmp != null) {
				mtx.mul(MathLibraryConversions.toJavaMatrix4f(tmp.getTransform()));
				tmp = tmp.getTransformGroup();
			}
			mtx.mul(entity.getEntityASETransformMatrix());

			/* add custom Elevation transform from the entity's attribute if it exists */
			Matrix4f mtx2 = new Matrix4f();
			mtx2.setIdentity();
			// Expected as three comma-separated angles in degrees for x, y and z, for example "0,
			// 0, 90". Any other count leaves mtx2 at identity.
			Attribute customElevation = entity.getAttributeObject("Elevation_Transform");
			String[] simpleElevation;
			if (customElevation != null) {
				simpleElevation = customElevation.getValueAsString().split(",");
				if (simpleElevation.length == 3) {
					// All three values are parsed before any rotation is set, so a bad number only
					// logs and leaves mtx2 at identity.
					try {
						float szxRadians = (float) Math.toRadians(Double.parseDouble(simpleElevation[0].trim()));
						float szyRadians = (float) Math.toRadians(Double.parseDouble(simpleElevation[1].trim()));
						float szzRadians = (float) Math.toRadians(Double.parseDouble(simpleElevation[2].trim()));
						mtx2.set(MathUtilities.rotationVectorToRotationMatrix(new Vector3f(szxRadians, szyRadians, szzRadians)));
					} catch (NumberFormatException nfe) {
						logger.error("Invalid Elevation_Transform for entity: " + entity.getId());
					}
				}
			} else {
				// Without the attribute, the default is a -90 degree turn about z.
				mtx2.rotZ((float) -Math.PI / 2);
			}

			/* mirror the y axis */
			Matrix4f mtx3 = new Matrix4f();
			mtx3.setIdentity();
			// Negating m11 flips y, to match Java2D, where y grows downward.
			mtx3.m11 = -1;

			mtx.mul(mtx2);
			mtx.mul(mtx3);
			matrixMap.put(g, mtx);
		}
	}

	/**
	 * Called on repaint of the canvas if it's now in view.<br>
	 * Transforms the eye coordinates of the camera into Java2D units.
	 */
	protected void calculatePaintMatrix(Transform3D temp, Matrix4f ecMatrix) {
		/* convert out transform into a Java matrix and apply the eye coordinates camera transform */
		temp.get(paintMatrix);

		// The result is temp * worldSpace * ecMatrix, with the pseudo translate and rotate on the
		// right, so those act on points first.
		paintMatrix.mul(worldSpaceMatrix);

		/* transform it without the entity transform */
		paintMatrix.mul(ecMatrix);

		/* temporary transform which ignores the entity->ASEToMatrix */
		if (isPseudoMoveable())
			paintMatrix.mul(pseudoTranslateMatrix);
		if (isPseudoRotatable())
			paintMatrix.mul(pseudoRotateMatrix);

	}

	/**
	 * Takes shape, and passes x y z to Model3D.<br>
	 * Transforming back into 2d and bounds checking.
	 * 
	 * @param s the shape to convert
	 */
	private void handleShape3D(Shape3D s) {
		Geometry g = s.getGeometry();
		float[] tmpPoints = g.getCoordinatesData().getData();

		// Texture images are cached per shape hash code. A shape whose entity has no material gets
		// no entry.
		if (imageMap.get(s.hashCode()) == null) {
			IceMaterial iceMaterial = entity.getMaterialFor3DShape(s);
			if (iceMaterial != null)
				imageMap.put(s.hashCode(), GuiUtilities.createBufferedImage(iceMaterial));
		}

		/* assume the cannonical normal direction */
		Vector3f referenceNormal = new Vector3f(0, 1, 0);

		/* set the final mode for the display */
		Model3D.mode = Model3D.Mode.OPEN;

		/* the matrix to be used to convert tmpPoints to a final usable form */
		Matrix4f tmpMatrix = matrixMap.get(s);

		if (g instanceof TriangleArray) {
			Point3f tmpPoint0 = null;
			Point3f tmpPoint1 = null;
			Point3f tmpPoint2 = null;
			Triangle3D tmpTriangle;

			float cutoff = AREA_THRESHOLD;
			// Nine floats per triangle: three vertices of x, y, z. The coordinate array length
			// must be a multiple of 9, or the last reads run past the end.
			for (int j = 0; j < tmpPoints.length; j += 9) {
				tmpPoint0 = new Point3f(tmpPoints[j], tmpPoints[j + 1], tmpPoints[j + 2]);
				tmpPoint1 = new Point3f(tmpPoints[j + 3], tmpPoints[j + 4], tmpPoints[j + 5]);
				tmpPoint2 = new Point3f(tmpPoints[j + 6], tmpPoints[j + 7], tmpPoints[j + 8]);
				tmpMatrix.transform(tmpPoint0);
				tmpMatrix.transform(tmpPoint1);
				tmpMatrix.transform(tmpPoint2);

				// Offsets are taken before the back-face and area tests, so dropped faces still
				// lower them. They accumulate over every shape of the model.
				offsetWidth = Math.min(offsetWidth, tmpPoint0.x);
				offsetWidth = Math.min(offsetWidth, tmpPoint1.x);
				offsetWidth = Math.min(offsetWidth, tmpPoint2.x);
				offsetHeight = Math.min(offsetHeight, tmpPoint0.y);
				offsetHeight = Math.min(offsetHeight, tmpPoint1.y);
				offsetHeight = Math.min(offsetHeight, tmpPoint2.y);

				tmpTriangle = new Triangle3D(tmpPoint0, tmpPoint1, tmpPoint2);

				/* if the angle difference between the triangle and the reference normal is > 90 deg, we skip this triangle (back side) */
				int degrees = (int) Math.toDegrees(referenceNormal.angle(tmpTriangle.normal));
				// The angle is truncated to whole degrees, so a face at 90.7 degrees counts as 90
				// and is kept. Only faces at 91 degrees and above from +y are dropped as back
				// sides.
				if (degrees > 90)
					continue;

				/* if the area of the thing is less than the area threashold, we skip this guy */
				if (tmpTriangle.getArea() < cutoff)
					continue;

				// owner links the face to its shape, so painting can find the texture in imageMap.
				tmpTriangle.owner = s;
				vec.add(tmpTriangle);
			}

		} else if (g instanceof QuadArray) {
			Point3f tmpPoint0 = null;
			Point3f tmpPoint1 = null;
			Point3f tmpPoint2 = null;
			Point3f tmpPoint3 = null;
			Quad3D tmpQuad;

			float cutoff = AREA_THRESHOLD;
			// Twelve floats per quad, so the coordinate array length must be a multiple of 12.
			for (int j = 0; j < tmpPoints.length; j += 12) {
				tmpPoint0 = new Point3f(tmpPoints[j], tmpPoints[j + 1], tmpPoints[j + 2]);
				tmpPoint1 = new Point3f(tmpPoints[j + 3], tmpPoints[j + 4], tmpPoints[j + 5]);
				tmpPoint2 = new Point3f(tmpPoints[j + 6], tmpPoints[j + 7], tmpPoints[j + 8]);
				tmpPoint3 = new Point3f(tmpPoints[j + 9], tmpPoints[j + 10], tmpPoints[j + 11]);
				tmpMatrix.transform(tmpPoint0);
				tmpMatrix.transform(tmpPoint1);
				tmpMatrix.transform(tmpPoint2);
				tmpMatrix.transform(tmpPoint3);

				offsetWidth = Math.min(offsetWidth, tmpPoint0.x);
				offsetWidth = Math.min(offsetWidth, tmpPoint1.x);
				offsetWidth = Math.min(offsetWidth, tmpPoint2.x);
				offsetHeight = Math.min(offsetHeight, tmpPoint0.y);
				offsetHeight = Math.min(offsetHeight, tmpPoint1.y);
				offsetHeight = Math.min(offsetHeight, tmpPoint2.y);

				tmpQuad = new Quad3D(tmpPoint0, tmpPoint1, tmpPoint2, tmpPoint3);

				/* if the angle difference between the quad and the reference normal is > 90 deg, we skip this quad (back side) */
				int degrees = (int) Math.toDegrees(referenceNormal.angle(tmpQuad.normal));
				if (degrees > 90)
					continue;

				/* if the area of the thing is less than the area threashold, we skip this guy */
				if (tmpQuad.getArea() < cutoff)
					continue;

				tmpQuad.owner = s;
				vec.add(tmpQuad);
			}
		} else
			logger.error("Ice2DModelNode [:] handleShape3D() MODEL IS NEITHER QUADS OR TRIANGLES!! Class: " + g.getClass().getSimpleName());
	}

	/**
	 * Passes each shape to {@link #handleShape3D(Shape3D)}.
	 * 
	 * @param geom the group of shapes that represent the model in all its glory
	 */
	private void setupPoints(Vector<Shape3D> geom) {
		Shape3D g;
		Iterator<Shape3D> iter = geom.iterator();
		while (iter.hasNext()) {
			g = iter.next();
			handleShape3D(g);
		}
	}

	public String toString() {
		return "ModelNode... Ent: " + entity.getId() + " " + super.toString();
	}

	protected void calcWorldShape(Matrix4f parentTransform) {
		worldShapeMatrix.setIdentity();
		worldShapeMatrix.mul(parentTransform);
		worldShapeMatrix.mul(worldSpaceMatrix);
		MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
		// Translating by +xDimension undoes the -xSize shift applied to the cube for side 1, so
		// the world shape sits over the model's unshifted extent.
		if (side == 1)
			worldShapeTransform.translate(entity.getXDimension(), 0);
		worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, bounds);
	}

	private void calculateBounds() {
		float xSize = 0, ySize = 0, zSize = 0;

		cube = new BoundingCube();

		if (entity != null && entity instanceof TransformableEntity) {
			xSize = entity.getXDimension();
			ySize = entity.getYDimension();
			zSize = entity.getZDimension();
		}

		Point3f center = entity.getGeometricCenterPointLocal();

		// The cube is centred on the geometric center: center.x 2 and xSize 4 give x from 0 to 4.
		cube.setLower(center.x - (xSize * .5f), center.y - (ySize * .5f), center.z - (zSize * .5f));
		cube.setUpper(center.x + (xSize * .5f), center.y + (ySize * .5f), center.z + (zSize * .5f));

		if (side == 1) {
			// Side 1 moves the whole cube one xSize towards -x: the same numbers give x from -4 to
			// 0.
			cube.setLower(center.x - (xSize * .5f) - xSize, center.y - (ySize * .5f), center.z - (zSize * .5f));
			cube.setUpper(center.x + (xSize * .5f) - xSize, center.y + (ySize * .5f), center.z + (zSize * .5f));
		}

	}

	protected void paint(Graphics2D g, Transform3D parentTransform, Matrix4f ecMatrix, byte lod) {
		/******** 1. DO ALL MATRIX AND COLOR SETTING ***********/

		/* 1a. save the transform and color before we change them */
		AffineTransform oldTransform = g.getTransform();
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		Font oldFont = g.getFont();

		/******* 2. CALCULATE POSITION AND DIMENSIONS **********/

		/* 2a. get the parent transform through and fill our paintMatrix with it */
		parentTransform.get(paintMatrix);

		/* 2b. multiply our paint matrix by any incoming transform */
		paintMatrix.mul(ecMatrix);

		/* 2c. transform it without the parent transform */
		paintMatrix.mul(getWorldSpaceMatrix());

		/* 2d. custom matrix from elevation SVG name */
		paintMatrix.mul(entity.getEntitySVGElevationTransformMatrix());

		/* 2e. calculate and set the bounding cube */
		calculateBounds();
		// Bounds are widened by 1 unit on each side in x: a cube from 0 to 4 gives x -1 with width
		// 6.
		setBounds(new Rectangle2D.Float((cube.getLower().getX() - 1), cube.getLower().getY(), cube.getXSpan() + 2,
				cube.getYSpan()));

		/* 2f. calculate the transforms and bounds for shape testing */
		calcWorldShape(ecMatrix);

		/****** 3. DETERMINE WHETHER TO DRAW OR NOT DRAW *********/
		if (useLOD() && useOffScreenLOD(lod, entity)) {
			/* check against the in view rect only if we can display offscreen LOD levels */
			if (!entity.isInView(Render2D.viewRect))
				visible = false;
			else
				visible = true;
		}

		/************** 4. DRAW THE MODEL ***************/
		if (visible) {
			// Reached only when visible. With LOD culling off, visible keeps whatever value it had
			// before this paint.
			MathUtilities.setAffineTransform(transform, paintMatrix);
			g.transform(transform);

			MathUtilities.setAffineTransform(outlineTransform, outlinePaintMatrix);
			g.setColor(Color.black);
			g.setStroke(new BasicStroke(.01f));

			// paintMatrix is overwritten after g was transformed, so the direct drawing does not
			// use this result; only the cached-image branch copies it into transform.
			calculatePaintMatrix(parentTransform, ecMatrix);

			/* a simple caching solution: draw the model once into an image and reuse it */
			if (drawUsingBufferedImage) {
				// One image pixel becomes 1/resolution of a unit, matching the resolution scale
				// used to build the image.
				g.scale(1.0 / resolution, 1.0 / resolution);
				MathUtilities.setAffineTransform(transform, paintMatrix);

				/** Generate the cached image if it's not already created */
				if (image == null)
					createBufferedImage(g, parentTransform, ecMatrix, lod);

				/** Actually blit the image over */
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// The image's top-left corner is drawn at the local origin.
				g.drawImage(image, 0, 0, null);

			} else {
				/* the default model drawing solution */
				Shape3D s = null;
				Shape ss;
				Iterator<Model3D> iter = vec.iterator();

				while (iter.hasNext()) {
					Model3D m = iter.next();
					ss = m.getShape();
					if (!wireframe) {
						BufferedImage tmpImg = imageMap.get(m.owner.hashCode());
						// Here the texture tiles at its full pixel size in local units, unlike the
						// cached image, which divides by resolution.
						if (tmpImg != null) {
							g.setPaint(new TexturePaint(tmpImg, new Rectangle2D.Float(0, 0, tmpImg.getWidth(), tmpImg.getHeight())));
							g.fill(ss);
						}
					}

					g.setPaint(Color.black);
					g.draw(ss);
				}
			}

		}
		/************** 5. Restore states ***************/

		g.setTransform(oldTransform);

		/************** 6. DRAW SELECTION OUTLINE *****************/
		if (entity.isSelected() && !IceOutputModel.isPlotGraphics(g)) {
			// Shifts the outline one x dimension over for side 1, matching calcWorldShape.
			if (side == 1)
				transform.translate(entity.getXDimension(), 0);
			// transform holds the paint transform from step 4, or the one from an earlier paint
			// when this node was not drawn.
			transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds);
			g.setStroke(selectStroke);
			g.setColor(selectedColor);
			g.draw(transformedBoundingShape);
		}

		/************** DEBUGGING - BOUNDING CUBE XY ******************/
		if (drawEntityBoundingCubes) {
			Matrix4f drawBoundingCubeFromHere = new Matrix4f();
			// Only the parent transform is applied, because worldBoundingShape already includes
			// ecMatrix and the world space matrix.
			parentTransform.get(drawBoundingCubeFromHere);
			AffineTransform at = new AffineTransform();
			MathUtilities.setAffineTransform(at, drawBoundingCubeFromHere);

			g.setStroke(new BasicStroke(3f));
			g.setColor(debugColor);
			g.setFont(new Font("Arial", Font.BOLD, 18));
			Point2D.Float pf = new Point2D.Float(worldBoundingShape.getBounds().x, worldBoundingShape.getBounds().y - debugTextOffset);
			at.transform(pf, pf);
			g.drawString("Bounding Cube: " + entity.getCurrentOption().getId() + "     Class: " + entity.getClass().getSimpleName(), pf.x, pf.y);
			g.drawString("Offset Width: " + offsetWidth, pf.x, pf.y + 15);
			g.drawString("Offset Height: " + offsetHeight, pf.x, pf.y + 30);
			g.drawString("Bounds X: " + worldBoundingShape.getBounds().width, pf.x, pf.y + 45);
			g.drawString("Bounds Y: " + worldBoundingShape.getBounds().height, pf.x, pf.y + 60);

			g.draw(at.createTransformedShape(worldBoundingShape));
		}

		// Color, stroke and font are restored last, after the selection outline and debug drawing
		// have used their own.
		g.setColor(oldColor);
		g.setStroke(oldStroke);
		g.setFont(oldFont);

	}

	@Override
	public boolean isVisible() {
		// Always true, so pick never rejects a node on visibility.
		return true;
	}

	public TransformableEntity pick(Ray r1, Point3f p) {
		if (!isSelectable())
			return null;
		if (!isVisible())
			return null;

		// Hit testing happens only while the node is pseudo-moveable; otherwise pick returns null.
		if (isPseudoMoveable()) {
			Matrix4f m = getRootMatrix();
			// Without a root matrix, the world shape from the last paint is tested.
			if (m != null)
				calcWorldShape(m);
			if (worldBoundingShape != null && worldBoundingShape.contains(p.x, p.y)) {
				if (entity.touch(r1))
					return entity;
			}
		}
		return null;
	}
}
