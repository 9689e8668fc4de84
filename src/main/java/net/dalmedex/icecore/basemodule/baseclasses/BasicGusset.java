/*
 * Represents a gusset support component, listed under "Support Components" in the property editor.
 * Most overrides hand straight off to the parent class. Upgrades and one attribute differ:
 * handleUpgrades moves the gusset out of an enclosing BasicGussetGroup and picks the best matching
 * required type. ProductLineIndicator is treated as reflective and accepts any non-null value.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.util.UpgradeUtility;

public class BasicGusset extends TransformableTriggerUser
{
	public BasicGusset( String id, TypeObject type, OptionObject option )
	{
		super( id, type, option );
		setupNamedPoints();
	}

	public BasicGusset buildClone( BasicGusset clone )
	{
		super.buildClone( clone );
		return clone;
	}

	public BasicGusset buildClone2( BasicGusset clone )
	{
		super.buildClone2( clone );
		return clone;
	}

	public Object clone()
	{
		return buildClone( new BasicGusset( getId(), currentType, currentOption ) );
	}

	public EntityObject buildFrameClone( BasicGusset clone, EntityObject template )
	{
		super.buildFrameClone( clone, template );
		return clone;
	}

	public void solve()
	{
		super.solve();
	}

	protected void setupNamedPoints()
	{
	}

	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
	}

	/**
	 * Adds the onTheFly attributes specific to this entity.
	 */
	public void addOnTheFlyAttribute()
	{
		super.addOnTheFlyAttribute();
	}

	public void getOnTheFlyAttributes( Collection<Attribute> attribs )
	{
		super.getOnTheFlyAttributes( attribs );
	}

	/**
	 * Sets any variables for the entity that need to change based on it's
	 * children/parents.
	 * 
	 * @param currentOptionID
	 *            the option id
	 */
	public void setLocalVariables( String currentOptionID )
	{
		super.setLocalVariables( currentOptionID );
	}

	public String getPropertyEditorCategoryDefault()
	{
		return "Support Components";
	}

	public void handleUpgrades()
	{
		super.handleUpgrades();
		// This runs only under V3 support and after the base upgrade. The gusset is reparented one
		// level when a BasicGussetGroup parent exists, then upgraded to the best matched required
		// type, with remove set to true in both calls.
		if( IceBoxApp.SUPPORTS_V3 )
		{
			final boolean remove = true;
			UpgradeUtility.reparentOneLevelIfParentClassExists( this, BasicGussetGroup.class, remove );
			UpgradeUtility.upgradeToBestMatchedRequiredType( this, remove );
		}

	}

	public boolean isReflectiveAttribute( Attribute attribute )
	{
		// Keys other than ProductLineIndicator fall through to the parent class's rules.
		if( "ProductLineIndicator".equals( attribute.getKey() ) )
		{
			return true;
		}
		return super.isReflectiveAttribute( attribute );
	}

	public boolean isValueAcceptable( Attribute attribute, String value )
	{
		// A null value is not accepted here, so it falls through to the parent class's check.
		if( "ProductLineIndicator".equals( attribute.getKey() ) && value != null )
		{
			return true;
		}
		return super.isValueAcceptable( attribute, value );
	}

}
