package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.Connection;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.EditableConnectionEntity;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;

/** This class manages the registered objects containing connection points,
 * and keeps track of the matches between connection pointers.
 */
public class ConnectionPointerManager {
	
	/** The next available id for an object containing a connection point.
	 * This only keeps increasing, it isn't updated when items are removed. */
	private int nextID = 0;
	
	/** The namespace of available entities that have connection points. */
	private Map<Integer, EditableConnectionEntity> entityPointers = new HashMap<Integer, EditableConnectionEntity>();
	
	/** The namespace of creates connection pointers.  The <i>key</i> will 
	 * be the current pointer of a connection, the <i>value</i> will be a 
	 * pointer to a connection that this current as a link to. */
	private Map<ConnectionPointer, ConnectionPointer> connectionPointers;
	
	/**
	 * These element names define the saved layout of the link map and must match between writing
	 * and parsing.
	 */
	private static final String CONNECTION_POINTERS_NODE = "connectionPointers";
	private static final String MAP_ENTRY_NODE = "mapEntry";
	private static final String KEY_NODE = "key";
	private static final String VALUE_NODE = "value";

	/**
	 * Creates a new, empty pointer manager
	 */
	public ConnectionPointerManager() {
		// Every manager keeps its links in a HashMapWithUndo, including clones.
		this(new HashMapWithUndo<ConnectionPointer, ConnectionPointer>());
	}
	
	private ConnectionPointerManager(Map<ConnectionPointer, ConnectionPointer> connectionPointers) {
		this.connectionPointers = connectionPointers;
	}
	
	/**
	 * Registers the given entityToRegister with the given id.  If the
	 * id is already in use, a different id will be assigned.  Returns
	 * the id that the entityToRegister was registered with.
	 */
	public synchronized int registerEntity(int id, EditableConnectionEntity entityToRegister) {
		EditableConnectionEntity registeredEntity = entityPointers.get(id);
		
		// Don't re-register to the same thing
		if (registeredEntity != entityToRegister) {
			// Treat this as a new entity if the id is already used by someone else
			if (registeredEntity != null) {
				// The id belongs to a different entity, so this one falls back to the next fresh
				// id. For example, with id 5 taken and nextID 7, the entity gets 7 and nextID
				// becomes 8.
				id = nextID;
			}
			entityPointers.put(id, entityToRegister);

			// Make sure a future assigned id is unique
			if (nextID <= id) {
				nextID = id + 1;
			}
		}
		return id;
	}
	
	/** Removes any entities that do not belong to the given solution */
	public synchronized void unregisterDisconnectedEntities(Solution newSolution) {
		if (newSolution != null) {
			// Iterates over a copy of the keys because removeEntity deletes from entityPointers
			// during the loop.
			for (Integer id : new ArrayList<Integer>(entityPointers.keySet())) {
				EditableConnectionEntity registeredEntity = entityPointers.get(id);
				if (registeredEntity.getEntity().getSolution() != newSolution) {
					removeEntity(id, registeredEntity);
				}
			}
		}
	}
	
	/** Removes all connection pointers that started with the given object and 
	 * removes the entity from the list of available entities */ 
	public synchronized void removeEntity(int id, EditableConnectionEntity entityToRemove) {
		// The keys are collected first so the map is not modified while its key set is being
		// iterated.
		Collection<ConnectionPointer> removeConnectionPointers = new ArrayList<ConnectionPointer>();
		for (ConnectionPointer p : connectionPointers.keySet()) {
			if (p.getEntityIndex() == id) {
				removeConnectionPointers.add(p);
			}
		}
		
		for (ConnectionPointer p : removeConnectionPointers) {
			// Removes the link keyed by p, then removes the returned partner pointer as a key too,
			// dropping the reverse link.
			connectionPointers.remove(connectionPointers.remove(p));
		}

		// If a different entity now holds this id, the registration is left in place.
		if (entityPointers.get(id) == entityToRemove) {
			entityPointers.remove(id);
		}
	}
	
	/** Returns the registered entity for the given id */
	public synchronized EditableConnectionEntity get(int id) {
		return entityPointers.get(id);
	}
	
