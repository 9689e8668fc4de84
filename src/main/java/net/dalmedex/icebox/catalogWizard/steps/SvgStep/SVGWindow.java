package net.dalmedex.icebox.catalogWizard.steps.SvgStep;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/**
 * Step window with a Controls row (Pause, Restart) and three titled rows, Process, Catalog and
 * File, each a label over a progress bar. For each bar the window keeps a value and a maximum,
 * each with its own lock object and in-use flag. Callers store a number with a setter, then call
 * the matching update method to push it onto the Swing component.
 */
public class SVGWindow extends AbstractStepWindow {

	private static final long serialVersionUID = 3883824910308425813L;
	private JLabel message;
	private JLabel processMessage;
	private JLabel catalogMessage;
	private JProgressBar overall_status;
	private int overall_currentStatus;
	/**
	 * new Integer gives a distinct object, so this monitor is not shared with any other lock field
	 * or with boxed zeros elsewhere; each lock below relies on the same thing.
	 */
	private Integer overall_status_lock = new Integer(0);
	private int overall_pbInUse = 0;
	private Integer overall_max_lock = new Integer(0);
	private int overall_maxInUse = 0;
	private int overall_maxPB;
	
	private JProgressBar products_status;
	private int products_currentStatus;
	private Integer products_status_lock = new Integer(0);
	private int products_pbInUse = 0;
	private Integer products_max_lock = new Integer(0);
	private int products_maxInUse = 0;
	private int products_maxPB;
	
	private JProgressBar status;
	private int currentStatus;
	private Integer status_lock = new Integer(0);
	private int pbInUse = 0;
	
	private String mesText;
	private String processText;
	private String catalogText;
	
	private Integer mes_lock = new Integer(0);
	private int inUse = 0;
	
	private Integer max_lock = new Integer(0);
	private int maxInUse = 0;
	private int maxPB;
	
	private JButton pause;
	private JButton restart;
	
	public SVGWindow() {
		super();
		WizardUtility.setLookAndFeel();
	}
	
	@Override
	protected void addComponents() {
		// Uses pause, restart, the labels and the bars, so buildComponents must have created them
		// first; adding a null component throws a NullPointerException.
		super.addComponents();
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
		
		JPanel holder = new JPanel();
		// One row, two columns, so Pause and Restart get equal widths.
		holder.setLayout(new GridLayout(1, 2, 2, 2));
		holder.setBorder(BorderFactory.createTitledBorder("Controls"));
		holder.add(pause);
		holder.add(restart);
		
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
		statusPanel.setBorder(BorderFactory.createTitledBorder("Process"));
		statusPanel.add(processMessage);
		statusPanel.add(overall_status);
		
		JPanel productPanel = new JPanel();
		productPanel.setLayout(new BoxLayout(productPanel, BoxLayout.Y_AXIS));
		productPanel.setBorder(BorderFactory.createTitledBorder("Catalog"));
		productPanel.add(catalogMessage);
		productPanel.add(products_status);
		
		JPanel fileMessagePanel = new JPanel();
		fileMessagePanel.setLayout(new BoxLayout(fileMessagePanel, BoxLayout.Y_AXIS));
		fileMessagePanel.setBorder(BorderFactory.createTitledBorder("File"));
		fileMessagePanel.add(message);
		
		fileMessagePanel.add(status);
		
		JPanel holder2 = new JPanel();
		holder2.setLayout(new BorderLayout());
		// Placed NORTH so the Controls panel keeps its preferred height inside holder2.
		holder2.add(holder, BorderLayout.NORTH);
		
		buttons.add(holder2);
		buttons.add(statusPanel);
		buttons.add(productPanel);
		buttons.add(fileMessagePanel);
		
		// Replaces whatever layout the superclass set; add(buttons) without a constraint goes to
		// CENTER.
		setLayout(new BorderLayout());
		add(buttons);
	}
	
	@Override
	protected void buildComponents() {
		super.buildComponents();
		// Each bar starts at 0..100 until an update of its maximum runs.
		overall_status = new JProgressBar(0, 100);
		overall_status.setValue(0);
		overall_status.setStringPainted(true);
		products_status = new JProgressBar(0, 100);
		products_status.setValue(0);
		products_status.setStringPainted(true);
		status = new JProgressBar(0, 100);
		status.setValue(0);
		status.setStringPainted(true);
		message = new JLabel("");
		processMessage = new JLabel("");
		catalogMessage = new JLabel("");
		pause = new JButton("Pause");
		restart = new JButton("Restart");
	}
	
	/**
	 * @return the status
	 */
	public JProgressBar getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(JProgressBar status) {
		// Replacing the bar after addComponents does not put the new one on screen; later updates
		// go to the new object, not the displayed one.
		this.status = status;
	}

