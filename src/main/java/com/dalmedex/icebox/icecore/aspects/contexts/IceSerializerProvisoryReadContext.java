/*
 * Read-side serialization context exposing the node being deserialized and the file reader to use.
 */
package com.dalmedex.icebox.icecore.aspects.contexts;

import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.Node;

public interface IceSerializerProvisoryReadContext 
{
	public Node getNode();
	public PersistentFileManager.FileReader getReader();
}
