/*
 * Thread that holds the most recent used heap, non-heap and virtual memory readings, which the UI
 * watcher stores in whole MB and the results window reads back for each checkpoint.
 */
package net.dalmedex.icebox.memory;

public class MemoryWatcherThread extends Thread
{
  private long usedHeap;
  private long usedNonHeap;
  private long usedVM;
  
  public MemoryWatcherThread()
  {
    super("Memory Watcher - UI");
  }

  public void setUsedHeap(long usedHeap)
  {
    this.usedHeap = usedHeap;
  }
  
  public long getUsedHeap()
  {
    return usedHeap;
  }

  public void setUsedNonHeap(long usedNonHeap)
  {
    this.usedNonHeap = usedNonHeap;
  }
  
  public long getUsedNonHeap()
  {
    return usedNonHeap;
  }

  public void setUsedVM(long usedVM)
  {
    this.usedVM = usedVM;
  }
  
  public long getUsedVM()
  {
    return usedVM;
  }
}
