package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Used for rendering the worksurfaces in the Catalog environment. Represents
 * the worksurface as that shown in the Catalog view, simply a dimensioned box,
 * which can be used for rendering, or for intersection purposes
 * 
 */
public class CatelogWorksurface extends TransformableEntity {

	/**
	 * Fixed height of the worksurface top; it is the z of every _UP point and the base of the
	 * geometric center.
	 */
	private static final float WS_HEIGHT = 28f;

	/**
	 * Constructs the worksurface from an id, a type and an option
	 * 
	 * @param idIn
	 * @param typeIn
	 * @param option
	 */
	public CatelogWorksurface(String idIn, TypeObject typeIn, OptionObject option) {
		super(idIn, typeIn, option);
		// The named points must be registered here; calculateNamedPoints only fills in values for
		// names that already exist.
		setupNamedPoints();
	}

	/** {@inheritDoc} */
	public CatelogWorksurface buildClone(CatelogWorksurface that) {
		super.buildClone(that);
		return that;
	}

	/** {@inheritDoc} */
	public CatelogWorksurface buildClone2(CatelogWorksurface that) {
		super.buildClone2(that);
		return that;
	}

	public Object clone() {
		// Only id, current type and current option pass through the constructor; everything else
		// relies on buildClone.
		CatelogWorksurface cm = new CatelogWorksurface(getId(), currentType, currentOption);
		return buildClone(cm);
	}

	public EntityObject buildFrameClone(CatelogWorksurface that, EntityObject toReturn) {
		super.buildFrameClone(that, toReturn);
		return that;
	}

	protected void setupNamedPoints() {
		// we need a base point for every worksurface
		addNamedPoint("WSBL", new Point3f());
		addNamedPoint("WSBR", new Point3f());
		addNamedPoint("WSFL", new Point3f());
		addNamedPoint("WSFR", new Point3f());

		// raised counterparts of the base points, at worksurface height
		addNamedPoint("WSBL_UP", new Point3f());
		addNamedPoint("WSBR_UP", new Point3f());
		addNamedPoint("WSFL_UP", new Point3f());
		addNamedPoint("WSFR_UP", new Point3f());

		addNamedPoint("ASE_IP", new Point3f());
		addNamedPoint("ASE_IP_2", new Point3f());
		addNamedPoint("ASE_IP_3", new Point3f());
		addNamedPoint("ASE_IP_4", new Point3f());
	}

	protected void calculateNamedPoints() {
		super.calculateNamedPoints();

		// Local frame: origin at the back-left corner, x runs along the width, depth runs toward
		// negative y. Width 60 and depth 30 put WSFR at (60, -30, 0).
		getNamedPointLocal("WSBL").set(0, 0, 0);
		getNamedPointLocal("WSBR").set(getXDimension(), 0, 0);
		getNamedPointLocal("WSFL").set(0, -getYDimension(), 0);
		getNamedPointLocal("WSFR").set(getXDimension(), -getYDimension(), 0);

		// With ase_Z at 0 the ASE insertion points coincide with the four base corners.
		float ase_Z = 0;
		getNamedPointLocal("ASE_IP").set(0, 0, ase_Z);
		getNamedPointLocal("ASE_IP_2").set(getXDimension(), 0, ase_Z);
		getNamedPointLocal("ASE_IP_3").set(0, -getYDimension(), ase_Z);
		getNamedPointLocal("ASE_IP_4").set(getXDimension(), -getYDimension(), ase_Z);

		float dz = WS_HEIGHT;
		getNamedPointLocal("WSBL_UP").set(0, 0, dz);
		getNamedPointLocal("WSBR_UP").set(getXDimension(), 0, dz);
		getNamedPointLocal("WSFL_UP").set(0, -getYDimension(), dz);
		getNamedPointLocal("WSFR_UP").set(getXDimension(), -getYDimension(), dz);
	}

	/**
	 * Based on the width and depths for the worksurfaces, fill the variables
	 * representing the dimensions
	 */
	protected void calculateDimensions() {
		// A width or depth that cannot be read comes back as 0, giving a zero-sized box.
		setXDimension(getWorksurfaceWidth());
		setYDimension(getLargerDepth());
		// Thickness is fixed and does not depend on any attribute.
		setZDimension(1.25f);
	}

