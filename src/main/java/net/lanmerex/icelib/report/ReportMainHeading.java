package net.lanmerex.icelib.report;

import net.lanmerex.icelib.main.Solution;

public class ReportMainHeading
{
	/**
	 * The numerical index of the main heading. Determines order of the main headings.
	 */
	public float	index;

	/**
	 * The description of the main heading
	 */
	public String	description;

	/**
	 * The database id of the main heading
	 */
	public int		mainheadingid;

    /**
     * Scans every main heading and keeps the largest mainheadingid. Returns -1 when there are no
     * headings, so highest + 1 gives 0 for the first one.
     */
    public static int getHighestMainHeadingId()
    {
        int highestMainHeadingId = -1;
        // Check for highest Id using main heading list
        for (ReportMainHeading mainHeading : Solution.getMainHeading())
        {
            int currentId = mainHeading.mainheadingid;
            highestMainHeadingId = (currentId > highestMainHeadingId) ? currentId : highestMainHeadingId;
        }
        return highestMainHeadingId;
    }
}
