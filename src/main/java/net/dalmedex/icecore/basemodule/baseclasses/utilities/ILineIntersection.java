package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.plugin.PluginManager;

public class ILineIntersection
{
	private Point3f intersectionPoint;
	private Map<Rotation, ILineInterface> arms;
	private Map<Rotation, ILineInterface> panelArms;
	private boolean connctedWithArchWall;
	private boolean isFatIntersection = false;
	

	/**
	 * Static, so these registrations are shared by every intersection. The keys are the joined
	 * names built in step 5 of getIntersectionFactoryClassName and step 4 of
	 * getIntersectionFactoryTypeName.
	 */
	public static HashMap<String, String> mixedProductIntersectionFactoryTypes=new HashMap<String, String>();
	public static HashMap<String, Class> mixedProductIntersectionFactoryClasses = new HashMap<String, Class>();

	public ILineIntersection(Point3f intersectionPoint, ILineInterface arm)
	{
		arms = new ArmMap();
		panelArms = new ArmMap();
		this.intersectionPoint = intersectionPoint;
		addArms(arm);
		connctedWithArchWall = false;
	}
	public ILineIntersection(Point3f intersectionPoint, ILineInterface arm, ILineInterface otherArm)
	{
		arms = new ArmMap();
		panelArms = new ArmMap();
		this.intersectionPoint = intersectionPoint;
		addArms(arm, otherArm);
		connctedWithArchWall = false;
	}

	public boolean isTypeCompareForIntersection(){

		boolean allTypeCompare = true;
		for (Iterator<ILineInterface> iter = arms.values().iterator(); iter.hasNext();)
		{
			ILineInterface ilineInterface = iter.next();
			// An arm with no rotation of its own adds nothing. An empty intersection gives true.
			// After the first false, && skips the call on the remaining arms.
			allTypeCompare = allTypeCompare && ilineInterface.isTypeCompareForIntersection();
		}
		return allTypeCompare;
	}
	
	public void addArms(ILineInterface arm, ILineInterface otherArm)
	{
		addArms(arm);
		addArms(otherArm);
	}
	
	public void addArms(ILineInterface arm)
	{
		Point3f intersection = arm.getStartPoint3f();
		Point3f other = arm.getEndPoint3f();
		
		// Only X and Y are compared, within 0.03, so arms at different heights still meet here.
		if (MathUtilities.isSamePointXY(intersection, intersectionPoint, 0.03F))
		{
			Rotation rotation = calculateArmRotation(other);
			// Arms are keyed by rotation, so a second arm at the same rotation replaces the first.
			arms.put(rotation, arm);
			if (isPanelArm(arm))
				panelArms.put(rotation, arm);
		}
		else if (MathUtilities.isSamePointXY(other, intersectionPoint, 0.03F))
		{
			Rotation rotation = calculateArmRotation(intersection);
			arms.put(rotation, arm);
			if (isPanelArm(arm))
				panelArms.put(rotation, arm);
		}
		else
		{
			// The intersection lies inside the ILine, so both of its ends become arms
			Rotation rotation = calculateArmRotation(intersection);
			arms.put(rotation, arm);
			if (isPanelArm(arm))
				panelArms.put(rotation, arm);
			Rotation rotationEnd = calculateArmRotation(other);
			arms.put(rotationEnd, arm);
			if (isPanelArm(arm))
				panelArms.put(rotationEnd, arm);
		}
	}
	
	/**
	 * If this ILine has panels attached (types of NoPanels are ignored)
	 * @param arm
	 * @return true if this arm should be added to the panelArms map
	 */
	private boolean isPanelArm(ILineInterface arm)
	{
		String noPanelsLine = "NoPanels";
		// An arm whose segment type is null still counts as a panel arm.
		return !noPanelsLine.equals(arm.getSegmentTypeForIntersection());
	}

	private Rotation calculateArmRotation(Point3f arm)
	{
		return IntersectionUtilities.calculateRotationForIntersection(intersectionPoint, arm);
	}

