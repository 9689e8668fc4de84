package net.dalmedex.icebrowser;

public class IceBrowser extends javax.swing.JPanel
{
}
