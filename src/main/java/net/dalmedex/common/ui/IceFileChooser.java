package net.dalmedex.common.ui;

public class IceFileChooser extends javax.swing.JFileChooser
{
}
