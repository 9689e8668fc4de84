/*
 * A cutout intent that, on each solve, moves itself onto the nearest i-line unless its parent is
 * already a cutout host. solve snaps first, then runs the inherited solve, then updates the
 * current option, so the base solve and the option update work with whichever line accepted the
 * intent. realEntity holds the linked real entity and is cleared when no line is found. Cloning
 * copies id, type and option into a new instance and passes it up through buildClone.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

public class BasicCutoutIntent extends TransformableEntity
{
	protected PowerIntentinator realEntity = null;
	protected String intentID = "";

	public BasicCutoutIntent(String ID, TypeObject associatedType)
	{
		super(ID, associatedType);
	}

	public BasicCutoutIntent(String ID, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, associatedType, associatedOption);
	}

	public BasicCutoutIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, name, associatedType, associatedOption);
	}

	public BasicCutoutIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption, Point3fWithUndo basePoint)
	{
		super(ID, name, associatedType, associatedOption, basePoint);
	}

	public BasicCutoutIntent buildClone(BasicCutoutIntent newSub)
	{
		super.buildClone(newSub);
		return newSub;
	}

	public BasicCutoutIntent buildClone2(BasicCutoutIntent newSub)
	{
		super.buildClone2(newSub);
		return newSub;
	}

	@Override
	public Object clone()
	{
		return buildClone(new BasicCutoutIntent(this.getId(), this.currentType, this.currentOption));
	}

	public EntityObject buildFrameClone(BasicCutoutIntent newSub, EntityObject newSubParent)
	{
		super.buildFrameClone(newSub, newSubParent);
		return newSub;
	}

	@Override
	public void solve()
	{
		snapToCloseCutoutIntentHost();
		super.solve();
		modifyCurrentOption();
	}

	protected void snapToCloseCutoutIntentHost()
	{
		EntityObject parent = getParentEntity();

		// Returns early with no parent, or when the parent reports that it is a cutout host,
		// leaving any existing link untouched.
		if (parent == null || parent.isCutoutHost() == true)
			return;

		Solution solution = getSolution();

		if (solution == null)
			return;

		Point3f base = getBasePointWorldSpace();

		BasicILine closeIL = solution.findClosestILine(base);
		// Unlike the power-source intents there is no intersection step: only the nearest line is
		// tried, and a miss drops the real-entity link.
		if ( closeIL != null )
			closeIL.acceptCutoutIntent(this);
		else
			this.realEntity = null;
	}
}
