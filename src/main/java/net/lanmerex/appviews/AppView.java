/*
 * Gives commands one handle on the current view: its solution, plan and command interactors, main
 * frame and window, menu rebuilding, and showing an entity in a chosen view.
 */
package net.lanmerex.appviews;

import java.awt.Component;

import javax.swing.JFrame;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.IceViews;

/**
 * Container for the role and behavior of the current view.
 */
public interface AppView
{
    Solution getSolution();

    PlanInteractor getPlanInteractor();

    CommandInterator getCommandIteractor();

    JFrame getMainFrame();

    Component getMainWindow();

    void rebuildMenus();

    void showEntity(TransformableEntity entity, IceViews.ICE_VIEW targetView);
}
