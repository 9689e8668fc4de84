/*
 * Serves as the application view, command interactor and plan interactor for a CAD-hosted session
 * by forwarding to IceCadIceApp. The solution comes from the app. Each CAD interaction looks up a
 * command object by its class in the app's command container and calls it, so the command
 * container must hold these commands before any point, line, layout, space, selection or UCS
 * request is made. The window accessors return null, and the command hooks, menu rebuild and
 * entity display are empty, because no Swing window is involved.
 */
package net.dalmedex.icecore.icecad.ice;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JFrame;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.appviews.pointrenders.PointRenderer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.dalmedex.icecore.icecad.ice.commands.invoker.GetCadSelectedLinesCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.GetCornerCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.GetCurrentLayoutCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.GetCurrentUCSCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.GetNextPointFromCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.GetPointFromCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.SelectObjectsCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.SetAutoCADSpaceCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.SetCurrentLayoutCommand;
import net.dalmedex.icecore.icecad.ice.util.AutoCADSpace;

public class IceCadAppView implements AppView, CommandInterator, PlanInteractor {
	
	private final IceCadIceApp iceCadIceApp;
	
	public IceCadAppView(final IceCadIceApp iceCadIceApp) {
		this.iceCadIceApp = iceCadIceApp;
	}

	@Override
	public Solution getSolution() {
		return this.iceCadIceApp.getSolution();
	}

	@Override
	public CommandInterator getCommandIteractor() {
		// The view is its own command interactor, so callers reach the empty preCommand and
		// postCommand below.
		return this;
	}

	@Override
	public JFrame getMainFrame() {
		// There is no Swing frame; callers must handle null.
		return null;
	}

	@Override
	public Component getMainWindow() {
		// Likewise null; no AWT component backs this view.
		return null;
	}
	
	@Override
	public void postCommand(Command command, boolean cancelled) throws Exception {
		
	}

	@Override
	public void preCommand(Command command) throws Exception {

	}
	
	@Override
	public void rebuildMenus() {
		
	}

	@Override
	public void showEntity(TransformableEntity entity, IceViews.ICE_VIEW iceView) {

	}

	@Override
	public PlanInteractor getPlanInteractor() {
		// The same object also handles plan interaction, so point and line requests come back to
		// the methods below.
		return this;
	}

	@Override
	public Point3f getNextPoint(String prompt, Point3f relative) {
		// The command is looked up on every call rather than cached, so whatever the container
		// holds at call time is used.
		final GetNextPointFromCadCommand getNextPointFromCadCommand = this.iceCadIceApp.getCommandContainer().getCommand(GetNextPointFromCadCommand.class);
		return getNextPointFromCadCommand.getNextPointCorner(prompt, relative);
	}

	@Override
	public Point3f getPoint(String prompt) {
		final GetPointFromCadCommand getPointFromCadCommand = this.iceCadIceApp.getCommandContainer().getCommand(GetPointFromCadCommand.class);
		return getPointFromCadCommand.getPoint(prompt);
	}

	@Override
	public Point3f getPoint(String prompt, PointRenderer renderer) {
		// The renderer is ignored, and the request behaves exactly like getPoint(prompt).
		return getPoint(prompt);
	}

	@Override
	public Point3f getPoint(String prompt, Cursor cursor) {
		// The cursor is ignored as well.
		return getPoint(prompt);
	}

	@Override
	public Collection<SimplePlanLine> getSelectedLines() {
		// The lines are copied into a fresh Vector, so the caller gets a collection it can change
		// freely.
		Collection<SimplePlanLine> selectedLines = new Vector<SimplePlanLine>();
		
		final GetCadSelectedLinesCommand getCadSelectedLinesCommand = this.iceCadIceApp.getCommandContainer().getCommand(GetCadSelectedLinesCommand.class);
		// The command is given this view's current solution to resolve the selected CAD lines
		// against.
		selectedLines.addAll(getCadSelectedLinesCommand.getSelectedLines(getSolution()));
		
		return selectedLines;
	}
	
	/**
	 * Not part of the implemented interfaces; it gives callers direct access to the CAD corner
	 * prompt.
	 */
	public Point3f getCorner(final String prompt, final Point3f relative) {
		final GetCornerCommand getCornerCommand = this.iceCadIceApp.getCommandContainer().getCommand(GetCornerCommand.class);
		return getCornerCommand.getCorner(prompt, relative);
	}
	
	public void setCurrentLayout(final String currentLayout) {
		final SetCurrentLayoutCommand setCurrentLayoutCommand = this.iceCadIceApp.getCommandContainer().getCommand(SetCurrentLayoutCommand.class);
		// The layout name is passed through unchanged.
		setCurrentLayoutCommand.setCurrentLayout(currentLayout);
	}
	
	public String getCurrentLayout() {
		final GetCurrentLayoutCommand getCurrentLayoutCommand = this.iceCadIceApp.getCommandContainer().getCommand(GetCurrentLayoutCommand.class);
		return getCurrentLayoutCommand.getCurrentLayout();
	}
	
	public void setAutoCADSpace(final AutoCADSpace autoCADSpace) {
		final SetAutoCADSpaceCommand setAutoCADSpaceCommand = this.iceCadIceApp.getCommandContainer().getCommand(SetAutoCADSpaceCommand.class);
		// The requested space is forwarded to the CAD side.
		setAutoCADSpaceCommand.setSpace(autoCADSpace);
	}
	
	public void selectObjects() {
		final SelectObjectsCommand selectObjectsCommand = this.iceCadIceApp.getCommandContainer().getCommand(SelectObjectsCommand.class);
		// The command receives the whole app rather than this view.
		selectObjectsCommand.selectObjects(this.iceCadIceApp);
	}

	/**
	 * Asks the CAD side for its current user coordinate system.
	 */
	public Matrix4d getCurrentUCS() {
		final GetCurrentUCSCommand getCurrentUCSCommand = this.iceCadIceApp.getCommandContainer().getCommand(GetCurrentUCSCommand.class);
		return getCurrentUCSCommand.getCurrentUCS();
	}
	
	public IceCadIceApp getIceCadIceApp() {
		return this.iceCadIceApp;
	}
	
}
