/*
 * A data-outlet intent. It is an outlet intent that reports itself as data, uses the hole type
 * "Data", and adds the 0195 required warning after the inherited checks. It counts as a real
 * intent only when its attribute says so. Cloning works as in the rest of the hierarchy: a new
 * instance is built from id, type and option and then filled through buildClone.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.warnings.WarningReason0195;

public class BasicDataIntent extends BasicOutletIntent
{
	public BasicDataIntent(String ID, TypeObject associatedType)
	{
		super(ID, associatedType);
	}

	public BasicDataIntent(String ID, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, associatedType, associatedOption);
	}

	public BasicDataIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption)
	{
		super(ID, name, associatedType, associatedOption);
	}

	public BasicDataIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption, Point3fWithUndo basePoint)
	{
		super(ID, name, associatedType, associatedOption, basePoint);
	}

	public BasicDataIntent buildClone(BasicDataIntent newSub)
	{
		super.buildClone(newSub);
		return newSub;
	}

	public BasicDataIntent buildClone2(BasicDataIntent newSub)
	{
		super.buildClone2(newSub);
		return newSub;
	}

	@Override
	public Object clone()
	{
		return buildClone(new BasicDataIntent(this.getId(), this.currentType, this.currentOption));
	}

	public EntityObject buildFrameClone(BasicDataIntent newSub, EntityObject newSubParent)
	{
		super.buildFrameClone(newSub, newSubParent);
		return newSub;
	}

	@Override
	public boolean isData()
	{
		// Overrides BasicPowerIntent, where isData returns false.
		return true;
	}

	@Override
	public void handleWarnings()
	{
		super.handleWarnings();
		WarningReason0195.addRequiredWarning(this);
	}

	@Override
	public boolean isRealIntent()
	{
		// True only for a value equal to "Yes" ignoring case, such as "YES". A missing attribute
		// or a value of "No" gives false.
		String hasRealEntity = getAttributeValueAsString("Intent_Has_Real_Entity");
		if (hasRealEntity != null && hasRealEntity.equalsIgnoreCase("Yes"))
			return true;
		return false;
	}

	 @Override
	public String getHoleType()
	{
		return "Data";
	}

}
