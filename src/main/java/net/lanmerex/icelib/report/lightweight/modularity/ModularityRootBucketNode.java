/*
 * Top of the modularity tree. Each assembly node goes into a child bucket named after the first
 * entity type it matches; the bucket is created on first use and the node is passed down to it.
 * Class buckets then split by size, so the tree reads root, category, size, assembly.
 */
package net.lanmerex.icelib.report.lightweight.modularity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class ModularityRootBucketNode<K extends ReportNode> extends LightweightReportNode<K> {
	private String name;
	/**
	 * Insertion order is the test order, so a node whose entities match several types is filed
	 * under the earliest, e.g. wall module before tile.
	 */
	private static Map<Class, String> possibleClassBuckets = new LinkedHashMap<>();

	static {
		possibleClassBuckets.put(AbstractWallSegment.class, "Wall Module(s)");
		possibleClassBuckets.put(GenericDoorTileInterface.class, "Door(s)");
		possibleClassBuckets.put(GenericTile.class, "Tile(s)");
		possibleClassBuckets.put(GenericExtrusion.class, "Extrusion(s)");
	}

	public ModularityRootBucketNode(String name) {
		super();
		this.name = name;
	}

	@Override
	public String getInfo() {
		return super.getInfo() + " " + name;
	}

	@Override
	public void paintDetails(JPanel panelToPaintTo) {
		HashMap valueMap = new HashMap();
		valueMap.put("Name:", name);
		valueMap.put("Quantity:", getQuantity());
				
		GenericGridBagLayout.putMapOnPanel(valueMap, panelToPaintTo);
		
	}

	@Override
	public String getCompareKey() {
		return name;
	}


	/**
	 * The label is also the child's compare key, which is how a second node of a category finds
	 * the bucket made for the first.
	 */
	public void addToReport(K newBranch) {
		String bucketClassKey = getClassNameKey(newBranch);
		LightweightReportNode existingBucket = findChildBucket(bucketClassKey);
		if (existingBucket == null) {
			// didn't find bucket. Create one for this bucket
			existingBucket = new ModularityClassBucketNode(bucketClassKey);
			add(existingBucket);
		}
		existingBucket.addToReport(newBranch);
	}

	private static String getClassNameKey(ReportNode wallObjectOrBucketToCheck) {
		for (Class classToCheck : possibleClassBuckets.keySet()) {
			if (wallObjectOrBucketToCheck.entitiesAreInstanceOf(classToCheck)) {
				return possibleClassBuckets.get(classToCheck);
			}
		}
		// Nodes matching none of the listed types share one "Other" bucket.
		return "Other";
	}

}
