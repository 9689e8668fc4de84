package net.lanmerex.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.Report;

/**
 * This class takes a list of elevations and divides them into groups based on similar caa geometry using the ElevationReportCompare class.
 */

public class ElevationGrouper 
{
	private boolean verbose = false;

	private Report report;
	private Class segmentClass;
	
	
	
	/** Constructor takes the report used for the elevation compares,
	 * and the segmentClass passed on to each ElevationReportCompare.
	 */
 	public ElevationGrouper(Report report, Class segmentClass) 
	{
		this.report = report;
		this.segmentClass = segmentClass;
	}
 	
 	
 	public void setVerboseDebug(boolean verbose) 
 	{
 		this.verbose = verbose;
 	}



 	/**
 	 * param:  a collection of elevations to group together, based on the geometry they have in common.
 	 * returns:  a collection of ElevationGroup's.  each group contains one or more elevations that contain like geometry.
 	 *
 	 * Each group also records which entities of its elevations match each other.
 	 */
 	public Collection<ElevationGroup> groupLikeElevations(Collection<ElevationEntity> ents)
 	{
 		Collection<ElevationGroup> resultSoFar = new ArrayList<ElevationGroup>();
 		
 		for (ElevationEntity latestEntToCompare : ents)
 		{
  			ElevationReportCompare compare = new ElevationReportCompare(report, latestEntToCompare, segmentClass);	
  			compare.setVerboseDebug(verbose);
  			
  			boolean latestEntToCompareMatchesGroup = false;
  			for (ElevationGroup latestGroup : resultSoFar)
  			{
  				// Each group is matched through the compare of the elevation that founded it, not
  				// through later members.
  				if (latestGroup.compare.isSame(compare))
  				{
  					// Record, for each matched entity of the group, the matching entity of every elevation added to it.
  					Map<EntityObject,EntityObject> latestCompareMap = latestGroup.compare.getEntityMatchMap();
  					if (latestCompareMap != null)
  					{
	  					// On the first match, each key is seeded with itself and its match, so a
	  					// group of n elevations holds n entities per key.
	  					if (latestGroup.matchedEntities == null)
	  					{
	  						latestGroup.matchedEntities = new HashMap<EntityObject, Collection<EntityObject>>();
	  						//  Seed the matched entities from the match map: each key with its matching entity.
	  						for (EntityObject latestElevationEntityInPlay : latestCompareMap.keySet())
	  						{
	  							Collection<EntityObject> list = new ArrayList<EntityObject>();
	  							list.add(latestElevationEntityInPlay);
	  							list.add(latestCompareMap.get(latestElevationEntityInPlay));
	  							latestGroup.matchedEntities.put(latestElevationEntityInPlay,list);
	  						}
	  					}
	  					else
	  					{
	  						// Later matches only extend the keys seeded on the first match; keys
	  						// first seen later are not added.
	  						for (EntityObject latestElevationEntityInPlay : latestGroup.matchedEntities.keySet())
	  						{
	  							latestGroup.matchedEntities.get(latestElevationEntityInPlay).add(latestCompareMap.get(latestElevationEntityInPlay));
	  						}
	  					}
  					}
  					
  					//  Append the current elevation to the group with similar geometry.
  					latestGroup.elevations.add(latestEntToCompare);
  					latestEntToCompareMatchesGroup = true;
  					break;
  				}
  			}
  			if (!latestEntToCompareMatchesGroup)
  			{
  				// Create a new group
  				ElevationGroup latestGroup = new ElevationGroup();
  				latestGroup.compare = compare;
  				latestGroup.elevations.add(latestEntToCompare);
  				resultSoFar.add(latestGroup);
  			}
 		}

 		return resultSoFar;
 	}


	public class ElevationGroup
	{
		ElevationReportCompare compare;
		public Collection<ElevationEntity> elevations = new ArrayList();
		public Map<EntityObject,Collection<EntityObject>> matchedEntities;
	}
}
