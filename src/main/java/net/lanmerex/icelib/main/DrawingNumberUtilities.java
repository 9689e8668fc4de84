package net.lanmerex.icelib.main;

public class DrawingNumberUtilities
{
	/**
	 * Applies a drawing attribute value to the entity if its type has that priority.
	 * A null value is applied as an empty string.
	 * @param node
	 * @param attributeName
	 * @param value
	 */
	public static void applyDrawingAttribute(DrawingNumberEntity node, String attributeName, String value)
	{   
		// A null value is turned into an empty string.
		if (value == null) 
			value = "";
		
		// Attributes the current type has no priority for are ignored without notice.
		if( node.getCurrentType().containsPriority(attributeName))   
			node.applyChangesForAttribute(attributeName, value); 
	}
	
	public static void getDrawingsForEntity(EntityObject entity, DrawingNumber drawingNumber)
	{
		// Collects the drawing numbers of every DrawingNumberEntity child, not only the first one.
		for (EntityObject constituent : entity.getChildrenVector())
		{
			// Only direct children are checked. Other child types are skipped and not searched
			// below.
			if (constituent instanceof DrawingNumberEntity)
			{
				((DrawingNumberEntity)constituent).getDrawingNumber(drawingNumber);
			}
		}
	}
}
