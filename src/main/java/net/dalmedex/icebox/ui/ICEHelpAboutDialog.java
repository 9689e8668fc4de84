/*
 * Declares an empty public class with no fields or methods.
 */
package net.dalmedex.icebox.ui;

public class ICEHelpAboutDialog
{
}
