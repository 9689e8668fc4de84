/*
 * Builds lists of SQL DELETE statements that remove a lightweight type, type or option, together
 * with the items collected beneath it. Each generateQueries overload resets results and
 * removalKey, starts the inherited collector and adds the root to the matching inherited
 * collection. It then scans the Solution world maps for the root's parents, and when there are two
 * or more it asks the user to pick one in a search view whose picked handlers write back into
 * removalKey and results. Next it visits every collected lightweight type, then every type, then
 * every option; a visit queues an item's removal only when everything referencing it lies inside
 * the collection and is not ignored, and otherwise adds the item to the ignores. Finally
 * sortResults moves the deletes on the options, lw_types and types tables to the end.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.LWTypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchItem;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;

/**
 * Overrides the collector's visit callbacks so that visiting an item decides whether it is removed
 * or ignored, instead of only recording it.
 */
public class RemovalTypeTreeCollector extends TypeTreeCollector
{
	// Members and Objects to help track the status of the collection and removal of possible options
	private boolean				multi = false;
	private boolean				second = false;
	/**
	 * Holds the ignored ids by kind. The visit methods read and extend this group, while
	 * generateQueries checks and extends the group passed as its argument instead.
	 */
	private CoreDataGroup		ignores = new CoreDataGroup();
	/**
	 * Holds the statements built by the current generateQueries call. It gets a new vector at the
	 * start of each call and is appended to by visits and by the search view handlers.
	 */
	private Vector<String>		results;
	/**
	 * Set by a search view pick to the picked parent's id or to the "(ALL PARENTS)" marker. It
	 * stays null when nothing was picked, and generateQueries then returns early.
	 */
	public String				removalKey = null;
	
	/**
	 * Constructor which allows the starting (root) item to be an instance of
	 * Type, Option or Lightweight Type.
	 */
	public RemovalTypeTreeCollector(TypeObject t, boolean multi, CoreDataGroup ignores)
	{
		super(t);
		this.multi = multi;
		// The three putAll calls merge the caller's entries into this instance's group, so one
		// group can carry ignores of every kind.
		this.ignores.LWTypes.putAll(ignores.LWTypes);
		this.ignores.types.putAll(ignores.types);
		this.ignores.options.putAll(ignores.options);
		// The traversal is given the caller's group itself rather than this.ignores.
		traverser = new TypeTreeTraversal(this,multi,ignores);
	}
	public RemovalTypeTreeCollector(OptionObject o, boolean multi, CoreDataGroup ignores)
	{
		super(o);
		this.multi = multi;
		this.ignores.LWTypes.putAll(ignores.LWTypes);
		this.ignores.types.putAll(ignores.types);
		this.ignores.options.putAll(ignores.options);
		traverser = new TypeTreeTraversal(this,multi,ignores);
	}
	public RemovalTypeTreeCollector(LightWeightTypeObject lw, boolean multi, CoreDataGroup ignores)
	{
		super(lw);
		this.multi = multi;
		this.ignores.LWTypes.putAll(ignores.LWTypes);
		this.ignores.types.putAll(ignores.types);
		this.ignores.options.putAll(ignores.options);
		traverser = new TypeTreeTraversal(this,multi,ignores);
	}
	
	/**
	 * Merges the given entries into the existing ignores without removing any, then rebuilds the
	 * traversal with the given group.
	 */
	public void setIgnores(CoreDataGroup ignores)
	{
		this.ignores.LWTypes.putAll(ignores.LWTypes);
		this.ignores.types.putAll(ignores.types);
		this.ignores.options.putAll(ignores.options);
		traverser = new TypeTreeTraversal(this,multi,ignores);
	}
	

	/**
	 * Queue the removal of the visited LightWeightTypeObject, or add it to the
	 * ignores when an option referencing it is outside the collection or ignored.
	 * 
	 * @param lw LightWeightTypeObject that has been visited.
	 */
	public void visit(LightWeightTypeObject lw)
	{
		// A lightweight type is removable only if every world option whose type list holds it has
		// been collected and is not ignored. For example, if options A and B both list lw but only
		// A was collected, B sets allow to false: lw goes into the ignores and adds no statements.
		if(!ignores.LWTypes.containsKey(lw.getId()))
		{
			boolean allow = true;
			HashMap worlds = Solution.getWorldOptions();
			String key = "";
			Set s = worlds.keySet();
			Iterator it = s.iterator();
			OptionObject option;
			while(it.hasNext())
			{
				key = (String)it.next();
				option = (OptionObject)worlds.get(key);
				// Skips options that are null or have no type list.
				if(option != null && option.getTypeList() != null && option.getTypeList().contains(lw))
				{
					if( (!options.contains(option) || ignores.options.containsKey(option.getId())))
						allow = false;
				}
			}
			Vector alternates = new Vector();
			
			// The strings returned by removeFromDatabase are appended to results, so they join the
			// statements that generateQueries returns.
			if(allow)
				results.addAll(lw.removeFromDatabase());
			else
				ignores.LWTypes.put(lw.getId(), lw);
		}
	}

