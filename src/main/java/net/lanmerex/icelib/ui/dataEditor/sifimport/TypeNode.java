/*
 * Builds a node in a tree of types, ordered and compared only by type id, that collects counts
 * (permutations, ends, and per-key values in uv3s). It also keeps a set of arrangement states so
 * callers can ask whether a given sequence of nodes was already recorded. Children sit in a
 * TreeSet, so they stay sorted by id and a second child with the same id is dropped.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icelib.main.TypeObject;

public class TypeNode implements Comparable<TypeNode>
{
	private SortedSet<TypeNode> children;

	private TypeObject type;

	private Map<String, Integer> uv3s;

	private SortedSet<State> states;

	private int permutations;

	private int ends;

	private boolean isFinish;

	private boolean isUndecidedMaterial;

	/**
	 * Reduces an arrangement to one int: each description's hashCode times its position weight 1,
	 * 2, 3, …, summed with int overflow wrapping. Equality and ordering use only that int.
	 */
	private class State implements Comparable<State>
	{
		private int state;

		public State(List<TypeNode> sourceArrangement)
		{
			state = 0;

			int p = 1;
			for (TypeNode n : sourceArrangement)
			{
				// At an undecided-material node the sum and weight restart, so only nodes from the
				// last such node onward count, that node with weight 1. For [A, U, B] the state is
				// hash(U)*1 + hash(B)*2.
				if (n.isUndecidedMaterial())
				{
					p = 1;
					state = 0;
				}
				state += n.getType().getDescription().hashCode() * p++;

			}
		}

		private int getState()
		{
			return state;
		}

		@Override
		public int hashCode()
		{
			return state;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof State)
			{
				State s = (State) o;
				return state == s.getState();
			}

			return false;
		}

		@Override
		public int compareTo(State o)
		{

			return Integer.compare(state, o.getState());
		}

	}

	public TypeNode(TypeObject type, boolean isFinish)
	{
		this.type = type;
		this.isUndecidedMaterial = false;
		this.isFinish = isFinish;
		children = new TreeSet<TypeNode>();
		states = new TreeSet<State>();
		uv3s = new HashMap<String, Integer>();
		ends = 0;
	}

	@Override
	public int compareTo(TypeNode o)
	{
		return type.getId().compareTo(o.type.getId());
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof TypeNode && (compareTo((TypeNode) o) == 0))
		{
			return true;
		}
		return false;
	}

	/**
	 * The Mapped figure is the mean of the uv3s values cut to a whole number: 3 and 4 give 3.5,
	 * shown as 3. With uv3s empty, 0/0 is NaN, which the long cast turns into 0.
	 */
	@Override
	public String toString()
	{
		double totalChildren = 0;
		for (Integer i : uv3s.values())
		{
			totalChildren += i;
		}

		double average = totalChildren / uv3s.size();

		return type.getId() + " (" + type.getDescription() + ")" + (isFinish ? " - Finish" : "") + " Ends: " + ends
				+ " Mapped: " + (long) average + " of " + permutations;
	}

	public SortedSet<TypeNode> getChildren()
	{
		return children;
	}

	public TypeObject getType()
	{
		return type;
	}

	public Map<String, Integer> getUv3s()
	{
		return uv3s;
	}

	public int getPermutations()
	{
		return permutations;
	}

	public void incrementEnds(int count)
	{
		ends += count;
	}

	public void incrementPermutations(int number)
	{
		permutations += number;
	}

	public boolean isUndecidedMaterial()
	{
		return isUndecidedMaterial;
	}

	public void setUndecidedMaterial(boolean isUndecidedMaterial)
	{
		this.isUndecidedMaterial = isUndecidedMaterial;
	}

	/**
	 * Stores only the int state, so a later hasState is true for any arrangement that reduces to
	 * the same int.
	 */
	public void addState(List<TypeNode> sourceArrangement)
	{
		states.add(new State(sourceArrangement));

	}

	public boolean hasState(List<TypeNode> sourceArrangement)
	{
		return states.contains(new State(sourceArrangement));
	}
}
