/*
 * Declares canvas and universe fields left null; main returns immediately, creating nothing.
 */
package net.lanmerex.java3d;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.VirtualUniverse;

//-----------------------------------------------------------------------
public class Java3DStart
{
  Canvas3D canvas;
  VirtualUniverse universe;

  public static void main(String[] args) {
  }
}
