/*
 * Top of the dimension tree: files each dimension into a class bucket labelled by the type of its
 * entity, creating the bucket the first time its label is seen. Labels come from a fixed table
 * with "Other" for anything matching none, so addToReport creates at most four children, appended
 * in the order their labels first appear.
 */
package net.lanmerex.icelib.report.lightweight.dimension;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class AutoDimensionRootBucketNode<K extends IceDimension> extends LightweightReportNode<K>
{
	private static Map<Class, String> possibleClassBuckets;

	static
	{
		// A LinkedHashMap keeps insertion order, so the lookup tests these classes in this order
		// and the first match wins; an entity that is both an AbstractSubWall and an
		// AbstractWallSegment gets "Wall Heights".
		possibleClassBuckets = new LinkedHashMap<>();
		possibleClassBuckets.put(AbstractSubWall.class, "Wall Heights");
		possibleClassBuckets.put(AbstractWallSegment.class, "Wall Module Dimensions");
		possibleClassBuckets.put(GenericTile.class, "Tile Dimensions");
	}

	private String name;

	public AutoDimensionRootBucketNode(String name)
	{
		this.name = name;
	}

	@Override
	public String getCompareKey()
	{
		return name;
	}

	@Override
	public String getInfo()
	{
		return super.getInfo()+" "+name;
	}

	@Override
	public void paintDetails(JPanel detailsPanel)
	{
		HashMap<String, Object> entries = new HashMap<>();

		entries.put("Name:", name);
		entries.put("Quantity:", getQuantity());

		GenericGridBagLayout.putMapOnPanel(entries, detailsPanel);
	}

	@Override
	public void addToReport(K thing)
	{
		String compareKey = getClassNameKey(thing);
		LightweightReportNode<K> entry = findChildBucket(compareKey);

		if(entry == null)
		{
			entry = new AutoDimensionClassBucketNode<K>(compareKey);
			add(entry);
		}

		entry.addToReport(thing);
	}

	private static String getClassNameKey(IceDimension dim)
	{
		for(Class c : possibleClassBuckets.keySet())
		{
			// The test is on the dimension's entity; a null entity matches no class and yields
			// "Other".
			if(c.isInstance(dim.getEntity()))
				return possibleClassBuckets.get(c);
		}

		return "Other";
	}
}
