/*
 * Lists warning severities. Each carries a numeric code, a display colour name, an icon file name,
 * a block file name and, through a per-constant override, a configuration key.
 * warningTypeByIntValue maps a stored code back to its constant.
 */
package net.lanmerex.icelib.warnings;

public enum WarningType
{
	RED(0, "Red", "warn_red_sm.png", "icewarning.dwg")
	{
		@Override
		public String userConfigurationConstant()
		{
			return "Warnings";
		}
	},
	YELLOW(1, "Yellow", "warn_yellow_sm.png", "warn_yellow.dwg")
	{
		@Override
		public String userConfigurationConstant()
		{
			return "Soft_Warnings";
		}
	},
	/**
	 * NONE's code is 3, so a lookup with 2 finds no exact match and falls back to NONE.
	 */
	NONE(3, "NONE", "warn_hive_sm.png", "warn_hive.dwg")
	{
		@Override
		public String userConfigurationConstant()
		{
			return "";
		}
	};
	
	private int intValue;
	private String colorString;
	private String icon;
	private String block;
	
	WarningType(int intValue, String colorString, String icon, String block)
	{
		this.intValue = intValue;
		this.colorString = colorString;
		this.icon = icon;
		this.block = block;
	}
	
	public int intValue() { return intValue; }
	public String colorString() { return colorString; }
	public String icon() { return icon; }
	public String block() { return block; }
	/**
	 * Every constant must override this method; NONE returns an empty key.
	 */
	public abstract String userConfigurationConstant();
	
	public static WarningType warningTypeByIntValue(int intValue)
	{
		for( WarningType warningType : values() )
		{
			if( warningType.intValue() == intValue )
			{
				return warningType;
			}
		}		
		// Unknown codes, such as 2 or -1, give NONE rather than null.
		return WarningType.NONE;
	}
}
