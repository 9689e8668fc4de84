/*
 * Adapts segment selection to a worksurface. The base class receives the worksurface's segment,
 * and the hooks limit segment selection and sub-ILine counting to the worksurface's side. Segment
 * selection takes high priority and sub-ILine selection is never forced. Selecting sets the same
 * state on the segment, its worksurface intersections and the worksurface.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

public class WorksurfaceSelectionHandler extends SegmentSelectionHandler{
	
	private ILineWorksurfaceInterface worksurface;
	
	public WorksurfaceSelectionHandler(ILineWorksurfaceInterface worksurface){
		super(worksurface.getSegment());
		this.worksurface = worksurface;
	}
	
    protected void selectAllSegments(ILineInterface ili){
        ili.selectAllWorksurfaceSegments(worksurface.getSide());
    }

	/**
	 * True only when the worksurface's side has two or more sub-ILines.
	 */
	protected boolean hasMoreThanOneSubILine(ILineInterface iline){
        return iline.getWorksurfaceSubILines(worksurface.getSide()).size() > 1;
	}
	
    protected boolean selectSegmentHighPriority(){
        return true;
    }
	
    protected boolean forceSelectSubILine(){
        return false;
    }
    
    /**
     * Sets the segment, its worksurface intersections and the worksurface to the given selected
     * state. The other two flags passed in are not consulted.
     */
    public void handleSelect(boolean selected, boolean isParentSelected, boolean addToSelection){
        WorksurfaceSegment segment = worksurface.getSegment();
        segment.setSelected(selected);
        segment.setWorksurfaceIntersectionsSelected(selected);
        worksurface.setSelected(selected);
    }
}