	/**
	 * Queue the removal of the visited TypeObject, or add it to the ignores when
	 * a lightweight type referencing it is outside the collection or ignored.
	 * 
	 * @param t TypeObject that has been visited.
	 */
	public void visit(TypeObject t)
	{
		
		// A type is removable only if every world lightweight type whose getType equals t has been
		// collected and is not ignored; one outside referrer puts t in the ignores.
		if(!ignores.types.containsKey(t.getId()))
		{
			boolean allow = true;
			HashMap worlds = Solution.getWorldLightWeightTypes();
			String key = "";
			Set s = worlds.keySet();
			Iterator it = s.iterator();
			LightWeightTypeObject lw;
			while(it.hasNext())
			{
				key = (String)it.next();
				lw = (LightWeightTypeObject)worlds.get(key);
				if(lw != null && lw.getType() != null && lw.getType().equals(t))
				{
					if( (!lightWeightTypes.contains(lw) || ignores.LWTypes.containsKey(lw.getId())))
						allow = false;
				}
			}
			if(allow)
				results.addAll(t.removeFromDatabase());
			else
				ignores.types.put(t.getId(), t);
		}
	}

	/**
	 * Queue the removal of the visited OptionObject, or add it to the ignores
	 * when a type referencing it is outside the collection or ignored.
	 * 
	 * @param o OptionObject that has been visited.
	 */
	public void visit(OptionObject o)
	{
		// An option is removable only if every world type whose possible-option vector contains it
		// has been collected and is not ignored.
		if(!ignores.options.containsKey(o.getId()))
		{
			boolean allow = true;
			HashMap worlds = Solution.getWorldTypes();
			String key = "";
			// Iterates entries rather than keys because only the values are needed.
			Set s = worlds.entrySet();
			Iterator it = s.iterator();
			TypeObject t;
			while(it.hasNext())
			{
				Map.Entry e = (Map.Entry)it.next();
				t = (TypeObject)e.getValue();
				if(t != null && t.getPossibleOptionVector().contains(o))
				{
					if( (!types.contains(t) || ignores.types.containsKey(t.getId())))
						allow = false;
				}
			}
			if(allow)
				results.addAll(o.removeFromDatabase());
			else
				ignores.options.put(o.getId(), o);
		}
	}

