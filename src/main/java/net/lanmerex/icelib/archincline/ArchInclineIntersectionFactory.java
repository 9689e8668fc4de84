/*
 * Builds ArchInclineIntersection entities for incline ilines. createNewIntersection looks up the
 * single incline intersection type and creates the intersection with that type's default option.
 * It then places the intersection at the computed intersection point and adds it to the tree.
 */
package net.lanmerex.icelib.archincline;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersectionFactory;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;

/***********************************************************
 * Creates the intersections for the arch incline.
 * 
 */
public class ArchInclineIntersectionFactory extends BasicIntersectionFactory
	{
	public ArchInclineIntersectionFactory(String id, TypeObject nextType, OptionObject nextOption)
		{
		super(id, nextType, nextOption);
		}

	public ArchInclineIntersectionFactory(String id, TypeObject nextType)
		{
		super(id, nextType);
		}

	public ArchInclineIntersectionFactory(String id, String outputText,
			TypeObject nextType, OptionObject nextOption, Point3fWithUndo nextBasePoint)
		{
		super(id, outputText, nextType, nextOption, nextBasePoint);
		}

	public TypeObject generateTypeObjectByIntersectionType(int armCount)
		{
		return Solution.typeObjectByName("Arch_Incline_Intersection_Type");
		}
	
	public GeneralIntersectionInterface createNewIntersection(ILineIntersection newIntersection)
		{
		// The arm count is passed on but does not affect the type chosen.
		TypeObject nextType = generateTypeObjectByIntersectionType(newIntersection.getArms().size());
		BasicIntersection rtnval = null;
		try
			{
			rtnval = new ArchInclineIntersection("ArchIncline Intersection", 
					nextType, nextType.getDefaultOption());
			rtnval.setBasePoint(newIntersection.getIntersectionPoint());
			addToTree(rtnval);
			}
		catch (NullPointerException e)
			{
			e.printStackTrace();
			}
		return rtnval;
		}
	}