	/**
	 * @return the currentStatus
	 */
	public int getCurrentStatus() {
		return currentStatus;
	}

	/**
	 * @param currentStatus the currentStatus to set
	 */
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	/**
	 * @return the mes_lock
	 */
	public Integer getMes_lock() {
		return mes_lock;
	}

	/**
	 * @param mesLock the mes_lock to set
	 */
	public void setMes_lock(Integer mesLock) {
		mes_lock = mesLock;
	}

	/**
	 * @return the inUse
	 */
	public int getInUse() {
		return inUse;
	}

	/**
	 * @param inUse the inUse to set
	 */
	public void setInUse(int inUse) {
		this.inUse = inUse;
	}

	/**
	 * @return the status_lock
	 */
	public Integer getStatus_lock() {
		return status_lock;
	}

	/**
	 * @param statusLock the status_lock to set
	 */
	public void setStatus_lock(Integer statusLock) {
		// The update runnables read this field separately when they acquire and when they release,
		// so replace the lock object only while no update is queued.
		status_lock = statusLock;
	}

	/**
	 * @return the pbInUse
	 */
	public int getPbInUse() {
		return pbInUse;
	}

	/**
	 * @param pbInUse the pbInUse to set
	 */
	public void setPbInUse(int pbInUse) {
		this.pbInUse = pbInUse;
	}

	/**
	 * @return the message
	 */
	public JLabel getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(JLabel message) {
		this.message = message;
	}

	/**
	 * @return the mesText
	 */
	public String getMesText() {
		return mesText;
	}

	/**
	 * @param mesText the mesText to set
	 */
	public void setMesText(String mesText) {
		this.mesText = mesText;
	}

	/**
	 * @return the max_lock
	 */
	public Integer getMax_lock() {
		return max_lock;
	}

	/**
	 * @param maxLock the max_lock to set
	 */
	public void setMax_lock(Integer maxLock) {
		max_lock = maxLock;
	}

	/**
	 * @return the maxInUse
	 */
	public int getMaxInUse() {
		return maxInUse;
	}

	/**
	 * @param maxInUse the maxInUse to set
	 */
	public void setMaxInUse(int maxInUse) {
		this.maxInUse = maxInUse;
	}

	/**
	 * @return the maxPB
	 */
	public int getMaxPB() {
		return maxPB;
	}

	/**
	 * @param maxPB the maxPB to set
	 */
	public void setMaxPB(int maxPB) {
		this.maxPB = maxPB;
	}

	/**
	 * @return the overall_status
	 */
	public JProgressBar getOverall_status() {
		return overall_status;
	}

	/**
	 * @param overallStatus the overall_status to set
	 */
	public void setOverall_status(JProgressBar overallStatus) {
		overall_status = overallStatus;
	}

	/**
	 * @return the overall_currentStatus
	 */
	public int getOverall_currentStatus() {
		return overall_currentStatus;
	}

	/**
	 * @param overallCurrentStatus the overall_currentStatus to set
	 */
	public void setOverall_currentStatus(int overallCurrentStatus) {
		overall_currentStatus = overallCurrentStatus;
	}

	/**
	 * @return the overall_status_lock
	 */
	public Integer getOverall_status_lock() {
		return overall_status_lock;
	}

	/**
	 * @param overallStatusLock the overall_status_lock to set
	 */
	public void setOverall_status_lock(Integer overallStatusLock) {
		overall_status_lock = overallStatusLock;
	}

	/**
	 * @return the overall_pbInUse
	 */
	public int getOverall_pbInUse() {
		return overall_pbInUse;
	}

	/**
	 * @param overallPbInUse the overall_pbInUse to set
	 */
	public void setOverall_pbInUse(int overallPbInUse) {
		overall_pbInUse = overallPbInUse;
	}

	/**
	 * @return the products_status
	 */
	public JProgressBar getProducts_status() {
		return products_status;
	}

	/**
	 * @param productsStatus the products_status to set
	 */
	public void setProducts_status(JProgressBar productsStatus) {
		products_status = productsStatus;
	}

	/**
	 * @return the products_currentStatus
	 */
	public int getProducts_currentStatus() {
		return products_currentStatus;
	}

	/**
	 * @param productsCurrentStatus the products_currentStatus to set
	 */
	public void setProducts_currentStatus(int productsCurrentStatus) {
		products_currentStatus = productsCurrentStatus;
	}

	/**
	 * @return the products_status_lock
	 */
	public Integer getProducts_status_lock() {
		return products_status_lock;
	}

	/**
	 * @param productsStatusLock the products_status_lock to set
	 */
	public void setProducts_status_lock(Integer productsStatusLock) {
		products_status_lock = productsStatusLock;
	}

	/**
	 * @return the products_pbInUse
	 */
	public int getProducts_pbInUse() {
		return products_pbInUse;
	}

