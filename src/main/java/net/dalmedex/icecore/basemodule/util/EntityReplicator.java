/*
 * Builds a sheet of option variants. For each selected EntityObject, doAction clones its top-level
 * ancestor (the child of the solution) once per possible option of the entity's type, pairs each
 * clone with a small text label in a Configuration, and adds them all to the solution. Each clone
 * then gets its option's indicator attribute values and the solution is solved. Clones whose
 * entity did not end up on that option are destroyed, and the rest are laid out in rows from
 * startPoint, wrapping past returnPoint.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCornerWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurface;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class EntityReplicator extends Command
{
	/**
	 * Horizontal gap added after each clone's width, both while cloning and while laying out rows;
	 * Y_SPACING is the extra drop between rows.
	 */
	public static final float X_SPACING = 50;
	public static final float Y_SPACING = 50;
	
	Vector<Selectable> entities = null;
	/**
	 * startPoint must not be null because locateConfigurations reads its x and y; returnPoint may
	 * be null, and then all configurations go in a single row.
	 */
	Point3f startPoint = null;
	Point3f returnPoint = null;
	
	/**
	 * Replicate the given entities for all possible options.
	 */
	public EntityReplicator(Solution solution, Vector<Selectable> entities, Point3f startPoint, Point3f returnPoint)
	{
		super(solution, true);
		this.entities = entities;
		this.startPoint = startPoint;
		this.returnPoint = returnPoint;
	}
	
	/**
	 * The steps must run in this order. Options are applied before the first solve so that solving
	 * can reject an option, and validity is checked only after that solve. Invalid clones are
	 * destroyed before layout so the survivors are packed without gaps. Always returns true.
	 */
	@Override
	protected boolean doAction()
	{
		// replicate for all possible options:
		Vector<Configuration> configurations = replicateForAllPossibleOptions(solution, entities);
		
		// configure to option
		configureToOption(configurations);
		
		// solve
		solution.solve();
		
		// remove invalid configurations
		Vector<Configuration> invalidConfigurations = removeInvalidConfigurations(configurations);
		
		// destroy the invaid configurations
		destroyConfigurations(invalidConfigurations);
		
		// relocate the remaining configurations
		locateConfigurations(configurations, startPoint, returnPoint);
		
		// solve and fire model events
		solution.solve();
		solution.fireModelEvents();
		
		return true;
	}
	
	/**
	 * Clones go first into a separate Solution and are merged into the real one at the end. Before
	 * it is moved, a running offset grows by the clone's own width plus X_SPACING. With widths 100
	 * and 200, the first clone moves 150 and the second 400, clear of the originals and of each
	 * other. Selectables that are not EntityObjects are skipped.
	 */
	private Vector<Configuration> replicateForAllPossibleOptions(Solution solution, Vector<Selectable> entities)
	{
		float currentXOffset = 0;
		Vector<Configuration> configurations = new Vector<Configuration>();
		Solution replicatedEntities = new Solution();
		for (Selectable selectable : entities)
		{
			if (selectable instanceof EntityObject)
			{
				EntityObject origEntity = (EntityObject)selectable;
				// find a place in the hierarchy where we can clone the snap set without messing stuff up
				EntityObject snapSet = getChildOfSolutionAncestor(origEntity);
				// Null when neither the entity nor any ancestor has a Solution as parent; the
				// entity is then reported and skipped.
				if (snapSet != null)
				{
					
					// get options to generate configurations for
					Vector<OptionObject> options = getPossibleOptions(origEntity);
					for (OptionObject option : options)
					{
						// clone
						EntityObject clonedSnapSet = (EntityObject)snapSet.clone();
						EntityObject clonedEntity = findClonedEquivalent(origEntity, clonedSnapSet);
						
						if(clonedEntity != null)	
						{ 
							// relocate the clone
							currentXOffset += getBoundsForEntity(clonedSnapSet).getWidth() + X_SPACING;
							clonedSnapSet.translateBasePoint(currentXOffset, 0, 0, false);
							
							// add to replicated solution
							replicatedEntities.addToTree(clonedSnapSet);
							
							// create text
							TextEntity text = new TextEntity("text", Solution.typeObjectByName("TextType"));
							text.setFont(new Font("SansSerif", Font.PLAIN, 2));
							replicatedEntities.addToTree(text);
							Configuration entityOptionConfig = new Configuration(clonedSnapSet, clonedEntity, option, text);
							configurations.add(entityOptionConfig);
						}
						else
						{
							System.err.println("Cannot find cloned equivalent for: " + origEntity);
						}
					}
				}
				else 
				{
					System.err.println("Problems with entity: " + origEntity);
				}
			}
		}
		solution.addSolution(replicatedEntities);
		return configurations;
	}
	
	/**
	 * Destroy the given configurations.
	 * @param configurations
	 */
	private void destroyConfigurations(Vector<Configuration> configurations)
	{
		for (Configuration configuration : configurations)
		{
			configuration.destroy();
		}
	}
	
	/**
	 * Label each configuration with its option and configure it to that option.
	 * @param configurations
	 */
	private void configureToOption(Vector<Configuration> configurations)
	{
		for (Configuration configuration : configurations)
		{
			configuration.text.setText(configuration.option.getId() + " - " + configuration.option.getDescription());
			configuration.configureToOption();
		}
	}
	
	/**
	 * Places each configuration at the current point, then decides where the next one goes. The
	 * wrap test uses the x just placed, so one item may sit past returnPoint.x before the row
	 * ends, and the row drop uses only that last item's height. Example: start x 0, return x 500,
	 * widths 300: items go at 0, 350 and 700, then the fourth starts a new row at x 0, 350 lower.
	 */
	private void locateConfigurations(Vector<Configuration> configurations, Point3f startPoint, Point3f returnPoint)
	{
		float currentXOffset = startPoint.x;
		float currentYOffset = startPoint.y;
		for (Configuration configuration : configurations)
		{
			configuration.locate(currentXOffset, currentYOffset);
			Rectangle2D bounds = configuration.bounds;
			if (returnPoint != null && currentXOffset > returnPoint.x)
			{
				currentXOffset = startPoint.x;
				currentYOffset -= bounds.getHeight() + Y_SPACING;
			}
			else
			{
				currentXOffset += bounds.getWidth() + X_SPACING;
			}
		}
	}
	
	/**
	 * Removes the invalid configurations from the passed vector in place and returns them, so the
	 * caller's list keeps only the valid ones.
	 */
	private Vector<Configuration> removeInvalidConfigurations(Vector<Configuration> configurations)
	{
		Vector<Configuration> invalidConfigurations = new Vector<Configuration>();
		for (Configuration configuration : configurations)
		{
			if (configuration.isInvalid())
			{
				invalidConfigurations.add(configuration);
			}
		}
		configurations.removeAll(invalidConfigurations);
		return invalidConfigurations;
	}
	
	/**
	 * Find the entity in the search space that was cloned from the given entity.
	 * @param longerLivedEntity
	 * @param searchSpace
	 * @return the cloned entity, or null if none is found
	 */
	private static EntityObject findClonedEquivalent(EntityObject longerLivedEntity, EntityObject searchSpace)
	{
		EntityObject equivalent = null;
		// Walks the clone breadth-first and takes the first entity whose recorded cloned-from hash
		// code equals the original's hashCode.
		Iterator iter = new EnumerationIterator(searchSpace.breadthFirstEnumeration());
		while (iter.hasNext())
		{
			EntityObject entity = (EntityObject)iter.next();
			if (entity.getClonedFromEntityHashCode() == longerLivedEntity.hashCode())
			{
				equivalent = entity;
				break;
			}
		}
		return equivalent;
	}
	
	/**
	 * Only a TypeableEntity has options; for anything else the empty vector means no
	 * configurations are made for that entity.
	 */
	private Vector<OptionObject> getPossibleOptions(EntityObject entity)
	{
		Vector<OptionObject> options = new Vector<OptionObject>();
		if (entity instanceof TypeableEntity)
		{
			TypeableEntity typable = (TypeableEntity)entity;
			options = typable.getCurrentType().getPossibleOptionVector();
		}
		return options;
	}
	
	/**
	 * Size used for spacing clones, of which callers use only width and height. It is 100 by 100
	 * by default, or the real bounds of a GeneralSnapSet. For another TransformableEntity the
	 * width is the larger dimension, so X 30 and Y 60 give 60 wide by 30 high.
	 */
	public static Rectangle2D getBoundsForEntity(EntityObject entity)
	{
		Rectangle2D bounds = new Rectangle2D.Float(0,0,100,100);
		if (entity instanceof GeneralSnapSet)
		{
			bounds = ((GeneralSnapSet)entity).getRealBounds(0);
		}
		else
		{
			if (entity instanceof TransformableEntity)
			{
				TransformableEntity transformable = (TransformableEntity)entity;
				float w = transformable.getXDimension();
				float h = transformable.getYDimension();
				if (w > h)
				{
					bounds = new Rectangle2D.Float(0, 0, w, h);
				}
				else
				{
					bounds = new Rectangle2D.Float(0, 0, h, w);
				}
				return bounds;
			}
		}
		return bounds;
	}
	
	/**
	 * Find the entity, or the ancestor of it, whose parent is the solution.
	 * @param entity
	 * @return that entity, or null if there is none
	 */
	private EntityObject getChildOfSolutionAncestor(EntityObject entity)
	{
		EntityObject child = entity;
		while (child != null)
		{
			if (child.getParentEntity() instanceof Solution)
			{
				return child;
			}
			child = child.getParentEntity();
		}
		return null;
	}
		
	/**
	 * One cloned variant: the top-level clone, the selected entity's copy inside it, the option to
	 * apply and its label. bounds is measured once here, before the option is applied and the
	 * solution solved, and locateConfigurations uses that size.
	 */
	class Configuration
	{
		Rectangle2D bounds = null;
		EntityObject snapSet = null;
		EntityObject entity = null;
		OptionObject option = null;
		TextEntity text = null;
		
		Configuration(EntityObject snapset, EntityObject entity, OptionObject option, TextEntity text)
		{
			this.snapSet = snapset;
			this.entity = entity;
			this.option = option;
			this.text = text;
			bounds = getBoundsForEntity(snapset);
		}
		
		public void destroy()
		{
			snapSet.destroy();
			text.destroy();
		}
		
		/**
		 * Turns the absolute target into a relative move from the clone's current base point, then
		 * puts the label 25 units above the target point.
		 */
		public void locate(float x, float y)
		{
			Point3f currentPoint = snapSet.getBasePoint3f();
			float xOffset = x - currentPoint.x;
			float yOffset = y - currentPoint.y;
			snapSet.translateBasePoint(xOffset, yOffset, 0, false);
			text.setBasePoint(x, y + 25, 0);
		}
		
		/**
		 * Invalid when, after solving, the entity's current option is not the same object as the
		 * option it was given; entities that are not TypeableEntity are never invalid.
		 */
		public boolean isInvalid()
		{
			if (entity instanceof TypeableEntity &&
				((TypeableEntity)entity).getCurrentOption() != option)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		
		/**
		 * Simply loop through the indicator attributes of this configuration's option and 
		 * apply them to the entity.
		 */
		void configureToOption()
		{
			OptionObject option = this.option;
			for (Attribute attribute : option.getAttributeList().values())
			{
				if (attribute.isIndicator())
				{
					String value = attribute.getValueAsString();
					if (OptionAttributeProxy.isMultiValueAttribute(value))
					{
						// the last of the multiple values is used
						Iterator multiValues = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value).iterator();
						while (multiValues.hasNext())
						{
							value = (String)multiValues.next();
						}
					}
					// set the worksurface length directly through its segment
					if (entity instanceof BasicWorksurface &&
						"Worksurface_WidthA".equals(attribute.getKey()))
					{
						// The length is first passed to checkLengthChange and then fixed with
						// userHardCodeLength; the value must parse as a float, or a
						// NumberFormatException leaves doAction.
						WorksurfaceSegment worksurfaceSegment = ((BasicWorksurface)entity).getSegment();
						float val = Float.parseFloat(value);
						worksurfaceSegment.checkLengthChange(val, false, false);
						worksurfaceSegment.userHardCodeLength(val);
					}
					if (entity instanceof BasicCornerWorksurface &&
						("Worksurface_WidthA".equals(attribute.getKey()) ||
						 "Worksurface_WidthB".equals(attribute.getKey()) ||
						 "Worksurface_DepthA".equals(attribute.getKey()) ||
						 "Worksurface_DepthB".equals(attribute.getKey())))
					{
						// On a corner worksurface each width sets one arm's length, and each depth
						// is written to both depth attributes of that arm's worksurface.
						if ("Worksurface_WidthA".equals(attribute.getKey()))
						{
							WorksurfaceSegment arm = ((BasicCornerWorksurface)entity).getArm1Segment();
							float val = Float.parseFloat(value);
							arm.checkLengthChange(val, false, false);
							arm.userHardCodeLength(val);
						}
						else if ("Worksurface_WidthB".equals(attribute.getKey()))
						{
							WorksurfaceSegment arm = ((BasicCornerWorksurface)entity).getArm2Segment();
							float val = Float.parseFloat(value);
							arm.checkLengthChange(val, false, false);
							arm.userHardCodeLength(val);
						}
						else if ("Worksurface_DepthA".equals(attribute.getKey()))
						{
							ILineWorksurfaceInterface ws = ((BasicCornerWorksurface)entity).getArm1Segment().getMyWorksurface();
							ws.modifyAttributeValue("Worksurface_DepthA", value);
							ws.modifyAttributeValue("Worksurface_DepthB", value);
						}
						else if ("Worksurface_DepthB".equals(attribute.getKey()))
						{
							ILineWorksurfaceInterface ws = ((BasicCornerWorksurface)entity).getArm2Segment().getMyWorksurface();
							ws.modifyAttributeValue("Worksurface_DepthA", value);
							ws.modifyAttributeValue("Worksurface_DepthB", value);
						}
					}
					else
					{
						// This else belongs only to the corner test. On any other entity, every
						// indicator attribute also goes to applyChangesForAttribute, including a
						// Worksurface_WidthA already applied to the segment above.
						entity.applyChangesForAttribute(attribute.getKey(), value);
					}
				}
			}
		}
	}
}
