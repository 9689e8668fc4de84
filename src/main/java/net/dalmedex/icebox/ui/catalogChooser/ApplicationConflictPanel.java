package net.dalmedex.icebox.ui.catalogChooser;

public class ApplicationConflictPanel extends javax.swing.JPanel
{
}
