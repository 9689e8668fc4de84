package net.dalmedex.common.ui;

public class IceFileChooserImagePreview extends javax.swing.JComponent
{
}
