/*
 * Holds a key and a value string, built either directly or by splitting a "key=value" text on '='.
 * equals and hashCode compare both strings exactly, while keyMatches and valueMatches ignore case.
 */
package net.lanmerex.icelib.dataimport;

import java.util.StringTokenizer;

public class ValuePair {

	protected String key = null;
	protected String value = null;

	public ValuePair(String key, String value)
	{
		// Nulls become empty strings, so a pair built by this constructor never gives equals or
		// hashCode a null.
		if (key != null)
			this.key = key;
		else
			this.key = "";

		if (value != null)
			this.value = value;
		else
			this.value = "";
	}

	public ValuePair(String values)
	{
		parseValuePair(values);
	}

	public String getKey() {return key;}
	public void setKey(String key) {this.key = key;}
	public String getValue() {return value;}
	public void setValue(String value) {this.value = value;}

	public boolean keyMatches(String key)
	{
		// The argument must be non-null; a null stored key simply yields false.
		return key.equalsIgnoreCase(this.key);
	}

	public boolean valueMatches(String value)
	{
		return value.equalsIgnoreCase(this.value);
	}

	public void parseValuePair(String vp)
	{
		if (vp != null)
		{
			StringTokenizer token = new StringTokenizer(vp, "=");
			// StringTokenizer drops empty tokens, so "a==b" gives key "a" and value "b", and "=b"
			// gives key "b" and value "". "a=b=c" and "" are rejected and leave key and value
			// unchanged, which means null when called from the string constructor.
			if ((token.countTokens() >= 3) || (token.countTokens() < 1))
			{
				System.out.println("ERROR [ValuePair:parseValuePair] Not a valid value-pair string: '" + vp + "'. # of tokens: " + token.countTokens());
			}
			else
			{
				key = token.nextToken();
				if (key == null)
					key = "";

				if (token.hasMoreTokens())
					value = token.nextToken();
				else
					value = "";
			}
		}
		else
		{
			System.out.println("ERROR [ValuePair:parseValuePair] Line is null");
			key = "";
			value = "";
		}
	}

	public String toString()
	{
		return "[" + key + "=" + value + "]";
	}

	public int hashCode()
	{
		// Uses the same exact strings as equals, so equal pairs hash alike.
		return key.hashCode() + value.hashCode();
	}

	public boolean equals(Object obj)
	{
		ValuePair otherance = (ValuePair) obj;
		return (key.equals(otherance.getKey()) && value.equals(otherance.getValue()));
	}

}
