/*
 * Leaf bucket for every dimension sharing one key, built from the dimension's value and its two
 * extension-line points, each coordinate passed through
 * ValidationUtilities.getManufacturingDimension. It keeps the distinct entities of the dimensions
 * added, so quantity, selection and containsAny all work on those entities. The dimension given to
 * the constructor fixes the key, displayed value and sort order; later dimensions only add their
 * entity.
 */
package net.lanmerex.icelib.report.lightweight.dimension;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.ValidationUtilities;

public class AutoDimensionSizeBucketNode<K extends IceDimension> extends LightweightReportNode<K>
{
	private IceDimension dim;

	// A plain quantity would count the same entity more than once, so the entities themselves are kept.
	private Vector<TransformableEntity> entities = new Vector<>();

	public AutoDimensionSizeBucketNode(IceDimension dim)
	{
		this.dim = dim;
	}

	@Override
	public String getCompareKey()
	{
		return compileDimensionKey(dim);
	}

	@Override
	public void addToReport(K thing)
	{
        TransformableEntity entity = thing.getEntity();

        // A dimension without an entity adds nothing; three dimensions with this key whose
        // entities are e1, e1 and null give a quantity of 1.
        if(entity != null)
        {
        	if(!entities.contains(entity))
	            entities.add(entity);
        }
	}

	@Override
	public int getQuantity()
	{
		return entities.size();
	}

	@Override
	public void setSelected(boolean selected)
	{
		// Replaces the default recursion into children, because the entities list rather than
		// child nodes holds what this bucket counts.
		for(TransformableEntity e : entities)
		{
			e.setSelected(selected);
		}
	}

	public static String compileDimensionKey(IceDimension dim)
	{
		return "Dim="+ValidationUtilities.getManufacturingDimension(dim.getDimension())+"mm P1(in mm)="+convertToRoundedMMPoint(dim.getExtLine1Point())+" P2(in mm)="+convertToRoundedMMPoint(dim.getExtLine2Point());
	}

	private static Point3f convertToRoundedMMPoint(Point3f passedPoint)
	{
		float x = ValidationUtilities.getManufacturingDimension(passedPoint.x);
		float y = ValidationUtilities.getManufacturingDimension(passedPoint.y);
		float z = ValidationUtilities.getManufacturingDimension(passedPoint.z);

		return new Point3f(x, y, z);
	}

	@Override
	public String getInfo()
	{
		return super.getInfo()+" "+compileDimensionKey(dim);
	}

	@Override
	public void paintDetails(JPanel detailsPanel)
	{
		HashMap<String, Object> entries = new HashMap<>();

		entries.put("Dim:", MeasurementUtility.parseUnitToString(dim.getDimension()));
		entries.put("Quantity:", getQuantity());

		GenericGridBagLayout.putMapOnPanel(entries, detailsPanel);
	}

	public int compareTo(AutoDimensionSizeBucketNode<K> node)
	{
		// AutoDimensionClassBucketNode uses this to keep its size buckets in order.
		return dim.compareTo(node.dim);
	}

	@Override
	public boolean containsAny(Collection<EntityObject> modifiedObjects)
	{
		for(EntityObject modified : modifiedObjects)
		{
			// Vector.contains matches by equals against the stored entities.
			if(entities.contains(modified))
				return true;
		}

		return false;
	}
}
