/*
 * Static helpers for the trigger system. They build one trigger per trigger space of an entity's
 * current option and type, then destroy those triggers, register them with a manager, or detach
 * listeners from them. They also take apart point strings, which are either a plain "x,y,z" or a
 * name with an optional "(x,y,z)" offset and an optional "[a,b]" parameter list.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class  TriggerUtilities
{
	/**
	 * The three generators are created once and shared, so every caller of
	 * getTriggerObjectGenerator gets the same instance for a given shape.
	 */
	private static TriggerObjectGenerator triggerLineGenerator = new TriggerLineGenerator();
	private static TriggerObjectGenerator triggerPointGenerator = new TriggerPointGenerator();
	private static TriggerObjectGenerator triggerCubeGenerator = new TriggerCubeGenerator();

	public static TriggerObjectGenerator getTriggerObjectGenerator(boolean hasStartPoint, boolean hasEndPoint)
	{
		// Start and end points give the line generator, a start point alone gives the point
		// generator, and neither gives the cube generator. An end point without a start point
		// returns null.
		if (true == hasStartPoint && true == hasEndPoint)
			return triggerLineGenerator;
		else if (true == hasStartPoint && false == hasEndPoint)
			return triggerPointGenerator;
		else if (false == hasStartPoint && false == hasEndPoint)
			return triggerCubeGenerator;
		else
			return null;
	}

	/**
	 * Returns null rather than an empty collection when the type or option is null, when there are
	 * no trigger spaces, or when the collection of spaces is empty. Otherwise it returns one
	 * trigger per space, in the order the spaces are iterated.
	 */
	public static Collection<TriggerInterface> buildTriggersForEntity(TransformableEntity entity)
	{
		Collection<TriggerInterface> retVal = null;
		TypeObject type = entity.getCurrentType();
		OptionObject option = entity.getCurrentOption();
		if(type != null && option != null)
		{
			Collection<TriggerSpace> triggerSpaces = option.getTriggerSpaces(type.getId(), true);
			if(triggerSpaces != null)
			{
				for (TriggerSpace space : triggerSpaces)
				{
					// Creating the vector lazily is what makes an empty set of spaces produce
					// null.
					if (retVal == null) retVal = new Vector<TriggerInterface>();
					retVal.add(space.createTrigger(entity));
				}
			}
		}
		else
		{
			System.err.println("Type or Option is null. Problems!!!!!!!!!!!!!!");
		}
		return retVal;
	}

	/**
	 * A null collection is ignored. Otherwise the caller's collection is empty afterwards, so it
	 * must be a modifiable collection.
	 */
	public static void destroyTriggers(Collection<TriggerInterface> triggers)
	{
		if (triggers != null)
		{
			for (TriggerInterface trigger : triggers)
			{
				trigger.destroy();
			}
			triggers.clear();
		}

	}

	/**
	 * Does nothing if either argument is null; triggers are added one by one in iteration order.
	 */
	public static void addTriggersToTriggerManager(TriggerManager manager, Collection<TriggerInterface> triggers)
	{
		if (triggers != null && manager != null)
		{
			for (TriggerInterface trigger : triggers)
			{
				manager.addTrigger(trigger);
			}
		}
	}

	// An absolute point is a plain "x,y,z" string without offset or parameter parts
	private static boolean isAbsolutePoint(String inString)
	{
		return (inString != null) && (-1 < inString.indexOf(',')) && (-1 == inString.indexOf('(')) && (-1 == inString
				.indexOf('['));
	}

	/**
	 * "1.5,0,2" gives (1.5, 0, 2). "1,2" has two tokens, so a message is logged and null is
	 * returned, and "a,b,c" fails to parse with the same result. Named strings such as
	 * "Corner(0,1,0)" are not absolute and give null without any message.
	 */
	public static Point3f getAbsolutePoint(String inString)
	{
		Point3f retVal = null;
		if (true == isAbsolutePoint(inString))
		{
			StringTokenizer strTok = new StringTokenizer(inString, ",");
			if (3 == strTok.countTokens())
			{
				float x = 0.0f;
				float y = 0.0f;
				float z = 0.0f;
				try
				{
					x = Float.parseFloat(strTok.nextToken());
					y = Float.parseFloat(strTok.nextToken());
					z = Float.parseFloat(strTok.nextToken());
					retVal = new Point3f(x, y, z);
				}
				catch (NumberFormatException nfe)
				{
					System.out.println("[TriggerUtilities:setAbsoluteOrNamedPoint] Issues trying to parse a point3f from " +
							inString + ", parsing error.");
				}
			}
			else
			{
				System.out.println("[TriggerUtilities:setAbsoluteOrNamedPoint] Issues trying to parse a point3f from " +
						inString + ", number of tokens is wierd.");
			}
		}
		return retVal;
	}

	/**
	 * The inverse of getAbsolutePoint. An absolute "1,2,3" gives null, while "Corner(0,1,0)[a,b]"
	 * gives "Corner" and a bare "Corner" is returned unchanged.
	 */
	public static String getNamedPoint(String inString)
	{
		String retVal = null;
		if (false == isAbsolutePoint(inString))
		{
			retVal = inString;
			retVal = removeOffsetAndParametersFromNamedPoint(retVal);
		}
		return retVal;
	}

	/**
	 * Parses the text between the first '(' and the first ')'. "Corner(0,1,0)" gives (0, 1, 0). It
	 * returns null when either parenthesis is missing or when the inner text is not a valid x,y,z.
	 */
	public static Point3f getOffsetPoint(String inString)
	{
		Point3f retVal = null;
		if (inString != null)
		{
			int offsetParensStart = inString.indexOf('(');
			int offsetParensEnd = inString.indexOf(')');
			if (-1 != offsetParensStart && -1 != offsetParensEnd)
			{
				String offsetString = inString.substring(offsetParensStart + 1, offsetParensEnd);
				retVal = getAbsolutePoint(offsetString);
			}
		}
		return retVal;
	}

	/**
	 * Takes the same slice as getOffsetPoint but returns the raw text without parsing it.
	 * "Corner(0,1,0)" gives "0,1,0".
	 */
	public static String getOffsetPointAsString(String inString)
	{
		String retVal = null;
		if (inString != null)
		{
			int offsetParensStart = inString.indexOf('(');
			int offsetParensEnd = inString.indexOf(')');
			if (-1 != offsetParensStart && -1 != offsetParensEnd)
			{
				retVal = inString.substring(offsetParensStart + 1, offsetParensEnd);
			}
		}
		return retVal;
	}

	/**
	 * Splits the text between the first '[' and the first ']' on commas. "P[a,b]" gives {"a","b"}.
	 * StringTokenizer skips empty tokens, so "P[a,,b]" also gives two entries and "P[]" gives
	 * null, not an empty array.
	 */
	public static String[] getParameters(String inString)
	{
		String[] retVal = null;
		if (inString != null)
		{
			int paramBracketsStart = inString.indexOf('[');
			int paramBracketsEnd = inString.indexOf(']');
			if (-1 != paramBracketsStart && -1 != paramBracketsEnd)
			{
				String paramString = inString.substring(paramBracketsStart + 1, paramBracketsEnd);
				StringTokenizer strTok = new StringTokenizer(paramString, ",");
				if (0 < strTok.countTokens())
				{
					retVal = new String[strTok.countTokens()];
					for (int i = 0; i < retVal.length; ++i)
					{
						retVal[i] = strTok.nextToken();
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Cuts at the first '(' and then at the first '[' in what is left. That strips both suffixes
	 * in either order: "P[x](1,2,3)" becomes "P[x]" and then "P".
	 */
	private static String removeOffsetAndParametersFromNamedPoint(String inString)
	{
		String retVal = inString;
		if (retVal != null)
		{
			int offsetParensStart = retVal.indexOf('(');
			if (-1 != offsetParensStart)
			{
				retVal = retVal.substring(0, offsetParensStart);
			}
			int paramBracketsStart = retVal.indexOf('[');
			if (-1 != paramBracketsStart)
			{
				retVal = retVal.substring(0, paramBracketsStart);
			}
		}
		return retVal;
	}

	/**
	 * The collection must not be null. It is emptied after the listener has been removed from each
	 * trigger.
	 */
	public static void clearTriggerListeners(TriggerListenerInterface listener, Collection<TriggerInterface> triggers)
	{
		for (TriggerInterface trigger : triggers)
		{
			trigger.removeTriggerListener(listener);
		}
		triggers.clear();
	}

	/**
	 * Destroys each request and then empties the collection. The listener argument is not
	 * consulted.
	 */
	public static void clearTriggerRequestListeners(TriggerRequesterInterface listener, Collection<TriggerRequest> triggerRequests)
	{
		for (TriggerRequest request : triggerRequests)
		{
			request.destroy();
		}
		triggerRequests.clear();
	}
}
