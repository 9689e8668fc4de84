/*
 * Single-method contract for handling an entity proxy together with its proxy parent.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;

public interface KeyManagerInterface {

	public void processProxy( EntityProxy proxy, EntityProxyParent proxyParent );
	
}
