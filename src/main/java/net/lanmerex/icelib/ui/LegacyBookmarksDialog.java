/*
 * Shows a non-modal bookmark manager for the 3D view. It lists the bookmarks of the first
 * animation from ControlView3D, and it can add, reorder, delete, fly to and flag bookmarks for the
 * proposal. It can also loop or stop bookmark playback at a chosen speed. One shared instance is
 * created lazily and refilled from the live bookmark list on each show. Every row control edits
 * that list directly and then calls rebuildBookMarkList, which recreates all rows. The speed
 * slider writes into a static RestrictedPlayPermissions object, and the Loop button passes that
 * same object to playback.
 */
package net.lanmerex.icelib.ui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.icescenegraph.cameras.bookmarks.RestrictedPlayPermissions;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;

public class LegacyBookmarksDialog
        extends IceDialog
        implements ActionListener, ChangeListener, WindowListener
{
	/**
	 * Single shared dialog, null until showInstance first runs; later parentFrame and controlView
	 * arguments are ignored once it exists.
	 */
	private static LegacyBookmarksDialog bookmarksDialog = null;

	private ControlView3D controlView;
	private JButton      addButton;
	private JButton      loopButton;
	private JButton      stopButton;
	private JSlider      speedSlider;
	private JTextField   bookmarkNameField;
	private JScrollPane scrollPanel;
	private JPanel      bookMarkPanel;
	private JButton     closeButton;
	private JButton     genProposalButton;

	/**
	 * Slider values are milliseconds; stateChanged divides by 1000, so the range 500..25000 gives
	 * fly-to times of 0.5..25 seconds.
	 */
	protected final static int SPEED_SLIDER_MIN = 500;
	protected final static int SPEED_SLIDER_MAX = 25000;
	protected final static int SPEED_SLIDER_DEFAULT = 2000;

	/**
	 * The initial 2.0f seconds matches SPEED_SLIDER_DEFAULT (2000 / 1000), so playback speed
	 * agrees with the slider before it is first moved.
	 */
	private final static RestrictedPlayPermissions restrictedPermissions = new RestrictedPlayPermissions(2.0f);

	public static RestrictedPlayPermissions getRestrictedPlayPermissions()
	{
		return restrictedPermissions;
	}

	/**
	 * The size is set before centering so the 400x500 bounds are used for placement; the false
	 * argument makes the dialog non-modal.
	 */
	public LegacyBookmarksDialog(JFrame parentFrame, ControlView3D controlView)
	{
		super(parentFrame, "Bookmarks", false);

		setSize(400, 500);
		GuiUtilities.setLocationToCenter(this);

		this.controlView = controlView;

		initComponents();
		setResizable(true);
		addWindowListener(this);
	}

	/**
	 * Rebuilds the rows on every call, not only on creation, so bookmarks changed while the dialog
	 * was hidden are shown.
	 */
	public static LegacyBookmarksDialog showInstance(JFrame parentFrame, ControlView3D controlView)
	{
		if (bookmarksDialog == null)
		{
			bookmarksDialog = new LegacyBookmarksDialog(parentFrame, controlView);
		}
		bookmarksDialog.rebuildBookMarkList();
		bookmarksDialog.setVisible(true);
		return bookmarksDialog;
	}

	/**
	 * Static refresh hook for outside callers; it does nothing until the dialog has been created.
	 */
	public static void rebuildBookMarkListIfAble()
	{
		if (bookmarksDialog != null)
		{
			bookmarksDialog.rebuildBookMarkList();
		}
	}

	/**
	 * Tags each row control with the action it performs; SHOW_IN_QUOTE is used only by
	 * BookmarkCheckBox.
	 */
	public enum ButtonType
	{
		DELETE,
		MOVE_UP,
		MOVE_DOWN,
		FLY_TO,
		SHOW_IN_QUOTE;
	}

	/**
	 * It just returns the index of whatever bookmark you put in
	 * @param bookmark
	 * @return index
	 */
	private static int getBookmarkIndexFromBookmark(BookmarkScene bookmark)
	{
		// Matches by reference identity, not equals, and returns -1 when the bookmark is no longer
		// in the list.
		int index = -1;
		ArrayList<BookmarkScene> bookmarks = getBookmarksInDialog();
		for(int i = 0; i < bookmarks.size(); i++)
		{
			if(bookmark == bookmarks.get(i))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	private static ArrayList<BookmarkScene> getBookmarksInDialog()
	{
		// Always reads the first animation's bookmarks; the Loop button, by contrast, plays
		// ControlView3D.getCurrentAnimation().
		return ControlView3D.getAnimations().get(0).getBookmarks();
	}

	private void rebuildBookMarkList()
	{
		ArrayList<BookmarkScene> bookmarks = getBookmarksInDialog();
		int bookmarkCount = bookmarks.size();

		BookmarkButton swatch;
		BookmarkButton deleteButton;
		JButton        moveUpButton;
		JButton        moveDownButton;
		JCheckBox      checkBox;

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		// Every previous row component is discarded; each rebuild creates new buttons bound to the
		// current bookmark objects.
		bookMarkPanel.removeAll();
		bookMarkPanel.setLayout(gb);

		int[] columnWidths = new int[]{50, 25, 25, 25, 5};
		double[] columnWeights = new double[]{1.0, 0.0, 0.0, 0.0, 0.0};
		// One extra row beyond the bookmarks acts as a filler. For example, 3 bookmarks give
		// arrays of length 4, and index 3 has height 0 and weight 1, so it absorbs spare height
		// and keeps the real rows packed at the top.
		int[] rowHeights = new int[bookmarkCount + 1];
		double[] rowWeights = new double[bookmarkCount + 1];
		for(int i = 0; i < bookmarkCount; i++)
		{
			rowHeights[i] = 10;
			rowWeights[i] = 0;
		}

		rowHeights[bookmarkCount] = 0;
		rowWeights[bookmarkCount] = 1;

		gb.columnWidths = columnWidths;
		gb.columnWeights = columnWeights;
		gb.rowHeights = rowHeights;
		gb.rowWeights = rowWeights;

		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 5, 5, 5);

		for (int i = 0; i < bookmarkCount; i++)
		{
			BookmarkScene bookmark = bookmarks.get(i);
			swatch = new BookmarkButton(bookmark, ButtonType.FLY_TO);
			deleteButton = new BookmarkButton(bookmark, ButtonType.DELETE);
			moveUpButton = new BookmarkButton(bookmark, ButtonType.MOVE_UP);
			// Moving the first row up is disabled, so MOVE_UP never sees index 0; with a single
			// bookmark, both Up and Down are disabled.
			if(i == 0)
			{
				moveUpButton.setEnabled(false);
			}
			moveDownButton = new BookmarkButton(bookmark, ButtonType.MOVE_DOWN);
			if(i == bookmarkCount - 1)
			{
				moveDownButton.setEnabled(false);
			}
			checkBox = new BookmarkCheckBox(bookmark, ButtonType.SHOW_IN_QUOTE);
			// The checkbox starts from the flag stored on the bookmark, so the state survives
			// rebuilds.
			checkBox.setSelected(bookmark.getSaveInProposal());

			c.gridx = 0;
			c.gridy = i;
			bookMarkPanel.add(swatch, c);
			c.gridx = 1;
			bookMarkPanel.add(moveUpButton, c);
			c.gridx = 2;
			bookMarkPanel.add(moveDownButton, c);
			c.gridx = 3;
			bookMarkPanel.add(deleteButton, c);
			c.gridx = 4;
			bookMarkPanel.add(checkBox, c);
		}

		// Validation is needed after replacing the panel's children, or the scroll pane keeps its
		// old layout.
		scrollPanel.validate();
		scrollPanel.repaint();
	}

	private void initComponents()
	{
		addButton = new JButton( "Add" );
		addButton.addActionListener( this );

		loopButton = new JButton( "Loop" );
		loopButton.addActionListener( this );

		stopButton = new JButton( "Stop" );
		stopButton.addActionListener( this );

		Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
		labels.put(SPEED_SLIDER_MIN, new JLabel("Fast"));
		labels.put(SPEED_SLIDER_MAX, new JLabel("Slow"));

		speedSlider = new JSlider(
				JSlider.HORIZONTAL, SPEED_SLIDER_MIN, SPEED_SLIDER_MAX, SPEED_SLIDER_DEFAULT);
		speedSlider.setMajorTickSpacing(SPEED_SLIDER_MAX - SPEED_SLIDER_MIN);
		speedSlider.setLabelTable(labels);
		speedSlider.setPaintTicks(true);
		speedSlider.setPaintLabels(true);
		speedSlider.addChangeListener( this );

		scrollPanel = new JScrollPane();
		bookMarkPanel = new JPanel();
		scrollPanel.setViewportView( bookMarkPanel );

		bookmarkNameField = new JTextField();

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		Container content = getContentPane();

		content.removeAll();
		content.setLayout(gb);

		// Even-numbered columns and rows are 5-pixel gaps between content cells; only column 5
		// (the slider area) takes extra width, and only row 5 (the scroll pane) takes extra
		// height.
		int[] columnWidths = new int[]{5, 50, 5, 50, 5, 75, 5, 25, 5};
		double[] columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
		int[] rowHeights = new int[]{5, 10, 5, 10, 5, 10, 5, 10, 5};
		double[] rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0};

		gb.columnWidths = columnWidths;
		gb.columnWeights = columnWeights;
		gb.rowHeights = rowHeights;
		gb.rowWeights = rowWeights;

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = 1;
		// The name field spans columns 1–6 so that the Add button alone sits in column 7 on the
		// same row.
		c.gridwidth = 6;
		c.gridheight = 1;
		content.add(bookmarkNameField, c);

		c.gridx = 7;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		content.add(addButton, c);

		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 2;
		c.gridheight = 1;
		content.add(loopButton, c);

		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 2;
		c.gridheight = 1;
		content.add(stopButton, c);

		c.gridx = 5;
		c.gridy = 3;
		c.gridwidth = 3;
		c.gridheight = 1;
		content.add(speedSlider, c);

		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 7;
		c.gridheight = 1;
		content.add(scrollPanel, c);

		// With its default FlowLayout, this wrapper panel keeps Close at its preferred size even
		// though the cell fill is BOTH.
		JPanel button = new JPanel();

		closeButton = new JButton( "Close" );
		closeButton.addActionListener( this );

		c.gridx = 1;
		c.gridy = 7;
		c.gridwidth = 3;
		c.gridheight = 1;
		button.add(closeButton);
		c.fill = GridBagConstraints.BOTH;
		content.add(button, c);

		//Final button
		genProposalButton = new JButton( "Save selected screenshots for Quote" );
		genProposalButton.setToolTipText("Save selected screenshots for Quote");
		genProposalButton.addActionListener( this );

		c.gridx = 7;
		c.gridy = 7;
		c.gridwidth = 1;
		c.gridheight = 1;
		// NONE keeps the proposal button at its preferred size inside its cell.
		c.fill = GridBagConstraints.NONE;
		content.add(genProposalButton, c);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if ( source == closeButton )
		{
			this.setVisible( false );
		}
		else if ( source == genProposalButton )
		{
			if ( Quote.isOpen() )
			{
				// The quote compile is scheduled only when a quote is open; the screenshot save
				// below starts in either case.
				Quote.getInstance().scheduleQuoteCompile();
			}

			// Saving the screenshots runs off the event thread.
			Thread runner = new Thread("GenProposalButton")
			{
				public void run()
				{
					controlView.saveBookmarksForProposal(true);
				}
			};

			// actionPerformed returns right after starting the thread, so the dialog stays
			// responsive while screenshots are saved.
			runner.start();
		}
		else if ( source == addButton )
		{
			String name = bookmarkNameField.getText();
			// Only an empty name is rejected; a name of spaces is accepted as typed.
			if ( name == null || name.length() == 0 )
			{
				IceOptionPane.showMessageDialog( this, "Please enter a name for the bookmark." );
				return;
			}

			// The list is refreshed only through the callback after capture; the name field is not
			// cleared.
			BookmarksDialog.captureBookmark(name, new BookmarkCreatedCallback());
		}
		else if ( source == loopButton )
		{
			// The shared permissions carry the fly-to time set by the slider.
			Ice3d.ice3dClient.actionPlayBookmarks(ControlView3D.getCurrentAnimation(), null, false, getRestrictedPlayPermissions());
		}
		else if ( source == stopButton )
		{
			Ice3d.ice3dClient.actionStopPlayBookmarks();
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		Object source = e.getSource();
		if ( source == speedSlider )
		{
			// Note: 1000 ms = 1s
			restrictedPermissions.setFlyToTime(speedSlider.getValue() / 1000.0f);
		}
	}

	/**
	 * None of the window events are handled; the Close button hides the dialog through
	 * actionPerformed instead.
	 */
	@Override
    public void windowActivated(WindowEvent e)
	{
	}

	@Override
    public void windowClosed(WindowEvent e)
	{
	}

	@Override
    public void windowClosing(WindowEvent e)
	{
	}

	@Override
    public void windowDeactivated(WindowEvent e)
	{
	}

	@Override
    public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
    public void windowIconified(WindowEvent e)
	{
	}

	@Override
    public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * Used for buttons in bookmark dialog
	 */
	private class BookmarkButton extends JButton implements ActionListener
	{
		/**
		 * Decides both the label set in the constructor and the action taken on click.
		 */
		ButtonType type;
		BookmarkScene bookmark;

		BookmarkButton(BookmarkScene bookmark, ButtonType buttonType)
		{
			super();
			type = buttonType;
			this.bookmark = bookmark;
			// Types without a case here, such as SHOW_IN_QUOTE, leave the button blank with no
			// tooltip.
			switch(type)
			{
				case DELETE:
					this.setText("Delete");
					this.setToolTipText("Delete this bookmark : " + bookmark.getName());
					break;
				case MOVE_UP:
					this.setText("Up");
					this.setToolTipText("Move up in list");
					break;
				case MOVE_DOWN:
					this.setText("Down");
					this.setToolTipText("Move down in list");
					break;
				case FLY_TO:
					this.setText(bookmark.getName());
					this.setToolTipText("Fly to bookmark : " + bookmark.getName());
					break;
				default:
					break;
			}
			this.addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			JButton source = null;
			switch(type)
			{
				case DELETE:
					// The bookmark is removed from the shared list, and the rows are rebuilt so
					// that no stale row remains.
					BookmarksDialog.removeBookmarkFromList(getBookmarksInDialog(), bookmark);
					rebuildBookMarkList();
					break;
				case MOVE_UP:
					ArrayList<BookmarkScene> bookmarks = LegacyBookmarksDialog.getBookmarksInDialog();
					// The index is looked up at click time because earlier moves or deletes may
					// have shifted it. For a bookmark at index 2, the call receives 1 and 3.
					int originalIndex = LegacyBookmarksDialog.getBookmarkIndexFromBookmark(bookmark);
					BookmarksDialog.repositionBookmarkInList(bookmarks, bookmark, originalIndex - 1, originalIndex + 1);
					rebuildBookMarkList();
					break;
				case MOVE_DOWN:
					bookmarks = LegacyBookmarksDialog.getBookmarksInDialog();
					// For a bookmark at index 2, the call receives 4 and 2; Down is disabled on
					// the last row.
					originalIndex = LegacyBookmarksDialog.getBookmarkIndexFromBookmark(bookmark);
					BookmarksDialog.repositionBookmarkInList(bookmarks, bookmark, originalIndex + 2, originalIndex);
					rebuildBookMarkList();
					break;
				case FLY_TO:
					// Flying does not change the list, so no rebuild follows.
					BookmarksDialog.clickBookmarkAndFlyTo(bookmark);
					break;
			}
		}
	}

	/**
	 * Used for checkboxes in bookmark dialog
	 */
	private class BookmarkCheckBox extends JCheckBox implements ActionListener
	{
		ButtonType type;
		BookmarkScene bookmark;

		BookmarkCheckBox(BookmarkScene bookmark, ButtonType buttonType)
		{
			super();
			type = buttonType;
			this.bookmark = bookmark;
			switch(type)
			{
				case SHOW_IN_QUOTE:
					this.setText("");
					this.setToolTipText("Show in proposal : " + bookmark.getName());
					break;
				default:
					break;
			}
			this.addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			// The event source is this checkbox itself, already toggled by Swing.
			JCheckBox source = (JCheckBox)actionEvent.getSource();
			switch(type)
			{
				case SHOW_IN_QUOTE:
					// The flag is stored straight on the bookmark object, and the checkbox already
					// shows the new state, so no rebuild is needed.
					bookmark.setSaveInProposal(source.isSelected());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * As an inner class it refreshes the dialog that started the capture.
	 */
	private class BookmarkCreatedCallback implements BookmarksDialog.PostCaptureCallback
	{
		public BookmarkCreatedCallback()
		{
		}

		@Override
		public void callback()
		{
			rebuildBookMarkList();
		}
	}
}
