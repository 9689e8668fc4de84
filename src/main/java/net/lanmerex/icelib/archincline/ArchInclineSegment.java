/*
 * Segment of an incline that takes its Y dimension from the owning incline iline.
 * calculateDimensions runs the base calculation, then overwrites the width with the iline's
 * Segment_Width attribute, found by a recursive parent search. The post offset is read from a
 * direct parent iline instead.
 */
package net.lanmerex.icelib.archincline;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;

/**
 * A segment of an architectural incline.
 */
public class ArchInclineSegment extends BasicSegment
	{
	public ArchInclineSegment(String id, TypeObject nextType, OptionObject nextOption)
		{
		super(id, nextType, nextOption);
		}

	public Object clone()
		{
		return buildClone(new ArchInclineSegment(getId(), currentType, currentOption));
		}

	public ArchInclineSegment buildClone(ArchInclineSegment clone)
		{
		super.buildClone(clone);
		return clone;
		}

	public EntityObject frameClone(EntityObject clone)
		{
		return buildFrameClone(new ArchInclineSegment(getId(), currentType, currentOption), clone);
		}

	public ArchInclineSegment buildFrameClone(ArchInclineSegment clone, EntityObject context)
		{
		super.buildFrameClone(clone, context);
		return clone;
		}

	public void calculateDimensions()
		{
		super.calculateDimensions();
		validateStairWidth();
		}

	protected void validateStairWidth()
		{
		// The lookup result is cast and used at once, so a null result makes the width read throw.
		ArchInclineILine iLine = (ArchInclineILine)getParentByClassRecursive(ArchInclineILine.class);
		float width = iLine.getAttributeValueAsFloat(ArchInclineAttributeNameConstants.Arch_Incline_Segment_Width);
		setYDimension(width);
		}
	
	protected float getPostOffsetFromTopEdge()
		{
		// Requires a direct ArchInclineILine parent. A null parent throws NullPointerException.
		ArchInclineILine iLine = getParent(ArchInclineILine.class);
		return iLine.getPostOffsetFromTopEdge();
		}

	public String getDefaultLayerName()
		{
		return "Architectural Incline Segment Layer";
		}
	}
