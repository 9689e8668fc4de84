/*
 * Base for electrical intents that sit in a solution and are joined by wire intents. solve first
 * moves the intent onto a wall set when its host cannot hold power intents. If the intent was
 * modified, it then re-solves every attached wire, and finally it refreshes the
 * Intent_Has_Real_Entity attribute. Wires come from the wire intent factory of the last main
 * solution the intent belonged to, remembered in realSolution. The connection searches walk wires
 * through getDirectlyConnectedPowerIntents and use a visited collection to stop on cycles.
 */
package net.lanmerex.icelib.electrical;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.industry.electrical.PowerIntentUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.apache.log4j.Logger;

public abstract class PowerIntent extends TransformableEntity
{
	private static final Logger logger = Logger.getLogger(PowerIntent.class);

	protected TypeableEntity realEntity = null;

	/**
	 * Last solution seen with isMainSolution true; it is kept while the intent sits in another
	 * solution, so wire lookups still reach that factory.
	 */
	private Solution realSolution = null;

	public PowerIntent(String cdlineID, TypeObject type_)
	{
		super(cdlineID, type_);
	}


	public PowerIntent(String cdlineID, TypeObject type_, OptionObject option_ )
	{
		super(cdlineID, type_, option_);
	}
	
	public PowerIntent(String id_, String name_, TypeObject type_, OptionObject option_ )
	{
		super(id_, name_, type_, option_);
	}
	
	public PowerIntent(String id_, String name_, TypeObject type_, OptionObject option_, Point3fWithUndo basePointWorldSpace_ )
	{
		super( id_, name_, type_, option_, basePointWorldSpace_ );
	}
	
	public void solve()
	{
		snapToClosePowerIntentHost();
		// Read before super.solve, so wires are refreshed according to the flag as it was on
		// entry.
		boolean modified = this.isModified();
		super.solve();
		if ( modified )
		{
			Collection wireIntents = getWireIntents();
			if ( wireIntents != null )
			{
				for ( Iterator iter = wireIntents.iterator(); iter.hasNext(); )
				{
					WireIntent wireIntent = (WireIntent) iter.next();
					
					// mark the wire modified so it is solved again
					wireIntent.setModified(true);
					wireIntent.solve();
				}
			}
		}
		modifyCurrentOption();
	}

	protected void snapToClosePowerIntentHost()
	{
		EntityObject hostEntity = getParentEntity();
		// Nothing happens when there is no host at all; only an unsuitable host triggers the
		// search.
		if (hostEntity != null && !PowerIntentUtilities.isPowerIntentHostable(hostEntity))
		{
			// the current host can't hold power intents, search for a new host
			Solution solution_ = getSolution();
			if (solution_ != null)
			{
				// The wall set closest to the world-space base point is asked to take this intent;
				// when none is found, the link to a real entity is cleared.
				AbstractWallSet set = solution_.findClosestWallSet(getBasePointWorldSpace(), false);
				if (set != null)
				{
					set.acceptPowerIntent(this);
				}
				// nothing to snap to
				else
				{
					realEntity = null;
				}
			}
		}
	}

	@Override
	public void addToSolution(Solution solution_)
	{
		// Writes the world-space base point into the base point before registering with the
		// solution.
		setBasePoint(getBasePointWorldSpace());
		super.addToSolution(solution_);
	}

	@Override
	public void destroy()
	{
		// Attached wires are looked up and destroyed before the intent itself.
		Collection wireIntents = getWireIntents();
		if ( wireIntents != null )
		{
			for ( Iterator iter = wireIntents.iterator(); iter.hasNext(); )
			{
				WireIntent wireIntent = (WireIntent) iter.next();
				wireIntent.destroy();
			}
		}

		super.destroy();
	}

	public Collection<WireIntent> getWireIntents()
	{
		Collection<WireIntent> wireIntents = new Vector<WireIntent>();
		WireIntentFactory wireIntentFactory = getWireIntentFactory();
		if (wireIntentFactory != null)
		{
			// Without a factory the result is an empty vector; otherwise the factory's result is
			// returned as is, and solve and destroy still check it for null.
			wireIntents = wireIntentFactory.getWireIntentsForPowerIntent(this);
		}
		return wireIntents;
	}

	public WireIntentFactory getWireIntentFactory()
	{
		WireIntentFactory wireIntentFactory = null;
		Solution solution_ = getRealSolution();
		if (solution_ != null)
		{
			wireIntentFactory = solution_.getWireIntentFactory();
		}
		return wireIntentFactory;
	}

	/**
	 * Returns the last main solution this intent was found in
	 */
	private Solution getRealSolution()
	{
		Solution solution_ = getSolution();
		if (solution_ != null && solution_.isMainSolution())
		{
			realSolution = solution_;
		}
		return realSolution;
	}

	@Override
	protected void calculateDimensions()
	{
		// Sets a fixed size of 5 on each axis before the superclass computes anything from the
		// dimensions.
		setXDimension(5.00f);
		setYDimension(5.00f);
		setZDimension(5.00f);
		super.calculateDimensions();
	}
	
