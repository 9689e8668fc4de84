package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence;

import java.io.IOException;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionType;
import net.dalmedex.icebox.utilities.Node;

/**
 * This class uniquely identifies a connection within an item
 * registered with the solution object.
 *
 */
public class ConnectionPointer {

	/** The unique ID of the object containing the connection group
	 * containing the connection */
	private int entityIndex;
	/** The unique ID of the connection group containing the connection */
	private int groupIndex;
	/** The type of connection */
	private ConnectionType type;
	/** The specific instance of the connection within the group */
	private int typeIndex;
	
	/**
	 * These element names are the persisted XML format; renaming one stops previously written
	 * files from loading that field.
	 */
	private static final String ENTITY_INDEX_NODE = "entityIndex";
	private static final String GROUP_INDEX_NODE = "groupIndex";
	private static final String CONNECTION_TYPE_NODE = "connectionType";
	private static final String TYPE_INDEX_NODE = "typeIndex";
	
	/** Creates a pointer to a connection specifying it's internal ID values
	 * and type */
	public ConnectionPointer(int entityIndex, int groupIndex, ConnectionType type, int typeIndex) {
		this.entityIndex = entityIndex;
		this.groupIndex = groupIndex;
		this.type = type;
		this.typeIndex = typeIndex;
	}
	
	/**
	 * Used when loading: the fields stay 0 and type stays null until setFieldInfoFromXML fills
	 * them in.
	 */
	public ConnectionPointer() {
		
	}
	
	@Override
	public int hashCode() {
		// This is consistent with equals because equal pointers give equal sums. Different
		// pointers can still collide, since swapping entity and group indices (1,2 vs 2,1) gives
		// the same hash.
		return entityIndex + groupIndex + type.hashCode() + typeIndex;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		else if (!(o instanceof ConnectionPointer)) return false;
		else {
			ConnectionPointer other = (ConnectionPointer) o;
			if (entityIndex != other.entityIndex) return false;
			else if (groupIndex != other.groupIndex) return false;
			else if (type != other.type) return false;
			else if (typeIndex != other.typeIndex) return false;
			else return true;
		}
	}

	public int getEntityIndex() {
		return entityIndex;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public ConnectionType getConnectionType() {
		return type;
	}

	public int getTypeIndex() {
		return typeIndex;
	}
	
	/** Writes the fields required to uniquely identify a connection
	 * and it's group, and its entity.
	 * 
	 * @throws IOException 
	 */
	public void writeXMLFields(XMLWriter writer) throws IOException {
		writer.writeTextElement(ENTITY_INDEX_NODE, entityIndex + "");
		writer.writeTextElement(GROUP_INDEX_NODE, groupIndex + "");
		// The type is stored in its string form, and setFieldInfoFromXML reads it back through
		// ConnectionType.get, so the two must stay in step.
		writer.writeTextElement(CONNECTION_TYPE_NODE, type + "");
		writer.writeTextElement(TYPE_INDEX_NODE, typeIndex + "");
	}

	/** Finds the fields that uniquely identify a connection */
	public void setFieldInfoFromXML(Node node) {
		// A missing element keeps the field's current value, because that value is passed as the
		// default.
		entityIndex = XmlFileUtilities.getIntValueFromXML(ENTITY_INDEX_NODE, node, entityIndex);
		groupIndex = XmlFileUtilities.getIntValueFromXML(GROUP_INDEX_NODE, node, groupIndex);
		type = ConnectionType.get(XmlFileUtilities.getStringValueFromXML(CONNECTION_TYPE_NODE, node, type + ""));
		typeIndex = XmlFileUtilities.getIntValueFromXML(TYPE_INDEX_NODE, node, typeIndex);
	}
}
