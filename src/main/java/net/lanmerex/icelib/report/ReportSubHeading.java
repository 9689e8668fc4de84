package net.lanmerex.icelib.report;

import net.lanmerex.icelib.main.Solution;

public class ReportSubHeading
{
	/**
	 * The numerical index of the sub heading. Determines order of sub headings.
	 */
	public float			index;

	/**
	 * The name or description of the sub heading.
	 */
	public String			description;

	/**
	 * The id of the sub heading in the database
	 */
	public int				id;

	/**
	 * Reference to the main heading that this sub heading is associated with.
	 */
	public ReportMainHeading	mainheading;

    /**
     * The main heading this sub heading is associated with
     */
    public int                main_heading_id;

    /**
     * Same scan as ReportMainHeading, over the id field. Returns -1 when the list is empty.
     */
    public static int getHighestSubHeadingId()
    {
            int highestSubHeadingId = -1;
            // Check for highest Id using sub heading list
            for (ReportSubHeading subHeading : Solution.getSubHeading())
            {
                    int currentId = subHeading.id;
                    highestSubHeadingId = (currentId > highestSubHeadingId) ? currentId : highestSubHeadingId;
            }
            return highestSubHeadingId;
    }
}
