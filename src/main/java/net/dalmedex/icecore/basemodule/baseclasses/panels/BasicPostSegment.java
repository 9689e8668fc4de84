/*
 * Keeps one BasicPost child in line with the post type chosen by the enclosing intersection. When
 * solve() runs on a modified segment, getPostTypeId() picks a stacking post type for non-base
 * segments when the intersection gives a non-empty one, and the regular post type otherwise.
 * validatePost() then retypes the first BasicPost child or creates one from the current option's
 * type list. It turns that post onto its side and stretches it to the segment length. It also
 * answers position queries within the parent post sub-line and draws in 2D only as a base segment.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Iterator;

import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicPost;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

public class BasicPostSegment extends BasicPanelSegment {
	public BasicPostSegment(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}
	

	@Override
	public PostSubILineInterface getMyParentSubILine() {
		// Walks up the parent chain to the nearest ancestor implementing PostSubILineInterface, or
		// returns null when none is found.
		EntityObject oe = getParentEntity();
		while(oe != null) {
			if(oe instanceof PostSubILineInterface) return (PostSubILineInterface) oe;
			oe = oe.getParentEntity();
		}
		return null;
	}
	
	
	public BasicPostSegment buildClone(BasicPostSegment retVal) {
		super.buildClone(retVal);
		return retVal;
	}
	
	public BasicPostSegment buildClone2(BasicPostSegment retVal) {
		super.buildClone2(retVal);
		return retVal;
	}

	@Override
	public Object clone() {
		return buildClone(new BasicPostSegment(getId(),currentType,currentOption));
	}
	
	@Override
	public PanelSubILineInterface getParentPanelSubILine() {
		return (PanelSubILineInterface) getParentEntity();
	}
	
	public BasicPost createPost(String typeName)
	{
		// Null entries are skipped; the first type whose id equals typeName is built with its own
		// default option, and null comes back if none matches.
		for(LightWeightTypeObject to : getCurrentOption().getTypeList())
		{
			if(to != null)
			{
				TypeObject post = to.getType();
				
				if(post.getId().equals(typeName))
				{				
					return (BasicPost) EntityObject.createNewEntity(post.getId(), post, post.getDefaultOption());
				}
			}
		}
		
		return null;
	}
	
	
	public GeneralIntersectionInterface getParentIntersection() {
		GeneralIntersectionInterface intersection = null;
		// The cast requires the parent to be a BasicPostSubILine or null; a null parent gives a
		// null intersection.
		BasicPostSubILine line = (BasicPostSubILine) getParentEntity();
		
		if (line != null) {
			intersection = line.getParentIntersection();
		}
		return intersection;
	}
	
	
	@Override
	public void solve() {
		// Only a modified segment revalidates its option and post, while super.solve() runs every
		// time.
		if(isModified()) {
			modifyCurrentOption();
			validatePost();
		}
		
		super.solve();
			
	}
	
	public String getPostTypeId() {
		String postId = null;
		GeneralIntersectionInterface intersection = getParentIntersection();
		if (intersection != null) {
			if (!isBaseSegment()) {
				String stackingId = intersection.getStackingPostTypeId();
				// An empty or null stacking id falls through to the intersection's regular post
				// type.
				if (stackingId != null && stackingId.length() > 0) {
					// use stacking id only if this is not a base segment
					return stackingId;
				}
			}
			postId = intersection.getPostTypeId();
		}
		
		return postId;
	}
	
	protected void validatePost() {
		String typeId = getPostTypeId();
		// With no intersection or no post type, any existing post is left as it is.
		if (typeId == null) {
			return;
		}
		
		// find currently used post
		BasicPost post = null;
		
		// Only the first BasicPost child is managed; any later ones are ignored.
		Iterator childrenIT = getChildren();
		while(childrenIT.hasNext()) {
			Object eo = childrenIT.next();
			if (eo instanceof BasicPost) {
				post = (BasicPost) eo;
				break;
			}
		}
		
		if (post != null) {
			// The type is replaced only when its id differs, so an unchanged post keeps its type
			// object.
			if (!post.getCurrentType().getId().equals(typeId)) {
				post.setCurrentType(Solution.typeObjectByName(typeId));
			}
		} else {
			post = createPost(typeId);
			if (post != null) {
				addToTree(post);
			} else {
				// A failed creation leaves the segment without a post, and the step below is
				// skipped.
				System.err.println("Fail to create post in BasicPostSegment::validatePost");
			}
		}
		
		if (post != null) {
			// Rotating by half pi about Y lays the post's Z axis along the segment, so a Z
			// dimension equal to the length spans it; setModified makes the post re-solve.
			post.setRotationVector(new Vector3f(0,MathUtilities.HALF_PI,0));
			post.setZDimension(getLength());
			post.setModified(true);
		}
	}
	
	@Override
	protected boolean shouldDraw3D() {
		return true;
	}
	
	/**
	 * Find the underlying post in this post segment, return the post contained under this segment
	 * @return Return the post contained under this segment
	 */
	public BasicPost getChildPost() {
		Iterator childrenIT = null;
		BasicPost post = null;
		
		childrenIT = getChildren();
		while(childrenIT.hasNext()) {
			EntityObject eo = (EntityObject) childrenIT.next();
			if (eo instanceof BasicPost) {
				post = (BasicPost) eo;
				break;
			}
		}
		
		return post;
	}
	
	public boolean isLastSegment() {
		PostSubILineInterface parent = (PostSubILineInterface) getParentEntity();
		// The segment is last when its end lands within 0.5 of the parent length, e.g. base x 80
		// plus width 40 against length 120.3 gives true; the cast requires the parent to implement
		// PostSubILineInterface.
		return MathUtilities.isSameFloat(getBasePoint3f().x + getXDimension(), parent.getLength(), 0.5F);
	}
	
	@Override
	protected void calculateNamedScales() {
		super.calculateNamedScales();
		float x = 0;
		float y = 0;
		float z = 0;
		// The ASE_scale computed by super is overwritten with zeros.
		getNamedScaleLocal("ASE_scale").set(x,y,z);
	}
	
	@Override
	protected void calculateNamedPoints() {
		float x,y,z;
		// ASE_IP sits at the X and Z centres, a quarter of the Y dimension below the origin.
		x = getXDimension() / 2;
		y =  -getYDimension() / 4;
		z = getZDimension() / 2;
		getNamedPointLocal("ASE_IP").set(x, y, z);
	}
	
	
	@Override
	public void draw2D(int passNum, Ice2DContainer container, SolutionSetting settings) {
		if (isBaseSegment()) {
			super.draw2D(passNum, container, settings);
		}
	}
	
	@Override
	protected boolean shouldDraw2D() {
		return false;
	}
	
	@Override
	public void handleAttributeChange(String name, String value) {}


}
