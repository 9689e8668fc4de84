/*
 * Decides whether two elevations built against the same report are equivalent, checking cheap
 * whole-wall properties first and then matching entities bucket by bucket. Each instance lazily
 * caches its wall length, segment count, entity map and bucket map on first use, so each of these
 * is read from the elevation once per instance. isSame runs a fixed order of checks on this
 * instance and the other and returns false at the first difference. On the bucket stage it fills a
 * map from this side's entities to the other side's, which getEntityMatchMap then exposes.
 */
package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;

public class ElevationReportCompare
{
	private ElevationEntity elevation;

	private Report report;

	private Float wallLength;

	private Integer numberOfSegmens;

	/**
	 * Maps each compared entity to its extra compare string; BucketCompare requires these strings
	 * to be equal before it tries locations.
	 */
	private Map<EntityObject, String> entities;

	/**
	 * Groups entities by the report node they fall in; entities whose node is null are counted in
	 * entities but left out of every bucket.
	 */
	private Map<ReportNode, BucketCompare> bucketMap;

	/**
	 * Filled by BucketCompare.isSame with this side's entity mapped to its partner on the other
	 * side; reset to null at the start of every isSame call.
	 */
	private Map<EntityObject, EntityObject> entityMatch;

	private Class<? extends IceEntity> segmentClass;

	private static final float TOLERANCE = 0.1f;

	private boolean verbose = false;

	public ElevationReportCompare(Report report, ElevationEntity elev,
			Class<? extends IceEntity> segmentClass)
	{
		this.report = report;
		this.elevation = elev;
		this.segmentClass = segmentClass;
	}

	public void setVerboseDebug(boolean verbose)
	{
		this.verbose = verbose;
	}

	/**
	 * Checks run cheapest first: same elevation object, same report instance, wall length within
	 * TOLERANCE, equal segment counts, equal entity counts, equal bucket counts, per-bucket
	 * presence and size, and then entity matching. If neither side can count segments, both report
	 * -1 and that check passes.
	 */
	public boolean isSame(ElevationReportCompare compare)
	{
		//Number of Secitons, Length of wall
		entityMatch = null;
		if (verbose)
		{
			System.err
					.println("-------------- Comparing Elevations ----------------");
			System.err.println("\t elev1: " + elevation);
			System.err.println("\t elev2: " + compare.elevation);
		}
		// An elevation equals itself without any entity matching, so the match map stays null in
		// this case.
		if (elevation == compare.elevation)
		{
			return true;
		}
		// Reports are compared by identity, since buckets are ReportNodes looked up in this
		// report.
		if (report != compare.report)
		{
			if (verbose)
			{
				System.err.println("Failed compare because reports are different!");
				System.err.println("\t report 1: " + report);
				System.err.println("\t report 2: " + compare.report);
			}
			return false;
		}

		if (!MathUtilities.isSameFloat(getWallLength(), compare.getWallLength(),
				TOLERANCE))
		{
			if (verbose)
			{
				System.err.println("Failed compare because wall lengths differ!");
				System.err.println("Wall 1: " + getWallLength());
				System.err.println("Wall 2: " + compare.getWallLength());
			}
			return false;
		}

		if (getNumberOfSegments() != compare.getNumberOfSegments())
		{
			if (verbose)
			{
				System.err.println("Failed compare because segment counts differ!");
				System.err.println("Wall 1 segs: " + getNumberOfSegments());
				System.err.println("Wall 2 segs: " + compare.getNumberOfSegments());
			}
			return false;
		}

		if (getEntities().size() != compare.getEntities().size())
		{
			if (verbose)
			{
				System.err
						.println("Failed compare because elevations have different number of entities!");
				System.err.println("\t elev1 entities: " + getEntities());
				System.err.println("\t elev2 entities: " + compare.getEntities());
			}
			return false;
		}
		if (getBucketMap().size() != compare.getBucketMap().size())
		{
			if (verbose)
			{
				System.err.println("Failed compare because elevations have different bucket sizes!");
				System.err.println("\t elev1 buckets: " + getBucketMap());
				System.err.println("\t elev2 buckets: " + compare.getBucketMap());
			}
			return false;
		}

		// The two maps have equal sizes, so finding every key of this map in the other proves both
		// hold the same buckets; all sizes are checked here before any location matching.
		for (ReportNode node : getBucketMap().keySet())
		{
			BucketCompare b1 = getBucketMap().get(node);
			BucketCompare b2 = compare.getBucketMap().get(node);
			if (b2 == null)
			{
				if (verbose)
				{
					System.err.println("Failed compare because elev2 was missing bucket: " + node);
				}
				return false;
			}
			else if (b1.entities.size() != b2.entities.size())
			{
				if (verbose)
				{
					System.err.println("Failed compare because bucket quantities are different for: " + node.getTag() + " --> " + node);
					System.err.println("\t elev1 entities: " + b1.entities);
					System.err.println("\t elev2 entities: " + b2.entities);
				}
				return false;
			}
		}

		for (ReportNode node : getBucketMap().keySet())
		{
			BucketCompare b1 = getBucketMap().get(node);
			BucketCompare b2 = compare.getBucketMap().get(node);

			// Matching runs on this side's bucket, so its pairs go into this instance's
			// entityMatch.
			if (!b1.isSame(b2)) { return false; }
		}
		return true;
	}

	private float getWallLength()
	{
		if (wallLength == null)
		{
			wallLength = elevation.getXDimension();
		}
		return wallLength;
	}

