/*
 * Material entity measured by length. Its quantity is the parent's material length usage plus a
 * pattern repeat length, kept in the length field. Cloning carries over the current type and
 * option. The icon path falls back to a default image, warning setup adds two warning reasons to
 * the inherited ones, and attribute replacement is refused under a glass filler parent.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.dalmedex.industry.walls.GenericGlassFiller;
import net.dalmedex.industry.walls.warnings.WarningReason0096;
import net.dalmedex.industry.walls.warnings.WarningReason0308;

public class MaterialLinearEntity extends MaterialEntity
{
	public float length = 0;

	public MaterialLinearEntity(String id, TypeObject typeObj, OptionObject optionObj)
	{
		super(id, typeObj, optionObj);
	}

	public Object clone()
	{
		return buildClone(new MaterialLinearEntity(getId(), currentType, currentOption));
	}

	public MaterialEntity buildClone(MaterialEntity newObj)
	{
		super.buildClone(newObj);
		newObj.currentType = currentType;
		newObj.currentOption = currentOption;

		return newObj;
	}

	public String getXMLImage(boolean bLarge)
	{
		String filename = "../../" + getAttributeValueAsString("Option_Icon_Path") + getAttributeValueAsString("Option_Small_Icon_File");

		// A null attribute becomes the text "null" when concatenated, so a missing attribute sends
		// the path to the fallback image. Any path that really contains "null" does the same.
		if (filename.indexOf("null") != -1)
		{
			return "na.gif";
		}
		else
		{
			return convertPathSeparator(filename);
		}
	}

	protected void registerWarnings(IceReviewAspect owner)
	{
		super.registerWarnings(owner);
		owner.register(WarningReason0096.class);
	}

	public void handleWarnings()
	{
		WarningReason0308.addRequiredWarning(this);
		super.handleWarnings();
	}

	protected boolean allowedReplaceAttributes()
	{
		boolean allowed = super.allowedReplaceAttributes();

		if (getParentEntity() instanceof GenericGlassFiller)
			allowed = false;

		return allowed;
	}


	public float getItemQuantity()
	{
		MaterialApplicable parent = getMaterialApplicableParent();
		// Without a material-applicable parent the stored length is not recomputed, so the last
		// value is returned, or 0 if it was never set.
		if (parent != null)
		{
			length = parent.getMaterialLengthUsage() + getPatternRepeatLength();
		}
		return roundFloat(length, 3);
	}

}
