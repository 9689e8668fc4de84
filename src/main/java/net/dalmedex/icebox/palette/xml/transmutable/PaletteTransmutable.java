package net.dalmedex.icebox.palette.xml.transmutable;

import java.util.Queue;

import net.dalmedex.icebox.palette.PaletteTree;

import org.w3c.dom.Element;

/**
 * Callback run while reading palette XML. It receives a node's path as a queue of names.
 */
public interface PaletteTransmutable
{

  /**
   * Adds a node to the tree based on the provided paths and PaletteTree.
   * 
   * @param paths The names which represent the path of the node.
   * @param rootElement The Document root element.
   * @param rootTree The root of the Palette tree.
   */
  public void transmuteToPaletteNode(Queue<String> paths, Element rootElement, PaletteTree rootTree);

}