	/**
	 * Counts the children of the elevation's parent that pass the segment class filter, passing
	 * Integer.MAX_VALUE as the limit argument; -1 marks that no count is possible, and the result
	 * is cached either way.
	 */
	private int getNumberOfSegments()
	{
		if (numberOfSegmens == null)
		{
			IceEntity parent = this.elevation.getParentForDetail();
			if (parent != null)
			{
				if (this.segmentClass == null)
				{
					numberOfSegmens = -1;
				}
				else
				{
					numberOfSegmens = NodeAspectUtilities.getFilteredChildCount(parent, new EntityClassFilter(this.segmentClass), Integer.MAX_VALUE);
				}
			}
			else
			{
				System.err.println("ERROR: Cannot find number of segments for " + this.elevation + " because parent in null");
				numberOfSegmens = -1;
			}

		}
		return numberOfSegmens;
	}

	private Map<EntityObject, String> getEntities()
	{
		if (entities == null)
		{
			entities = this.elevation.getEntitiesForElevationCompare();
		}
		return entities;
	}

	/**
	 * Built once from getEntities; entities that share a node collect in one BucketCompare, e.g.
	 * three entities in node A and one in node B give two buckets of sizes 3 and 1.
	 */
	private Map<ReportNode, BucketCompare> getBucketMap()
	{
		if (bucketMap == null)
		{
			bucketMap = new HashMap<ReportNode, BucketCompare>();
			for (EntityObject object : getEntities().keySet())
			{
				ReportNode node = object.getBucketInReport(this.report);

				if (node != null)
				{
					BucketCompare b = bucketMap.get(node);
					if (b == null)
					{
						b = new BucketCompare();
						bucketMap.put(node, b);
					}
					b.entities.add(object);
				}
			}
		}
		return bucketMap;
	}

	/**
	 * Non-static inner class, so each bucket reads the entities map and elevation of the
	 * ElevationReportCompare that built it; calls on b2 therefore use the other elevation's data.
	 */
	class BucketCompare
	{
		Collection<EntityObject> entities = new ArrayList<EntityObject>();

		/**
		 * Checks that every entity of this bucket matches a distinct entity of the other bucket,
		 * both by its extra compare values and by its normalized location.
		 */
		boolean isSame(BucketCompare b2)
		{
			// Entities of b2 that are already paired, so each e2 is matched to at most one e1.
			HashSet<EntityObject> skippable = new HashSet<EntityObject>();
			for (EntityObject e1 : this.entities)
			{
				boolean match = false;
				// The failure log is built only in verbose mode and records why each candidate was
				// rejected.
				StringBuffer extra = null;
				if (verbose)
				{
					extra = new StringBuffer();
				}
				for (EntityObject e2 : b2.entities)
				{
					if (skippable.contains(e2))
					{
						// already matched to another entity
					}
					else
					{
						// Called on this bucket and on b2, so each string comes from its own
						// elevation's map.
						String s1 = getExtraCompareValues(e1);
						String s2 = b2.getExtraCompareValues(e2);
						if (!s1.equals(s2))
						{
							if (verbose)
							{
								extra.append("Extra Compare Failed!\n");
								extra.append("\t" + s1 + " --> " + e1 + "\n");
								extra.append("\t" + s2 + " --> " + e2 + "\n");
							}
							continue;
						}
						Point3f p1 = getNormalizeComparePoint(e1);
						Point3f p2 = b2.getNormalizeComparePoint(e2);

						// The first candidate with equal extra values and points within 0.1 is
						// taken and no later pairing is tried for that e1.
						if (!MathUtilities.isSamePoint(p1, p2, 0.1f))
						{
							if (verbose)
							{
								extra.append("Location Compare Failed!\n");
								extra.append("\t" + p1 + " --> " + e1 + "\n");
								extra.append("\t" + p2 + " --> " + e2 + "\n");
							}
						}
						else
						{
							if (entityMatch == null)
							{
								entityMatch = new HashMap<EntityObject, EntityObject>();
							}
							entityMatch.put(e1, e2);
							skippable.add(e2);
							match = true;
							break;
						}
					}
				}
				// A single unmatched entity fails the whole bucket; pairs already put into
				// entityMatch remain there.
				if (!match)
				{
					if (verbose)
					{
						System.err.println("Failed compare because entities could not match location or tags");
						System.err.println("\t: bucket 1 entities: " + this.entities);
						System.err.println("\t: bucket 2 entities: " + b2.entities);
						System.err.println("--Failure Log");
						System.err.println(extra);
					}
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns the entity's geometric center, normalized by the elevation for comparing.
		 */
		Point3f getNormalizeComparePoint(EntityObject obj)
		{
			Point3f pt;
			// Entities that are not TypeableEntity start from the origin before the elevation
			// normalizes the point.
			if (obj instanceof TypeableEntity)
			{
				pt = ((TypeableEntity) obj).getGeometricCenterPointLocal();
			}
			else
			{
				pt = new Point3f();
			}
			return elevation.getNormalizeComparePoint(pt, obj);
		}

		/**
		 * Returns the extra compare values the elevation recorded for the entity.
		 */
		String getExtraCompareValues(EntityObject obj)
		{
			return getEntities().get(obj);
		}
	}

	/**
	 * Null until an isSame call reaches entity matching and pairs at least one entity; every
	 * isSame call resets it first.
	 */
	public Map<EntityObject, EntityObject> getEntityMatchMap()
	{
		return entityMatch;
	}
}
