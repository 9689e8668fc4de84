/*
 * Sub-iline of an incline that sets the pullbacks at its end intersections from the parent iline's
 * post offsets. It takes its width from the parent, draws itself into the Xith3D scene graph, and
 * hands drags over to the parent iline. solve calls validatePullback first, so the base solve sees
 * the new pullbacks.
 */
package net.lanmerex.icelib.archincline;

import java.awt.Color;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.RemainderBias;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

/**
 * A sub iline of an architectural incline.
 */
public class ArchInclineSubILine extends BasicSubILine
	{
	public ArchInclineSubILine(String id, TypeObject nextType, OptionObject nextOption)
		{
		super(id, nextType, nextOption);
		// Green is used as the selection colour for this sub-iline.
		selectedColor = Color.green;
		}

	public Object clone()
		{
		return buildClone(new ArchInclineSubILine(getId(), currentType, currentOption));
		}

	public ArchInclineSubILine buildClone(ArchInclineSubILine clone)
		{
		super.buildClone(clone);
		return clone;
		}

	public EntityObject frameClone(EntityObject clone)
		{
		return buildFrameClone(new ArchInclineSubILine(getId(), currentType, currentOption), clone);
		}

	public ArchInclineSubILine buildFrameClone(ArchInclineSubILine clone, EntityObject context)
		{
		super.buildFrameClone(clone, context);
		return clone;
		}

	public RemainderBias getRemainderBias()
		{
		return RemainderBias.EQUAL;
		}

	public ArchInclineILine getParentILine()
		{
		return (ArchInclineILine)getParentByClassRecursive(ArchInclineILine.class);
		}

	protected void calculateDimensions()
		{
		super.calculateDimensions();
		// Direct parent only; without one, the width from the base calculation is kept.
		ArchInclineILine iLine = getParent(ArchInclineILine.class);
		if(iLine != null)
			{
			setYDimension(iLine.getInclineWidth());
			}
		}

	protected void validatePullback()
		{
		ArchInclineILine archInclineILine = getParentILine();
		if(archInclineILine != null)
			{
			// Start arm 0 takes the bottom-edge offset and end arm 0 the top-edge offset. With the
			// base bottom difference of 0 they are opposite, e.g. top 2 gives start -2 and end 2.
			// Intersections without arms are skipped, and only the first arm of each is set.
			float bottomPullback = archInclineILine.getPostOffsetFromTopEdge();
			float topPullback = archInclineILine.getPostOffsetFromBottomEdge();
			GeneralIntersectionInterface startIntersection = getStartIntersection();
			GeneralIntersectionInterface endIntersection = getEndIntersection();
			if(startIntersection != null && 
			   startIntersection.getArmVector().size() > 0)
				startIntersection.getArmVector().get(0).
					setVariablePullBack(topPullback);
			if(endIntersection != null && 
			   endIntersection.getArmVector().size() > 0)
				endIntersection.getArmVector().get(0).
					setVariablePullBack(bottomPullback);
			}
		}
	
	public void draw3D(Group entBranch, int selectNumber)
		{
		super.draw3D(entBranch, selectNumber);
		// Rebuilds only when dirty for this select number, destroying the previous 3D nodes first.
		if (isDirty(selectNumber))
			{
			destroy3D();
			entityMainTG = new TransformGroup();
			entityMainT = new Transform3D();
			// The main transform multiplies the view, world space and ASE matrices in that order.
			Matrix4f vMat = Xith3DViewTransform.getViewMatrix();
			Matrix4f entMat = new Matrix4f();
			entMat.setIdentity();
			entMat.mul(vMat);
			entMat.mul(getEntWorldSpaceMatrix());
			entMat.mul(getEntityASETransformMatrix());
			entityMainT.set(entMat);
			entityMainTG.setTransform(entityMainT);

			// Debug transform (view and world space only).
			entityDebugT = new Transform3D();
			Matrix4f entMatDBG = new Matrix4f();
			entMatDBG.setIdentity();
			entMatDBG.mul(vMat);
			entMatDBG.mul(getEntWorldSpaceMatrix());
			entityDebugT.set(entMatDBG);
			
			iceBranch = new IceBranchGroup(this);
			// Child 0 is an empty group and child 1 is the entity, so index 1 shows it and 0 would
			// hide it.
			layer3DSwitch = new Switch();
			layer3DSwitch.addChild(new Group());
			layer3DSwitch.addChild(entityMainTG);		
			layer3DSwitch.setWhichChild(1);

			iceBranch.addChild(layer3DSwitch);
				
			entBranch.addChild(iceBranch);
			syncSelections();
			// Clearing the dirty flag stops the next draw from rebuilding.
			setNotDirty(selectNumber);
			}
		}

	protected boolean showBoundingCubeIn3D()
		{
		return true;
		}
	
	public void handle3DSelect(boolean selectState)
		{
		super.handle3DSelect(selectState);
		}

	public void addToCutSolution(Vector intersections, Vector arms, Solution solution, boolean extrude)
		{
		// Not used in this entity.
		}

	/**
	 * A drag on the sub-iline moves the selection to its parent iline when one exists.
	 */
	public void handle2DDragStart()
		{
		if(getMyParentILine() != null)
			{
			getMyParentILine().setSelected(true);
			setSelected(false);
			}
		}
	
	public void solve()
		{
		validatePullback();
		super.solve();
		}
	}
