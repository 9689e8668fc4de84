/*
 * Accumulates counts and lengths from entities fed one at a time to collectStatistics, and renders
 * them as text. Each TypeableEntity first adds its count to the total. It is then routed by quote
 * item type: -1 and 1 go to the other tally, and 2 goes to spiderContainer. Type 0 counts as a
 * wall unless its option id contains "Arch" or "Fixed"; any other type adds to the total only.
 * Each routed entity is recorded by interrogate, so itemsCollected.size() counts entities while
 * the counters count items. Wall length includes door length, and the text methods subtract it.
 */
package net.lanmerex.icelib;

import java.text.DecimalFormat;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.industry.walls.AbstractWallSegment;

/**
 * Objects of this class generate statistics about objects passed into
 * its collectStatistics method.
 * 
 * When calling collectStatistics, the objects are checked by quote item type
 * and passed to interrogate together with the wallContainer, spiderContainer
 * or otherContainer. Wall items also add to the wall and door lengths.
 */
public class StatObject
	{
	/**
	 * Rounds by scaling with a power of ten. For example, (3.14159f, 2) gives factor 100; 314.159
	 * rounds to 314, so the result is 3.14. Places of zero or less round to a whole number.
	 */
	public static float roundFloat(float f, int places)
		{
		float factor = 1;
		for(int j = 0; j < places; j++)
			factor *= 10;

		f *= factor;
		int temp = Math.round(f);
		return (temp/factor);
		}
	
	private class StatContainer
		{	
		private float RCS = 0;
		private float SFN = 0;
		private float Cost = 0;
		
		public StatContainer()
			{
			}
		public float getCost()					{	return Cost; }
		public void setCost(float cost)			{	Cost = cost; }
		public float getRCS()					{	return RCS; }
		public void setRCS(float rcs)			{	RCS = rcs; }
		public float getSFN()					{	return SFN; }
		public void setSFN(float sfn)			{	SFN = sfn; }
		}
	
	private StatContainer wallContainer = new StatContainer();
	private long wallItemNumber = 0;
	private float totalWallLength = 0;
	private long doorNumber = 0;
	private float totalDoorLength = 0;
	private StatContainer otherContainer = new StatContainer();
	private long otherItemNumber = 0;
	private StatContainer spiderContainer = new StatContainer();
 
	private Vector itemsCollected = new Vector();
	private long allItemsCollected = 0;
	
	private boolean isDebugMode = false;
	
	public StatObject()
		{}
	
	public StatObject(boolean debugMode)
		{
		this();
		isDebugMode = debugMode;
		}
	
	public void collectStatistics(EntityObject item)
		{
		if(item instanceof TypeableEntity)
			{
			TypeableEntity branch = (TypeableEntity)item;
			// Adds getCount() one at a time, so a count of zero or less adds nothing.
			for(int j = 0; j < branch.getCount(); j++) {	allItemsCollected++;	}
			
			int qitype = branch.getQuoteItemType();
			if(qitype != -1 && qitype != 1)
				{
				if(qitype == 2)	interrogate(branch, spiderContainer);
				else if(branch.getQuoteItemType() == 0 && 
						branch.getCurrentOption().getId().indexOf("Arch") == -1 &&
						branch.getCurrentOption().getId().indexOf("Fixed") == -1)
					{
					for(int j = 0; j < branch.getCount(); j++) {	wallItemNumber++;	}
					interrogate(branch, wallContainer);
					// Length is added once per entity, not multiplied by its count, and it
					// includes doors.
					totalWallLength += branch.getStatisticLength();
					if(branch instanceof AbstractWallSegment && ((AbstractWallSegment)branch).isDoor())
						{
						// Counts one door per door entity, regardless of its count.
						doorNumber++;
						totalDoorLength += branch.getStatisticLength();
						}
					}
				}
			else
				{
				interrogate(branch, otherContainer);
				for(int j = 0; j < branch.getCount(); j++) {	otherItemNumber++;	}
				}
			}
		}
	
	public String getStatisticsString()
		{
		StringBuffer returnme = new StringBuffer();
		
		returnme.append("\nWall Itm: " + wallItemNumber + "\t\t\tOther Itm: " + otherItemNumber + "\t\t\tTotal Itm: " + allItemsCollected + 
				"(" + itemsCollected.size() + " entities)");
		
		returnme.append("\nNumber of doors: " + doorNumber);
		
		// Wall length without doors is the total minus door length, e.g. 240 minus 36 gives 204.
		returnme.append("\nWall Length Without Doors: " + (totalWallLength - totalDoorLength) + "\t\tDoor Length: " + totalDoorLength + 
				"\t\tTotal Length: " + totalWallLength);
		
		return(returnme.toString());
		}
	private void interrogate(TypeableEntity e, StatContainer sc)
		{
		int temp = 1;
		if(e.getParentEntity() != null)
			temp = e.getParentEntity().getCount();
		e.getDescriptionText();

		// The hash code keeps entries apart for entities that share an option id.
		itemsCollected.addElement(e.getCurrentOption().getId() + " [" + e.hashCode() + "]");
		}
	
	public String getVisualStatisticsString()
		{
		// Prints one or two decimals: 120 inches gives "10.0ft. (120.0 inches)".
		DecimalFormat df = new DecimalFormat("#0.0#");
		StringBuffer returnme = new StringBuffer();
		
		returnme.append("Total Length: " + df.format(totalWallLength/12.0) + "ft. (" + df.format(totalWallLength) + " inches)\n" + 
				"Wall Length Without Doors: " + df.format((totalWallLength - totalDoorLength)/12.0) + "ft. (" + 
				df.format(totalWallLength - totalDoorLength) + " inches)\nDoor Length: " + df.format(totalDoorLength/12.0) + 
				"ft. (" + df.format(totalDoorLength) + " inches)");
		
		return(returnme.toString());
		}
	
	/**
	 * Totals cover the wall and other containers; spiderContainer is left out.
	 */
	public float getTotalCost()
		{	return wallContainer.getCost() + otherContainer.getCost();	}
	public float getTotalRCS()
		{	return wallContainer.getRCS() + otherContainer.getRCS();	}
	public float getTotalSFN()
		{	return wallContainer.getSFN() + otherContainer.getSFN();	}
	}
