/*
 * Reads an entity tree from XML nodes. loadEntityFromNode either hands the node to a type-specific
 * loader found through its "fields/type" child, or creates the entity, decides whether to keep it,
 * and attaches it to its parent before or after loading it. After that the new entity's own
 * serializer aspect reads its aspects first and then its children, and each child goes back
 * through loadEntityFromNode with its own context. Aspects are read in three passes over a
 * dependency-sorted list: host assignment, initialization, then XML reading. Subclasses supply
 * addNewEntity, readChildFromXML and writeToXML.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SerializerAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityLoadUtilities;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoader;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoaders;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;

import org.apache.log4j.Logger;

public abstract class CommonSerializerProvisoryAspect extends AbstractAspectAlteringAspect implements IceSerializerProvisoryAspect {
	
	/**
	 * Shared by all subclasses to log per-aspect creation and read failures without aborting the
	 * load.
	 */
	private static Logger logger = Logger.getLogger(CommonSerializerProvisoryAspect.class);
	
	
	/**
	 * Sub-classes will typically override to handle logging changes to new child as necessary
	 * @param newAttributeGroup
	 * @param parent
	 */
	protected void addNewEntityToParent(IceEntity newAttributeGroup, IceEntity parent) {
		// The check is by reference. Children of the host go to this aspect's own addNewEntity.
		// Any other parent is expected to carry an IceSerializerProvisoryAspect, which then
		// records the child itself.
		if (parent == getHostEntity()) {
			addNewEntity(newAttributeGroup);
		}
		else {
			IceSerializerProvisoryAspect providor = parent.getAspect(IceSerializerProvisoryAspect.class);
			providor.addNewEntity(newAttributeGroup);
		}	
	}
	
	/**
	 * This method will override addNewEntity meant to add directly
	 * to the underlying structure.  This will allow the interception
	 * of these semantics and build accordingly.
	 */
	@Override
	public abstract void addNewEntity(IceEntity newEntity);
	
	/**
	 * Only IntersectionFactory entities can be rejected. One is skipped when the host's solution
	 * exists and its isVersionAfter1083 flag is false. A null solution keeps it, so the result is
	 * true. Any other entity type always gives true.
	 */
	protected boolean shouldNewEntityBeLoaded(IceSerializerProvisoryReadContext context, IceEntity newEntity, IceEntity parent) {
		
		boolean result = true;
		if (newEntity instanceof IntersectionFactory) {
			Solution solution= NodeAspectUtilities.getSolution(getHostEntity());
			boolean preVersion1083= solution!= null && !solution.isVersionAfter1083;
			if (preVersion1083) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Handle Aspect-Less entity routing/working
	 * @param context The read context holding the node and the XML reader
	 * @param parent
	 * @return the loaded entity, or null when no alternate loader applies
	 */
	protected IceEntity tryAlternateLoaders(IceSerializerProvisoryReadContext context, IceEntity parent) {
		// Returns null when the node has no "fields" child or when no loader is registered for the
		// "type" value inside it. A loader, when found, gets the node, the parent as an
		// EntityObject and the context's reader.
		Node node = context.getNode();
		IceEntity result = null;
		EntityXMLLoader entityLoader = null;
		Node fields = XmlFileUtilities.findChildNodeByName("fields", node);
		if (fields != null ){
			String className = XmlFileUtilities.getChildElementValue("type", fields);
			entityLoader = EntityXMLLoaders.getLoaderForType(className);
		}
		if (entityLoader != null ) {
			result = entityLoader.load(node, (EntityObject) parent, context.getReader());
		}
		return result;
	}
	
	/**
	 * A node with no child nodes yields null, and upgrades are not run for it.
	 */
	protected IceEntity loadEntityFromNode(IceSerializerProvisoryReadContext context, IceEntity parent) throws IOException {
		IceEntity result = null;		
		Node node = context.getNode();
		if (node.getChildNodes().getLength() > 0) {
			result = tryAlternateLoaders(context, parent);
			if (result != null) {
				// An entity from an alternate loader is returned as is. It skips
				// shouldNewEntityBeLoaded, attachment, aspect reading and handleUpgrades.
				return result;
			}
			result = EntityLoadUtilities.newEntity(parent, node);
			// try and add the new Entity to a parent if we have one.
			boolean shouldNewEntityBeLoaded = (result!= null && shouldNewEntityBeLoaded(context, result, parent));
			// When buildDownTreeBeforeAddPublic is true, the entity loads its whole subtree first
			// and is attached to the parent only afterwards.
			boolean doLoad = false;
			if (result!= null && result instanceof EntityObject) {
				doLoad = ((EntityObject) result).buildDownTreeBeforeAddPublic();
			}
			if (result != null) {
				if (shouldNewEntityBeLoaded) {
					// Otherwise it is attached before loading, so it already sits under its parent
					// while its own XML is read. A null parent means it is never attached.
					if (!doLoad && parent != null) {
						addNewEntityToParent(result, parent);
					}
					if (result instanceof EntityObject) {
						((EntityObject)result).loadSelfFromXMLGeneral(node, parent, context.getReader());
					}
					//Load Aspects
					IceSerializerProvisoryAspect serializer = result.getAspect(IceSerializerProvisoryAspect.class);
					// Passing the same context makes the new entity's serializer read the aspects
					// and children of this same node. That is the recursive step of the tree load.
					serializer.readSelfFromXML(context, result);
					
					if (doLoad) {
						if (parent != null) {
							addNewEntityToParent(result, parent);
						}
					}
				}
				
			}
			// This runs for every entity created here, including ones rejected by
			// shouldNewEntityBeLoaded. Those are still returned, but they are never attached or
			// read.
			handleUpgrades(result);
		}
		return result;
	}
	

	/**
	 * Each child of the "aspects" node is named after an implementation class, and its "key"
	 * attribute names the interface it is registered under. With "alreadyAtKey", the host's
	 * existing aspect found under that interface is reused instead of building a new one. A
	 * failure on one aspect is logged and the loop goes on. A missing key raises an IOException,
	 * which is caught here and logged.
	 */
	protected void readAspectsFromXML(IceSerializerProvisoryReadContext context, IceEntity parent) {
		Node aspectsNode = XmlFileUtilities.findChildNodeByName("aspects", context.getNode());
		Map<Class, Node> nodeMap= new HashMap<Class, Node>();
		Map<Class, IceAspect> aspectMap= new HashMap<Class, IceAspect>();
		if (aspectsNode != null) {
			NodeList aspects = aspectsNode.getChildNodes();
			for (int i=0;i<aspects.getLength(); i++) {
				Node aspect = aspects.item(i);
				String implementationClass = aspect.getNodeName();
				Node keyNode= aspect.getAttributes().getNamedItem("key", true);
				Node aliasNode= aspect.getAttributes().getNamedItem("alreadyAtKey", true);
				try {
					IceAspect newAspect = null;
					if (keyNode != null) {
						String keyValue= keyNode.getTextContent();
						Class aspectInterface= PluginManager.getIceAspectExpectedInterfaceInstantiator().forName(keyValue);
						// The node is remembered per interface so that the third pass can hand
						// each aspect its own XML element.
						nodeMap.put(aspectInterface, aspect);
						Class alias= null;
						if (aliasNode != null) {
							String alreadyAtKeyValue= aliasNode.getTextContent();
							alias= PluginManager.getIceAspectExpectedInterfaceInstantiator().forName(alreadyAtKeyValue);
						}
						if (alias != null) {
							 newAspect = getHostEntity().findAspect(alias);
						}
						else {
							Class asectClass = PluginManager.getIceAspectInstantiator().forName(implementationClass);
							Constructor constructor = asectClass.getConstructor();
							// The implementation needs a public no-argument constructor. If it has
							// none, a NoSuchMethodException is logged and the aspect is skipped.
							newAspect = (IceAspect) constructor.newInstance(new Object[]{});
						}
						putAspect(aspectInterface, newAspect);
						aspectMap.put(aspectInterface, newAspect);
					}
					else {
						throw new IOException("Expected interface for aspect missing from file.");
					}
				}
				catch (IllegalArgumentException e) {
					logger.error(String.format("Error \"%s\" while creating new aspect \"%s\"", e.getMessage(), implementationClass), e);
				}
				catch (InstantiationException e) {
					logger.error(String.format("Error \"%s\" while creating new aspect \"%s\"", e.getMessage(), implementationClass), e);
				}
				catch (IllegalAccessException e) {
					logger.error(String.format("Error \"%s\" while creating new aspect \"%s\"", e.getMessage(), implementationClass), e);
				}
				catch (InvocationTargetException e) {
					logger.error(String.format("Error \"%s\" while creating new aspect \"%s\"", e.getMessage(), implementationClass), e);
				}
				catch (ClassNotFoundException e) {
					logger.error(String.format("Error \"%s\" while creating new aspect \"%s\"", e.getMessage(), implementationClass), e);
				}
				catch (SecurityException e) {
					logger.error(String.format("Error \"%s\" while creating new aspect \"%s\"", e.getMessage(), implementationClass), e);
				}
				catch (NoSuchMethodException e) {
					logger.error(String.format("Error \"%s\" while creating new aspect \"%s\"", e.getMessage(), implementationClass), e);
				}
				catch (IOException e) {
					logger.error(String.format("Unable to read aspect information \"%s\" while creating new aspect \"%s\"", e.getMessage(), implementationClass), e);
				}
			}
			// Only the aspects created or reused in this call are sorted. Their dependency order
			// is what all three passes follow.
			Collection<Class> sortedAspects = SerializerAspectUtilities.sortByDependencies(getHostEntity(), (Map) aspectMap);
			
			//Phase 1
			for (Class key : sortedAspects) {
				IceAspect aspect= parent.getAspect(key);
				if (aspect instanceof IceAspectInitialization) {
					((IceAspectInitialization)aspect).assignHost(parent);
				}
			}
			//Phase 2
			for (Class key : sortedAspects) {
				IceAspect aspect= parent.getAspect(key);
				if (aspect instanceof IceAspectInitialization) {
					((IceAspectInitialization)aspect).initialize();
				}
			}
			//Phase 3
			for (Class key : sortedAspects) {
				IceAspect aspect= parent.getAspect(key);
				if (aspect instanceof IceAspectSerialization) {
					Class aspectInterface= key;
					Node aspectNode= nodeMap.get(aspectInterface);
					// Each aspect gets a new context wrapping only its own element, while sharing
					// the outer reader.
					IceSerializerProvisoryReadContext aspectContext= new SerializerProvisoryReadContext(aspectNode, context.getReader());
					try {
						((IceAspectSerialization)aspect).readAspectFromXML(aspectContext, aspectInterface);
					}
					catch (IOException e) {
						logger.error(String.format("Unable to read aspect information \"%s\" while creating new aspect \"%s\"", e.getMessage(), aspect.getClass().getName()), e);
					}
				}
			}
		}
	}


	/**
	 * Lets an EntityObject apply its upgrades after being loaded.
	 * @param newEntity
	 */
	private void handleUpgrades(IceEntity newEntity) {
		if (newEntity instanceof EntityObject) {
			EntityObject thisAsEntityObject = (EntityObject)newEntity;
			thisAsEntityObject.handleUpgradesPublic();
		}
	}

	/**
	 * An EntityObject reads its own children. Any other IceEntity loads each child of its
	 * "children" element through loadEntityFromNode. The element is then removed from the node,
	 * which changes the caller's DOM. A null parent matches neither branch, so nothing is read.
	 */
	private void readChildrenFromXML(IceSerializerProvisoryReadContext context, IceEntity parent) throws IOException {

		if (parent instanceof EntityObject) {
			EntityObject myEntityObject = (EntityObject)parent;
			myEntityObject.readChildrenFromXML(context.getNode(), context.getReader());
		}
		else if (parent instanceof IceEntity) {
			Node entityNode = context.getNode();
			Node parentsNode = XmlFileUtilities.findChildNodeByName("children", entityNode);

			if (parentsNode != null) {
				NodeList children = parentsNode.getChildNodes();
				for (int i=0; i<children.getLength(); i++ ) {
					Node child = children.item(i);
					loadEntityFromNode(new SerializerProvisoryReadContext(child, context.getReader()), parent);
				}
				entityNode.removeChild(parentsNode);	
			}
		}
	}

	@Override
	public void readSelfFromXML(IceSerializerProvisoryReadContext context, IceEntity parent) throws IOException {
		// Read the aspects first then children
		readAspectsFromXML(context, parent);
		readChildrenFromXML(context, parent);
	}

	@Override
	public abstract void readChildFromXML(IceSerializerProvisoryReadContext context) throws IOException;

	/**
	 * Sub-classes will override
	 */
	@Override
	public abstract void writeToXML(IceSerializerProvisoryWriteContext context) throws IOException;

}
