package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.ReflectiveDefaultUtilities;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.tree.TreeNode;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.generic.GenericPanelGroupInterface;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.FinishStyleInterface;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityLoadUtilities;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.LWTypeUpgrades;
import net.dalmedex.icecore.basemodule.util.OptionUpgrades;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.icecore.basemodule.util.TypeUpgrades;
import net.dalmedex.icecore.plugin.PluginManager;

import org.apache.log4j.Logger;

/**
 * The EntityObject is the super class for all data objects in the system
 * including input data and calculation result data. This class supports
 * hierarchy of entities, persistence and special simplified rendering/
 * interaction.
 */
public class EntityObject extends MutableTreeNodeEntity implements EntityInterface, Cloneable,
		Ice2DDrawable, Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable,
		Paintable, CADPaintable, XMLSaveable {
	
	/** Log4j for entity object (just class). */
	private static Logger logger = Logger.getLogger(EntityObject.class);
	
	/**
	 * Create new entity from given node for loading
	 * <p/>
	 * First check plugin <i>IceClassInstantiator</i> then create entity
	 * object in this module
	 * @param node xml node
	 * 
	 * @return IceEntity or null
	 */
	public final IceEntity newEntityGeneral(Node node) {
		String sClass = node.getNodeName();
		try {
			// First check plugin
			Class clazz = PluginManager.getIceClassInstantiator().forName(sClass);
			// Use the class if it's not a EntityObject
			if (!EntityObject.class.isAssignableFrom(clazz)) {
				// A plugin class that is not an EntityObject is built with its no-argument
				// constructor and returned at once. EntityObject classes, and any lookup failure,
				// fall through to the field-driven path below.
				return (IceEntity) clazz.newInstance();
			}
		}
		catch (ClassNotFoundException e) {
			logger.error("Automatically Generated Exception Log while creating new IceEntity["
					+ sClass + "]", e);
		}
		catch (IllegalAccessException e) {
			logger.error("Automatically Generated Exception Log while creating new IceEntity["
					+ sClass + "]", e);
		}
		catch (InstantiationException e) {
			logger.error("Automatically Generated Exception Log while creating new IceEntity["
					+ sClass + "]", e);
		}

		Node fields = findChildNodeByName("fields", node);
		String sID = getChildElementValue("id", fields);
		String oldTypeName = getChildElementValue("type", fields);
		String lwTypeName = getChildElementValue("lwtype", fields);
		String optionName = getChildElementValue("option", fields);
		String catalogName = getStringValueFromXML("catalogName", fields, "");
		String catalogPartName = getStringValueFromXML("partName", fields, "");
		// catalogName defaults to "", so only a non-empty catalogName element marks a catalog
		// part.
		boolean isCatalogPart = catalogName.length() > 0;

		// Order matters: the type is upgraded first through the overridable hook, then the option
		// name. The second type pass receives the already-upgraded option name.
		String sType = upgradeTypeName(lwTypeName, oldTypeName, fields);
		optionName = upgradeOptionName(optionName);
		sType = upgradeTypeName(sType, optionName);

		// Either lookup may return null. For catalog parts, the catalog only fills in what the
		// solution could not supply.
		TypeObject typeObject = Solution.typeObjectByName(sType);

		// Find the current option
		OptionObject optionObject = Solution.optionObjectByName(optionName);
		OptionObject upgradedOption = null;

		if (isCatalogPart) {
			Catalog catalog = (Catalog) Solution.getCatalogs().get(catalogName);
			if (catalog != null) {
				ICEBroker broker = null;
				try {
					broker = new ICEBroker(catalog);
					if (optionObject == null) {
						optionObject = broker.loadOption(catalogPartName);
					}
					if (typeObject == null) {
						typeObject = EntityLoadUtilities.getCatalogType(catalog, broker, sType, fields);
					}
				}
				catch (MissingTypeException e) {
					// Catalog may not have the type, let's get one from
					// somewhere
					typeObject = getUpgradedCatalogType(catalog, optionObject, sType, fields);
					// A catalog part whose type cannot be resolved is not loaded at all. The type
					// is recorded as removed and null is returned.
					if (typeObject == null) {
						// If a new one is not available NEVER USE NULL type
						// Just don't load it
						SolutionComparor.getInstance().addRemovedCatalogType(sType, this);
						logger.warn("Cannot load Option[" + optionName
								+ "] is missing parent Type[" + sType + "]");
						return null;
					}
				}
				catch (IOException e) {
					logger.warn("Unable to load option " + optionName + " from catalog "
							+ catalogName, e);
				}
				finally {
					// The broker is destroyed on every path out of the try, including the early
					// return null taken when no catalog type can be found.
					if (broker != null) broker.destroy();
				}

				// Try finding new optionObject if either it is still
				// null or if its parent type does not match the solutions
				if (optionObject == null
						|| !typeObject.getPossibleOptionVector().contains(optionObject)) {
					// Runs when the option is still missing or is not among the type's possible
					// options. upgradedOption is set only here, so it stays null when no
					// replacement was needed.
					optionObject = getUpgradedCatalogOption(catalog, typeObject, optionName, node,
							fields);
					upgradedOption = optionObject;

				}
				// Check again
				if (optionObject == null
						|| !typeObject.getPossibleOptionVector().contains(optionObject)) {
					SolutionComparor.getInstance().addResetCatalogOption(optionName,
							typeObject.getId());
					logger.warn("Resetting catalog option " + optionName + " back to default");
				}
			}
			else {
				logger.warn("Unable to load option " + optionName + " from catalog " + catalogName);
			}
		}

		// If type is some how not null but option is then just use the type
		// default.
		if (optionObject == null && typeObject != null) {
			optionObject = typeObject.getDefaultOption();
		}

		// Make sure we set catalog part as true
		if (optionObject != null) {
			// This is gated only on a non-null option, so it also runs for entities that are not
			// catalog parts.
			optionObject.linkToCatalogPart(true);
		}

		IceEntity entityObject = null;
		// The argument count must match the signature from getParametersForLoading: three when a
		// type is known, otherwise the id alone.
		Object[] parameters = (typeObject != null) ? new Object[] { sID, typeObject, optionObject }
				: new Object[] { sID };
		try {
			final Constructor<?> c = EntityLoadUtilities.getClassNameForLoading(typeObject,
						EntityLoadUtilities.upgradeClassName(node.getNodeName())).getConstructor(
						EntityLoadUtilities.getParametersForLoading(typeObject));

			// Any reflective failure below is logged, and null is returned.
			entityObject = (IceEntity) c.newInstance(parameters);
			if (entityObject instanceof BasicCatalogOption) {
				((BasicCatalogOption) entityObject).setUpgrade(upgradedOption);
			}

			// The light-weight type is applied only when the XML had an lwtype element.
			if (entityObject instanceof TypeableEntity && lwTypeName != null) {
				LightWeightTypeObject lwTypeObject = Solution
						.lwTypeObjectByName(((TypeableEntity) entityObject)
								.upgradeLWTypeName(lwTypeName));
				((TypeableEntity) entityObject).setLwTypeCreatedFrom(lwTypeObject);
			}

		}
		catch (NoSuchMethodException e) {
			logger.error(
					"Automatically Generated Exception Log NoSuchMethodException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (ClassNotFoundException e) {
			logger.error(
					"Automatically Generated Exception Log ClassNotFoundException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (IllegalAccessException e) {
			logger.error(
					"Automatically Generated Exception Log IllegalAccessException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (IllegalArgumentException e) {
			logger.error(
					"Automatically Generated Exception Log IllegalArgumentException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (InstantiationException e) {
			logger.error(
					"Automatically Generated Exception Log InstantiationException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (InvocationTargetException e) {
			logger.error(
					"Automatically Generated Exception Log InvocationTargetException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}

		return entityObject;
	}

	/**
	 * Method to get all the option IDs for child objects.
	 * @param node node
	 * @return list of option names
	 */
	private List<String> getChildOptions(Node node) {
		List<String> vOptionNames = new LinkedList<String>();
		Node children = findChildNodeByName("children", node);
		if (children != null) {
			NodeList childNodes = children.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				// Child nodes without a fields element or an option element are skipped.
				Node fields = findChildNodeByName("fields", childNodes.item(i));
				if (fields != null) {
					String optionName = getChildElementValue("option", fields);
					if (optionName != null) {
						vOptionNames.add(optionName);
					}
				}
			}
			// Drop the children node once it has been read
			node.removeChild(children);
		}
		return vOptionNames;
	}

	/**
	 * Find an already loaded catalog type for the given option.
	 * @param optionObject option object
	 * @return null
	 */
	protected TypeObject findCatalogType(OptionObject optionObject) {
		return null;
	}

	/**
	 * Find an option with the given name that is already loaded.
	 * @param typeObject type object
	 * @param optionName option name
	 * @param childOptionNames childOptionNames
	 * @return null
	 */
	protected OptionObject findCatalogOption(TypeObject typeObject, String optionName,
			List<String> childOptionNames) {
		return null;
	}

	/**
	 * Overridable hook. This base version ignores lwTypeName and optRoot.
	 */
	protected String upgradeTypeName(String lwTypeName, String typeName, Node optRoot) {
		return TypeUpgrades.upgradeTypeName(typeName);
	}

	/**
	 * Does some history compatibility checks for TypeName
	 * @param lwTypeName lwTypeName
	 * @param typeName typeName
	 * 
	 * @return upgraded type
	 */
	protected final String upgradeTypeName(String lwTypeName, String typeName) {
		return TypeUpgrades.upgradeTypeName(lwTypeName, typeName);
	}

	/**
	 * Does some history compatibility checks for OptionName
	 * @param optionName optionName
	 * @return Upgraded Option Name
	 */
	protected final String upgradeOptionName(String optionName) {
		return OptionUpgrades.upgradeOptionName(optionName);
	}

	/**
	 * This base version returns defaultName unchanged.
	 */
	protected String upgradeOptionName(String optionName, String defaultName) {
		return defaultName;
	}

	protected String upgradeLWTypeName(String typeName) {
		return LWTypeUpgrades.upgradeLWTypeName(typeName);
	}

	/**
	 * Creates a new entity using the specified parameters.
	 * 
	 * @param id id
	 * @param typeObject type object
	 * @param optionObject option object
	 * 
	 * @return new entity
	 */
	public static EntityObject createNewEntity(String id, TypeObject typeObject,
			OptionObject optionObject) {
		return createNewEntity(id, typeObject, null, optionObject);
	}

	/**
	 * Creates a new entity using the specified parameters. The lwtypeObject is
	 * optional.
	 * 
	 * @param id id
	 * @param typeObject type object
	 * @param lwtypeObject lwtype object
	 * @param optionObject option object
	 * 
	 * @return new entity
	 */
	public static EntityObject createNewEntity(String id, TypeObject typeObject,
			LightWeightTypeObject lwtypeObject, OptionObject optionObject) {
		EntityObject entityObject = null;
		try {

			Object[] parameters = (typeObject != null) ? new Object[] { id, typeObject,
					optionObject } : new Object[] { id };
			// The constructor is always looked up with three parameters. A null typeObject fails
			// at getEntityClass, ends in the catch, and the method returns null.
			entityObject = (EntityObject) (typeObject.getEntityClass()
					.getConstructor(String.class, TypeObject.class, OptionObject.class).newInstance(
							parameters));

			// Set the quick type
			if (lwtypeObject != null && entityObject instanceof TypeableEntity) {
				((TypeableEntity) entityObject).setLwTypeCreatedFrom(lwtypeObject);
			}
		}
		catch (InvocationTargetException e) {
			// Failures are printed rather than logged, and null is returned.
			System.out.println("Automatically Generated Exception Log "
					+ "(EntityObject.createNewEntity) "
					+ "[InvocationTargetException]: " + e.getTargetException().getMessage());
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log "
					+ "(EntityObject.createNewEntity) " + "[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return entityObject;
	}

	@Override
	public String getAttributeValueAsString(String key) {
		return getAspect(IceAttributesProvisoryAspect.class).stringValue(key);

	}

	public String getAttributeValueAsString(String key, String defaultValue) {
		return getAspect(IceAttributesProvisoryAspect.class).stringValue(key, defaultValue);
	}

	protected String lookupAncestorAttribute(String key) {
		// Starting point, do nothing. Sub-class will override if need.
		return null;
	}

	public String lookupAncestorAttributeFromExternal(String key) {
		return lookupAncestorAttribute(key);
	}

	public int getAttributeValueAsInt(String key) {
		return getAspect(IceAttributesProvisoryAspect.class).integerValue(key);
	}

	public int getAttributeValueAsInt(String key, int defaultValue) {
		return getAspect(IceAttributesProvisoryAspect.class).integerValue(key, defaultValue);
	}

	public float getAttributeValueAsFloat(String key) {
		return getAspect(IceAttributesProvisoryAspect.class).floatValue(key);
	}

	public float getAttributeValueAsFloat(String key, float defaultValue) {
		return getAspect(IceAttributesProvisoryAspect.class).floatValue(key, defaultValue);
	}

	@Override
	public boolean getAttributeValueAsBoolean(String key, boolean defaultValue) {
		return getAspect(IceAttributesProvisoryAspect.class).booleanValue(key, defaultValue);
	}

	@Override
	public boolean containsAttributeKey(String key) {
		//Aspect Solve call
		HostEntityCallOnThread.beginHostCall();
		try {
			return getAspect(IceAttributesProvisoryAspect.class).containsAttribute(key);
		}
		finally {HostEntityCallOnThread.endHostCall();}
	}

	public int cleanupAttributes() {
		// Returns the total reclaimed count for this entity and all descendants. Every child must
		// be an EntityObject.
		int r = getAspect(IceAttributesProvisoryAspect.class).reclaimMemory();
		for (Iterator itEntities = getChildren(); itEntities.hasNext();) {
			EntityObject entityObject = (EntityObject) itEntities.next();
			r += entityObject.cleanupAttributes();
		}
		return r;
	}

	@Override
	public Attribute getAttributeObject(String key) {
		//Aspect Solve call
		HostEntityCallOnThread.beginHostCall();
		try {
			return getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(key);
		}
		finally {HostEntityCallOnThread.endHostCall();}
	}

	/**
	 * Verify the attributes required for the class to run. The default
	 * implementation does nothing. Subclasses can override this if they
	 * want to validate specific attributes.
	 */
	public void verifyAttributes() {
		
	}

	/**
	 * Use this method to check for attributes or throw errors if they don't
	 * exist.
	 * @param key key
	 * @param exitIfNotFound exitIfNotFound
	 */
	public void verifyAttribute(String key, boolean exitIfNotFound) {
		if (!containsAttributeKey(key)) {
			IceApp.showLogError("The class " + getClass() + " requires the attribute '" + key
					+ "' in order to run");
			if (exitIfNotFound) {
				// Terminates the whole JVM, not just this entity.
				System.exit(1);
			}
		}
	}
	
	/**
	 * Returns the entity that ends up holding the attribute. Returns null for a
	 * UserStringAttribute, a null attribute, or an entity with no ancestors, since both loops then
	 * start at -1.
	 */
	public EntityObject handleAttributeInheritance(Attribute attribute) {
		EntityObject floatedTop = null, finishstyle = null;
		Attribute soleAttribute = null;
		if (attribute != null) {
			String key = attribute.getKey();
			if (attribute instanceof UserStringAttribute) {
				return null;
			}
			if (attribute.isDynamic() && !attribute.isLikeToInherit() // Dynamics don't Float up if default is destination type unless told to
				|| !attribute.getAttributeProxy().isAllowsInheritance()
				&& !attribute.getAttributeProxy().isStatic() && !attribute.getAttributeProxy().isIndicator()
				|| attribute.getAttributeProxy().isStatic() && attribute.getAttributeProxy().isIndicator()
				|| attribute.getAttributeProxy().isIndicator() && !attribute.getAttributeProxy().isStatic() && !attribute.isLikeToInherit()) { // indicators with non-'static'-type defaults never float up, unless told to
				// These attributes stay on this entity and never float up.
				floatedTop = this;
			}
			else if (attribute.isAllowsInheritance()) {
				// getPath ends with this node, so both loops start at the parent and walk toward
				// the root. They skip non-hosts and stop at a SolutionSet.
				TreeNode[] nodes = getPath();
				for (int i = nodes.length - 2; i >= 0; i--) {
					EntityObject entity = (EntityObject)(nodes[i]);
					if (!entity.isAttributeHost()) {
						continue;
					}
					if (entity instanceof SolutionSet) {
						break;
					}
					// The first pass adopts the nearest ancestor's attribute for this key. For
					// material, style-controllable attributes it stops at the first style-control
					// frame structure and may adopt from its finish style instead.
					if (entity.getAspect(IceAttributesProvisoryAspect.class).containsAttribute(key)) {
						soleAttribute = replaceAttributeFromParent(attribute, entity);
						break;
					}
					if (entity.isStyleControlFrameStructure() && attribute.isMaterial() && attribute.isStyleControllable()) {
						if (entity.getParentEntity() instanceof FinishStyleInterface) {
							finishstyle = (EntityObject)(entity.getParentEntity());
						}
						else if (entity instanceof CoreFrameStructureInterface) {
							finishstyle = (EntityObject)(((CoreFrameStructureInterface) entity).getMasterStyle());
						}
						else if (entity instanceof GenericPanelGroupInterface) {
							finishstyle = (EntityObject)((GenericPanelGroupInterface) entity).getMasterStyle();
						}
						if (finishstyle != null && ((EntityObject)(finishstyle)).containsAttributeKey(key)) {
							soleAttribute = replaceAttributeFromParent(attribute, finishstyle);
						}
						break;
					}
				}
				// This is read after the first pass because replaceAttributeFromParent may have
				// replaced this key's entry.
				Attribute rawAttribute = getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(key);
				for (int i = nodes.length - 2; i >= 0; i--) {
					EntityObject entity = (EntityObject)(nodes[i]);
					if (!entity.isAttributeHost()) {
						continue;
					}
					// The second pass stops at the first ancestor that already holds the key, or
					// at a SolutionSet. The returned entity is the highest one the attribute was
					// placed on.
					if (entity instanceof SolutionSet || entity.containsAttributeKey(key)) {
						return floatedTop;
					}
					else {
						floatedTop = floatUpAttribute(rawAttribute, entity, soleAttribute);
					}
					if (entity.isStyleControlFrameStructure() && rawAttribute.isMaterial() && rawAttribute.isStyleControllable()) {
						if (entity.getParentEntity() instanceof FinishStyleInterface) {
							finishstyle = (EntityObject)(entity.getParentEntity());
						}
						else if (entity instanceof CoreFrameStructureInterface) {
							finishstyle = (EntityObject)(((CoreFrameStructureInterface) entity).getMasterStyle());
						}
						else if (entity instanceof GenericPanelGroupInterface) {
							finishstyle = (EntityObject)((GenericPanelGroupInterface) entity).getMasterStyle();
						}
						if (finishstyle != null && !((EntityObject)(finishstyle)).containsAttributeKey(key)) {
							floatedTop = floatUpAttribute(rawAttribute, (EntityObject)(finishstyle), soleAttribute);
						}
						break;
					}
				}
			}
		}
		return floatedTop;
	}
	
	private EntityObject floatUpAttribute(Attribute attribute, EntityObject entity, Attribute fa) {
		// The same attribute instance is shared with the ancestor's map.
		entity.getAttributeHashMap().put(attribute.getKey(), attribute);
		// Ownership moves to the ancestor only when no ancestor attribute was found, or when its
		// value differs ignoring case.
		if (fa == null || fa != null && !(fa.getValueAsString().equalsIgnoreCase(attribute.getValueAsString()))) {
			attribute.setOwner(entity);
		}
		return entity;
	}
	
	private Attribute replaceAttributeFromParent(Attribute attribute, EntityObject p) {
		String key = attribute.getKey();
		Attribute a = p.getAttributeObject(key);
		// There are three cases: forced inheritance, or a matching value and confirmation state,
		// share the parent's attribute. Otherwise, an attribute owned by another entity gets a
		// fresh local copy. The parent's attribute is returned in all cases.
		if (attribute.isForceInheritance()) {
			getAttributeHashMap().put(key, a);
			setChildAttributeValues(a);
		}
		else if (a.isAlreadyConfirmed() == attribute.isAlreadyConfirmed() && 
				a.getValueAsString().equalsIgnoreCase(attribute.getValueAsString())) {
			getAttributeHashMap().put(key, a);
			setChildAttributeValues(a);
		}
		else if (attribute.getOwner() != this) {
			createNewAttribute(key, getAttributeValueAsString(key));
			getAttributeObject(key).setAlreadyConfirmed(attribute.isAlreadyConfirmed());
			setChildAttributeValues(getAttributeObject(key));
		}
		return a;
	}

	protected EntityObject getParentForReflectiveDefault(Attribute attribute) {
		return getParentEntity();
	}
	
	public IceEntity getParentForReflectiveDefaultGeneral(Attribute attribute) {
		return getParentForReflectiveDefault(attribute);
	}
	
	protected boolean ignoreThisAttributeWhenHandleReflectDefault(String key) {
		return false;
	}
	
	protected Attribute findDefaultValueLookingUp(Attribute atr, Collection<IceEntity> entities, IceEntity cfs) {
		Attribute a = null;
		if (atr != null && cfs != null) {
			// Mode 2 searches above and below, mode 1 only below, and mode 0 only above.
			int mode = atr.getAttributeProxy().getFlag("reflective_default_mode");
			// entities doubles as a visited set. On the first visit this entity checks its own
			// value, then searches below if allowed.
			if (!entities.contains(this)) {
				Attribute attribute = getAttributeObjectIncludingAlternates(atr.getKey());
				if (attribute != null && attribute.getValueAsString() != null 
					&& !attribute.isWantToReflect()
					&& ReflectiveDefaultUtilities.isValueAcceptable(cfs, atr, attribute.getValueAsString())
					&& !ignoreThisAttributeWhenHandleReflectDefault(atr.getKey())) {
					a = attribute;
				}
				if (a == null) {
					// Mode 2 looks everywhere, mode 1 looks below
					if (mode == 2 || mode == 1) {
						a = findDefaultValueLookingDown(atr, entities, cfs);
					}
					if (a == null) {
						// Marking this entity as visited makes the recursive call take the upward
						// branch; without it the recursion would never end.
						entities.add(this);
						a = findDefaultValueLookingUp(atr, entities, cfs);
					}
				}
			}
			// Mode 2 looks everywhere, mode 0 looks above
			else if (mode == 2 || mode == 0) {
				// Ancestor access is requested only around the parent lookup.
				SolveAspectUtilities.requestConcurrentRootAncestorAccess();
				EntityObject parent = getParentForReflectiveDefault(atr);
				SolveAspectUtilities.releaseAncestorAccess();
				if (parent != null) {
					a = parent.findDefaultValueLookingUp(atr, entities, cfs);
				}
			}
		}
		return a;
	}
	
	protected Attribute findDefaultValueLookingDown(Attribute atr, Collection<IceEntity> cs, IceEntity cfs) {
		Attribute a = null;
		if (atr != null && cfs != null) {
			Collection<IceEntity> c = getAspect(IceNodeAspect.class).getChildren();
			for (IceEntity child : c) {
				IceEntity entity = (IceEntity)child;
				// Children already visited are skipped. Descendants reached below are not added to
				// cs here.
				if (cs.contains(entity)) {
					continue;
				}
				Attribute attribute = ReflectiveDefaultUtilities.getAttributeObjectIncludingAlternates(entity, atr.getKey());
				// An attribute that wants to reflect and is ignored counts as absent, so the
				// search descends into that child. One that wants to reflect but is not ignored is
				// neither taken nor descended into.
				if (attribute != null && attribute.isWantToReflect() 
					&& ReflectiveDefaultUtilities.ignoreThisAttributeWhenHandleReflectDefault(entity, atr.getKey())) {
					attribute = null;
				}
				if (attribute == null) {
					a = ReflectiveDefaultUtilities.findDefaultValueLookingDown(entity, atr, cs, cfs);
					if (a != null) {
						break;
					}
				}
				else if (attribute != null && attribute.getValueAsString() != null 
					&& !attribute.isWantToReflect()
						&& ReflectiveDefaultUtilities.isValueAcceptable(cfs, atr, attribute.getValueAsString())
					&& !ignoreThisAttributeWhenHandleReflectDefault(atr.getKey())) {
					// The first acceptable attribute in child order wins.
					a = attribute;
					break;
				}
			}
		}
		return a;
	}

}
