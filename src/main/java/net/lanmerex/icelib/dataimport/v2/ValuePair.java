package net.lanmerex.icelib.dataimport.v2;

import java.util.StringTokenizer;

/**
 * Stores a key and a value, optionally parsed from a "KEY=VALUE" string.
 */
public class ValuePair
{
	protected String key = null;
	protected String value = null;
	
	/**
	 * Main constructor.
	 * 
	 * @param key_
	 * @param value_
	 */
	public ValuePair( String key_, String value_ )
	{
		// Null arguments become "".
		if ( key_ != null ) this.key = key_; else this.key = "";
		if ( value_ != null ) this.value = value_; else this.value = "";
	}

	/**
	 * If parsing fails on the token count, key and value stay null.
	 */
	public ValuePair( String valuePair_ )
	{
		parseValuePair(valuePair_);
	}
	
	
	/**
	 * Public accessor for the key value.
	 * 
	 * @return key value
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Reset key value.
	 * 
	 * @param key_
	 */
	public void setKey(String key_)
	{
		this.key = key_;
	}

	/**
	 * Public accessor for the value value.
	 * 
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Resets the value value.
	 * 
	 * @param value_
	 */
	public void setValue(String value_)
	{
		this.value = value_;
	}
	
	/**
	 * Returns true if the candidate matches the ValuePair's key. @WARN This is a matches not 'contains'. 
	 * If you want 'contains', implement it!
	 * 
	 * @param candidate_
	 * @return true if key matches
	 */
	public boolean keyMatches(String candidate_)
	{
		// A null candidate throws; a null key gives false.
		return ( candidate_.equalsIgnoreCase(key) );
	}
	
	/**
	 * Returns true if the candidate matches the ValuePair's value. @WARN This is a matches not 'contains'. 
	 * If you want 'contains', implement it!
	 * 
	 * @param candidate_
	 * @return true if value matches
	 */
	public boolean valueMatches(String candidate_)
	{
		return ( candidate_.equalsIgnoreCase(value) );
	}

	/**
	 * A delimited value-pair string is converted into a valid ValuePair.
	 * The string must split on '=' into one or two tokens, e.g. "KEY=VALUE" or "KEY".
	 * 
	 * @param valuePairLine_
	 */
	public void parseValuePair(String valuePairLine_)
	{
		if ( valuePairLine_ != null )
		{
			// StringTokenizer drops empty tokens. "=B" yields key "B"; "A==B" yields key "A" and
			// value "B"; "A=B=C" and "" are rejected.
			StringTokenizer st =  new StringTokenizer( valuePairLine_, "=" );
			
			if( st.countTokens() < 3 && st.countTokens() >= 1 )
			{
				key = st.nextToken();
				
				if ( key == null )
					key = "";
	
				if ( st.hasMoreTokens() )
				{
					value = st.nextToken();
				}
				else
				{
					value = "";
				}
				
			}
			else
			{
				System.out.println("ERROR [ValuePair:parseValuePair] Not a valid value-pair string: '" + valuePairLine_ + "'. # of tokens: " + st.countTokens() );
			}
		}
		else
		{
			System.out.println("ERROR [ValuePair:parseValuePair] Line is null" );
			key = "";
			value = "";
		}
	}
	
	/**
	 * Converts this ValuePair into its String representation
	 * 
	 * @return String representation of ValuePair.
	 */
	public String toString()
	{
		// new ValuePair("A","1") prints "[A=1]". The brackets would end up inside the tokens if
		// this were parsed back.
		StringBuffer vP = new StringBuffer();
		
		// wrapping the ValuePair with '[]' makes any accidental parsing much simpler.
		vP.append('[');
		vP.append(key);
		vP.append('=');
		vP.append(value);
		vP.append(']');
		
		return vP.toString();
	}
	
}