	/**
	 * Returns an empty vector when lw is already in the given ignores, and does no collection or
	 * prompting in that case.
	 */
	public Vector<String> generateQueries(LightWeightTypeObject lw, CoreDataGroup ignores)
	{
		removalKey = null;
		results = new Vector<String>();
		
		if(!ignores.LWTypes.containsKey(lw.getId()))
		{
			// The collector is started before the root is added, and the parent checks below read
			// the collections it has filled.
			super.startCollector();
			// Add starting point for return to be based on
			if (!lightWeightTypes.contains(lw))
				lightWeightTypes.add(lw);
			// Gathers options referencing lw that are either outside the collected options or
			// ignored in the argument group; these are the parents the user may choose between.
			Vector parents = new Vector();
			HashMap worlds = Solution.getWorldOptions();
			String key = "";
			Set s = worlds.keySet();
			Iterator it = s.iterator();
			OptionObject option;
			while(it.hasNext())
			{
				key = (String)it.next();
				option = (OptionObject)worlds.get(key);
				if(option != null && option.getTypeList() != null && option.getTypeList().contains(lw))
				{
					if( (!options.contains(option) || ignores.options.containsKey(option.getId())))
						parents.add(option);
				}
			}
			
			// With zero or one such parent, lw's rows are deleted without asking. With two or
			// more, the user picks one parent or all of them.
			if(parents.size() > 1)
			{
				SearchView.showView(new OptionSearchView(parents)
				{
					public Collection<SearchItem> compileSearchResults(
							java.util.Collection<OptionObject> values)
					{
						Collection<SearchItem> result = new Vector<SearchItem>();
						// The all-parents item is listed first, before one item per parent option.
						result.add(this.createAllOptionSearchItem());
						for(OptionObject o : values)
						{
							result.add(new SearchItem(o.getId(),OptionObject.optionIcon)
							{
								public void picked() { optionPicked(o); }
							});
						}
						
						return result;
					}
					
					private SearchItem createAllOptionSearchItem()
					{
						return new SearchItem("(ALL PARENTS)",OptionObject.optionIcon)
						{
							public void picked()
							{
								// Adds a pair of deletes for each parent, so three parents give
								// six statements, and sets removalKey to the marker so that the
								// check after showView adds nothing more.
								for(OptionObject o : (Vector<OptionObject>) parents)
								{
									RemovalTypeTreeCollector.this.results.add("DELETE FROM required_types WHERE lw_type_id = '" + escapeLiteral(lw.getId()) + "' AND option_id = '" + escapeLiteral(o.getId()) + "';");
									RemovalTypeTreeCollector.this.results.add("DELETE FROM lw_types WHERE lw_type_id = '" + escapeLiteral(lw.getId()) + "';");
									RemovalTypeTreeCollector.this.removalKey = "(ALL PARENTS)";
								}
								
							}
						};
					};
					
					public void optionPicked(OptionObject o)
					{
						RemovalTypeTreeCollector.this.removalKey = o.getId();
					}
				}, "Select Parent:" + lw.getId(), "*", DataEditorMainFrame.getInstance());
				// removalKey is read as soon as showView returns. It is non-null only if a picked
				// handler ran before that point.
				if(removalKey != null)
				{
					if(!removalKey.equalsIgnoreCase("(ALL PARENTS)"))
					{
						results.add("DELETE FROM required_types WHERE lw_type_id = '" + escapeLiteral(lw.getId()) + "';");
						results.add("DELETE FROM lw_types WHERE lw_type_id = '" + escapeLiteral(lw.getId()) + "';");
						// After a single parent is picked, lw is recorded in the caller's group,
						// so a later generateQueries call with that group skips it.
						ignores.LWTypes.put(lw.getId(), lw);
					}
				}
				else
				{
					// Nothing was picked, so the method returns without visiting or sorting.
					return results;
				}
			}
			else
			{
				results.add("DELETE FROM required_types WHERE lw_type_id = '" + escapeLiteral(lw.getId()) + "';");
				results.add("DELETE FROM lw_types WHERE lw_type_id = '" + escapeLiteral(lw.getId()) + "';");
			}
			// Each visit checks the ignores of a different kind. The type pass can see entries
			// added by the lightweight pass, and the option pass those added by the type pass.
			for (LightWeightTypeObject lwtemp : this.lightWeightTypes)
			{
				this.visit(lwtemp);
			}
			for (TypeObject ttemp : this.types)
			{
				this.visit(ttemp);
			}
			for (OptionObject otemp : this.options)
			{
				this.visit(otemp);
			}
			
			// The deletes from the prompt and from the visits are sorted together.
			results = sortResults(results);
		}
		return results;
	}
	
