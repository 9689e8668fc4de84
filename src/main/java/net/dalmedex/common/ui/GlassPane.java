package net.dalmedex.common.ui;

public class GlassPane extends javax.swing.JComponent
{
}
