package net.lanmerex.icebox.canvas2d;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.filehandling.DealerProperties;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.OffsetCommand;
import net.lanmerex.icelib.ui.userpreferences.IceFloatProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.common.config.windows.WindowProperties;

import org.apache.log4j.Logger;
import org.openmali.spatial.bodies.Plane;

/**
 * This is the 2D canvas panel. It holds the grid, the current tool, cursor text and the move
 * dialog, and forwards mouse and key events to registered Render2DEventListeners.
 */
public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener
{
	private static Logger logger = Logger.getLogger(Render2D.class);

	// statics
	public static float gridSpace = 48.0f;
	private static float desiredGridSpace = 48.0f;

	private static int horizontalGridLineCount = 0;
	private static int verticalGridLineCount = 0;

	// members:
	private int tool = 0;
	private int listenerId;
	private Solution solution;
	private Solution stampableSolution;				// contains stuff to be stamped
	private JFrame treeFrame;
	private Ice2DRootNode solution2DNode;

	private float scale;

	private Point3f gridTopLeft = new Point3f();
	private Point3f gridBottomRight = new Point3f();

	private Point3f canvasXAxisStart = new Point3f(0,0,0);
	private Point3f canvasXAxisEnd = new Point3f(0,0,0);
	private Point3f canvasYAxisStart = new Point3f(0,0,0);
	private Point3f canvasYAxisEnd = new Point3f(0,0,0);
	private boolean simpleDebug = false;
	private boolean viewRotated = false;

	// Elevation variables
	public static int elevationCount = 0;						// tracks elevations...
	public static ElevationEntity elevation;

	private ArrayList iLinesToDraw = new ArrayList();

	private boolean iLineContinuousDrawingMode = false;
	private boolean iLineDragDrawingMode = false;

	private Vector3d panVector;

	public static Ice2dPanel ice2dPanel;
	public static Plane worldXYPlane = new Plane(0,0,1,0);

	// cursor variables:
	private Cursor oldCursor;
	private Vector cursorText = new Vector();
	private boolean panning;

	public boolean debugMousePoint = false;

	private DealerProperties dealerProperties;

	private float renderScaleMultiplier = 1.0f;

	private Render2DMouseListener mouseListener = null;

	private float panelWidth;
	private float panelHeight;
	private Point3f screenCenter = new Point3f();
	private Point3f screenCenterWorldPoint;

	private Vector eventListeners = new Vector();

	// ---------------------------------------------------------------------------------
	private class MoveWindowKeyListener implements KeyListener
	{
		JButton okButton = null;

		public MoveWindowKeyListener(JButton okButton)
		{
			this.okButton = okButton;
		}

		public void keyTyped(KeyEvent e)
		{
		}

		public void keyReleased(KeyEvent e)
		{
		}

		public void keyPressed(KeyEvent e)
		{
			// Enter confirms the dialog
			if(okButton != null && e.getKeyCode() == 10)
			{
				okButton.doClick();
			}
		}
	}
	// =================================================================================

	public Point3f getCurrentCenterPoint()
	{
		// This returns the world point under the panel centre. Screen y grows downward, hence the
		// flipped sign on y. panVector must be set before this is called. For example, with width
		// 800, panVector.x 100 and scale 2, x = (400 - 100)/2 = 150.
		return new Point3f((float)(getWidth()/2-panVector.x)/scale, (float)(panVector.y-getHeight()/2)/scale, 0);
	}


	public void setZoomSelectAction()
	{
		setTool(17);
		setCursor(cursorZoomSelect);
	}

	public void setZoomIn()
	{
		setTool(15);
		setCursor(cursorZoomIn);
	}

	public void setZoomOut()
	{
		setTool(16);
		setCursor(cursorZoomOut);
	}

	public void setPan(boolean clearState)
	{
		if(clearState)
		{
			stampableSolution = null;
			iLineContinuousDrawingMode = false;
			iLineDragDrawingMode = false;

			if(IceBoxApp.SHOW_2D_TOOPTIP)
			{
				// cursorText is guarded by its own monitor because it is read and written under
				// that lock elsewhere.
				synchronized(cursorText)
				{
					cursorText.clear();
				}
			}

			panning = false;
		}
		setTool(1);
		setCursor(cursorHand);
	}

	public Ice2DRootNode getSolution2DNode()
	{
		return solution2DNode;
	}

	public Solution getSolution()
	{
		return solution;
	}

	public void setSimpleDebug()
	{
		simpleDebug = !simpleDebug;
	}
	
	public ArrayList getILinesToDraw()
	{
		return iLinesToDraw;
	}

	public int getTool()
	{
		return tool;
	}

	public void setTool(int tool)
	{
		// Tools 6, 41, 42 and 1 keep the i-Line drawing modes; any other tool ends both. So
		// setPan(false) leaves an ongoing i-Line drawing alive.
		if(tool != 6 && tool != 41 &&
		   tool != 42 &&  tool != 1)
		{
			iLineContinuousDrawingMode = false;
			iLineDragDrawingMode = false;
		}
		this.tool = tool;
	}

	public void setGridSize(float desiredGridSpaceIn)
	{
		// Values at or below 0.1, including zero and negatives, are clamped to 0.1 so the grid
		// spacing is always positive.
		if(desiredGridSpaceIn <= 0.1)
		{
			desiredGridSpace = 0.1f;
		}
		else
		{
			desiredGridSpace = desiredGridSpaceIn;
		}

		setGridVariables();
	}

	/**
	 * This recomputes the static grid bounds from the current panel size, scale and
	 * desiredGridSpace. Call it again after any of these change.
	 */
	private void setGridVariables()
	{
		panelWidth = this.getWidth();
		panelHeight = this.getHeight();

		screenCenter.x = panelWidth/2;
		screenCenter.y = panelHeight/2;

		// The world point under the panel centre anchors the grid, so the grid follows panning and
		// zooming.
		screenCenterWorldPoint = getRayIntersectionToPlane(screenCenter.x, screenCenter.y, screenCenter.z, worldXYPlane, false);

		gridSpace = desiredGridSpace;

		// coarsen the grid until lines are at least 3 pixels apart
		while((int)(panelHeight/(gridSpace * scale)) > panelHeight/3.0f)
		{
			gridSpace *= 2.0f;
		}

		// Adding 4 lines adds a margin of spare lines past the panel edges.
		horizontalGridLineCount = (int)(panelHeight/(gridSpace * scale)) + 4;
		verticalGridLineCount = (int)(panelWidth/(gridSpace * scale)) + 4;

		if(viewRotated)
		{
			horizontalGridLineCount *= 3;
			verticalGridLineCount *= 3;
		}

		// verticalGridLineCount/2 is integer division, so an odd count loses one line on each side
		// of the centre point.
		gridTopLeft.x = screenCenterWorldPoint.x - (verticalGridLineCount/2 * gridSpace);
		gridTopLeft.y = screenCenterWorldPoint.y + (horizontalGridLineCount/2 * gridSpace);

		gridBottomRight.x = screenCenterWorldPoint.x + (verticalGridLineCount/2 * gridSpace);
		gridBottomRight.y = screenCenterWorldPoint.y - (horizontalGridLineCount/2 * gridSpace);

		// Java % keeps the sign of the dividend, so this snaps toward zero onto a multiple of
		// gridSpace and keeps lines aligned with the world origin. For example, with gridSpace 48,
		// -130 % 48 = -34 gives -96, and 130 gives 96.
		gridTopLeft.x -= gridTopLeft.x % gridSpace;
		gridTopLeft.y -= gridTopLeft.y % gridSpace;

		gridBottomRight.x -= gridBottomRight.x % gridSpace;
		gridBottomRight.y -= gridBottomRight.y % gridSpace;

		// canvas x-axis:
		canvasXAxisStart = transformWorldToCanvas(gridTopLeft.x, 0, 0);
		canvasXAxisEnd = transformWorldToCanvas(gridBottomRight.x, 0, 0);

		// canvas y-axis:
		canvasYAxisEnd = transformWorldToCanvas(0, gridTopLeft.y, 0);
		canvasYAxisStart = transformWorldToCanvas(0, gridBottomRight.y, 0);
	}


	public void selectionChanged(SelectionEvent event)
	{
		repaint();
	}

	public Ice2dPanel getIce2dPanel()
	{
		return ice2dPanel;
	}

	public void offSet()
	{
		// With nothing selected the tool is reset and the offset tool is not entered.
		if(getSolution().getSelectedEntityCount() == 0)
		{
			resetTool();
		}

		if(getSolution().getSelectedEntityCount() > 0)
		{
			setTool(30);
			setCursor(cursorPrecise);
			setCursorText("Click the side of the i-Line in the direction to offset/copy");
		}
	}

	public static float getDesiredGridSpace()
	{
		return desiredGridSpace;
	}


	public void addPropertyChangedEventTypes()
	{
		UserConfigurationProperties.getInstance().addPropertyChangedListener("Grid_Spacing", this);
	}

	public void propertyChanged(PropertyChangedEvent event)
	{
		if(event.getPropertyName().equals("Grid_Spacing"))
		{
			setGridSize(((IceFloatProperty)event.getSource()).getValue());
		}
	}

	public void newSolutionReset()
	{
		newSolutionReset(false);
	}

	public void newSolutionReset(boolean keepElevation)
	{
		getSolution2DNode().removeAll();
		getSolution2DNode().clearAllStamps();

		resetTool(true);

		if(!keepElevation)
		{
			setElevationCount(0);
		}

 		OffsetCommand.reset();

		dealerProperties.applyToOpenIceFile(true);
		if(!dealerProperties.dealerPropertiesExists())
		{
			dealerProperties.showGui(IceApp.getAAppFrame());
		}
		else
		{
			// we are updating attributes and they shouldn't be entering the undo list
			boolean undoOn = UndoManager.isUndoOn();
			UndoManager.setUndoOn(false);
			dealerProperties.updateSolutionAttributes();
			UndoManager.setUndoOn(undoOn);
		}
	}

	public void commandModuleStateChanged(CommandModuleStateEvent event)
	{
		if(event.currentCommand.doesCommandCallSolve())
		{
			if(event.state == 1)
			{
				// The first cursor seen is kept. Later start events must not overwrite it with the
				// wait cursor. If the wait cursor is already showing, oldCursor stays null and
				// null is what gets restored.
				if(oldCursor == null)
				{
					if(getCursor().getType() != Cursor.WAIT_CURSOR)
					{
						oldCursor = getCursor();
					}
					Command.setCursor(this, cursorWait);
				}
			}
			else
			{
				Command.setCursor(this, oldCursor);
				oldCursor = null;
			}
		}

		if(event.currentCommand.isNeedCleanView())
		{
			solution2DNode.cleanView(solution);
			solution.draw2D(listenerId, solution2DNode);
			if(treeFrame != null && treeFrame.isVisible())
			{
				updateTree();
			}
			repaint();
		}

		// Refreshing the undo action is deferred to the Swing event thread and runs after this
		// handler returns.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				getIce2dPanel().getMainPanel();
				IceBoxMainPanel.refreshUndoAction(solution);
			}
		});
	}


	public Vector getCursorText()
	{
		Vector cursorText;

		synchronized(this.cursorText)
		{
			cursorText = this.cursorText;
		}

		return cursorText;
	}

	public void setCursorText(String text)
	{
		synchronized(cursorText)
		{
			cursorText.clear();
			// The first line is replaced and gets a trailing space; addToCursorText appends
			// further lines after it.
			cursorText.add(0, text + " ");
		}
	}

	public void addToCursorText(String text)
	{
		synchronized(cursorText)
		{
			cursorText.add(cursorText.size(), text);
		}
	}


	public void toggleRenderScaleMultiplier()
	{
		// This cycles 1 -> 2 -> 4 -> 1, matching with a 0.01 tolerance. Any other value is left
		// unchanged but still triggers the re-render below.
		if(MathUtilities.isSameFloat(renderScaleMultiplier, 1.0f, 0.01f))
		{
			renderScaleMultiplier = 2.0f;
		}
		else if(MathUtilities.isSameFloat(renderScaleMultiplier, 2.0f, 0.01f))
		{
			renderScaleMultiplier = 4.0f;
		}
		else if(MathUtilities.isSameFloat(renderScaleMultiplier, 4.0f, 0.01f))
		{
			renderScaleMultiplier = 1.0f;
		}

		solution2DNode.scheduleSVGReRender(getStampRenderTransform());

		setCursorText(renderScaleMultiplier + "");
		repaint();
	}

	private boolean moveOk(JTextField distXField, JTextField distYField, JTextField distZField)
	{
		double xDist = MeasurementUtility.parseUnitToDouble(distXField.getText());
		double yDist = MeasurementUtility.parseUnitToDouble(distYField.getText());
		double zDist = MeasurementUtility.parseUnitToDouble(distZField.getText());

		xDist = MeasurementUtility.invertUnit(xDist);
		yDist = MeasurementUtility.invertUnit(yDist);
		zDist = MeasurementUtility.invertUnit(zDist);

		// A distance equal to Float.MAX_VALUE after conversion is treated as unparsable input.
		// Returning false keeps the dialog open and shows the error message.
		if(xDist == Float.MAX_VALUE ||
		   yDist == Float.MAX_VALUE ||
		   zDist == Float.MAX_VALUE)
		{
			return false;
		}

		List selectedEntities = solution.getSelectedEntitiesByClass(EntityObject.class, true);
		// Every selected entity is told to handle the move before the move itself is scheduled.
		for(int i=selectedEntities.size()-1; i>=0; i--)
		{
			EntityObject obj = (EntityObject)selectedEntities.get(i);
			obj.handleMoveAction();
		}
		// This returns true as soon as the move is queued. The move itself runs later on the ICE
		// event queue.
		moveOk((float)xDist, (float)yDist, (float)zDist);

		return true;
	}

	private void moveOk(final float xVal, final float yVal, final float zVal)
	{
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Switch Draw Mode")
		{
			public void executeTask()
			{
				Point3f distance = new Point3f(xVal, yVal, zVal);
				// Under tool 39 the distance goes to the listeners as a confirmation instead of
				// executing a move command.
				if(getTool() == 39)
				{
					fireConfirmMoveEvents(distance);
				}
				else
				{
					getCommandModule().executeMoveCommand(solution, distance, false, true);
				}
			}
		});
	}

	public void moveEntities(float distX, float distY)
	{
		moveEntities(distX, distY, 0.0f);
	}

	public void moveEntities(float distX, float distY, float distZ)
	{
		boolean isThreeD = true;

		if(!isThreeD && IEExpertUtilities.checkSelectedForZMoveables(getSolution()))
		{
			isThreeD = true;
		}

		// If no selected entity allows a 2D move, the dialog never opens and nothing is reported.
		if( !validateSelectedItemsCanBeMoved() )
		{
			return;
		}

		final JButton okButton = new JButton("   OK   ");
		final JButton cancelButton = new JButton(" Cancel ");

		final IceDialog dialog = new IceDialog(ice2dPanel.getMainFrame())
		{
			public String getConfigurableKey()
			{
				return "moveConfirmWindow";
			}

			public void applyDefaultProperties(Window win)
			{
				this.setLocation(0, 0);
			}
		};

		WindowProperties.register(dialog);

		if(isThreeD)
		{
			// The 3D dialog is 15 pixels taller to fit the Z row.
			dialog.setSize(200, 160);
		}
		else
		{
			dialog.setSize(200, 145);
		}

		dialog.setTitle("Move");
		dialog.setLayout(new BorderLayout());
		dialog.setResizable(false);

		JLabel xMoveDesc = new JLabel("X distance: ");
		JLabel yMoveDesc = new JLabel("Y distance: ");
		JLabel zMoveDesc = new JLabel("Z distance: ");
		final JTextField xDistText = new JTextField();
		xDistText.setText(MeasurementUtility.parseUnitToString(distX));

		// Selecting all text on focus makes typing replace the prefilled distance; the selection
		// is cleared on focus loss.
		xDistText.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent event)
			{
				xDistText.select(0,0);
			}

			public void focusGained(FocusEvent event)
			{
				xDistText.selectAll();
			}
		});

		final JTextField yDistText = new JTextField();
		yDistText.setText(MeasurementUtility.parseUnitToString(distY));

		yDistText.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent event)
			{
				yDistText.select(0,0);
			}

			public void focusGained(FocusEvent event)
			{
				yDistText.selectAll();
			}
		});

		final JTextField zDistText = new JTextField();
		zDistText.setText(MeasurementUtility.parseUnitToString(distZ));

		zDistText.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent event)
			{
				zDistText.select(0,0);
			}

			public void focusGained(FocusEvent event)
			{
				zDistText.selectAll();
			}
		});

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				if(!moveOk(xDistText, yDistText, zDistText))
				{
					IceOptionPane.showMessageDialog(dialog,
													"Invalid Value.\nIf this is a decimal value, please preceed it with a 0");
				}
				else
				{
					dialog.dispose();
				}
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				logger.debug("Move Canceled.");
				dialog.dispose();
				// The dialog is disposed first, then the cancel is handled.
				handleCancel();
			}
		});

		xDistText.addKeyListener(new MoveWindowKeyListener(okButton));
		yDistText.addKeyListener(new MoveWindowKeyListener(okButton));
		zDistText.addKeyListener(new MoveWindowKeyListener(okButton));


		JPanel textPanel = new JPanel();
		JPanel okCancelPanel = new JPanel();
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);

		GridBagLayout gridBagLayout = new GridBagLayout();
		// Columns 1 and 3 hold the labels and fields, with columns 0, 2 and 4 as spacers. Rows 1,
		// 3 and 5 hold X, Y and Z.
		int[] gbl_columnWidths = {0, 10, 5, 100, 0};
		double[] gbl_columnWeights = {0.0, 0.0, 0.0, 0.0, 0.0};
		int[] gbl_rowHeights = {0, 10, 5, 10, 5, 0, 0};
		double[] gbl_rowWeights = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gridBagLayout.rowWeights = gbl_rowWeights;
		gridBagLayout.rowHeights = gbl_rowHeights;
		gridBagLayout.columnWeights = gbl_columnWeights;
		gridBagLayout.columnWidths = gbl_columnWidths;
		textPanel.setLayout(gridBagLayout);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		textPanel.add(xMoveDesc, gridBagConstraints);

		gridBagConstraints.gridx = 3;
		textPanel.add(xDistText, gridBagConstraints);

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		textPanel.add(yMoveDesc, gridBagConstraints);

		gridBagConstraints.gridx = 3;
		textPanel.add(yDistText, gridBagConstraints);

		if(isThreeD)
		{
			// The layout holds this same array, so raising row 5 here still takes effect when the
			// dialog is laid out.
			gbl_rowHeights[5] = 10;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 5;
			textPanel.add(zMoveDesc, gridBagConstraints);

			gridBagConstraints.gridx = 3;
			textPanel.add(zDistText, gridBagConstraints);
		}

		dialog.add(textPanel);
		dialog.add(okCancelPanel, BorderLayout.SOUTH);

		// Modal, so setVisible blocks until OK or Cancel disposes the dialog.
		dialog.setModal(true);
		dialog.setVisible(true);

		dialog.repaint();
	}

	/*
	 * Return false if there are no selected items that can be moved
	 */
	private boolean validateSelectedItemsCanBeMoved()
	{
		boolean canMove = false;
		// Non-EntityObject selections are skipped. The result is true as soon as one entity allows
		// a 2D move, and false for an empty selection.
		for( Object item : solution.getSelectedEntities() )
		{
			if( ! (item instanceof EntityObject) )
			{
				continue;
			}

			canMove = ((EntityObject)item).isMove2DAllowed();
			if( canMove )
			{
				break;
			}
		}
		return canMove;
	}

	/*
	 * Return false if there are no selected items that can be rotated
	 */
	private boolean validateSelectedItemsCanBeRotated()
	{
		boolean canRotate = false;
		// Same rule as the move check, applied to 2D rotation.
		for( Object item : solution.getSelectedEntities() )
		{
			if( ! (item instanceof EntityObject) )
			{
				continue;
			}

			canRotate = ((EntityObject)item).isRotate2DAllowed();
			if( canRotate )
			{
				break;
			}
		}
		return canRotate;
	}

	public Solution getStampableSolution()
	{
		return stampableSolution;
	}

	// Debugging, tool selection and event entry points
	//--------------------------------------------------------
	public void setTestDebug()
	{
		debugMousePoint = true;
		IceBoxApp.CONFIRM_ON_NEW = false;
		IceApp.TEST_BITS = false;
		// Removing the mouse listener stops the canvas from handling mouse input directly; events
		// then arrive only through the public fire methods.
		removeMouseListener(mouseListener);
		removeMouseMotionListener(mouseListener);
		removeMouseWheelListener(mouseListener);
	}

	public int getStage()
	{
		return 2;
	}

	public static void setElevationCount(int count)
	{
		elevationCount = count;
	}

	public static void setElevation(ElevationEntity elev)
	{
		elevation = elev;
	}

	public void fireMouseReleasedEvents(MouseEvent me)
	{
		Point3f canvasPointer = new Point3f(me.getX(), me.getY(), 0);
		// The click is projected onto the world z = 0 plane before listeners get it.
		Point3f convertedPoint = getRayIntersectionToPlane(canvasPointer.x, canvasPointer.y, canvasPointer.z, worldXYPlane, true);

		fireMouseReleasedEvents(convertedPoint, me);
	}

	private void fireMouseReleasedEvents(Point3f location, MouseEvent event)
	{
		try
		{
			// The first listener that throws stops delivery to the remaining listeners. The
			// exception is printed, not rethrown.
			for(Iterator it=eventListeners.iterator(); it.hasNext(); )
			{
				Render2DEventListener listener=(Render2DEventListener)it.next();
				listener.mouseReleased(location, event);
			}
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Render2D.java,9909)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void fireMouseClickedEvents(Point3f location, MouseEvent event)
	{
		try
		{
			for(Iterator it=eventListeners.iterator(); it.hasNext(); )
			{
				Render2DEventListener listener=(Render2DEventListener)it.next();
				listener.mouseClicked(location, event);
			}
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Render2D.java,9923)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}

	public void fireMouseClickedEvents(MouseEvent me)
	{
		Point3f canvasPointer = new Point3f(me.getX(), me.getY(), 0);
		Point3f convertedPoint = getRayIntersectionToPlane(canvasPointer.x, canvasPointer.y, canvasPointer.z, worldXYPlane, true);

		fireMouseClickedEvents(convertedPoint, me);
	}

	public void fireKeyPressedEvents(KeyEvent event)
	{
		try
		{
			for(Iterator it=eventListeners.iterator(); it.hasNext(); )
			{
				Render2DEventListener listener=(Render2DEventListener)it.next();
				listener.keyPressed(event);
			}
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Render2D.java,10138)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}
}
