package net.dalmedex.icecore.inventory;

public class ReconfigurationQuoteDialog extends javax.swing.JDialog
{
}
