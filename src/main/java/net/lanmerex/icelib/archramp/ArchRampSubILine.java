/*
 * Defines the ramp sub-line, whose solve first publishes its current length as the
 * Arch_Incline_Segment_Length attribute and then runs the superclass solve.
 */
package net.lanmerex.icelib.archramp;

import net.lanmerex.icelib.archincline.ArchInclineSubILine;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class ArchRampSubILine extends ArchInclineSubILine
{
	public ArchRampSubILine(String id, TypeObject to, OptionObject oo)
	{
	   super(id, to, oo);
	}
	
    public Object clone()
    {
        ArchRampSubILine asi = new ArchRampSubILine(getId(), currentType, currentOption);
		return buildClone(asi);
    }
	
	public ArchRampSubILine buildClone (ArchRampSubILine asi)
	{
		super.buildClone(asi);
		
		return asi;
	}
	
	public EntityObject frameClone (EntityObject level)
	{
		ArchRampSubILine asi = new ArchRampSubILine(getId(), currentType, currentOption);
		return buildFrameClone(asi, level);
	}
	
	public ArchRampSubILine buildFrameClone (ArchRampSubILine asi, EntityObject level)
	{
		super.buildFrameClone(asi, level);
		
		return asi;
	}
	
	public void solve ()
	{
		// Written before super.solve so that the solve reads the current length; a length of 48 is
		// stored as the text 48.0.
		modifyAttributeValue("Arch_Incline_Segment_Length", Float.toString(getLength()));
		super.solve();
	}
}
