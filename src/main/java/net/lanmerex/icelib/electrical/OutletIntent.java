/*
 * Concrete outlet power intent whose constructors and overrides forward to PowerIntent. clone
 * builds a new outlet with the same ID, type and option and passes it through the buildClone
 * chain.
 */
package net.lanmerex.icelib.electrical;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;

public class OutletIntent extends PowerIntent
{
	public OutletIntent(String cdlineID, TypeObject type_)
	{
		super(cdlineID, type_);
	}

	
	public OutletIntent(String cdlineID, TypeObject type_, OptionObject option_ )
	{
		super(cdlineID, type_, option_);
	}
	
	public OutletIntent(String id_, String name_, TypeObject type_, OptionObject option_ )
	{
		super(id_, name_, type_, option_);
	}
	
	public OutletIntent(String id_, String name_, TypeObject type_, OptionObject option_, Point3fWithUndo basePointWorldSpace_ )
	{
		super( id_, name_, type_, option_, basePointWorldSpace_ );
	}
	
	
	/**
	 * Quasi copy-constructor for the clone technique.
	 * 
	 * @return the given clone
	 */
	public TransformableEntity buildClone( OutletIntent toReturn_ )
	{
		super.buildClone( toReturn_ );
		
		return toReturn_;
	}
	
	public TransformableEntity buildClone2( OutletIntent toReturn_ )
	{
		super.buildClone2( toReturn_ );
		
		return toReturn_;
	}
	
	public Object clone()
	{
		// The three-argument constructor is used, so name and base point are not passed here.
		OutletIntent newOutlet = new OutletIntent( this.getId(), this.currentType, this.currentOption );
		
		buildClone( newOutlet );
		
		return newOutlet;
	}

	public EntityObject buildFrameClone( OutletIntent toReturn_, EntityObject parentEntity_ )
	{
		super.buildFrameClone( toReturn_, parentEntity_ );
		
		return toReturn_;
	}
	
	
	public void solve()
	{
		super.solve();
	}
	
	public boolean hasConnectionToAPowerSourceIntent()
	{
		// A fresh visited vector on each call keeps earlier searches from marking intents as
		// already seen.
		return hasConnectionToAPowerSourceIntent( new Vector() );
	}
}
