/*
 * Window that collects one tab-separated line per performance-test checkpoint. A single instance
 * is created lazily on the first record and reused afterwards; each line carries the checkpoint
 * number and the used heap, non-heap and virtual memory figures read from the watcher thread.
 */
package net.dalmedex.icebox.memory;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MemoryTestResults extends JFrame
{
  private static MemoryTestResults resultsWindow = null;
  private JTextArea                textArea     = null;
  /**
   * Numbers result lines from 1 and increases with every appended row for the life of the window.
   */
  private int                      checkPoint   = 1;

  private MemoryTestResults()
  {
    super("Memory Performance Test Results");
  }

  private void buildUI()
  {
    textArea = new JTextArea(10, 300);
    textArea.setWrapStyleWord(true);
    textArea.setLineWrap(true);
    textArea.setEditable(false);
    this.add(new JScrollPane(textArea));
    this.setVisible(true);
  }

  /**
   * Appends one row and advances the counter, so successive calls produce rows 1, 2, 3 in order.
   */
  private void appendResults(long usedHeap, long usedNonHeap, long usedVM)
  {
    textArea.append(
          "Checkpoint #" + checkPoint + "\t" + 
          usedHeap + "\t" + usedNonHeap+"\t" +
          usedVM + "\n");
    checkPoint++;
  }
  
  /**
   * Builds and shows the window on first use, reopens it if the user has closed it, then appends
   * the watcher's current MB readings; a null watcher records nothing.
   */
  static void recordResults(MemoryWatcherThread mwt)
  {
    if (resultsWindow == null)
    {
      resultsWindow = new MemoryTestResults();
      resultsWindow.setSize(400, 400);
      resultsWindow.buildUI();
    }
    
    if (mwt != null && resultsWindow != null)
    {
      if(!resultsWindow.isVisible())
        resultsWindow.setVisible(true);
      
      long usedHeap = mwt.getUsedHeap();
      long usedNonHeap = mwt.getUsedNonHeap();
      long usedVM = mwt.getUsedVM();

      resultsWindow.appendResults(usedHeap, usedNonHeap, usedVM);
      resultsWindow.validate();
      resultsWindow.repaint();
    }
  }
}