	/**
	 * @param productsPbInUse the products_pbInUse to set
	 */
	public void setProducts_pbInUse(int productsPbInUse) {
		products_pbInUse = productsPbInUse;
	}

	/**
	 * @return the overall_max_lock
	 */
	public Integer getOverall_max_lock() {
		return overall_max_lock;
	}

	/**
	 * @param overallMaxLock the overall_max_lock to set
	 */
	public void setOverall_max_lock(Integer overallMaxLock) {
		overall_max_lock = overallMaxLock;
	}

	/**
	 * @return the overall_maxInUse
	 */
	public int getOverall_maxInUse() {
		return overall_maxInUse;
	}

	/**
	 * @param overallMaxInUse the overall_maxInUse to set
	 */
	public void setOverall_maxInUse(int overallMaxInUse) {
		overall_maxInUse = overallMaxInUse;
	}

	/**
	 * @return the overall_maxPB
	 */
	public int getOverall_maxPB() {
		return overall_maxPB;
	}

	/**
	 * @param overallMaxPB the overall_maxPB to set
	 */
	public void setOverall_maxPB(int overallMaxPB) {
		overall_maxPB = overallMaxPB;
	}

	/**
	 * @return the products_max_lock
	 */
	public Integer getProducts_max_lock() {
		return products_max_lock;
	}

	/**
	 * @param productsMaxLock the products_max_lock to set
	 */
	public void setProducts_max_lock(Integer productsMaxLock) {
		products_max_lock = productsMaxLock;
	}

	/**
	 * @return the products_maxInUse
	 */
	public int getProducts_maxInUse() {
		return products_maxInUse;
	}

	/**
	 * @param productsMaxInUse the products_maxInUse to set
	 */
	public void setProducts_maxInUse(int productsMaxInUse) {
		products_maxInUse = productsMaxInUse;
	}

	/**
	 * @return the products_maxPB
	 */
	public int getProducts_maxPB() {
		return products_maxPB;
	}

	/**
	 * @param productsMaxPB the products_maxPB to set
	 */
	public void setProducts_maxPB(int productsMaxPB) {
		products_maxPB = productsMaxPB;
	}

	/**
	 * @return the processMessage
	 */
	public JLabel getProcessMessage() {
		return processMessage;
	}

	/**
	 * @param processMessage the processMessage to set
	 */
	public void setProcessMessage(JLabel processMessage) {
		this.processMessage = processMessage;
	}

	/**
	 * @return the catalogMessage
	 */
	public JLabel getCatalogMessage() {
		return catalogMessage;
	}

	/**
	 * @param catalogMessage the catalogMessage to set
	 */
	public void setCatalogMessage(JLabel catalogMessage) {
		this.catalogMessage = catalogMessage;
	}

	/**
	 * @return the processText
	 */
	public String getProcessText() {
		return processText;
	}

	/**
	 * @param processText the processText to set
	 */
	public void setProcessText(String processText) {
		this.processText = processText;
	}

	/**
	 * @return the catalogText
	 */
	public String getCatalogText() {
		return catalogText;
	}

	/**
	 * @param catalogText the catalogText to set
	 */
	public void setCatalogText(String catalogText) {
		this.catalogText = catalogText;
	}

	/**
	 * sets the overall progress bar to the current overall status
	 */
	public final void updateOverallProgressBar() {
        // The runnable reads overall_currentStatus when it runs on the event dispatch thread, not
        // when this method is called, so several queued calls all show the latest stored value.
        Runnable doSetProgressBarValue = new Runnable() {
            public void run() {
            	boolean done = false;
				while (done == false) {
					// The flag is set and cleared under the monitor, and the bar itself is changed
					// outside it.
					synchronized (overall_status_lock) {
						if (overall_pbInUse == 0) {
							// no one is using the progress bar
							overall_pbInUse = 1;
							done = true;
						} else {
							// someone else is using the progress bar
							Thread.yield();
						}
					}
				}
				// update the progress bar
                overall_status.setValue(overall_currentStatus);
                // release the progress bar
                synchronized (overall_status_lock) {
					overall_pbInUse = 0;
				}
            }
        };
        // Runs after any update queued before it, so call updateOverallMaxProgressBar before this
        // when both change.
        SwingUtilities.invokeLater(doSetProgressBarValue);
	}
	
