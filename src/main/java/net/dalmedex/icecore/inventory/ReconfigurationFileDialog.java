package net.dalmedex.icecore.inventory;

public class ReconfigurationFileDialog extends javax.swing.JDialog
{
}
