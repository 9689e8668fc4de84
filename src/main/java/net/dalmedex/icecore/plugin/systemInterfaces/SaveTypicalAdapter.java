package net.dalmedex.icecore.plugin.systemInterfaces;

/**
 * Ask with queryHowToSaveTypical first. getHowToSaveTypical then returns that answer.
 */
public interface SaveTypicalAdapter {

  /**
   * Sets the answer to "How to save typicals right now?"
   */
  void queryHowToSaveTypical();


  /**
   * Returns the answer to "How to save typicals right now?"
   */
  <T> T getHowToSaveTypical();
}
