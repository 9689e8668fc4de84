package net.dalmedex.icebox.catalogWizard.steps.levelStep;

import java.io.BufferedWriter;

import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/*
* Abstract control class that should contain all the intelligence of the steps.
*/
public abstract class AbstractStepControl
{
    
    public abstract boolean runStep();
    public abstract void updateInformation();
    public abstract boolean errorTest();
    
    public abstract String statusText();
    
    public abstract void dataSetup();
    public abstract void setupOnTabSelection();
    
    public abstract void runAutomaticStep();

    public abstract void saveDataFromSession(BufferedWriter bWriter, int leadingWhitespace);
    public abstract void loadDataToSession(String stepData);

    /**
     * Protected so subclasses reach the window directly. It is null until setStepWindow is called.
     */
    protected AbstractStepWindow    window;
    private String          stepName;
    private String          helpText;
    /**
     * These are boxed Booleans. The setters accept null, and using a null value in a condition
     * throws a NullPointerException on unboxing.
     */
    private Boolean         hasErrors               = false;
    private Boolean         isRunnableStep          = true;
    
    /**
     * Both times stay 0 until markStartTime and markEndTime set them.
     */
    private long            startTime               = 0;
    private long            endTime                 = 0;
    
    
    /**
     * @param stepName
     * the name of the current step
     */
    public AbstractStepControl(String stepName)
    {
        this.stepName = stepName;
    }

    public String getStepName()
    {
        return stepName;
    }

    public void setStepName(String stepName)
    {
        this.stepName = stepName;
    }

    public AbstractStepWindow getStepWindow()
    {
        return window;
    }

    public void setStepWindow(AbstractStepWindow window)
    {
        this.window = window;
    }

    public Boolean getIsRunnableStep()
    {
        return isRunnableStep;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public void setIsRunnableStep(Boolean isRunnableStep)
    {
        this.isRunnableStep = isRunnableStep;
    }

    public Boolean getHasErrors() {
        return hasErrors;
    }

    public void setHasErrors(Boolean hasErrors) {
        this.hasErrors = hasErrors;
    }

    public String getHelpText()
    {
        return helpText;
    }

    public void setHelpText(String helpText)
    {
        this.helpText = helpText;
    }

    /**
     * For example, a start of 1000 and an end of 1250 give 250. Calling this after markStartTime
     * but before markEndTime, with the end still 0, gives a negative number.
     */
    public long getTotalProcessingTimeInMilliseconds()
    {
        return (endTime - startTime);
    }

    /**
     * Call at the start of each step to measure processing times.
     * <br><br>
     * This will set the current time in milliseconds to the Start Time.
     */
    public void markStartTime()
    {
        startTime = WizardUtility.getTimeInMilliseconds(); 
    }

    /**
     * Call at the end of each step to measure processing times.
     * <br><br>
     * This will set the current time in milliseconds to the End Time.
     */
    public void markEndTime()
    {
        endTime = WizardUtility.getTimeInMilliseconds();
    }
    
}
