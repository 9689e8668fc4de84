/*
 * Builds a layout of clones of the selected typeable entities, one clone for each combination of
 * their indicator attribute values. doAction runs three steps in order. First,
 * replicateForAllPossibleIndicators collects each entity's visible, non-material indicator values
 * and expands them into a cross product of Configuration objects. For each one it clones the
 * entity's top-level ancestor, applies the values, and adds the clone plus a text label to a new
 * Solution that is merged into the current one. Then configureToOption gives every Configuration
 * 50 by 50 bounds, and locateConfigurations moves each clone and label into rows starting at
 * startPoint.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Logger;

public class EntityReplicatorCommand extends Command {
	private static Logger logger = Logger.getLogger(EntityReplicatorCommand.class);

	/**
	 * Selection to replicate; any element that is not an EntityObject aborts the command with
	 * NonEntityObjectException, while non-typeable ones are skipped.
	 */
	Vector<Selectable> entities;

	/**
	 * Gap added between neighbouring replicas, both when clones are first offset and when they are
	 * laid out in rows.
	 */
	public static final float X_SPACING = 50;
	public static final float Y_SPACING = 50;
	/**
	 * startPoint is where the layout cursor begins; returnPoint's x, when non-null, is the column
	 * past which layout wraps to a new row below.
	 */
	Point3f startPoint;
	Point3f returnPoint;

    public EntityReplicatorCommand(Solution solution, Vector<Selectable> entities, Point3f startPoint, Point3f returnPoint) {
		super(solution, true);
		this.entities = entities;
		this.startPoint = startPoint;
		this.returnPoint = returnPoint;
	}

	@Override
	protected boolean doAction() {
        // Order matters: replication sets each Configuration's clone and label, and
        // configureToOption sets the bounds, and locateConfigurations reads all three.
        Vector<Configuration> cs = replicateForAllPossibleIndicators(solution, entities);
		configureToOption(cs);
		locateConfigurations(cs, startPoint, returnPoint);
		solution.solve();
		solution.fireModelEvents();
		return true;

	}

	@SuppressWarnings("unchecked")
	private Vector<Configuration> replicateForAllPossibleIndicators(Solution solution, Vector<Selectable> entities) {
		// xLocation carries over across all selected entities, so each clone is offset further
		// than the last: widths 100 then 80 give offsets 150 then 280.
		float xLocation = 0;
		Vector<Configuration> allConfigs = new Vector<Configuration>();
		// Every clone and label goes into this separate Solution, which is merged into the target
		// once, after all entities are processed.
		Solution replicaSolution = new Solution();

		for (Selectable selectable : entities) {
	        if (!(selectable instanceof EntityObject))
	            throw new NonEntityObjectException();
			EntityObject entityObject = (EntityObject)selectable;

	        if (!(entityObject instanceof TypeableEntity))
	            continue;

	        // The clone is taken of the ancestor whose parent is a Solution, so the whole
	        // top-level assembly is copied; entities with no such ancestor are skipped.
	        EntityObject parent = this.getChildOfSolutionAncestor(entityObject);
	        if (parent == null)
	        	continue;

			// make a vector for each attribute, with a pair for each possible attribute
			Vector<Pair<String, Vector<OptionProxyValue>>> pairs = new  Vector<Pair<String, Vector<OptionProxyValue>>>();
			for (String key: entityObject.getAttributeKeys()) {
				Vector<OptionProxyValue> atts = getAttributeValues(entityObject, key);
				if (atts != null) {
					pairs.add(new Pair<String, Vector<OptionProxyValue>>(key, atts));
				}
			}

			Vector<Configuration> cs = new Vector<Configuration>();
			// Seeded with one empty configuration so the expansion has something to multiply; with
			// no indicator attributes the result is a single clone with no attribute changes.
			cs.add(new Configuration());
			logger.debug("------------     Indicators:     ----------------------");
			for (Pair<String, Vector<OptionProxyValue>> p: pairs)
			 logger.debug(p);
			logger.debug("-------------------------------------------------------");

			// pairs becomes a list of all possible configurations
			for(Pair<String, Vector<OptionProxyValue>> pair: pairs) {
				// Each attribute multiplies the list by its value count: copies for values 1..n-1
				// are appended from the first oldSize entries, then value 0 is added to those
				// entries in place, after the copies so the copies don't get it too. Example: A
				// {a0,a1} then B {b0,b1,b2} gives [a0 b0],[a1 b0],[a0 b1],[a1 b1],[a0 b2],[a1 b2].
				// An attribute with no values leaves the list unchanged.
				int oldSize = cs.size();

				String attributeNameString = pair.first;
				Vector<OptionProxyValue> attributeValues = pair.second;
				int thisAttributeValues = attributeValues.size();

				for (int a = 1; a < thisAttributeValues; a++) { // Start at 1: the first value is added to the existing configurations below.
					Pair<Object, OptionProxyValue> newPair = new Pair<Object, OptionProxyValue>(attributeNameString, attributeValues.elementAt(a));
					for (int c = 0; c < oldSize; c++) {
						Configuration template = cs.elementAt(c);
						// The copy gets its own vector of pairs, so appending to it leaves the
						// template untouched.
						Configuration config = new Configuration(template);
						config.addAttributePair(newPair);
						cs.add(config);
					}
				}

				// For the first attributeValue, just add it to the existing configurations
				if (thisAttributeValues > 0) {
					for (int z = 0; z < oldSize; z++) {
						Pair<Object, OptionProxyValue> newPair = new Pair<Object, OptionProxyValue>(attributeNameString, attributeValues.elementAt(0));
						Configuration config = cs.elementAt(z);
						config.addAttributePair(newPair);
					}
				}
			}

			int max = 0;
			
			// Generate X copies with all different possibilities of attributes
			for (Configuration c: cs) {

				EntityObject original = parent;
				// The whole ancestor is cloned again for every configuration; newEntity is the
				// clone's counterpart of the selected entity, found by the hash code recorded at
				// cloning.
				EntityObject cloned = (EntityObject)original.clone();

				EntityObject newEntity = findClonedEquivalent(entityObject, cloned);
				if (newEntity != null) {
					logger.info(newEntity.hashCode() + " Cloned From: " + entityObject.hashCode());

					xLocation += getBoundsForEntity(cloned).getWidth() + X_SPACING;

					cloned.translateBasePoint(xLocation, 0, 0, false);
					replicaSolution.addToTree(cloned);
					// Attach title node to the base point
					TextEntity text = new TextEntity("TextEnt", Solution.typeObjectByName("TextType"));
					text.setFont(new Font("SansSerif", Font.PLAIN, 2));
					// The label shows toString's fixed-width form of the chosen attribute values.
					text.setText(c.toString());
					replicaSolution.addToTree(text);
	
					// locate needs both snapSet and text; a configuration whose clone lookup fails
					// never gets them and is not added to allConfigs.
					c.snapSet = cloned;
					c.text = text;    // Text handle for  positioning
					allConfigs.add(c);
	
					// Configure the attributes for the replicated entity
	
					for (Pair<Object, OptionProxyValue> a : c.attributes) {
						// Each chosen value becomes an explicit attribute on the cloned
						// counterpart, marked as not inheriting, edited by the user and already
						// confirmed.
						if (newEntity instanceof TypeableEntity) {
							TypeableEntity t = (TypeableEntity) newEntity;

							Object s = a.first;
							// The pair's first element is always the String attribute name put
							// there by the expansion above.
							String key = (String) s;
							t.createNewAttribute(key, a.second.getValue());
							t.getAttributeObject(key).setLikeToInherit(false);
							t.getAttributeObject(key).setEditedByUser(true);
							t.getAttributeObject(key).setAlreadyConfirmed(true);
							t.traverseSetEditedByUser(true);
						}
					}
				} else {
					logger.warn("Cannot find cloned equivalent for: " + entityObject);
				}
				// max is tested before it is incremented, so the loop breaks after the 52nd
				// configuration of an entity is processed, when max was 51.
				if (max++ > 50) {
					logger.warn(" More than 50 configurations found... breaking");
					break;
				}
			}
		}

		// The replicas are merged into the target solution in a single step.
		solution.addSolution(replicaSolution);

		logger.debug(" Configurations (" + allConfigs.size() + "):");
		for (Configuration config: allConfigs) {
			logger.debug("___" + config);
		}
		return allConfigs;
	}

	/** Return a list of possible values for this attribute, or null if it is not a visible, non-material indicator */
	private Vector<OptionProxyValue> getAttributeValues(EntityObject entity, Object key) {

		// Both the attribute and its proxy must exist; otherwise null is returned and the key
		// takes no part in the cross product.
		Attribute att = entity.getAttributeObject((String)key);
		AttributeProxy  attProx = entity.getAttributeProxy((String)key);
		// material attributes are filtered out
		if (att != null && attProx != null && att.isIndicator() && !attProx.isMaterial() && att.isVisible()) {
			return getPossibleAttributeList(entity, key);
		}
		else
			return null;
	}

	/** Fill out list of possible attributes */
	private Vector<OptionProxyValue> getPossibleAttributeList(EntityObject entity, Object key) {
		// The entity is cast to TypeableEntity; both callers pass only typeable entities.
		TypeableEntity tEntity = (TypeableEntity) entity;
		// The current option is kept so its values are counted even if the option is not
		// available.
		OptionObject curOption = tEntity.getCurrentOption();

		Vector possOptions = tEntity.getPossibleOptions();
		Vector<OptionProxyValue> possValues;

		OptionObject oo = null;

		Attribute qattp = null;
		possValues = new Vector<OptionProxyValue>();
		for (int j = 0; j < possOptions.size(); j++) {
			oo = (OptionObject) (possOptions.get(j));

			// An option contributes when expired attributes are shown globally, when it is
			// available, or when it is the entity's current option.
			if (IceApp.SHOW_EXPIRED_ATTRIBUTES || oo.isAvailable() || oo == curOption) {
				qattp = oo.getAttributeObject((String)key);

				if (qattp != null) {
					String value = qattp.getValueAsString();
					// A multi-value string is split into single indicator values, each added once
					// according to OptionProxyValue equality.
					if (value != null && OptionAttributeProxy.isMultiValueAttribute(value)) {

						Iterator<String> singleValueIterator = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value).iterator();

						while (singleValueIterator.hasNext()) {
							OptionProxyValue opv = new OptionProxyValue(singleValueIterator.next(), qattp.getAttributeProxy());
							if (!possValues.contains(opv)) {
								possValues.add(opv);
							}
						}
					} else {
						OptionProxyValue opv = new OptionProxyValue(qattp.getValueAsString(), qattp.getAttributeProxy());
						boolean containsValue = possValues.contains(opv);
						if (!containsValue) {
							// Only single values record whether their option is unavailable;
							// values split from a multi-value string are not marked.
							opv.setExpired(!oo.isAvailable());
							if (!possValues.contains(opv)) {
								possValues.add(opv);
							}

						}
					}
				}
			}
		}
		// When no option supplies a value, values are gathered from the entity's descendants
		// instead.
		if (possValues.size() == 0) {
			Vector childVector = getPossAttributesFromChildren(entity, key);
			for (Iterator childIterator = childVector.iterator(); childIterator.hasNext();) {
				OptionProxyValue attValue = (OptionProxyValue) childIterator.next();
				if (!possValues.contains(attValue)) {
					possValues.add(attValue);
				}
			}
		}
		return possValues;
	}

	/** Check children for possible attributes and add to list */
	private  Vector<OptionProxyValue> getPossAttributesFromChildren(EntityObject entity, Object key) {

		Vector<OptionProxyValue> possValues = new Vector<OptionProxyValue>();
		// Walks all descendants depth first, merging each typeable child's own values (which may
		// in turn fall back to its children) and then its subtree's, in first-seen order without
		// duplicates.
		Iterator<EntityObject> childIterator = entity.getChildren();
		EntityObject child = null;
		while (childIterator.hasNext()) {
			child = childIterator.next();
			Vector<OptionProxyValue> attValues = (child instanceof TypeableEntity) ? getPossibleAttributeList(child, key) : new Vector<OptionProxyValue>();
			Vector<OptionProxyValue> attValueVector2 = getPossAttributesFromChildren(child, key);
			for (OptionProxyValue value : attValues) {
				if (!possValues.contains(value)) {
					possValues.add(value);
				}
			}
			for (OptionProxyValue value : attValueVector2) {
				if (!possValues.contains(value)) {
					possValues.add(value);
				}
			}
		}
		return possValues;
	}

	private void configureToOption(Vector<Configuration> cs) {
		for (Configuration c : cs) {
			c.configureToOption();
		}
	}

	private void locateConfigurations(Vector<Configuration> cs, Point3f origin, Point3f limit) {
		// Each configuration is placed at the cursor, which then advances by width plus X_SPACING.
		// Once the placed x has passed limit.x, the cursor instead returns to origin.x and drops
		// by height plus Y_SPACING. With 50x50 bounds, origin x 0 and limit x 120, the x values
		// are 0, 100 and 200, and the fourth goes to (0, y-100). A null limit keeps everything on
		// one row.
		float x = origin.x;
		float y = origin.y;
		for (Configuration c : cs) {
			c.locate(x, y);
			Rectangle2D bounds = c.bounds;
			if (limit != null && x > limit.x) {
				x = origin.x;
				y -= bounds.getHeight() + Y_SPACING;
			} else {
				x += bounds.getWidth() + X_SPACING;
			}
		}
	}

	/** Find the cloned equivalent by traversing cloned instances looking for one with the matching hashCode */
    private static EntityObject findClonedEquivalent(EntityObject original, EntityObject cloneTree) {
        // Breadth-first walk that returns the first clone whose recorded source hash equals the
        // original's hashCode, or null if none matches.
        EnumerationIterator<EntityObject> i = new EnumerationIterator<EntityObject>(cloneTree.breadthFirstEnumeration());
        while (i.hasNext()) {
            EntityObject currentClone = i.next();
            if (currentClone.getClonedFromEntityHashCode() == original.hashCode()) {
                return currentClone;
            }
        }
        return null;
    }

    /** Get the bounds for an entity */
	private static Rectangle2D getBoundsForEntity(EntityObject entity) {
		// Snap sets report getRealBounds(0); transformable entities use their larger dimension as
		// width (x 30, y 80 gives 80 wide, 30 high); anything else counts as 100 by 100.
		if (entity instanceof GeneralSnapSet) {
			return ((GeneralSnapSet) entity).getRealBounds(0);
		}

		if (entity instanceof TransformableEntity) {
			TransformableEntity te = ((TransformableEntity)entity);
			float x = te.getXDimension();
			float y = te.getYDimension();
			Rectangle2D.Float f;
			if (x > y) {
				f = new Rectangle2D.Float(0, 0, x, y);
			} else {
				f = new Rectangle2D.Float(0, 0, y, x);
			}
			return f;
		}

		return new Rectangle2D.Float(0, 0, 100, 100);
	}
	
	 /**
	  * Climbs the parent chain to the entity whose parent is a Solution; returns null if the top
	  * is reached without one.
	  */
	 private EntityObject getChildOfSolutionAncestor(EntityObject entity) {
	        EntityObject lookingAt = entity;
	        while (lookingAt != null) {
	            if (lookingAt.getParentEntity() instanceof Solution)
	                return lookingAt;
	            lookingAt = lookingAt.getParentEntity();
	        }

	        return null;
	    }
	 
	/**
	 * One replica: the name/value pairs applied to it, its cloned assembly (snapSet), its label,
	 * and the bounds used for layout.
	 */
	class Configuration {

		Vector<Pair<Object, OptionProxyValue>> attributes;
		EntityObject snapSet;
		EntityObject entity;
		OptionObject option;
		Rectangle2D bounds;
		TextEntity text;

		Configuration() {
			attributes = new Vector<Pair<Object, OptionProxyValue>>();
		}

		public void addAttributePair(Pair<Object, OptionProxyValue> pair) {
			attributes.add(pair);
		}

		public Configuration(Configuration template) {
			attributes = new Vector<Pair<Object, OptionProxyValue>>();
			for(Pair<Object, OptionProxyValue> p: template.attributes) {
				attributes.add(p);
			}
		}

		public void destroy() {
			snapSet.destroy();
			text.destroy();

		}

		/**
		 * Moves the clone by the difference between (x, y) and its current base point so that the
		 * base point lands at (x, y), and puts the label 25 units higher in y.
		 */
		public void locate(float x, float y) {
			Point3f bp = snapSet.getBasePoint3f();
			snapSet.translateBasePoint(x - bp.x, y - bp.y, 0, false);

			text.setBasePoint(x, y + 25, 0);
		}

		public boolean isInvalid() {
			return true;
		}

		public String toString() {
			// Each pair is padded with spaces and cut to the pad string's length, so every entry
			// fills one fixed-width column and longer entries are truncated.
			String s = "                                         ";
			StringBuffer sb = new StringBuffer();
			for (Pair p : attributes) {
				sb.append(("[" + p.first + " : " + p.second + "]" + s).substring(0, s.length()));
			}
			return sb.toString();
		}

		public String getTextNodeString() {
			StringBuffer sb = new StringBuffer();
			for (Pair p : attributes) {
				String str = "[" + p.first + " : " + p.second + "]";
				sb.append(str + "\n");
			}
			return sb.toString();
		}

		/** Transform the entity to conform to the option.  We don't know what it should be now, so just set this to 50 X 50. */
		void configureToOption() {
			bounds = new Rectangle2D.Float(0, 0, 50, 50);
			return;
		}
	}
}