	/**
	 * @return - the worksurface width from the Width parameters string. If that
	 *         doesn't exist or it is empty, try the WidthA attribute value
	 */
	public float getWorksurfaceWidth() {
		// Returns 0 when Worksurface_Width fails to parse and Worksurface_WidthA is absent or also
		// fails. Exceptions are logged, never rethrown.
		float width = 0;
		try {
			width = Float.parseFloat(getAttributeValueAsString("Worksurface_Width"));
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(" + "CatelogWorksurface.java" + "," + "112" + ")["
					+ e.getClass() + "]: " + e.getMessage());
			try {
				if (containsAttributeKey("Worksurface_WidthA")) {
					width = Float.parseFloat(getAttributeValueAsString("Worksurface_WidthA"));
				}
			} catch (Exception e1) {
				System.out.println("Automatically Generated Exception Log(" + "CatelogWorksurface.java" + "," + "121"
						+ ")[" + e1.getClass() + "]: " + e1.getMessage());
				e1.printStackTrace();
			}

		}
		return width;

	}

	/**
	 * @return - the largest of the depth parameters
	 */
	public float getLargerDepth() {
		float largerDepth = 0;
		try {
			// A parsable Worksurface_Depth wins even if DepthA or DepthB is larger. Only when it
			// fails is the larger of A and B used; on a tie, A is taken.
			largerDepth = Float.parseFloat(getAttributeValueAsString("Worksurface_Depth"));
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(" + "CatelogWorksurface.java" + "," + "139"
					+ ")[" + e.getClass() + "]: " + e.getMessage());

			float wsDepthA = getWorksurfaceDepthA();
			float wsDepthB = getWorksurfaceDepthB();
			if (wsDepthB > wsDepthA)
				largerDepth = wsDepthB;
			else
				largerDepth = wsDepthA;
		}
		return largerDepth;
	}

	/**
	 * @return - the float representing Depth B parameter for the worksurfaces
	 */
	public float getWorksurfaceDepthB() {
		float depthB = 0;
		try {
			// An absent key returns 0 without logging, so a missing DepthB never outweighs DepthA.
			if (!containsAttributeKey("Worksurface_DepthB"))
				return 0;
			depthB = Float.parseFloat(getAttributeValueAsString("Worksurface_DepthB"));
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(" + "CatelogWorksurface.java" + "," + "164"
					+ ")[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

		return depthB;
	}

	/**
	 * @return - the float representing Depth A for the worksurfaces
	 */
	public float getWorksurfaceDepthA() {
		float depthA = 0;
		try {
			if (!containsAttributeKey("Worksurface_DepthA"))
				return 0;
			depthA = Float.parseFloat(getAttributeValueAsString("Worksurface_DepthA"));
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(" + "CatelogWorksurface.java" + "," + "181"
					+ ")[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

		return depthA;
	}

	/**
	 * @return - a float with the Width A attribute value
	 */
	public float getWidthA() {
		// Unlike the depth getters, an absent attribute gives -1, and a non-numeric value throws
		// NumberFormatException to the caller.
		Attribute a = getAttributeObject("Worksurface_WidthA");
		if (a != null)
			return Float.parseFloat(a.getValueAsString());
		else
			return -1f;
	}

	/**
	 * @return - a float with the Width B attribute value
	 */
	public float getWidthB() {
		Attribute a = getAttributeObject("Worksurface_WidthB");
		if (a != null)
			return Float.parseFloat(a.getValueAsString());
		else
			return -1f;
	}

	/** {@inheritDoc} */
	protected void calculateGeometricCenter() {
		super.calculateGeometricCenter();
		// Center of the slab sitting on WS_HEIGHT. Width 60, depth 30 and thickness 1.25 give (30,
		// -15, 28.625).
		setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, -getYDimension() * 0.5f, WS_HEIGHT
				+ getZDimension() * 0.5f));
	}
}
