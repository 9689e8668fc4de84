/*
 * Holds one placed use of a shared geometry: its geometry id, a transform, a face-culling mode, a
 * material and a list of textures, each with an optional texture transform. It converts between a
 * Xith3D scene graph and a flat exported form. For export, the first constructor reads an existing
 * Shape3D, and the exportGet methods turn transforms into 12-float arrays. For import, the name
 * constructor is followed by the importSet/importAdd setters, and then importConvertToXith builds
 * the scene nodes that getNode returns. A static map shared by all instances makes the
 * reflection-normal adjustment run once per geometry id until clearFixNormalsVisited empties it.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.i3d.model.I3dExportableMaterial;
import net.dalmedex.i3d.model.I3dExportableShapeReference;
import net.dalmedex.i3d.model.I3dExportableTexture;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.Transform3D;

public class IceI3dShapeReference extends IceI3dExportable implements
		I3dExportableShapeReference {
	/**
	 * Key passed to the factory's importGetGeometry, so several references can point at one
	 * geometry.
	 */
	private long geomId;
	private Transform3D transform; // final transform, including the viewing
									// transform
	private CullingType culling;
	/**
	 * Each pair is a texture and its texture transform. On export the transform is null when no
	 * TextureAttributes were given; on import it is never null.
	 */
	private ArrayList<Pair<IceI3dTexture, Transform3D>> textures = new ArrayList<Pair<IceI3dTexture, Transform3D>>(
			2);
	private IceI3dMaterial material;
	private IceI3dFactory iceI3dFactory; // always non-null during import; null
											// during export
	private Shape3D shape; // always non-null during import; null during export
	private TransformGroup tg; // non-null if a transform is needed
	private boolean needTransformGroup;
	/**
	 * Maps a geometry id to the first shape whose normals were adjusted; it is static, so entries
	 * persist across instances until cleared.
	 */
	private static HashMap<Long, Shape3D> fixNormalsAlready = new HashMap<Long, Shape3D>();

	public IceI3dShapeReference(long geomId, Shape3D shape3D,
			Point3d rotationPoint, boolean identityOnly) {
		this.geomId = geomId;
		Matrix4f combinedTransform = null;
		// With identityOnly the inverse view matrix is skipped and only the shape's own path to
		// the root is used.
		if (false == identityOnly) {
			combinedTransform = MathLibraryConversions.toXithMatrix4f(
					Xith3DViewTransform.getInverseViewMatrix());
		} else {
			combinedTransform = new Matrix4f();
			combinedTransform.setIdentity();
		}
		Transform3D localAndParent = Utility3D.getTransformToRoot(shape3D);
		// mul post-multiplies, so the result is inverseView * toRoot, and the shape's local
		// transform is applied first.
		combinedTransform.mul(localAndParent.getMatrix4f());
		Matrix4f rotationPointOffset = new Matrix4f();
		rotationPointOffset.setIdentity();
		Point3f rotationPoint3f = new Point3f((float) rotationPoint.x,
				(float) rotationPoint.y, (float) rotationPoint.z);
		rotationPoint3f.scale(-1);
		rotationPointOffset.setTranslation(rotationPoint3f);
		// The result is T(-p) * combined, which shifts transformed points so the rotation point
		// lands at the origin; e.g. with an identity combined transform and p=(1,2,3), a vertex at
		// (1,2,3) maps to (0,0,0).
		rotationPointOffset.mul(combinedTransform);
		transform = new Transform3D(rotationPointOffset);
		String name = shape3D.getName();
		// A null name is stored as an empty string.
		setName(name != null ? name : "");
		// Back culling is the default used when the appearance has no polygon attributes.
		culling = CullingType.CullingBack;
		// TODO: the shape might be part of a group that has a cull face; need
		// to take that into account
		PolygonAttributes polygonAttribs = shape3D.getAppearance()
				.getPolygonAttributes();
		if (null != polygonAttribs) {
			// Any cull mode other than BACK or NONE is recorded as front culling.
			culling = (polygonAttribs.getFaceCullMode() == FaceCullMode.BACK) ? CullingType.CullingBack
					: ((polygonAttribs.getFaceCullMode() == FaceCullMode.NONE) ? CullingType.CullingNone
							: CullingType.CullingFront);
		}
	}

	public Transform3D getTransform() {
		return transform;
	}

	/**
	 * Leaves geomId, transform and material unset; importConvertToXith dereferences material and
	 * transform, so both must be set before it runs.
	 */
	public IceI3dShapeReference(String name, IceI3dFactory i3dFactory) {
		iceI3dFactory = i3dFactory;
		setName(name);
	}

	@Override
	public Node getNode() {
		// Returns null for both cases until importConvertToXith has run.
		return (needTransformGroup) ? tg : shape;
	}

	public void importConvertToXith(IceI3dFactory i3dFactory) {
		// Parallel to textures by index; it is reused for the alpha check and for the texture
		// units below.
		ArrayList<Texture2D> texxs = new ArrayList<Texture2D>(2);
		// get all the textures
		for (int i = 0; i < textures.size(); ++i) {
			Pair<IceI3dTexture, Transform3D> p = textures.get(i);
			texxs.add(IceI3dMaterial.getTexture2D(
					i3dFactory.getTextureLocation(),
					(I3dExportableTexture) p.first));
		}
		boolean transparent = false;
		// check for transparency
		float transp = material.getTransparency();
		// Any nonzero material transparency marks the shape transparent; textures are checked for
		// alpha only when the material is opaque, and the loop stops at the first one with alpha.
		if (transp != 0.0) {
			transparent = true;
		} else {
			for (int i = 0; !transparent && i < textures.size(); ++i) {
				transparent = Utility3D.textureHasAlpha(texxs.get(i));
			}
		}
		float[] diffCol = material.getColor();
		IceI3dShape geom = i3dFactory.importGetGeometry(geomId);
		Geometry xithGeometry = geom.importGetGeometry();
		// Vertex colours are built only for opaque shapes whose shades include a value other than
		// 255; all-255 shades need none.
		boolean needColorData = false;
		if (!transparent) {
			int[] shades = geom.importGetVertexShades();
			if (null != shades) {
				for (int j = 0; j < shades.length; ++j) {
					if (shades[j] != 255) {
						needColorData = true;
						break;
					}
				}
				if (needColorData) {
					shape = new Shape3DVertexAO();
					Colorf baseColor = new Colorf(diffCol);
					Colorf[] colors = new Colorf[shades.length];
					for (int i = 0; i < shades.length; ++i) {
						colors[i] = new Colorf();
						// Each colour is shade/255 times the diffuse colour, e.g. shade 128 with
						// diffuse (1, 0.5, 0) gives about (0.502, 0.251, 0).
						float s = ((float) shades[i]) / 255.0f;
						colors[i].set(s * baseColor.getRed(),
								s * baseColor.getGreen(),
								s * baseColor.getBlue());
					}
					xithGeometry.setColors(0, colors);
					((Shape3DVertexAO) shape).setAoShades(shades);
				}
			}
		}
		// Still null unless the vertex-shade branch created a Shape3DVertexAO.
		if (null == shape) {
			shape = new Shape3D();
		}
		shape.setGeometry(xithGeometry);
		String name = getName();
		if (null != name && name.length() > 0) {
			shape.setName(name);
		}
		shape.setPickable(true);
		// Within 0.0001 per element of identity, the shape itself is the root node and no
		// TransformGroup is made.
		if (transform.getMatrix4f().epsilonEquals(Matrix4f.IDENTITY, 0.0001f)) { // no
																					// transform
																					// needed
			needTransformGroup = false;
		} else {
			tg = new TransformGroup();
			tg.setTransform(transform);
			tg.addChild(shape);
			needTransformGroup = true;
		}
		Appearance ap = new Appearance();
		FaceCullMode faceCull = (culling == CullingType.CullingBack) ? FaceCullMode.BACK
				: ((culling == CullingType.CullingNone) ? FaceCullMode.NONE
						: FaceCullMode.FRONT);
		ap.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(
						DrawMode.FILL, faceCull));
		// With vertex colours the coloring colour is white, otherwise it is the diffuse colour;
		// Shape3DVertexAO.setAppearance at the end rebuilds vertex colours from the shades times
		// this colour.
		if (needColorData) {
			ap.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(
							new Colorf(1.0f, 1.0f, 1.0f)));
		} else {
			ap.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(
							new Colorf(diffCol)));
		}
		ap.setFxFinish(material.exportGetFxFinish());
		if (transparent) {
			ap.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(transp));
			ap.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(
					true, false, 0, TestFunction.ALWAYS));
		} else {
			ap.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(
					true, true, 0, TestFunction.ALWAYS));
		}
		// Texture unit i gets texture i; a null texture transform yields attributes without a
		// transform.
		for (int i = 0; i < textures.size(); ++i) {
			Pair<IceI3dTexture, Transform3D> p = textures.get(i);
			TextureAttributes textureAttributes = null;
			if (null != p.second) {
				textureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes(
						TextureMode.MODULATE,
						MathLibraryConversions.toJavaTransform3D(p.second));
			} else {
				textureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes(
						TextureMode.MODULATE);
			}
			ap.setTextureUnit(i,
					Ice3dAppearance.getNewOrExistingTextureUnit(texxs.get(i), textureAttributes));
		}
		shape.setAppearance(ap);
		// The normal adjustment uses a stricter threshold (above 0.1) than the nonzero test that
		// marks the shape transparent.
		if (transp > 0.1) {
			fixNormalsIfApplicable(shape);
		}
	}

	public static void clearFixNormalsVisited() {
		fixNormalsAlready.clear();
	}

	/**
	 * Only the first shape seen for a geometry id is adjusted; later references with the same id
	 * are skipped until the map is cleared.
	 */
	private void fixNormalsIfApplicable(Shape3D sh) {
		Shape3D correspondingClone = fixNormalsAlready.get(geomId);
		if (null == correspondingClone) {
			fixNormalsAlready.put(geomId, sh);
			Ice3dAppearance.normalizeNormalsForReflection(sh);
		}
	}

	public void exportAddTexture(IceI3dTexture exportableTexture,
			TextureAttributes a) {
		// A null TextureAttributes stores a null transform, which exportGetTextureTransform then
		// returns as null.
		textures.add(new Pair<IceI3dTexture, Transform3D>(exportableTexture,
				(null != a) ? a.getTextureTransform() : null));
	}

	public void exportSetMaterial(IceI3dMaterial exportableMaterial) {
		material = exportableMaterial;
	}

	public int exportGetNumTextures() {
		return textures.size();
	}

	public I3dExportableTexture exportGetTexture(int textureNumber) {
		return textures.get(textureNumber).first;
	}

	public float[] exportGetTextureTransform(int textureNumber) {
		float[] rval = null;
		Transform3D t = textures.get(textureNumber).second;
		if (null != t) {
			rval = transformToArray(t);
		}
		return rval;
	}

	/**
	 * Emits the top three rows row by row and drops the bottom row; e.g. identity gives {1,0,0,0,
	 * 0,1,0,0, 0,0,1,0}.
	 */
	private static float[] transformToArray(Transform3D t) {
		Matrix4f m = t.getMatrix4f();
		float[] rval = new float[] { m.m00(), m.m01(), m.m02(), m.m03(), m.m10(), m.m11(),
				m.m12(), m.m13(), m.m20(), m.m21(), m.m22(), m.m23() };
		return rval;
	}

	/**
	 * Needs at least 12 elements and rebuilds the dropped bottom row as 0,0,0,1.
	 */
	private static Transform3D arrayToTransform(float[] array) {
		Transform3D rval = new Transform3D();
		rval.setIdentity();
		rval.set(new Matrix4f(array[0], array[1], array[2], array[3], array[4],
				array[5], array[6], array[7], array[8], array[9], array[10],
				array[11], 0, 0, 0, 1));
		return rval;
	}

	public Object exportGetMaterial() {
		return material;
	}

	public long exportGetGeometryId() {
		return geomId;
	}

	public float[] exportGetGeometryTransform() {
		float[] rval = null;
		// Null on name-constructed instances until importSetGeometryTransform is called.
		if (null != transform) {
			rval = transformToArray(transform);
		}
		return rval;
	}

	public CullingType exportGetCulling() {
		return culling;
	}

	public void importSetGeometryId(long geomId) {
		this.geomId = geomId;
	}

	public void importSetGeometryTransform(float[] array) {
		transform = arrayToTransform(array);
	}

	public void importSetCullingType(CullingType type) {
		culling = type;
	}

	public void importSetMaterial(I3dExportableMaterial material) {
		// Anything not an IceI3dMaterial fails here with a ClassCastException.
		this.material = (IceI3dMaterial) material;
	}

	public void importAddTexture(I3dExportableTexture exportableTexture,
			float[] transformArray) {
		// A null array becomes an identity transform, so imported textures always carry a
		// transform, unlike exported ones.
		Transform3D t = null != transformArray ? arrayToTransform(
				transformArray) : new Transform3D();
		if (null == transformArray) {
			t.setIdentity();
		}
		textures.add(new Pair<IceI3dTexture, Transform3D>(
				(IceI3dTexture) exportableTexture, t));
	}
}
