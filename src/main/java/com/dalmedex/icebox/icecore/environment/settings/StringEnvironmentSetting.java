/*
 * Holds one setting as a string and derives the other views from it. Booleans and integers are
 * parsed on read and written back as text, objects are stored through toString, and the list view
 * is a one-element list wrapping a new setting with the same value.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.ArrayList;
import java.util.List;

public class StringEnvironmentSetting implements IceEnvironmentSetting, IceEditableEnvironmentSetting {

	private String val;
	
	public StringEnvironmentSetting( String value ) {
		val = value;
	}

	@Override
	public boolean getBoolean() {
		// Boolean.parseBoolean returns true only for "true" in any case; any other text, including
		// null, reads as false.
		return Boolean.parseBoolean( val );
	}

	@Override
	public int getInteger() {
		// Throws NumberFormatException when the text is not a decimal int, such as "12a".
		return Integer.parseInt( val );
	}

	@Override
	public String getString() {
		return val;
	}

	@Override
	public Object getObject() {
		return val;
	}

	@Override
	public List<IceEnvironmentSetting> getList() {
		List<IceEnvironmentSetting> list = new ArrayList<IceEnvironmentSetting>();
		list.add( new StringEnvironmentSetting( val ) );
		return list;
	}

	@Override
	public void setBoolean( boolean value ) {
		setString( value ? "true" : "false" );
	}

	@Override
	public void setInteger( int value ) {
		setString( Integer.toString( value ) );
	}

	@Override
	public void setString( String value ) {
		val = value;
	}

	@Override
	public void setObject( Object value ) {
		setString( value.toString() );
	}

	@Override
	public void setList( List<IceEnvironmentSetting> value ) {
		// A string setting fits only a one-element list; that element's object goes through
		// setObject, so a list holding the integer 5 stores "5".
		if( value.size() == 1 ) {
			setObject( value.get( 0 ).getObject() );
		} else {
			throw new IllegalArgumentException( "Invalid list value for a string setting." );
		}
	}

}
