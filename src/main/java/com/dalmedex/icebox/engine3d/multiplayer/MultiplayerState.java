package com.dalmedex.icebox.engine3d.multiplayer;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MultiplayerState {
	/**
	 * State of available players to drive avatars.  Each entry is keyed on an ICE player identifier, and contains data
	 * required to render that avatar in the world.
	 */
	private static Map<String, PlayerData> state = new ConcurrentHashMap<>();
	
	public static PlayerData getPlayerData(String identifier) {
		return state.get(identifier);
	}
	
	public static boolean hasPlayer(String identifier) {
		if(identifier != null)
			return state.containsKey(identifier);
		else
			return false;
	}
	
	public static void addPlayer(String identifier) {
		state.put(identifier, new PlayerData());
	}
	
	public static void removePlayer(String identifier) {
		state.remove(identifier);
	}
	
	public static Set<String> getPlayerIdentifiers() {
		return state.keySet();
	}
	
}
