/*
 * Material report node contract: extrusion and tile paint flags, material identity, type, and
 * custom finish text for each requester.
 */
package net.lanmerex.icelib.main;

public interface MaterialReportNodeInterface
{

	public boolean paintExtrusions();
	public boolean paintTiles();
	
	public String getMaterialId();
	
	public String getMaterialDescription();
	
	public String getType();
	
	public String getCustomFinishDescription(TypeableEntity requester);
}
