/*
 * Describes one selectable surface finish. A finish is either a material named by a uv3 signature
 * key, or an appearance taken from a particular geometry part. The kind is not stored but derived
 * from the fields. The display name of the appearance kind is fixed at construction, while the
 * signature kind is named from the entity's material each time it is asked for.
 */
package net.dalmedex.icebox.custom.mapping;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.TransformableEntity;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TextureUnit;

public class CustomSurfaceFinish {
	private int surfId;
	private String surfFinishName;
	private Appearance originalAppearance = null;
	/**
	 * -1 marks a finish that did not come from a geometry part.
	 */
	private int fromGeomPartId = -1;
	private String uv3Name = null;

	/**
	 * The signature kind needs a non-empty key or IllegalArgumentException is thrown. The
	 * appearance kind needs a non-null appearance, because its texture units or colour are read to
	 * build the name.
	 */
	public CustomSurfaceFinish(boolean fromOriginalObject, int surfId,
			Appearance originalAppearance, int fromGeomPartId, String signatureKey) {
		this.surfId = surfId;
		if (fromOriginalObject) {
			this.originalAppearance = null;
			this.fromGeomPartId = -1;

			if ((signatureKey == null) || (signatureKey.length() == 0)) {
				throw new IllegalArgumentException("uv3 name must exist for surface finish: "
						+ this.surfId);
			}
			this.uv3Name = signatureKey;
		} else {
			this.originalAppearance = originalAppearance;
			this.fromGeomPartId = fromGeomPartId;
			this.uv3Name = null;
		}

		String surfaceFinishName = "Finish " + this.surfId;
		if (!fromOriginalObject) {
			TextureUnit[] tus = this.originalAppearance.getTextureUnits();
			if (tus != null) {
				surfaceFinishName += " texture";
				// Only the last texture unit is described, e.g. id 3 with a 256 by 256 texture
				// named t gives Finish 3 texture t (256x256).
				Texture t = tus[tus.length - 1].getTexture();
				if (t != null) {
					surfaceFinishName += " " + t.getName() + " (" + t.getWidth() + "x" + t.getHeight()
							+ ")";
				}
			} else {
				// Integer colour channels are shown, e.g. Finish 2 color (255,0,0) for pure red.
				Colorf color = this.originalAppearance.getColoringAttributes(true).getColor();
				surfaceFinishName += " color (" + color.getRedInt() + "," + color.getGreenInt() + ","
						+ color.getBlueInt() + ")";
			}
		}

		this.surfFinishName = surfaceFinishName;
	}

	private CustomSurfaceFinish() {
	}

	/**
	 * Derived from the fields so that finishes read from XML, which carry no flag, are classified
	 * the same way: a non-empty uv3 name and no source part.
	 */
	public boolean isFromOriginalObject() {
		return ((uv3Name != null) && (uv3Name.length() > 0) && (fromGeomPartId == -1));
	}

	public String getUv3Name() {
		return uv3Name;
	}

	public static CustomSurfaceFinish createReadingXML(String surfaceFinishName,
			String surfIdName, String fromGeomPartIdName, String uv3NameName) {
		CustomSurfaceFinish surfFinish = new CustomSurfaceFinish();
		surfFinish.surfFinishName = surfaceFinishName;
		surfFinish.surfId = Integer.parseInt(surfIdName);
		surfFinish.fromGeomPartId = Integer.parseInt(fromGeomPartIdName);
		// The writer stores a null name as the text null, so that text is mapped back to null
		// here.
		if ((uv3NameName != null) && uv3NameName.equals("null")) {
			surfFinish.uv3Name = null;
		} else {
			surfFinish.uv3Name = uv3NameName;
		}

		return surfFinish;
	}

	public CustomSurfaceFinish getCopy() {
		CustomSurfaceFinish out = new CustomSurfaceFinish();
		// The appearance is cloned so the copy and this finish do not share it.
		out.originalAppearance = this.getAppearanceCopy();
		out.surfFinishName = surfFinishName;
		out.surfId = surfId;
		out.fromGeomPartId = fromGeomPartId;
		out.uv3Name = uv3Name;
		return out;
	}

	public int fromGeomPartid() {
		return fromGeomPartId;
	}

	public String getSurfaceFinishName(TransformableEntity entity) {
		if (isFromOriginalObject() && (entity != null)) {
			IceMaterial material = entity.getMaterialGivenShapeNameKey(uv3Name);
			return "Finish " + surfId + " " + material.getUserPromptTitle();
		} else {
			return surfFinishName;
		}
	}

	public int getSurfaceFinishId() {
		return surfId;
	}

	public void setAppearanceAfterRead(Appearance newNoUv3Finish) {
		// Stores a clone so that later edits to the shape's appearance do not change the saved
		// original.
		originalAppearance = newNoUv3Finish.cloneNodeComponent(true);
	}

	protected Appearance getAppearanceCopy() {
		if (originalAppearance != null) {
			return originalAppearance.cloneNodeComponent(true);
		} else {
			return null;
		}
	}

	protected void applyUv3FinishToShape(TransformableEntity icebox, Shape3D shape) {
		Appearance ap = shape.getAppearance();
		if (ap != null) {
			// Any existing coloring is set to white before the signature's material is applied.
			ColoringAttributes ca = ap.getColoringAttributes();
			if (ca != null) {
				ca.setColor(new Colorf(1.0f, 1.0f, 1.0f));
			}
		}
		icebox.applyMaterialTo3DShapeGivenSignature(getUv3Name(), null, shape);
		// re-set the appearance so the shape picks up the changed material
		Appearance newAp = shape.getAppearance();
		if (newAp != null) {
			shape.setAppearance(null);
			shape.setAppearance(newAp);
		}
	}
}
