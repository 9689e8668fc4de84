package net.lanmerex.icelib.quote.count;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteSummaryAdapter;

/**
 * For IceBox Summary View
 * this class handles the 
 * tallying up of stats
 * and such for a summary
 *
 */
public class SummaryCount 
{
	/*
	 * Store all the summary
	 * categories of this summary
	 */
	private Vector<SummaryCountCategory> children = new Vector<SummaryCountCategory>();
	
	/**
	 * The constructor leaves the summary with no categories. They are only added by init(), so a
	 * summary that is never initialised prints just the ELEC line.
	 */
	public SummaryCount()
	{
		//do nothing
	}
	
	public void init()
	{
		// Categories are read from the plugin adapters when this is called. Calling init twice
		// adds every category a second time, because nothing here checks for duplicates.
		addSummaryCategoriesFromPlugins();
	}
	
	/**
	 * To include categories for
	 * summaries from plugins
	 */
	public void addSummaryCategoriesFromPlugins()
	{
		 //for each summary adapter
		 for(IceQuoteSummaryAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteSummaryAdapters())
		 {
			 //get the summary count item categories
			 List summaryCountCategories = adapter.getSummaryCountCategories();
			 // An adapter may return null to mean it has no categories. The raw list is cast per
			 // element, so an element that is not a SummaryCountCategory throws ClassCastException
			 // while looping.
			 if(summaryCountCategories != null)
			 {
				 //for each s.c.c.
				 for(SummaryCountCategory  summaryCountCategory : (List<SummaryCountCategory>)summaryCountCategories)
				 {
					 //add the category
					 children.add(summaryCountCategory);
				 }
			 }
		 }
	}
	
	/**
	 * Lets each category process the entity.
	 * Always returns false.
	 * @param te
	 * @return
	 */
	public boolean processEntity(TypeableEntity te)
	{
		boolean categoriesMatched = false;
		//for each category
		for(int i = 0; i < children.size(); i++)
		{
			//have it try to process that entity
			children.elementAt(i).processEntity(te);
		}
		return categoriesMatched;
	}
	
	/**
	 * returns texts representing the summary counts
	 * @return
	 */
	public String getSummaryText(String linePrefix)
	{
		//buffer to hold the summary text
		StringBuffer summaryBuffer = new StringBuffer();
		
		//for stats
		HashMap<String,Integer> stats = new HashMap<String,Integer>();
		
		//for each category
		for(int i = 0; i < children.size(); i++)
		{
			// Stats are keyed by item name across all categories, so the same name in two
			// categories is summed. The ELEC line always lists levels in the fixed order M4, M3,
			// M2, M1, C2, C1. For example, MLevel_1 = 3 and CLevel_2 = 1 give "ELEC=M1 C2 \n".
			// Category lines are appended with no newline between them.
			children.elementAt(i).compileStats(stats);
			//add it to the text buffer
			summaryBuffer.append(linePrefix + children.elementAt(i).getString());
		}
		
		//start generating statbuffer
		StringBuffer statBuffer = new StringBuffer();
		//if has M4
		if(stats.get("MLevel_4") != null && stats.get("MLevel_4") > 0)
		{
			//add it
			statBuffer.append("M4 ");
		}
		//if has M3
		if(stats.get("MLevel_3") != null && stats.get("MLevel_3") > 0)
		{
			//add it
			statBuffer.append("M3 ");
		}
		//if has M2
		if(stats.get("MLevel_2") != null && stats.get("MLevel_2") > 0)
		{
			//add it
			statBuffer.append("M2 ");
		}
		//if has M1
		if(stats.get("MLevel_1") != null && stats.get("MLevel_1") > 0)
		{
			//add it
			statBuffer.append("M1 ");
		}
		//if has C2
		if(stats.get("CLevel_2") != null && stats.get("CLevel_2") > 0)
		{
			//add it
			statBuffer.append("C2 ");
		}
		//if has C1
		if(stats.get("CLevel_1") != null && stats.get("CLevel_1") > 0)
		{
			//add it
			statBuffer.append("C1 ");
		}
		
		//add the stats buffer to the other stuff
		summaryBuffer.append(linePrefix + "ELEC=" + statBuffer.toString() + "\n");
		//return it
		return summaryBuffer.toString();
	}
	
	/**
	 * like getSummaryText 
	 * but returns the XML version
	 * @return
	 */
	public String getSummaryXML()
	{
		//summary buffer
		StringBuffer buff = new StringBuffer();
		//for each category
		for(int i = 0; i < children.size(); i++)
		{
			//get the items XML
			buff.append(children.elementAt(i).getXML());
		}
		//return it
		return buff.toString();
	}
	
	/**
	 * See getSummaryText for comments.
	 */
	public void printSummary(String linePrefix)
	{
		// println adds one more line break after the trailing newline already in the text.
		System.out.println(getSummaryText(linePrefix));
	}

}
