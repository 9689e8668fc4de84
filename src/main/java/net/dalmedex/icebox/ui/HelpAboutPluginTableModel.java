package net.dalmedex.icebox.ui;

public class HelpAboutPluginTableModel extends javax.swing.table.AbstractTableModel
{
}
