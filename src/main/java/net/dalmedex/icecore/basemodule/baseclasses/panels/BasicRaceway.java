/*
 * Models an electrical raceway run. Clones are built through buildClone and buildFrameClone, which
 * pass a fresh BasicRaceway up to BasicElectricalRun to be filled. canAcceptVerticalJump decides
 * whether a vertically wireable source may connect, using this raceway's segment, its receptacles
 * and its cable's jumper count. Attribute explorer output is extended from a preconfigured parent
 * panel or else the parent frame. An "offset" named point is registered in setupNamedPoints and
 * positioned from the dimensions in calculateNamedPoints.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.VerticalyWireable;

public class BasicRaceway extends BasicElectricalRun implements RacewayInterface
{

	public BasicRaceway(String name, TypeObject currentType,
			OptionObject currentOption) {
		super(name, currentType, currentOption);
	}

	public BasicRaceway buildClone(BasicRaceway newRaceway)
	{
		super.buildClone(newRaceway);
		
		return newRaceway;
	}
	
	public Object clone()
	{
		// The new instance takes this raceway's id as its name; buildClone then copies state
		// through the superclass.
		return this.buildClone(new BasicRaceway(this.getId(), this.currentType, this.currentOption));
	}
	
	public EntityObject frameClone(EntityObject target)
	{
		return this.buildFrameClone(new BasicRaceway(this.getId(), this.currentType, this.currentOption), target);
	}
	
	public EntityObject buildFrameClone(BasicRaceway newRaceway, EntityObject target)
	{
		return super.buildFrameClone(newRaceway, target);
	}

	// whenever a vertical jump from this raceway is requested, it will pick the first free receptacle to return.
	public BasicElectricalReceptacle getAvailableReceptacleForVerticalJump()
	{
		for (BasicElectricalReceptacle electricalReceptacle : this.getAllReceptacles())
		{
			// Null entries are skipped rather than stopping the search, so a later receptacle can
			// still be returned; null comes back only when none qualifies.
			if (electricalReceptacle == null)
				continue;
			
			if (!electricalReceptacle.isWireablePart())
				return electricalReceptacle;
		}
		
		return null;
	}
	
	protected Matrix4f getEntityQuestionPlanTransformMatrix(Point3f answerPoint)
	{
		Matrix4f rotationMatrix = super.getEntityQuestionPlanTransformMatrix(answerPoint);
		// rotX sets the returned matrix to a -π/2 (quarter-turn) rotation about the X axis.
		rotationMatrix.rotX((float)(-Math.PI / 2));
		return rotationMatrix;
	}
	
	public boolean canAcceptVerticalJump(VerticalyWireable sourceConduitBase)
	{
		if (sourceConduitBase == null)
			return false;
		
		Segment parentSegment = this.getSegment();
		Segment nextSegment = sourceConduitBase.getSegment();
		if (parentSegment == null || nextSegment == null)
			return false;
		
		// On the same segment, acceptance depends only on a receptacle being available, not on the
		// cable.
		if (parentSegment == nextSegment)
		{
			BasicElectricalReceptacle electricalReceptacle = getAvailableReceptacleForVerticalJump();
			return electricalReceptacle != null;
		}
		
		// if sourceConduitBase is on an adjacent segment, accept unless the cable already has four jumpers.
		if (parentSegment.getAdjacentSegmentFromParentSubwall(true) == nextSegment)
		{
			BasicElectricalCable electricalCable = getElectricCable();
			if (electricalCable != null)
			{
				// Exactly four jumpers blocks the jump; any other count, including zero, accepts.
				return electricalCable.getAllJumpers().size() != 4;
			}
		}
		
		// Reached when the first side does not match, or when it matches but there is no cable; in
		// that case the null cable check here also fails and control falls to false.
		if(parentSegment.getAdjacentSegmentFromParentSubwall(false) == nextSegment)
		{
			BasicElectricalCable electricalCable = getElectricCable();
			if(electricalCable != null)
			{
				return electricalCable.getAllJumpers().size() != 4;
			}
		}
		
		return false;
	}
	
	public String getAttributeExplorerCategory()
	{
		String category = super.getAttributeExplorerCategory();
		// Only the superclass's "Other" default is renamed; equals on the literal also copes with
		// a null category, which is returned unchanged.
		if("Other".equals(category))
			category = "Raceway";
		
		return category;
	}
	
	protected void addAdditionalAttributes(HashMap<Long, EntityObject> ref, Collection<AttributeExplorerEntityObjectWrapper> output, AttributeExplorerMode.AE_MODES currentMode)
	{
		super.addAdditionalAttributes(ref, output, currentMode);
		
		BasicPanel zonePanel = getParent(BasicPanel.class);
		// A preconfigured panel's attributes take precedence; the frame is consulted only
		// otherwise, and with neither parent just the superclass entries remain.
		if(zonePanel != null && zonePanel.isPreconfigured())
		{
			output.addAll(zonePanel.contributeToAttributeExplorer(ref, currentMode));
		}
		else
		{
			BasicFrame frame = this.getParent(BasicFrame.class);
			if(frame != null)
				output.addAll(frame.contributeToAttributeExplorer(ref, currentMode));
		}
	}
	
	public final BasicPanel getParentPanel()
	{
		return getParent(BasicPanel.class);
	}
	
	protected boolean willDrawQuestions()
	{
		return false;
	}
	
	@Override
	public void setupNamedPoints()
	{
		super.setupNamedPoints();
		
		// this offset will get set in calculateNamedPoints.
		this.addNamedPoint("offset", new Point3f(0,0,0));
	}
	
	@Override
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		
		// The point returned is modified in place, so setupNamedPoints must have added it first.
		// With Y dimension 40 and Z dimension 20, offset becomes (0, 30, 10).
		this.getNamedPointLocal("offset").set(0f, getYDimension() / 2 + 10f, getZDimension() / 2f);
	}
	
	public Collection<BasicElectricalCable> getElectricalCables()
	{
		// A new collection is built on every call from direct children that are cables; it is
		// empty when there are none.
		Collection<BasicElectricalCable> list = new Vector<BasicElectricalCable>();
		Iterator<?> it = getChildren();
		while(it.hasNext())
		{
			Object tmp = it.next();
			if(tmp instanceof BasicElectricalCable)
			{
				list.add((BasicElectricalCable) tmp);
			}
		}
		
		return list;
	}
	
}
