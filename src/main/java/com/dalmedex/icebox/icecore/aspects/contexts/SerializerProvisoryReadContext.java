/*
 * Value holder implementing the read context: the constructor captures the node and reader, and
 * both getters return those references as given, including null, since nothing is checked or
 * copied.
 */
package com.dalmedex.icebox.icecore.aspects.contexts;

import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.Node;

/**
 * SerializerProvisoryContext used in provisory serialization tasks at reading operation time
 */
public class SerializerProvisoryReadContext implements IceSerializerProvisoryReadContext
{
	private Node node;
	private PersistentFileManager.FileReader reader;
	
	public SerializerProvisoryReadContext(Node node, PersistentFileManager.FileReader reader)
	{
		this.node = node;
		this.reader = reader;
	}

	@Override
	public Node getNode() {
		
		return this.node;
	}

	@Override
	public PersistentFileManager.FileReader getReader() {
		
		return this.reader;
	}
}
