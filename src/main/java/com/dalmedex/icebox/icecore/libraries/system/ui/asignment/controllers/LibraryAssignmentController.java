/*
 * Ties one assignment view, its model and one library together, and keeps the view in step with
 * the current solution. The constructor wires the view's close, change and clear callbacks and
 * registers the controller for data-model and selection events. close unregisters it and disposes
 * the view. Each selection or data change rebuilds the model from the solution and pushes it to
 * the view. User edits change the model in place, refresh the view and queue a command that fires
 * model events.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.controllers;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModelItem;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.views.IceLibraryAssignmentView;

import java.util.List;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;

public class LibraryAssignmentController implements SelectionListener, DataModelListener
{
	private final IceLibraryAssignmentView mainView;
	private final IceLibraryAssignmentModel model;
	private final IceLibrary library;
	private int listenerId;

	public LibraryAssignmentController(IceLibraryAssignmentView view, IceLibraryAssignmentModel model,
			IceLibrary library)
	{
		this.mainView = view;
		this.model = model;
		this.library = library;
		initHandlers();
		// Subscribing happens at construction, so each instance keeps receiving events until close
		// runs; the view's close callback also calls close.
		subscribeForIceEvents();
	}

	public void show()
	{
		mainView.setLibraryItems(library.getItems());
		mainView.setAssignmentModel(model);
		mainView.setVisible(true);
	}

	public void close()
	{
		unsubscribeFromIceEvents();
		mainView.setVisible(false);
		mainView.dispose();
	}

	private void initHandlers()
	{
		mainView.setCloseListener(this::close);
		
		mainView.setAssignmentChangeListener(this::handleAssignmentChanged);
		mainView.setClearAssignmentListener(this::handleClearAssignment);
	}

	@Override
	public void dataModelChanged(DataModelChangedEvent dataModelChangedEvent)
	{
		updateModel(dataModelChangedEvent.getRoot().getSolution());
	}

	@Override
	public void setListenerId(int listenerId)
	{
		this.listenerId = listenerId;
	}

	@Override
	public int getListenerId()
	{
		return this.listenerId;
	}

	@Override
	public int getStage()
	{
		// Reports a fixed stage of 1 to the event system.
		return 1;
	}

	@Override
	public void selectionChanged(SelectionEvent selectionChangedEvent)
	{
		updateModel(selectionChangedEvent.getSolution());
	}

	public void updateModel(Solution solution)
	{
		model.update(solution);
		mainView.setAssignmentModel(model);
	}

	private void subscribeForIceEvents()
	{
		Solution solution = IceBoxApp.getCurrentSolution();
		solution.addDataModelListener(this);
		solution.addSelectionListener(this);
	}

	private void unsubscribeFromIceEvents()
	{
		// Looks up the current solution again rather than keeping the one used when subscribing.
		Solution solution = IceBoxApp.getCurrentSolution();
		solution.removeDataModelListener(this);
		solution.removeSelectionListener(this);
	}

	/**
	 * Writes the chosen shells to every given row, pushes the changed model to the view, then
	 * queues a FireModelEventsCommand on the ICE event queue.
	 */
	private void handleAssignmentChanged(List<IceLibraryAssignmentModelItem> items, List<IceLibraryItemShell> shells)
	{
		for (IceLibraryAssignmentModelItem modelItem : items)
		{
			model.applyAssignmentToItem(modelItem, shells);
		}
		mainView.setAssignmentModel(model);
		ICEEventQueue.scheduleCommand(new FireModelEventsCommand(IceBoxApp.getCurrentSolution(), true),
				"Fire Model Events after Library Assignment modification");
	}

	/**
	 * Clears every given row the same way, then refreshes the view and queues the same kind of
	 * command.
	 */
	private void handleClearAssignment(List<IceLibraryAssignmentModelItem> items)
	{
		for (IceLibraryAssignmentModelItem modelItem : items)
		{
			model.clearItemAssignment(modelItem);
		}
		mainView.setAssignmentModel(model);
		ICEEventQueue.scheduleCommand(new FireModelEventsCommand(IceBoxApp.getCurrentSolution(), true),
				"Fire Model Events after Library Assignment cleared");
	}
}
