/*
 * Runs a fixed number of steps in the background behind a progress dialog. doInBackground calls
 * setup and then process once per step, advancing the bar by an equal share and showing an
 * estimate of the remaining time after each step. A separate one-second Swing timer drives the
 * elapsed clock; it is started in the constructor and stopped in done, so elapsed time counts from
 * construction rather than from execute.
 */
package net.dalmedex.icebox.catalogWizard.tasks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import net.dalmedex.icebox.catalogWizard.dialog.ProgressControl;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public abstract class BaseTask extends SwingWorker<Void, Void> implements ActionListener {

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
	private int seconds;
	private int minutes;
	private int hours;
	
	private int currentStep;
	private String statusText;
	TimerUpdate update = new TimerUpdate();
	public BaseTask(String name, JFrame parentFrame){
		startTime = 0;
		endTime = 0;
		percent = 0;
		estimatedTime = 0;
		averageTime = 0;
		start = 0;
		end = 0;
		elapsedSeconds = 0;
		increment = 0;
		seconds = 0;
		minutes = 0;
		hours = 0;
		currentStep = 0;
		statusText = "";
		progress = new ProgressControl();
		progress.createDialog(name, parentFrame);
		progress.getDialog().setVisible(true);
		update.t.start();
	}
	@Override
	public Void doInBackground(){
		setup();
		start = WizardUtility.getTimeInMilliseconds();
		
		for(int i = 0; i < numberSteps; i++){
			// currentStep is set before process, so subclasses and updateTimes see the index of
			// the step that is running.
			currentStep = i;
			process(i);
			percent += increment;
			progress.getDialog().getProgressBar().setValue((int) percent);
			updateTimes();
		}
		
		progress.getDialog().getProgressBar().setValue(100);
		endTime = WizardUtility.getTimeInMilliseconds();
		return null;
	}
	
	protected void updateTimes(){
		end = WizardUtility.getTimeInMilliseconds();
		estimatedTime = end - start;
		estimatedTime /= 1000;
		averageTime += estimatedTime;
		averageTime /= 2;
		
		elapsedSeconds += (end - start);
		double elapsedTotal = elapsedSeconds / 1000;
		if (elapsedTotal < 0){
			elapsedTotal = 0;
		}
		// The remaining estimate is the smoothed lap time multiplied by the steps left, counted
		// from the step just finished; for example, an average of 1.5 s with 10 steps after step 2
		// gives (int)(1.5×8) = 12 s.
		int totalTimeEstimate = (int) (averageTime * (numberSteps - currentStep));
		double elapsedMinutes = 0;
		double elapsedHours = 0;
		if (elapsedTotal  >= 60){
			elapsedMinutes = (elapsedTotal / 60);
			double shownSeconds = elapsedTotal % 60;
		}
		int estimatedMinutes = 0;
		int estimatedHours = 0;
		int estimatedSeconds;
		// Splits the estimate into whole minutes and seconds: 90 becomes "1 minute(s) 30 seconds".
		if(totalTimeEstimate >= 60){
			estimatedMinutes = totalTimeEstimate / 60;
			estimatedSeconds = (totalTimeEstimate % 60);
		}else{
			estimatedSeconds = totalTimeEstimate;
		}
		progress.getDialog().getInfoText2().setText("Estimated: " + estimatedMinutes + " minute(s) " + estimatedSeconds + " seconds");
		start = end;
	}
	
	protected void setup(){
		startTime = WizardUtility.getTimeInMilliseconds();
		increment = 100.0 / numberSteps;
	}
	
	/**
	 * Increments the progress bar up by one, which is calculated for percentage with "increment"
	 * Also updates the estimated time.
	 */
	protected void incrementProgressBarByOne(){
		percent += increment;
		progress.getDialog().getProgressBar().setValue((int) percent);
		updateTimes();
	}
	
	protected void addTextToProgressBar(String msg){
		// Inserts at offset 0, so the newest message is on top and no trailing newline is added.
		progress.getDialog().getStatusText().insert(msg + "\n", 0);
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
	 * Runs on the event dispatch thread after doInBackground; stopping the timer here freezes the
	 * elapsed clock at its final value.
	 */
	public void done() {
		addTextToProgressBar("Done!");
		progress.getDialog().getStatusText().setCaretPosition(0);
		progress.getDialog().getProgressBar().setValue(100);
		update.t.stop();
	}

	/**
	 * Runs one step of the task. Called by doInBackground once for each of the
	 * numberSteps steps, which advances the progress bar after every call.
	 * @param i index of the step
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

	// Ticks once a second to refresh the elapsed time
	private class TimerUpdate implements ActionListener{
		/**
		 * A Swing Timer fires on the event dispatch thread every 1000 ms, so the label updates
		 * happen there.
		 */
		public Timer t;
		public TimerUpdate(){
			 t = new Timer(1000, this);
		}
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == t) {
				updateTime();
			}
		}
	}
	/**
	 * Counts timer ticks instead of reading the clock, and pads minutes and seconds to two digits
	 * but not hours, so 3725 ticks show as "1:02:05".
	 */
	private void updateTime(){
		String zero = "";
		seconds += 1;
		if(seconds >= 60){
			seconds = 0;
			minutes++;
		}
		if(minutes >= 60){
			minutes = 0;
			hours += 1;
		}
		zero = "";
		if(seconds < 10)
			zero += "0";
		String sec = zero + seconds;
		zero = "";
		if(minutes < 10)
			zero += "0";
		String min = zero + minutes;
		String hor = hours + "";

		progress.getDialog().getInfoText().setText("Elapsed: " + hor + ":" + min + ":" + sec);
	}
	/**
	 * Required by ActionListener; ticks go to TimerUpdate, which registers itself with the timer,
	 * so this body stays empty.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
}
