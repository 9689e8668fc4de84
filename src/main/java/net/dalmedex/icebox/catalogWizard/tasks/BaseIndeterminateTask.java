/*
 * Runs a background job behind a progress dialog whose bar stays indeterminate until the work
 * ends. doInBackground calls setup, then calls process with a rising index until a subclass calls
 * setProcessComplete(true), refreshing the elapsed-time text after each pass. When the loop ends,
 * the bar switches to determinate and is filled to 100, and done posts "Done!" to the status text.
 */
package net.dalmedex.icebox.catalogWizard.tasks;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import net.dalmedex.icebox.catalogWizard.dialog.ProgressControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public abstract class BaseIndeterminateTask extends SwingWorker<Void, Void> {

	protected ProgressControl progress;
	private long startTime;
	private long endTime;
	
	protected int numberSteps = 1;
	
	private double percent;
	private double estimatedTime;
	private double averageTime;
	private long start;
	private long end;
	// accumulated elapsed time in milliseconds
	private double elapsedSeconds;
	private double increment;
	private int currentStep;
	/**
	 * This is the only exit condition of the loop in doInBackground; if no pass sets it, the task
	 * never finishes.
	 */
	private boolean processComplete;
	
	/**
	 * The dialog is built and shown here, at construction, before the worker is executed.
	 */
	public BaseIndeterminateTask(String name, JFrame parentFrame){
		startTime = 0;
		endTime = 0;
		percent = 0;
		estimatedTime = 0;
		averageTime = 0;
		start = 0;
		end = 0;
		elapsedSeconds = 0;
		increment = 0;
		currentStep = 0;
		processComplete = false;
		progress = new ProgressControl();
		progress.createDialog(name, parentFrame);
		progress.getDialog().setVisible(true);
		progress.getDialog().getProgressBar().setIndeterminate(true);
		progress.getDialog().getProgressBar().setStringPainted(false);
	}
	
	@Override
	public Void doInBackground(){
		setup();
		start = WizardUtility.getTimeInMilliseconds();
		for(int i = 0; !processComplete; i++){
			process(i);
			// percent grows with each pass but is not shown while the bar is indeterminate.
			percent += increment;
			updateTimes();
		}
		progress.getDialog().getProgressBar().setIndeterminate(false);
		progress.getDialog().getProgressBar().setValue(100);
		endTime = WizardUtility.getTimeInMilliseconds();
		return null;
	}
	
	/**
	 * Measures the time since the previous call, adds it to the running total in milliseconds and
	 * shows that total as minutes and seconds; for example, 125000 ms is 125 s and shows as "2
	 * minutes 5 seconds". start then moves to end so the next call measures only the next lap.
	 */
	protected void updateTimes(){
		end = WizardUtility.getTimeInMilliseconds();
		estimatedTime = end - start;
		estimatedTime /= 1000;
		// Halving after each addition weights recent laps more heavily: laps of 2 s and then 2 s
		// give averages of 1 and then 1.5.
		averageTime += estimatedTime;
		averageTime /= 2;
		elapsedSeconds += (end - start);
		double elapsedTotal = elapsedSeconds / 1000;
		if (elapsedTotal < 0){
			elapsedTotal = 0;
		}
		int totalTimeEstimate = (int) (averageTime * (numberSteps - currentStep));
		double elapsedMinutes = 0;
		double elapsedHours = 0;
		double shownSeconds;
		if (elapsedTotal  >= 60){
			elapsedMinutes = (elapsedTotal / 60);
			shownSeconds = elapsedTotal % 60;
		}else{
			shownSeconds = elapsedTotal;
		}
		double presentedMinutes = 0;
		double presentedSeconds = 0;
		if (totalTimeEstimate >= 60){
			presentedSeconds = totalTimeEstimate - (totalTimeEstimate / 60.0) * 60.0;
		}else{
			presentedSeconds = totalTimeEstimate;
		}
		progress.getDialog().getInfoText().setText("Elapsed: " + (int)elapsedMinutes + " minutes " + (int)shownSeconds + " seconds ");
		start = end;
	}
	
	protected void setup(){
		startTime = WizardUtility.getTimeInMilliseconds();
		// The division is floating point: 4 steps give 25 per step, the default of 1 gives 100,
		// and 0 gives infinity rather than an exception.
		increment = 100.0 / numberSteps;
	}
	
	/**
	 * Increments the progress bar up by one, which is calculated for percentage with "increment"
	 * Also updates the elapsed time.
	 */
	protected void incrementProgressBarByOne(){
		percent += increment;
		// The cast truncates, so with 3 steps the bar shows 33 and then 66.
		progress.getDialog().getProgressBar().setValue((int) percent);
		updateTimes();
	}
	
	protected void addTextToProgressBar(String msg){
		String currentText = progress.getDialog().getStatusText().getText();
		// The newest message goes on top and a newline is appended each time, so adding "B" over
		// "A" yields "B\nA\n".
		progress.getDialog().getStatusText().setText(msg + "\n" + currentText + "\n");
	}
	
	public int getNumberSteps() {
		return numberSteps;
	}

	public void setNumberSteps(int numberSteps) {
		this.numberSteps = numberSteps;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * SwingWorker calls this on the event dispatch thread after doInBackground returns; moving the
	 * caret scrolls the status text back to the newest message.
	 */
	public void done() {
		addTextToProgressBar("Done!");
		progress.getDialog().getStatusText().setCaretPosition(0);
		progress.getDialog().getProgressBar().setValue(100);
	}

	/**
	 * Runs one pass of the task. Called repeatedly by doInBackground with an increasing
	 * index until the process is marked complete.
	 * @param i index of the pass
	 */
	public abstract void process(int i);

	
	public ProgressControl getProgressDialog() {
		return progress;
	}

	public void setProgressDialog(ProgressControl progress) {
		this.progress = progress;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	public boolean isProcessComplete() {
		return processComplete;
	}

	public void setProcessComplete(boolean processComplete) {
		this.processComplete = processComplete;
	}
	
}