	@Override
	protected void calculateGeometricCenter()
	{
		// The superclass result is then replaced; with the Y dimension of 5, the local center
		// becomes (0, -2.5, 0).
		super.calculateGeometricCenter();
		//Set the Y center to be slightly towards the negative
		setGeometricCenterPointLocal(new Point3f(0, -getYDimension() / 2, 0));
	}

	/*
	 * Returns 1 when the intent is rotated by PI, otherwise 0
	 */
	public int getSide()
	{
		if (MathUtilities.isSameFloat(getRotation(), (float) Math.PI, 0.01f))
		{
			return 1;
		}
		return 0;
	}

	public void setRealEntity(TypeableEntity realEntity_)
	{
		realEntity = realEntity_;
		// Marking the intent modified before solve makes solve re-solve attached wires and refresh
		// the real-entity attribute at once.
		setModified(true);
		solve();
	}

	public TypeableEntity getRealEntity()
	{
		return realEntity;
	}

	@Override
	public void setSelected(boolean selected_)
	{
		super.setSelected(selected_);
	}

	@Override
	public void printDebugInfo()
	{
		super.printDebugInfo();
	}

	@Override
	public void modifyCurrentOption()
	{
		// The indicator attribute is refreshed before the superclass option update runs.
		validateIndicators();
		super.modifyCurrentOption();
	}

	private void validateIndicators()
	{
		if (realEntity != null)
		{
			modifyAttributeValue("Intent_Has_Real_Entity", "Yes");
		}
		else
		{
			modifyAttributeValue("Intent_Has_Real_Entity", "No");
		}
	}

	@Override
	public String getDefaultLayerName()
	{
		return "Electrical Intent";
	}
	@Override
	public void addToCutSolution(Vector children, Vector creationHistory_, Solution cutSolution_, boolean destroy_)
	{
		super.addToCutSolution(children, creationHistory_, cutSolution_, destroy_);
		setSelected(false);
	}

	@Override
	public void destroy(BitSet creationHistory_)
	{
		// The host is read before super.destroy and then marked modified so it is solved again.
		EntityObject hostEntity = getParentEntity();
		super.destroy(creationHistory_);
		if (hostEntity != null)
		{
			hostEntity.setModified(true);
		}
	}
	
	public boolean hasConnectionTo( PowerIntent begin )
	{
		return hasConnectionTo( begin, new Vector() );
	}

	protected boolean hasConnectionTo( PowerIntent begin, Collection<PowerIntent> searchedIntents )
	{
		// Each intent is entered at most once per search; a repeat visit returns false and leaves
		// the answer to other branches.
		if ( !searchedIntents.contains(this) )
		{
			searchedIntents.add(this);
			
			// The search succeeds on reaching begin itself, so an intent is always connected to
			// itself.
			if ( begin == this )
			{
				return true;
			}
			else
			{
				Collection<PowerIntent> directlyConnectedPowerIntents = getDirectlyConnectedPowerIntents();
				for ( PowerIntent intent : directlyConnectedPowerIntents )
				{
					if ( intent.hasConnectionTo( begin, searchedIntents ) )
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	protected boolean hasConnectionToAPowerSourceIntent( Collection<PowerIntent> searchedIntents )
	{
		if ( !searchedIntents.contains(this) )
		{
			searchedIntents.add(this);
			
			// Any PowerSourceIntent reachable through wires counts, including this intent.
			if ( this instanceof PowerSourceIntent )
			{
				return true;
			}
			else
			{
				Collection<PowerIntent> directlyConnectedPowerIntents = getDirectlyConnectedPowerIntents();
				for ( PowerIntent intent : directlyConnectedPowerIntents )
				{
					if ( intent.hasConnectionToAPowerSourceIntent( searchedIntents ) )
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	public Collection<PowerIntent> getDirectlyConnectedPowerIntents()
	{
		Collection<WireIntent> wireIntents = getWireIntents();
		Collection<PowerIntent> directlyConnectedPowerIntents = new Vector<PowerIntent>();
		
		for ( WireIntent intent : wireIntents )
		{
			// Adds the end of each wire that is not this intent. A wire with this intent at both
			// ends adds nothing, and a wire with this intent at neither end adds only getOne().
			if ( intent.getOne() != this )
			{
				directlyConnectedPowerIntents.add(intent.getOne());
			}
			else if ( intent.getTwo() != this )
			{
				directlyConnectedPowerIntents.add(intent.getTwo());
			}
		}
		return directlyConnectedPowerIntents;
	}

	public AbstractWallSegment getWallSegment()
	{
		// Only intents that are hosted by walls will return a wall segment
		AbstractWallSet wallSet = getMyParentWallSet();
		if (wallSet != null)
		{
			Collection<AbstractWallSegment> segments = wallSet.getSegments();
			// Returns the first segment of the parent wall set whose power intents include this
			// one.
			for (Iterator segmentIter = segments.iterator(); segmentIter.hasNext();)
			{
				AbstractWallSegment segment = (AbstractWallSegment) segmentIter.next();
				if (segment.getPowerIntents().contains(this))
				{
					return segment;
				}
			}
		}
		
		return null;
	}
}