	public Point3f getIntersectionPoint()
	{
		return intersectionPoint;
	}
	
	public Map<Rotation, ILineInterface> getArms()
	{
		return arms;
	}
	
	public Map<Rotation, ILineInterface> getPanelArms()
	{
		return panelArms;
	}
	
	public int getType()
	{
		// This counts distinct rotations, not distinct ILines.
		return arms.size();
	}

	@Override
	public String toString() 
	{
		String toReturn = "ILineIntersection: " + this.hashCode();
		toReturn += "\n\tIntersection Point: " + intersectionPoint;
		toReturn += "\n\tArms: " + arms;
		return toReturn;
	}
	
	public Class getIntersectionFactoyClassByTypeName(String intersectionFactoryTypeName)
	{
		TypeObject iFactity =  Solution.typeObjectByName(intersectionFactoryTypeName);
		// A new entity is created only to read its runtime class.
		EntityObject entityObject = EntityObject.createNewEntity(iFactity.getId(), iFactity, iFactity.getDefaultOption());
		return entityObject.getClass();
	}
	
	public Class getIntersectionFactoryClassName()
	{
		/* DESIGN
		 * 1. If this intersection has no panels, return a NoPanels intersection; if it qualifies
		 * 		as a desk integration, return a DeskIntegration intersection
		 * 2. If all of the arms come from the same product return the 
		 * 		ILineInterface.getIntersectionFactoryClassName for that product
		 * 3. Search each ILine for a "getMixedIntersectionFactoryClassName" method. Return this value if the method returns a class 
		 * 4. Search each ILine for alternative ILines - a set of other products that can be used in this type of intersection. 
		 * |  If all ILines supply the same alternative ilines use the getIntersectionFactoryClassName for the alternative iline set
		 * 5. Look in the mixedProductIntersectionFactoryClasses map for a class given the set of product types used in this intersection
		 * 6. Return the factory class of the last ILine examined in step 2
		 */
		
		//1
		if (shouldBeNoPanelsFactory())
			try {
				return PluginManager.getIceClassInstantiator().forName("net.dalmedex.icecore.basemodule.baseclasses.NoPanelsIntersectionFactory");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		if (shouldBeDeskIntegrationFactory())
			try {
				return PluginManager.getIceClassInstantiator().forName("net.dalmedex.icecore.basemodule.baseclasses.DeskIntegrationIntersectionFactory");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		//2
		Class toReturn = null;
		Map<String,Class> factoryTypeNames = new TreeMap<String,Class>();
		for (Iterator<ILineInterface> iter = panelArms.values().iterator(); iter.hasNext();)
		{
			ILineInterface ile = iter.next();
			toReturn = ile.getIntersectionFactoryClassName();
			if (toReturn != null)
				factoryTypeNames.put(toReturn.getName(),toReturn);
		}
			
		if (factoryTypeNames.size() == 1)
		{
			// Every panel arm that names a factory names the same one; arms returning null are
			// ignored.
			return factoryTypeNames.values().iterator().next();
		}
		//3 
		for (Iterator<ILineInterface> iter = panelArms.values().iterator(); iter.hasNext();)
		{
			ILineInterface ilineInterface = iter.next();
			if (ilineInterface != null)
			{
				// The factory classes are passed in name order, with duplicates removed.
				Class mixedFactoryClass = ilineInterface.getMixedIntersectionFactoryClassName(factoryTypeNames.values());
				if (mixedFactoryClass != null) return mixedFactoryClass;
			}
		}

		//4 This will look through all ilines in panelArms looking for alternative ilines. If all ilines 
		//that have alternative ilines for this intersection and all of their alternative ilines are the same
		//then return the factory class name for the alternative intersection factory.
		Vector<String> allAlternativeILinesTypeNames = new Vector<String>();
		Class newProductIntersection = null;
		for (Iterator<ILineInterface> iter = panelArms.values().iterator(); iter.hasNext();)
		{
			ILineInterface ilineInterface = iter.next(); 
			if (ilineInterface != null && ilineInterface instanceof BasicILine)
			{
				BasicILine basicILineInterface = (BasicILine) ilineInterface;  
				if (basicILineInterface.alternativeILineTypeIsAllowed())
				{
					String alternativeILineType = basicILineInterface.getAlternativeILineType();
					if (alternativeILineType != null)
					{
						if (!allAlternativeILinesTypeNames.contains(alternativeILineType))
							allAlternativeILinesTypeNames.add(alternativeILineType);
						
						if (newProductIntersection == null && alternativeILineType.equals(basicILineInterface.getILineType()))
						{
							newProductIntersection = basicILineInterface.getIntersectionFactoryClassName();
						}
					}
					else
					{
						allAlternativeILinesTypeNames.clear();
						break;
					}
				}
				else
				{
					//we can clear the vector because it only matters if ALL ilines have alternative ilines
					allAlternativeILinesTypeNames.clear();
					break;
				}
			}
		}
		// A size of one means every BasicILine arm named the same alternative type. It must also
		// be the type of at least one of those arms, which supplies the factory.
		if (allAlternativeILinesTypeNames.size() == 1 && newProductIntersection!= null)
		{
			return newProductIntersection;
		}
		//5 mixed intersection types
		StringBuffer map = new StringBuffer();
		for (Iterator<String> iter = factoryTypeNames.keySet().iterator(); iter.hasNext();)
			map.append(iter.next()); 
		if (mixedProductIntersectionFactoryClasses.get(map.toString())== null)
			return toReturn;
		else 
			return mixedProductIntersectionFactoryClasses.get(map.toString());
	}
	
	private boolean shouldBeNoPanelsFactory()
	{
		return panelArms.size() == 0;
	}
	/**
	 * To qualify as a deskIntegration intersection both panel arms must belong to the same ILine and there must be
	 * at least three arms: the common wall and two product sections
	 * @return true if this intersection should use the desk integration factory
	 */
	private boolean shouldBeDeskIntegrationFactory()
	{
		ILineInterface firstArm = null;
		for (Iterator<ILineInterface> iter = panelArms.values().iterator(); iter.hasNext();)
		{
			ILineInterface ilineInterface = iter.next(); 
			
			if (firstArm == null)
				firstArm = ilineInterface;
			else
				if (ilineInterface != firstArm)
					return false;
		}
		// The loop has shown the panel entries to be one object, which happens when a single ILine
		// passes through this point. The third arm must be a NoPanels line, since it is missing
		// from panelArms.
		return panelArms.size() == 2 && arms.size() > panelArms.size();
	}

	public String getIntersectionFactoryTypeName()
	{
		/* DESIGN
		 * 0. If this intersection has no panels, return a NoPanels intersection type; if it qualifies
		 * 		as a desk integration, return a DeskIntegration intersection type
		 * 1. If all of the arms come from the same product return the 
		 * 		ILineInterface.getIntersectionFactoryTypeName for that product
		 * 2. Search each ILine for a "getMixedIntersectionFactoryTypeName" method. Return this value if the method returns a name 
		 * 3. Search each ILine for alternative ILines. If all ILines supply the same alternative iline
		 * 		use the getIntersectionFactoryTypeName for the alternative iline
		 * 4. Look in the mixedProductIntersectionFactoryTypes map for a type name given the set of product types used in this intersection
		 */
		
		String toReturn = null;
//		0
		if (shouldBeNoPanelsFactory())
			return "NoPanelsIntersectionFactoryType";
		if (shouldBeDeskIntegrationFactory())
			return "DeskIntegrationIntersectionFactoryType";
//		1
		TreeSet<String> factoryTypeNames = new TreeSet<String>();
		for (Iterator<ILineInterface> iter = panelArms.values().iterator(); iter.hasNext();)
		{
			ILineInterface ile = iter.next();
			String ilineFactoryTypeName = ile.getIntersectionFactoryTypeName();
			if (ilineFactoryTypeName != null)
				factoryTypeNames.add(ilineFactoryTypeName);
		}
			
		if (factoryTypeNames.size() == 1)
		{
			return factoryTypeNames.first();
		}
		//2 
		for (Iterator<ILineInterface> iter = panelArms.values().iterator(); iter.hasNext();)
		{
			ILineInterface ilineInterface = iter.next();
			if (ilineInterface != null)
			{
				// The set is sorted and holds each name once.
				toReturn = ilineInterface.getMixedIntersectionFactoryTypeName(factoryTypeNames);
				if (toReturn != null) return toReturn;
			}
		}
		
		//3 This will look through all ilines in panelArms looking for alternative ilines. If all ilines 
		//that have alternative ilines for this intersection and all of their alternative ilines are the same
		//then return the factory type name for the alternative intersection.
		Vector<String> allAlternativeILinesTypeNames = new Vector<String>();
		String newProductIntersection = null;
		for (Iterator<ILineInterface> iter = panelArms.values().iterator(); iter.hasNext();)
		{
			ILineInterface ilineInterface = iter.next(); 
			if (ilineInterface != null && ilineInterface instanceof BasicILine)
			{
				BasicILine basicILineInterface = (BasicILine) ilineInterface;  
				if (basicILineInterface.alternativeILineTypeIsAllowed())
				{
					String alternativeILineType = basicILineInterface.getAlternativeILineType();
					if (alternativeILineType != null)
					{
						if (!allAlternativeILinesTypeNames.contains(alternativeILineType))
							allAlternativeILinesTypeNames.add(alternativeILineType);
						
						if (newProductIntersection == null && alternativeILineType.equals(basicILineInterface.getILineType()))
						{
							newProductIntersection = basicILineInterface.getIntersectionFactoryTypeName();
						}
					}
					else
					{
						allAlternativeILinesTypeNames.clear();
						break;
					}
				}
				else
				{
					//we can clear the vector because it only matters if ALL ilines have alternative ilines
					allAlternativeILinesTypeNames.clear();
					break;
				}
			}
		}
		if (allAlternativeILinesTypeNames.size() == 1 && newProductIntersection!= null)
		{
			return newProductIntersection;
		}
		
		//4 mixed intersection types
		StringBuffer map = new StringBuffer();
		for (Iterator iter = factoryTypeNames.iterator(); iter.hasNext();)
			map.append(iter.next()); 
		// This returns null when no mixed type is registered for this combination.
		return mixedProductIntersectionFactoryTypes.get(map.toString());
	}
	public void setConnectedWithArchWall(boolean b)
	{
		connctedWithArchWall= b;
	}

	public boolean isConnectedWithArchWall() {
		return connctedWithArchWall;
	}
	/**
	 * 
	 * @param iLine
	 * @return returns this intersection is from this iline
	 */
	public boolean isArmFor(ILineInterface iLine)
	{
		ILineInterface arm = null;
		for (Iterator<ILineInterface> iter = arms.values().iterator(); iter.hasNext();)
		{
			arm = iter.next();
			// Compared by identity, so an equal but different ILine object is not matched.
			if (iLine == arm)
				return true;
		}
		return false;
	}
	public boolean isFatIntersection()
	{
		return isFatIntersection;
	}
	public void setFatIntersection(boolean b)
	{
		this.isFatIntersection=b;
	}
	public boolean needsGetClassNameByTypeName()
	{
		// Always false for this class.
		return false;
	}
	private class ArmMap extends TreeMap<Rotation, ILineInterface> 
	{
		@Override
		public String toString() 
		{
			String toReturn = "Arms:";
			for (Iterator<Rotation> iter = this.keySet().iterator(); iter.hasNext();)
			{
				Rotation rotation = iter.next();
				ILineInterface iline = this.get(rotation);
				toReturn += "\n\t Rotation: " + rotation + " ILine: " + iline; 
						
			}
			return toReturn;
		}

	}
}
