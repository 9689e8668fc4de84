/*
 * Passes a numeric value to ValidationUtilities.getManufacturingDimension with a tolerance read
 * from the context's entity on every call, so one instance gives results specific to each entity.
 * The entity must be a TransformableEntity. Double, Float and Integer values keep their own
 * primitive type in the call. A null value returns null, and any other type throws.
 */
package net.lanmerex.icelib.report.compare;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.ValidationUtilities;

public class ManufacturingDimensionForEntityValueProcessor implements IceCompareNodeValueProcessor
{
	public ManufacturingDimensionForEntityValueProcessor()
	{
	}

	@Override
	public Object processValue(Object value, IceCompareNodeValueProcessContext context)
	{
		Object newValue = null;
		// The entity is checked before the value, so even a null value throws when the entity is
		// not a TransformableEntity. The context itself must be non-null.
		if (!(context.getEntity() instanceof TransformableEntity))
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts entities that can provide their report rounding values.");
		}
		else if (value instanceof Double)
		{
			newValue = ValidationUtilities.getManufacturingDimension(((Double)value).doubleValue(), ((TransformableEntity)context.getEntity()).getToleranceForBucketCompare());
		}
		else if (value instanceof Float)
		{
			newValue = ValidationUtilities.getManufacturingDimension(((Float)value).floatValue(), ((TransformableEntity)context.getEntity()).getToleranceForBucketCompare());
		}
		else if (value instanceof Integer)
		{
			newValue = ValidationUtilities.getManufacturingDimension(((Integer)value).intValue(), ((TransformableEntity)context.getEntity()).getToleranceForBucketCompare());
		}
		else if (value == null)
		{
			// do nothing
		}
		else
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts floats and doubles, not " + value.getClass().getName());
		}

		return newValue;
	}
}