	/** Returns an cloned collection of entities in order to prevent 
	 * concurrent modification.
	 */
	public synchronized Collection<EditableConnectionEntity> getEntitiesClonedCollection() {
		return new ArrayList<EditableConnectionEntity>(entityPointers.values());
	}
	
	/** Returns the the pointer that the given connection pointer is a key
	 * for. */
	public synchronized ConnectionPointer getConnectionPointer(ConnectionPointer p) {
		return connectionPointers.get(p); 
	}
	
	/** Removes the key and any matching value concerning the given pointer */
	public synchronized ConnectionPointer removeConnectionPointer(ConnectionPointer p) {
		return connectionPointers.remove(p);
	}
	
	/** Puts a connection pointer key/value set in the list of connection
	 * pointers. */
	public synchronized ConnectionPointer putConnectionPointer(ConnectionPointer p, ConnectionPointer pToPut) {
		return connectionPointers.put(p, pToPut);
	}
	
	/** Returns whether the passed pointer is a key in the list of connection pointers. */
	public synchronized boolean containsConnectionPointer(ConnectionPointer p) {
		return connectionPointers.containsKey(p);
	}

	/**
	 * Returns the live map, not a copy, and access through it does not take this manager's lock.
	 */
	public Map<ConnectionPointer, ConnectionPointer> getConnectionPointersMapUnsafe() {
		return connectionPointers;
	}
	
	/** Returns the connection specified by the given pointer. */
	public synchronized Connection getConnection(ConnectionPointer pointer) {
		// The pointer's entity id must be registered, otherwise get returns null and this chain
		// throws NullPointerException.
		return get(pointer.getEntityIndex())
			.getConnectionGroup(pointer.getGroupIndex())
			.getConnection(pointer.getConnectionType(), pointer.getTypeIndex());
	}

	@Override
	public synchronized ConnectionPointerManager clone() {
		// Only the links are copied into the clone. Its entity registry starts empty and its
		// nextID starts at 0.
		return new ConnectionPointerManager(new HashMapWithUndo<ConnectionPointer, ConnectionPointer>(connectionPointers));
	}

	/** Writes the fields required to re-link connection points */
	public synchronized void writeXMLFields(XMLWriter writer) throws IOException {
		writer.writeElement(CONNECTION_POINTERS_NODE);
		for (ConnectionPointer p : connectionPointers.keySet()) {
			// Each link is saved as one mapEntry holding a key pointer and a value pointer.
			writer.writeElement(MAP_ENTRY_NODE);
			
			writer.writeElement(KEY_NODE);
			p.writeXMLFields(writer);
			writer.closeElement(KEY_NODE);
			
			writer.writeElement(VALUE_NODE);
			connectionPointers.get(p).writeXMLFields(writer);
			writer.closeElement(VALUE_NODE);
			
			writer.closeElement(MAP_ENTRY_NODE);
		}
		writer.closeElement(CONNECTION_POINTERS_NODE);
	}
	
	/** Parses the fields required to re-link connection points */
	public synchronized void setFieldInfoFromXML(Node node) {
		// Loading replaces the existing links rather than merging with them.
		connectionPointers.clear();
		
		Node connectionPointersNode = XmlFileUtilities.findChildNodeByName(CONNECTION_POINTERS_NODE, node);
		if (connectionPointersNode != null) {
			NodeList children = connectionPointersNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node mapEntryNode = children.item(i);
				
				ConnectionPointer connectionPointer = new ConnectionPointer();
				ConnectionPointer valuePointer = new ConnectionPointer();
				// The key and value are looked up by element name, so their order inside mapEntry
				// does not matter.
				connectionPointer.setFieldInfoFromXML(XmlFileUtilities.findChildNodeByName(KEY_NODE, mapEntryNode));
				valuePointer.setFieldInfoFromXML(XmlFileUtilities.findChildNodeByName(VALUE_NODE, mapEntryNode));

				connectionPointers.put(connectionPointer, valuePointer);
			}
		}
	}
}
