/*
 * Finds elevation entities in a solution that share an elevation number, links them to each other
 * and marks them with a duplicate warning. The work happens in two steps.
 * calculateMatchedElevationEntities clears and recomputes the match state on the entities and
 * returns a message together with entity/group pairs. addRequiredWarning then turns that result
 * into warnings. Nothing is computed when ElevationCompareCredentials.getInstance() returns null,
 * and the message stays null unless some number repeats.
 */
package net.lanmerex.icelib.warnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.utilities.ElevationCompareCredentials;
import net.lanmerex.utilities.ElevationGrouper;
import net.lanmerex.utilities.ElevationGrouper.ElevationGroup;
import net.lanmerex.utilities.Pair;

/**
 * Warns about elevation entities that share the same elevation number.
 */
public class WarningReason4006 extends WarningReason
{
	public static final int WARNING_ID = 4006;
	
	/**
	 * Holds the groups passed in when this warning was created; it is null for entities listed
	 * without a credentials check.
	 */
	private Collection<ElevationGroup> groups; 
	
	private WarningReason4006()
	{}
	
	private WarningReason4006( String message, Collection<ElevationGroup> groups )
	{
		super(message,message);
		this.groups = groups;
	}

	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.UNDEFINED;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}
	
	@Override
	protected String getWarningName()
	{
		return "Invalid duplicate elevations";
	}

	public static Pair<String,List<Pair<EntityObject,Collection<ElevationGroup>>>> calculateMatchedElevationEntities(Solution solution)
	{
		ElevationCompareCredentials credentials = ElevationCompareCredentials.getInstance();
		
		List<Pair<EntityObject,Collection<ElevationGroup>>> matches = new ArrayList<Pair<EntityObject,Collection<ElevationGroup>>>();
		StringBuffer buffer = null;
		
		if( credentials != null )
		{
			// Now look for matches 
			solution.clearAllMatchElevationEntities();
			Map<Integer,ArrayList<ElevationEntity>> map = new HashMap<Integer,ArrayList<ElevationEntity>>();
			boolean hasMatches = false;
			for( ElevationEntity e : solution.getChildrenByClass(ElevationEntity.class, true, true) ) 
			{
				// Details are reset on every entity, including ones with no elevation number,
				// which are then left out of the map.
				e.setMatchedDetails(null);
				Integer key = e.getElevationNumber();
				if( key != null )
				{
					ArrayList<ElevationEntity> entities = map.get(key);
					if( entities == null )
					{
						entities = new ArrayList<ElevationEntity>();
						map.put(key, entities);
					}
					else
					{
						// This becomes true on the second entity with the same key. For example,
						// numbers 1, 2, 1 give the map {1:[a,c], 2:[b]} and set hasMatches to
						// true.
						hasMatches = true;
					}
					entities.add(e);
				}
			}
			
			if( hasMatches )
			{
				buffer = new StringBuffer();
				String matchStatus = "Duplicate Elevation Markers!";
				// checkCredentials may write into the buffer. Only when it returns true is the
				// duplicate text appended. Either way the buffer is non-null, so a message string
				// is returned.
				boolean performWallsCheck = credentials.checkCredentials(solution, buffer);
				if( performWallsCheck )
				{
					buffer.append(matchStatus);
					buffer.append("\n\n");
					buffer.append("To correct: Delete and recreate the elevations.");
				}
				Report report = solution.getReport(credentials.getReportType());
				ElevationGrouper grouper = new ElevationGrouper(report, credentials.getSegmentClass());
				for( ArrayList<ElevationEntity> entities : map.values() )
				{
					Collection<ElevationGroup> groups = null;
					// An entity alone under its number is not linked to itself.
					if( entities.size() > 1 )
					{
						for( ElevationEntity e : entities )
						{
							e.setMatchedDetails(entities);
						}
					}
					
					// Without the check, every numbered entity is listed with null groups,
					// including entities whose number is unique.
					if( !performWallsCheck )
					{
						for( ElevationEntity e : entities )
						{
							matches.add(new Pair<EntityObject,Collection<ElevationGroup>>(e,null));
						}
					}
					else
					{
						groups = grouper.groupLikeElevations(entities);
						// With the check, entities are listed only when the grouper does not
						// return exactly one group. For example, two entities in one group give no
						// warning, while two groups give each entity a warning.
						if( groups.size() != 1 )
						{
							for( ElevationEntity e : entities )
							{
								matches.add(new Pair<EntityObject,Collection<ElevationGroup>>(e,groups));
							}
						}
						for( ElevationGroup group : groups )
						{
							if( group.matchedEntities != null )
							{
								for( Collection<EntityObject> entityCollection : group.matchedEntities.values() )
								{
									for( EntityObject e : entityCollection )
									{
										e.setMatchElevationEntities(entityCollection);
									}
								}
							}
						}
					}
				}
			}
		}
		// The message is null when credentials are missing or no numbers repeat. The list is empty
		// only when credentials are missing or the check ran and no number yielded other than
		// exactly one group.
		return new Pair<String,List<Pair<EntityObject,Collection<ElevationGroup>>>>(buffer==null ? null : buffer.toString(),matches);
	}
	
	public static void addRequiredWarning(Pair<String,List<Pair<EntityObject,Collection<ElevationGroup>>>> calculationResult)
	{
		String message = calculationResult.first;
		List<Pair<EntityObject,Collection<ElevationGroup>>> entities = calculationResult.second;
		// Each listed entity gets its own warning carrying its own group collection.
		if( message != null && entities.size() > 0 )
		{
			for( Pair<EntityObject,Collection<ElevationGroup>> pair : entities )
			{
				pair.first.addWarning(new WarningReason4006(message,pair.second));
			}
		}
	}
	
	public Collection<ElevationGroup> getElevationGroups()
	{
		return groups;
	}
}
