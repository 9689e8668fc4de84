/*
 * Names the parts of an i-line: the panel, plus the worksurface and overhead on side A and side B.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public enum ILinePartName {

	Panel(), 
	WorksurfaceSideA(),
	WorksurfaceSideB(),
	OverheadSideA(),
	OverheadSideB();
	
	/**
	 * Swaps side A and side B; Panel has no side, so it maps to itself.
	 */
	public ILinePartName getCountPartName() {
		if( this == WorksurfaceSideA ) {
			return WorksurfaceSideB; 
		}
		else if( this == WorksurfaceSideB ) {
			return WorksurfaceSideA; 			
		}
		else if( this == OverheadSideA ) {
			return OverheadSideB; 
		}
		else if( this == OverheadSideB ) {
			return OverheadSideA; 			
		}
		else {
			return Panel;
		}
	}
	
}
