/*
 * Holds one rule that links seven trigger attributes to an option name and a priority. isMatching
 * checks a set of queried attributes against the stored ones, field by field and ignoring case. A
 * null or empty value on either side counts as a wildcard for that field. The constructor parses
 * the priority from text and keeps -1 if the text is not a number. The setters change the stored
 * attributes, so they change the result of any later isMatching call.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.io.PrintStream;

public class  TriggerToPossibleOptionContainer
{

    private String option;
	private String productLine;
	private String triggerType;
	private String isBackSnappedToPanel;
	private String isTriggerSnappedToPanel;
	private String isTriggerSnappedToWorksurface;
	private String isFrontSnapped;
    private String isAttachedToFront;
    /**
     * Stays -1 when the constructor cannot parse its priority argument, so -1 marks a rule whose
     * priority was missing or malformed.
     */
    int priority = -1;

	/**
	 * The parameters are positional: triggerSnapped fills isTriggerSnappedToPanel,
	 * worksurfaceSnapped fills isTriggerSnappedToWorksurface, and the option name comes last,
	 * after the priority text.
	 */
	public TriggerToPossibleOptionContainer(String productLine, String triggerType, String isBackSnappedToPanel,
											String triggerSnapped, String worksurfaceSnapped, String isFrontSnapped,String isAttachedToFront,
											String priority,
											String option)
	{
		this.productLine = productLine;
		this.triggerType = triggerType;
		this.isBackSnappedToPanel = isBackSnappedToPanel;
		this.isTriggerSnappedToPanel = triggerSnapped;
		this.isTriggerSnappedToWorksurface = worksurfaceSnapped;
		this.isFrontSnapped = isFrontSnapped;
        this.isAttachedToFront = isAttachedToFront;
        try
        {
            // For example, "3" gives 3. "high" throws NumberFormatException, and so does null. In
            // both cases the error is printed and priority keeps -1, while the remaining fields
            // are still assigned.
            this.priority = Integer.parseInt(priority);
        }
        catch(NumberFormatException nfe)
        {
            System.err.println("ERROR [TriggerToPossibleOptionContainer:<constructor>] Invalid number for priority: " + priority);
        }
		this.option = option;
	}
    /**
     * Returns -1 when the priority text was not a valid integer.
     */
    public int getPriority(){ return priority; }
	/**
	 * Passing in null/empty fields to either parameter of this function
	 * forces the <em> isMatching function to return true </em>
	 */
	public boolean isMatching(String productLine, String triggerType, String isBackSnappedToPanel,
							  String isTriggerSnappedToPanel, String isTriggerSnappedToWorksurface,
                              String isFrontSnapped,
                              String isAttachedToFront)
	{
		boolean productLineMatching;
		boolean triggerTypeMatching;
		boolean isBackSnappedToPanelMatching;
		boolean isTriggerSnappedToPanelMatching;
		boolean isTriggerSnappedToWorksurfaceMatching;
		boolean isFrontSnappedMatching;
        boolean isAttachedToFrontMatching;

		// null values = true
		productLineMatching = productLine == null || this.productLine == null
							  || productLine.length() <= 0
							  || this.productLine.length() <= 0
							  || this.productLine.equalsIgnoreCase(productLine);
		triggerTypeMatching = triggerType == null || this.triggerType == null
							  || triggerType.length() <= 0
							  || this.triggerType.length() <= 0
							  || this.triggerType.equalsIgnoreCase(triggerType);
		isBackSnappedToPanelMatching =
				isBackSnappedToPanel == null || this.isBackSnappedToPanel == null
				|| isBackSnappedToPanel.length() <= 0
				|| this.isBackSnappedToPanel.length() <= 0
				|| this.isBackSnappedToPanel.equalsIgnoreCase(isBackSnappedToPanel);
		isTriggerSnappedToPanelMatching =
				isTriggerSnappedToPanel == null || this.isTriggerSnappedToPanel == null
				|| isTriggerSnappedToPanel.length() <= 0
				|| this.isTriggerSnappedToPanel.length() <= 0
				|| this.isTriggerSnappedToPanel.equalsIgnoreCase(isTriggerSnappedToPanel);
		isTriggerSnappedToWorksurfaceMatching =
				isTriggerSnappedToWorksurface == null || this.isTriggerSnappedToWorksurface == null
				|| isTriggerSnappedToWorksurface.length() <= 0
				|| this.isTriggerSnappedToWorksurface.length() <= 0
				|| this.isTriggerSnappedToWorksurface.equalsIgnoreCase(isTriggerSnappedToWorksurface);
		isFrontSnappedMatching =
				isFrontSnapped == null || this.isFrontSnapped == null
				|| isFrontSnapped.length() <= 0
				|| this.isFrontSnapped.length() <= 0
				|| this.isFrontSnapped.equalsIgnoreCase(isFrontSnapped);
        isAttachedToFrontMatching =
                isAttachedToFront == null || this.isAttachedToFront == null
                        || isAttachedToFront.length() <= 0
                        || this.isAttachedToFront.length() <= 0
                        || this.isAttachedToFront.equalsIgnoreCase(isAttachedToFront);

		// Every one of the seven fields must match. A container whose fields are all null or empty
		// therefore matches any query, and so does a query that passes all nulls.
		return	productLineMatching 	&&
				triggerTypeMatching 	&&
				isBackSnappedToPanelMatching &&
				isTriggerSnappedToPanelMatching &&
				isTriggerSnappedToWorksurfaceMatching &&
				isFrontSnappedMatching &&
				isAttachedToFrontMatching;

	}

    /**
     * Changing the stored value after construction changes which queries isMatching accepts from
     * then on.
     */
    public String getIsAttachedToFront()
    {
        return isAttachedToFront;
    }

    public void setIsAttachedToFront(String isAttachedToFront)
    {
        this.isAttachedToFront = isAttachedToFront;
    }

    public String getIsBackSnappedToPanel()
	{
		return isBackSnappedToPanel;
	}

	public void setIsBackSnappedToPanel(String isBackSnappedToPanel)
	{
		this.isBackSnappedToPanel = isBackSnappedToPanel;
	}
	public String getIsFrontSnapped()
	{
		return isFrontSnapped;
	}

	public void setIsFrontSnapped(String isFrontSnapped)
	{
		this.isFrontSnapped = isFrontSnapped;
	}
	public String getIsTriggerSnappedToPanel()
	{
		return isTriggerSnappedToPanel;
	}

	public void setIsTriggerSnappedToPanel(String isTriggerSnappedToPanel)
	{
		this.isTriggerSnappedToPanel = isTriggerSnappedToPanel;
	}
	public String getIsTriggerSnappedToWorksurface()
	{
		return isTriggerSnappedToWorksurface;
	}

	public void setIsTriggerSnappedToWorksurface(String isTriggerSnappedToWorksurface)
	{
		this.isTriggerSnappedToWorksurface = isTriggerSnappedToWorksurface;
	}



	public String getOption()
	{
		return option;
	}

	public void setOption(String option)
	{
		this.option = option;
	}

	public String getTriggerType()
	{
		return triggerType;
	}

	public void setTriggerType(String triggerType)
	{
		this.triggerType = triggerType;
	}

	public void printData(PrintStream out)
	{
		// Prints only the trigger type and the option, not the other attributes or the priority.
		out.println("TriggerToPossibleOptionContainer: TRIGGERTYPE: " + getTriggerType() + " OPTION: " + getOption());
	}
}
