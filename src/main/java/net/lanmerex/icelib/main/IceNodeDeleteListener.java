/*
 * Callback interface, signalled with no arguments when a node is deleted.
 */
package net.lanmerex.icelib.main;

public interface IceNodeDeleteListener {
  public void nodeDeleted();
}
