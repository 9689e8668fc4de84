/*
 * Receives each object a Connection reads, called through the ICE event queue.
 */
package net.dalmedex.icebox.socket.server.utilities;

public interface ObjectHandler {

	public void handleObject(Object obj);
}
