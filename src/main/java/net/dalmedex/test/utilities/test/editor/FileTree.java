package net.dalmedex.test.utilities.test.editor;

public class FileTree extends javax.swing.JPanel
{
}
