/*
 * Intersection entity for incline ilines. Whatever arm count is passed, its type is looked up by
 * the one fixed name, and it never responds to picking: pick returns null and touch returns false.
 */
package net.lanmerex.icelib.archincline;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;

/***********************************************************
 * This class will help manage the intersections on an incline.
 * Non-factory intersection calculations.
 *
 */
public class ArchInclineIntersection extends BasicIntersection
	{
	public ArchInclineIntersection(String id, TypeObject nextType, OptionObject nextOption)
		{
		super(id, nextType, nextOption);
		}

	protected TypeObject generateTypeObjectByIntersectionType(int armCount)
		{
		return Solution.typeObjectByName("Arch_Incline_Intersection_Type");
		}

	public TransformableEntity pick(Ray newRay)
		{
		return null;
		}

	public boolean touch(Ray newRay)
		{
		return false;
		}
	}