	/**
	 * sets the maximum of the overall progress bar
	 */
	public final void updateOverallMaxProgressBar() {
        // Reads overall_maxPB at run time on the event dispatch thread; set it with
        // setOverall_maxPB before calling this.
        Runnable doSetProgressBarValue = new Runnable() {
            public void run() {
            	boolean done = false;
				while (done == false) {
					synchronized (overall_max_lock) {
						if (overall_maxInUse == 0) {
							// no one is using the progress bar
							overall_maxInUse = 1;
							done = true;
						} else {
							// someone else is using the progress bar
							Thread.yield();
						}
					}
				}
				// update the progress bar
                overall_status.setMaximum(overall_maxPB);
                // release the progress bar
                synchronized (overall_max_lock) {
					overall_maxInUse = 0;
				}
            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
	}
	
	/**
	 * sets the catalog progress bar to the current products status
	 */
	public final void updateProductProgressBar() {
        // Same scheme as the overall bar, using the products fields and lock.
        Runnable doSetProgressBarValue = new Runnable() {
            public void run() {
            	boolean done = false;
				while (done == false) {
					synchronized (products_status_lock) {
						if (products_pbInUse == 0) {
							// no one is using the progress bar
							products_pbInUse = 1;
							done = true;
						} else {
							// someone else is using the progress bar
							Thread.yield();
						}
					}
				}
				// update the progress bar
                products_status.setValue(products_currentStatus);
                // release the progress bar
                synchronized (products_status_lock) {
					products_pbInUse = 0;
				}
            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
	}
	
	/**
	 * sets the maximum of the catalog progress bar
	 */
	public final void updateProductMaxProgressBar() {
        // Call this before updateProductProgressBar when both change, so the new value is not
        // clamped to the old maximum.
        Runnable doSetProgressBarValue = new Runnable() {
            public void run() {
            	boolean done = false;
				while (done == false) {
					synchronized (products_max_lock) {
						if (products_maxInUse == 0) {
							// no one is using the progress bar
							products_maxInUse = 1;
							done = true;
						} else {
							// someone else is using the progress bar
							Thread.yield();
						}
					}
				}
				// update the progress bar
                products_status.setMaximum(products_maxPB);
                // release the progress bar
                synchronized (products_max_lock) {
					products_maxInUse = 0;
				}
            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
	}
	
	/*
	 * updates the file, catalog and process labels
	 */
	public final void updateLabel() {
        // One flag guards all three texts, so the three labels are set together from a single
        // snapshot of the stored strings.
        Runnable doSetProgressBarValue = new Runnable() {
            public void run() {
            	boolean done = false;
				while (done == false) {
					synchronized (mes_lock) {
						if (inUse == 0) {
							// no one is using the label
							inUse = 1;
							done = true;
						} else {
							// someone else is using the label
							Thread.yield();
						}
					}
				}
				
				// An unset text is null and shows as "Current File : null", because string
				// concatenation turns null into "null".
				message.setText("Current File : " + mesText);
				catalogMessage.setText("Current Catalog : " + catalogText);
				processMessage.setText("Current Process : " + processText);
				
				synchronized (mes_lock) {
					inUse = 0;
				}
            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
	}
	
	/**
	 * sets the file progress bar to the current status
	 */
	public final void updateProgressBar() {
        // Same scheme for the File bar; set currentStatus first, because the value is read when
        // the runnable runs.
        Runnable doSetProgressBarValue = new Runnable() {
            public void run() {
            	boolean done = false;
				while (done == false) {
					synchronized (status_lock) {
						if (pbInUse == 0) {
							// no one is using the progress bar
							pbInUse = 1;
							done = true;
						} else {
							// someone else is using the progress bar
							Thread.yield();
						}
					}
				}
				// update the progress bar
                status.setValue(currentStatus);
                // release the progress bar
                synchronized (status_lock) {
					pbInUse = 0;
				}
            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
	}
	
	/**
	 * sets the maximum of the file progress bar
	 */
	public final void updateMaxProgressBar() {
        // Call this before updateProgressBar when both change, so the value is not clamped to the
        // previous maximum.
        Runnable doSetProgressBarValue = new Runnable() {
            public void run() {
            	boolean done = false;
				while (done == false) {
					synchronized (max_lock) {
						if (maxInUse == 0) {
							// no one is using the progress bar
							maxInUse = 1;
							done = true;
						} else {
							// someone else is using the progress bar
							Thread.yield();
						}
					}
				}
				// update the progress bar
                status.setMaximum(maxPB);
                // release the progress bar
                synchronized (max_lock) {
					maxInUse = 0;
				}
            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
	}

	/**
	 * @return the pause
	 */
	public JButton getPause() {
		return pause;
	}

	/**
	 * @param pauseButton the pause to set
	 */
	public void setPause(JButton pauseButton) {
		// Swapping the button after addComponents leaves the old one in the Controls panel.
		this.pause = pauseButton;
	}

	/**
	 * @return the restart
	 */
	public JButton getRestart() {
		return restart;
	}

	/**
	 * @param restartButton the restart to set
	 */
	public void setRestart(JButton restartButton) {
		this.restart = restartButton;
	}
}
