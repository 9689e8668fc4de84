package net.dalmedex.pubsub;

/**
 * Only publish declares a checked exception. Failed subscribe and unsubscribe calls surface as
 * unchecked exceptions.
 */
public interface IceBroadcaster {
	/**
	 * Publication.
	 * Publish the given DATA for the given TOPIC to be broadcast to all subscribers.
	 */
	public void publish(String topic, Object data) throws BroadcastException;
	
	/**
	 * Subsciption.
	 * Register the given SUBSCRIBER to receive all broadcasts on the given TOPIC.
	 */
	public void subscribe(String topic, IceSubscriber subscriber);
	
	/**
	 * Unsubsciption.
	 * Unregister the given SUBSCRIBER from receiving broadcasts on the given TOPIC.
	 */
	public void unsubscribe(String topic, IceSubscriber subscriber);
	
	/**
	 * The Shared State.
	 * Always return current data for the given TOPIC.
	 */
	public Object get(String topic);
}
