/*
 * Maps a progress value t to an eased value: unchanged for LINEAR, or the smoothstep curve 3t² −
 * 2t³ for SMOOTH.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

public enum AccelerationFunction {
	LINEAR,
	SMOOTH;
	
	public float function(float t) {
		
		switch (this) {
		
		case SMOOTH:
			return (t * t * (3 - 2*t));
			
		default:
			return t; 
		}
	}
}
