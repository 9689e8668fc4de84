package net.dalmedex.pubsub;

/**
 * receive gets every message on each subscribed topic and must ignore data it does not handle.
 * Under BasicBroadcaster, a throw is collected and other subscribers are still called.
 */
public interface IceSubscriber {
	/**
	 * Receipt.
	 * Deal with the given DATA broadcast on the given TOPIC.
	 * 
	 * receive will be responsible for interrogating the object to determine if it is
	 * needed and to determine how it will respond to the particular data. once it is
	 * determined, receive should be responsible for taking any needed action.
	 */
	public void receive(String topic, Object data);
}
