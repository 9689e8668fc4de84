package net.dalmedex.icebox.ui;

public class MoreButton extends javax.swing.JToggleButton
{
}
