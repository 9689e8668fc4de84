package net.dalmedex.icecore.basemodule.util;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.FloatInputDialog;
import net.lanmerex.utilities.IceOptionPane;

/**
 * Lays entities out on a grid in the plan. The last spacings and entity class are kept so the next
 * call's dialogs start from them.
 */
public class EntityPlacer
{	
	private AppView appView = null;
	private float xSpacing = 100.0f;
	private float ySpacing = 100.0f;
	private Class entityClass = TransformableEntity.class;
	
	public EntityPlacer(AppView appView)
	{
		this.appView = appView;
	}
	
	/**
	 * Assume the vector of options all reference type of the selected entity.  Ask the user for 
	 * parameters for the placement of replicated entities.  Make the entities and place them
	 * @param options
	 */
	public void placeOptions(Vector<OptionObject> options)
	{
		Point3f startPoint = appView.getPlanInteractor().getPoint("Insertion Point");
		if (startPoint != null)
		{		
			// The return point may be null. Then rows never wrap and every entity lands on one
			// row.
			Point3f returnPoint = appView.getPlanInteractor().getPoint("Return Point");
			
			// get X Spacing
			Float xSpc = FloatInputDialog.showFloatInputDialog(appView.getMainFrame(), "X Spacing", xSpacing);
			if (xSpc != null)
			{
				// The spacing is kept even if a later prompt is cancelled. Cancelling any prompt
				// stops before anything is created or solved.
				xSpacing = xSpc;
				
				// get Y Spacing
				Float ySpc = FloatInputDialog.showFloatInputDialog(appView.getMainFrame(), "Y Spacing", ySpacing);
				if (ySpc != null)
				{
					ySpacing = ySpc;
					
					// Get the Entity Class
					String classString = IceOptionPane.showInputDialog(appView.getMainFrame(), "Entity Class", entityClass.getName());
					if (classString != null)
					{
						try
						{
							// entityClass only changes when the name resolves. An unknown name is
							// printed and nothing is created or solved.
							entityClass = Class.forName(classString);
							// make the entities
							Vector entities = new EntityCreator().createEntitiesForOptions(options, entityClass);
							
							// place the entities into the solution
							placeEntities(appView.getSolution(), entities, startPoint, returnPoint, xSpacing, ySpacing);
							
							// solve and fire model events
							appView.getSolution().solve();
							appView.getSolution().fireModelEvents();
						}
						catch (ClassNotFoundException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Place the list of Transformable Entities.  Give the user the option to change spacing.
	 * Assume the entities are just added to the end of a the solution.
	 * @param entities
	 */
	public void placeEntities(Vector<? extends TransformableEntity> entities)
	{
		Point3f startPoint = appView.getPlanInteractor().getPoint("Insertion Point");
		if (startPoint != null)
		{		
			Point3f returnPoint = appView.getPlanInteractor().getPoint("Return Point");
			
			// get X Spacing
			Float xSpc = FloatInputDialog.showFloatInputDialog(appView.getMainFrame(), "X Spacing", xSpacing);
			if (xSpc != null)
			{
				xSpacing = xSpc;
				
				// get Y Spacing
				Float ySpc = FloatInputDialog.showFloatInputDialog(appView.getMainFrame(), "Y Spacing", ySpacing);
				if (ySpc != null)
				{
					ySpacing = ySpc;
					
					// place entities into solution
					placeEntities(appView.getSolution(), entities, startPoint, returnPoint, xSpacing, ySpacing);
					
					// solve and fire model events
					appView.getSolution().solve();
					appView.getSolution().fireModelEvents();
				}
			}
		}
	}
	
	
	/**
	 * Add the given Vector of Entities to the List of Entities.  This is a static method that
	 * does not use any settings in this instance.
	 * @param solution
	 * @param entities
	 * @param startPoint
	 * @param returnPoint
	 * @param xSpacing
	 * @param ySpacing
	 */
	public static void placeEntities(Solution solution, Vector<? extends TransformableEntity> entities, Point3f startPoint, Point3f returnPoint, float xSpacing, float ySpacing)
	{
		// Each entity is placed before X advances, and the row wraps once X passes returnPoint.x.
		// Rows go down (Y decreases) and Z is always 0. Example: start x 0, spacing 100, return x
		// 250 gives x 0, 100, 200, then the fourth entity goes to (0, -100).
		float currentX = startPoint.x;
		float currentY = startPoint.y;
		for (TransformableEntity transformable : entities)
		{
			transformable.setBasePoint(currentX, currentY, 0);
			solution.addToTree(transformable);
			currentX += xSpacing;
			if (returnPoint != null && currentX > returnPoint.x)
			{
				currentX = startPoint.x;
				currentY -= ySpacing;
			}
		}
	}
}
