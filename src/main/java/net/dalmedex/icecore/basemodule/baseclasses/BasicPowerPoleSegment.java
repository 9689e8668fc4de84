/*
 * A segment that fits a BasicPowerPole between the top of an intersection's post and the ceiling.
 * When modified, solve first runs setup, which reads the post height from a
 * GeneralIntersectionInterface parent, puts the segment's base at that height and sets its x
 * length to the allowed pole height that matches the gap to the ceiling. validatePole then finds
 * or creates the BasicPowerPole child and gives it that length as its height. The
 * PowerIntentinator methods are stubs returning null or false, or doing nothing.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Iterator;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

import org.apache.log4j.Logger;

public class BasicPowerPoleSegment extends TransformableTriggerUser implements PowerIntentinator {
	private static Logger logger = Logger.getLogger(BasicPowerPoleSegment.class);
	/**
	 * Shared by every segment: a quarter turn about Y and a half turn about Z, with unit scale.
	 */
	static Vector3f rotationV = new Vector3f(0, (float)Math.PI/2f, (float)Math.PI);
	static Vector3f scaleV = new Vector3f(1,1,1);
	/**
	 * Allowed pole heights; the gap from post top to ceiling must match one of them for the pole
	 * to get a length.
	 */
	private static float [] Possible_Pole_Heights = new float [] { 40, 50};
	
	
	public BasicPowerPoleSegment(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}
	
	public BasicPowerPoleSegment buildClone(BasicPowerPoleSegment clone) {
		super.buildClone(clone);
		return clone;
	}
	
	public BasicPowerPoleSegment buildClone2(BasicPowerPoleSegment clone) {
		super.buildClone2(clone);
		return clone;
	}
	
	public Object clone() {
		return buildClone(new BasicPowerPoleSegment(getId(), currentType, currentOption));
	}	
	
	protected void calculateDimensions() {
		// Only y and z are fixed here; x, the pole length, is set by setup.
		setYDimension(2);
		setZDimension(3);
		
	}	

	public void calculateLocalSpace() {
		// Rotation and scale are replaced by the shared static vectors on each local space
		// calculation.
		setRotationVector(rotationV);
		setScaleVector(scaleV);
	}


	public void setup() {
		EntityObject parentEntity = getParentEntity();
		
		// Without an intersection parent, the base point and length keep their previous values.
		if (parentEntity != null && parentEntity instanceof GeneralIntersectionInterface) {
			GeneralIntersectionInterface bi = (GeneralIntersectionInterface) parentEntity;

			float postHeight = bi.getPostHeight();

			setBasePoint(0, 0, postHeight);
			
			// intersection type 1 gets no pole
			if (bi.getIntersectionType() != 1 && bi.hasPowerPole()) {
				// e.g. post height 76 under a ceiling of 126 leaves a gap of 50, so the length
				// becomes 50; a gap matching no allowed height gives 0.
				setXDimension(getPoleHeight(postHeight));
			} else {
				// A pole that is switched off also gets zero length.
				setXDimension(0);
			}
		}
	}

	public void solve(){
		
		if (isModified()) {
			// setup runs first so the dimensions it sets are in place before validatePole reads
			// getLength.
			setup();
			validatePole();
		}
		
		super.solve();
	}

	protected void validatePole() {
		BasicPowerPole post = null;
		
		Iterator iterator = getChildren();
		
		// Uses the first BasicPowerPole child; any later ones are left unchanged.
		while (iterator.hasNext()) {
			Object o = iterator.next();
			
			if (o instanceof BasicPowerPole) {
				post = (BasicPowerPole) o;
				break;
			}
		}
		
		if (post == null) {
			// Creates a pole with its default option from the child type configured for
			// BasicPowerPole, when such a type exists.
			TypeObject postType = getChildTypeFor(BasicPowerPole.class);
			if (postType != null) {
				post = (BasicPowerPole) EntityObject.createNewEntity(postType.getId(), postType, postType.getDefaultOption());
			}
			
			if (post != null) {
				addToTree(post);
			} else {
				logger.debug("Fail to create post in KDHCeilingEntryPoleSegment::validatePole");
			}
		}
		
		if (post != null) {
			// Stands the pole upright with a quarter turn about Y, gives it the segment length as
			// its height and marks it modified so it solves again.
			post.setRotationVector(new Vector3f(0,(float)Math.PI/2f,0));
			post.setZDimension(getLength());
			post.setModified(true);
			
		}
	}
	
	public float getPoleHeight(float postHeight) {
		// Picks the allowed height equal to the gap (compared with tolerance 0.001), else 0; e.g.
		// a ceiling of 126 and a post of 86 give 40, while a post of 80 gives a gap of 46 and so
		// 0.
		float diff = getCeilingHeight() - postHeight;
		float height = 0;
		
		float [] powerPoleHeights = getPossiblePowerPoleHeights();
		for (float ph : powerPoleHeights) {
			if (MathUtilities.isSameFloat(ph, diff, 0.001f)) {
				height = ph;
				break;
			}
		}
		
		return height;
	}
	
	private float getCeilingHeight() {
		// Falls back to 126 when the segment has no parent.
		float ceilingHeight = 126;
		GeneralIntersectionInterface intr = (GeneralIntersectionInterface) this.getParentEntity();
		if (intr != null) {
			ceilingHeight = intr.getCeilingHeight();
		}
		return ceilingHeight;
	}

	/**
	 * Subclasses can override this to allow other heights.
	 */
	protected float[] getPossiblePowerPoleHeights() {
		return Possible_Pole_Heights;
	}

	@Override
	public Segment getSegment() {
		return null;
	}

	@Override
	public TypeableEntity getRealEntity() {
		return null;
	}

	@Override
	public boolean isPinned() {
		return false;
	}

	@Override
	public String getRequiredCableSolver() {
		return null;
	}
	
	@Override
	public boolean canAcceptPowerIntent(BasicPowerIntent intent) {
		return false;
	}

	@Override
	public void setPowerIntent(BasicPowerIntent intent) {
		
	}

	@Override
	public void destroyIntent() {
		
	}

	@Override
	public ElectricalGraphEdge getGraphEdge() {
		return null;
	}

	@Override
	public boolean isOnCeiling() {
		return false;
	}

	@Override
	public void validateWireLoadFromBasicWireIntent(BasicWireIntent intent) {
		
	}
	
	
}
