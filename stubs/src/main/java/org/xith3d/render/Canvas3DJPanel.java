// Stand-in for Xith3D (org.xith3d.render): a Swing panel hosting a 3D canvas (draws nothing).
package org.xith3d.render;

public class Canvas3DJPanel extends javax.swing.JPanel
{
}
