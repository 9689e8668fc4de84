package com.dalmedex.connectors.system;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.lanmerex.icelib.main.Solution;

/**
 * The connections catalog authors make between entities of a solution (for example between a
 * part and the part it is joined to). Each solution keeps its own connections; a connection whose
 * entity has left the solution is dropped when the solution is solved.
 */
public class ConnectorsSystem {

	/** A connection between two entities. */
	public static class Connection {
		private final IceEntity first;
		private final IceEntity second;

		Connection(IceEntity first, IceEntity second) {
			this.first = first;
			this.second = second;
		}

		public IceEntity getFirst() {
			return first;
		}

		public IceEntity getSecond() {
			return second;
		}

		public boolean involves(IceEntity entity) {
			return first == entity || second == entity;
		}

		@Override
		public String toString() {
			return first + "  <->  " + second;
		}
	}

	private static final Map<Solution, List<Connection>> connections = new WeakHashMap<Solution, List<Connection>>();

	/**
	 * Connects two entities of the solution; connecting a pair again, or an entity to itself,
	 * does nothing.
	 */
	public static synchronized void connect(Solution solution, IceEntity first, IceEntity second) {
		if (first == second) {
			return;
		}
		List<Connection> list = connections.computeIfAbsent(solution, s -> new ArrayList<Connection>());
		for (Connection c : list) {
			if (c.involves(first) && c.involves(second)) {
				return;
			}
		}
		list.add(new Connection(first, second));
	}

	/**
	 * @return the solution's connections, in the order made
	 */
	public static synchronized List<Connection> getConnections(Solution solution) {
		List<Connection> list = connections.get(solution);
		return (list == null) ? Collections.<Connection>emptyList() : new ArrayList<Connection>(list);
	}

	/**
	 * Drops the connections whose entities are no longer in the solution.
	 */
	public static synchronized void solveConnectors(Solution solution) {
		List<Connection> list = connections.get(solution);
		if (list == null) {
			return;
		}
		for (Iterator<Connection> it = list.iterator(); it.hasNext();) {
			Connection c = it.next();
			if (NodeAspectUtilities.getSolution(c.first) != solution || NodeAspectUtilities.getSolution(c.second) != solution) {
				it.remove();
			}
		}
	}
}