	/**
	 * Returns an empty vector when t is already in the given ignores.
	 */
	public Vector<String> generateQueries(TypeObject t, CoreDataGroup ignores)
	{
		removalKey = null;
		results = new Vector<String>();
		if(!ignores.types.containsKey(t.getId()))
		{
			
			
			super.startCollector();
			// Add starting point for return to be based on
			if (!types.contains(t))
				types.add(t);
			// Unlike the other roots, this collects every world lightweight type whose type is t,
			// whether or not it is collected or ignored.
			Vector lwTypes = new Vector();
			HashMap worlds = Solution.getWorldLightWeightTypes();
			String key = "";
			Set s = worlds.keySet();
			Iterator it = s.iterator();
			LightWeightTypeObject lwType;
			while(it.hasNext())
			{
				key = (String)it.next();
				lwType = (LightWeightTypeObject)worlds.get(key);
				if(lwType != null && lwType.getType() != null && lwType.getType().equals(t))
				{
					lwTypes.add(lwType);
				}
			}
			// With two or more referrers the user picks one; there is no all-parents item here.
			if(lwTypes.size() > 1)
			{
				SearchView.showView(new LWTypeSearchView(lwTypes)
				{
					public Collection<SearchItem> compileSearchResults(
							java.util.Collection<LightWeightTypeObject> values)
					{
						Collection<SearchItem> result = new Vector<SearchItem>();
						for(LightWeightTypeObject lw : values)
						{
							result.add(new SearchItem(lw.getId(),LightWeightTypeObject.lwTypeIcon)
							{
								public void picked() { lwTypePicked(lw); }
							});
						}
						
						return result;
					}
					
					public void lwTypePicked(LightWeightTypeObject lw)
					{
						RemovalTypeTreeCollector.this.removalKey = lw.getId();
					}
				}, "Select Parent:" + t.getId(), "*", DataEditorMainFrame.getInstance());
				if(removalKey == null)
				{
					return results;
				}
				// The picked lightweight type's rows are deleted before the type row. With X
				// picked this gives required_types and lw_types deletes for X, then the types
				// delete for t.
				results.add("DELETE FROM required_types WHERE lw_type_id = '" + escapeLiteral(removalKey) + "';");
				results.add("DELETE FROM lw_types WHERE lw_type_id = '" + escapeLiteral(removalKey) + "';");
				results.add("DELETE FROM types WHERE type_id = '" + escapeLiteral(t.getId()) + "';");
				// Records t in the caller's group so that a later call with that group skips it.
				ignores.types.put(t.getId(), t);
			}
			else
			{
				// With zero or one referrer, the first lightweight type from getLWTypesForEditor
				// is used. If that list is null or empty, no direct statements are added and only
				// the visits contribute.
				Vector lws = t.getLWTypesForEditor();
				if(lws != null && !lws.isEmpty())
				{
					LightWeightTypeObject lw = (LightWeightTypeObject)lws.firstElement();
					if(lw != null)
					{
						results.add("DELETE FROM required_types WHERE lw_type_id = '" + escapeLiteral(lw.getId()) + "';");
						results.add("DELETE FROM lw_types WHERE lw_type_id = '" + escapeLiteral(lw.getId()) + "';");
						results.add("DELETE FROM types WHERE type_id = '" + escapeLiteral(t.getId()) + "';");
					}
				}
			}
			for (LightWeightTypeObject lwtemp : this.lightWeightTypes)
			{
				this.visit(lwtemp);
			}
			for (TypeObject ttemp : this.types)
			{
				this.visit(ttemp);
			}
			for (OptionObject otemp : this.options)
			{
				this.visit(otemp);
			}
			results = sortResults(results);
		}
		return results;
	}
	/**
	 * Returns an empty vector when o is already in the given ignores.
	 */
	public Vector<String> generateQueries(OptionObject o, CoreDataGroup ignores)
	{
		removalKey = null;
		results = new Vector<String>();
		if(!ignores.options.containsKey(o.getId()))
		{

			super.startCollector();
			// Add starting point for return to be based on
			if (!options.contains(o))
				options.add(o);
			// Gathers types offering o that are either outside the collected types or ignored in
			// the argument group.
			Vector parents = new Vector();
			HashMap worlds = Solution.getWorldTypes();
			String key = "";
			Set s = worlds.entrySet();
			Iterator it = s.iterator();
			TypeObject t;
			while(it.hasNext())
			{
				Map.Entry e = (Map.Entry)it.next();
				t = (TypeObject)e.getValue();
				if(t != null && t.getPossibleOptionVector().contains(o))
				{
					if( (!types.contains(t) || ignores.types.containsKey(t.getId())))
						parents.add(t);
				}
			}
			if(parents.size() > 1)
			{
				SearchView.showView(new TypeSearchView(parents)
				{
					public Collection<SearchItem> compileSearchResults(
							java.util.Collection<TypeObject> values)
					{
						Collection<SearchItem> result = new Vector<SearchItem>();
						// The all-parents item comes first, followed by one item per parent type.
						result.add(this.createAllTypeSearchItem());
						for(TypeObject t : values)
						{
							result.add(new SearchItem(t.getId(),TypeObject.typeIcon)
							{
								public void picked()
								{
									for(TypeObject parent : (Vector<TypeObject>) parents)
									{
										typePicked(t);
									}
								}
							});
						}
						
						return result;
					}
					
					public void typePicked(TypeObject t)
					{
						RemovalTypeTreeCollector.this.removalKey = t.getId();
					}
					
					private SearchItem createAllTypeSearchItem()
					{
						return new SearchItem("(ALL PARENTS)",TypeObject.typeIcon)
						{
							public void picked()
							{
								// Escapes the id once and reuses it for all fourteen deletes.
								String optionId = escapeLiteral(o.getId());
								RemovalTypeTreeCollector.this.results.add("DELETE FROM alternative_default_options WHERE option_id='" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM possible_options WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM trigger_attribute_lookups WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM trigger_points WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM trigger_lines WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM option_group_link WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM option_extends WHERE option_id = '" + optionId + "';");
								// option_extends is cleared both where o extends another option
								// and where another option extends o.
								RemovalTypeTreeCollector.this.results.add("DELETE FROM option_extends WHERE extends = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM snap_point_value WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM arm_attributes WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM attributes WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM options WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM trigger_indicators WHERE option_id = '" + optionId + "';");
								RemovalTypeTreeCollector.this.results.add("DELETE FROM trigger_spaces WHERE option_id = '" + optionId + "';");
								
							}
						};
					};
					
				}, "Select Parent:" + o.getId(), "*", DataEditorMainFrame.getInstance());
				// A null removalKey after showView returns the statements built so far, unsorted
				// and without visits.
				if(removalKey == null)
				{
					return results;
				}
				else
				{
					// When a single parent type was picked, all of o's rows are deleted and o is
					// recorded in the caller's group.
					if(!removalKey.equalsIgnoreCase("(ALL PARENTS)"))
					{
						String optionId = escapeLiteral(o.getId());
						results.add("DELETE FROM alternative_default_options WHERE option_id='" + optionId + "';");
						results.add("DELETE FROM possible_options WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM trigger_attribute_lookups WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM trigger_points WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM trigger_lines WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM option_group_link WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM option_extends WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM option_extends WHERE extends = '" + optionId + "';");
						results.add("DELETE FROM snap_point_value WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM arm_attributes WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM attributes WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM options WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM trigger_indicators WHERE option_id = '" + optionId + "';");
						results.add("DELETE FROM trigger_spaces WHERE option_id = '" + optionId + "';");
						ignores.options.put(o.getId(), o);
					}
				}
			}
			else
			{
				// With zero or one parent, the same fourteen deletes are added without asking the
				// user.
				String optionId = escapeLiteral(o.getId());
				results.add("DELETE FROM alternative_default_options WHERE option_id='" + optionId + "';");
				results.add("DELETE FROM possible_options WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM trigger_attribute_lookups WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM trigger_points WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM trigger_lines WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM option_group_link WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM option_extends WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM option_extends WHERE extends = '" + optionId + "';");
				results.add("DELETE FROM snap_point_value WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM arm_attributes WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM attributes WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM options WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM trigger_indicators WHERE option_id = '" + optionId + "';");
				results.add("DELETE FROM trigger_spaces WHERE option_id = '" + optionId + "';");
			}
			

			// Same visit order as for the other roots: lightweight types, then types, then
			// options.
			for (LightWeightTypeObject lwtemp : this.lightWeightTypes)
			{
				this.visit(lwtemp);
			}
			for (TypeObject ttemp : this.types)
			{
				this.visit(ttemp);
			}
			for (OptionObject otemp : this.options)
			{
				this.visit(otemp);
			}
			results = sortResults(results);
		}
		return results;
	}
	
	/**
	 * Escapes a value for use inside a single-quoted SQL string literal.
	 */
	private static String escapeLiteral(String value)
	{
		// A null value stays null, and string concatenation then writes the word null into the
		// query.
		if(value == null)
			return null;
		// Doubles each backslash and then each single quote, so it's becomes it''s and cannot end
		// the literal early.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Reorders incoming in place and returns the same vector. Deletes on the options and lw_types
	 * tables, and then deletes on the types table, are moved after every other statement, and each
	 * group keeps its original relative order.
	 */
	public Vector<String> sortResults(Vector<String> incoming)
	{
		Vector sorter = new Vector();	// New vector to handle the sorting logic
		String compareString = "";	// String for comparisons of the incoming query string
		Iterator it = incoming.iterator();  // iterator to move through the incoming vector
		String temp;
	    while (it.hasNext())		//begin searching the vector
	    {
	    	temp = (String)it.next(); // store the current line
	    	// A plain substring test: "FROM options" does not match option_extends or
	    	// option_group_link, and "FROM types" does not match required_types, so those
	    	// statements stay in the leading part.
	    	if(temp.contains("FROM options")) // is the line attempting to remove an option from the options table
	    	{
	    		sorter.add(temp);
	    		it.remove();
	    	}
	    	else if(temp.contains("FROM lw_types")) // is the line attemping to remove a lightweighttype from the table
	    	{
	    		sorter.add(temp);
	    		it.remove();
	    	}
	    }
	    // This second pass runs after the first has finished, so types deletes land after all
	    // options and lw_types deletes. For example, [types X, possible_options Y, options Y]
	    // becomes [possible_options Y, options Y, types X].
	    it = incoming.iterator(); // reset the iterator to move through the incoming vector
	    while(it.hasNext())	// Start searching	    
	    {
	    	temp = (String)it.next(); // store the current line
	    	if(temp.contains("FROM types"))	// Is the line attempting to remove a type from the types table
	    	{
	    		sorter.add(temp);
	    		it.remove();
	    	}
	    }
	    // The moved statements are appended after the remaining ones.
	    incoming.addAll(sorter);	
		return incoming;		
	}
	
}
