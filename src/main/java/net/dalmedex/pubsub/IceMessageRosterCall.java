package net.dalmedex.pubsub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * THE PROBLEM
 * 
 * The IceBroadcaster model is really good at handling "heard..." and "I heard..."
 * messages. In other words "heard" messages mean "I've done that particular thing."
 * and "I heard" messages mean "I wish to do that particular thing too."
 * 
 * However, there is a particular pattern that emerges that works out badly with this
 * strategy. This is the "How many of the kind of thing you are exist and what are they doing?"
 * 
 * With regular "heard" and "I heard" messages, something that is looking for other subscribers
 * has no way of determining what state those subscribers are in. They could be started, or have
 * already started and finished. These are two very different states robbed of their differences.
 * 
 * THE SOLUTION
 * 
 * A message to ask for other subscribers' states.
 */
public class IceMessageRosterCall {
	
	/**
	 * Maps each answer key to its responder. A second answer with the same key replaces the first.
	 */
	private Map<Object, Object> _roster = new HashMap<>();
	
	/**
	 * Private constructor to only allow calls from this class (getRoster) to instantiate.
	 */
	private IceMessageRosterCall() {}
	
	/**
	 * Send out a call to the given broadcaster with the given topic. The answering subscribers
	 * are collected under the keys they answer with, and those of the given type are returned
	 * sorted by key.
	 * 
	 * To answer this message on your subscriber, simply include in your "receive" the following line:
	 * 
	 * 			IceMessageRosterCall.answer(this, data, public_constant_key);
	 * 
	 * where "public_constant_key" is a constant used as the key in the roster.
	 * 
	 * @param broadcaster the broadcaster to publish the call on
	 * @param callTopic the topic of the call
	 * @param type the type of answerers to return
	 * @return the answerers of the given type, sorted by key
	 */
	public static <T> List<T> getRoster(IceBroadcaster broadcaster, String callTopic, Class<T> type) throws BroadcastException {
		// Each call gets a fresh instance, so answers from separate roster calls never mix.
		IceMessageRosterCall me = new IceMessageRosterCall();
		
		// Answers are gathered while publish runs. If publish throws, no roster is returned, even
		// if some subscribers answered.
		broadcaster.publish(callTopic, me);
		
		return getTypedValuesSortedByKey(me._roster, type);
	}
	
	/**
	 * To be used by subscribers of the messages broadcasted by getRoster.
	 * 
	 * @param responder Probably "this"
	 * @param data The data sent in the message
	 * @param key A public constant under which this responder is registered in the roster
	 * @return TRUE if the data is a roster call and the key is not null, FALSE otherwise
	 */
	public static boolean answer(IceSubscriber responder, Object data, Object key) {
		// Null keys and other message types are refused with false, so a receive method can fall
		// through to its other handling.
		if (data instanceof IceMessageRosterCall && key != null) {
			((IceMessageRosterCall) data)._roster.put(key, responder);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Helper method
	 */
	private static <K,V> List<V> getTypedValuesSortedByKey(Map<K, ?> map, Class<V> type) {
		List<K> keys = getSortedKeys(map);
		List<V> values = new ArrayList<>();
		for (K k : keys) {
			// Answerers not of the requested type are left out, so the list can be shorter than
			// the number of answers.
			try {
				V v = type.cast(map.get(k));
				values.add(v);
			}
			catch (ClassCastException exc) {
				// skip values that are not of the requested type
			}
		}
		return values;
	}

	/**
	 * Helper method
	 */
	private static <K> List<K> getSortedKeys(Map<K, ?> map) {
		List<K> keys = new ArrayList<>();
		for (K every : map.keySet()) {
			keys.add(every);
		}
		// A null comparator means natural ordering, so all keys must be mutually Comparable.
		// Otherwise the ClassCastException escapes getRoster. For example, keys 3, 1, 2 yield
		// responders in key order 1, 2, 3.
		Collections.sort(keys, null);
		return keys;
	}
}
