package net.dalmedex.ui.cameras.bookmarks;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;

/**
 * The bookmarks of the current camera path: a list to fly to, capture, play and stop them, plus
 * the bookmark list operations other dialogs share and the play options (repeat, back and forth)
 * that the player reads.
 */
public class BookmarksDialog extends JDialog
{
	/**
	 * Told when a bookmark captured by captureBookmark has been added.
	 */
	public interface PostCaptureCallback
	{
		public void callback();
	}

	/** Playback starts again at the first bookmark after the last. */
	public static boolean PLAY_OPTIONS_REPEAT = false;
	/** Playback turns round at the last bookmark and plays back to the first. */
	public static boolean PLAY_OPTIONS_PING_PONG = false;

	private static final float CLICK_FLY_TO_SECONDS = 1.0f;

	private static BookmarksDialog dialog = null;

	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(listModel);
	private final JCheckBox repeatBox = new JCheckBox("Repeat");
	private final JCheckBox pingPongBox = new JCheckBox("Back and forth");

	private BookmarksDialog()
	{
		super((java.awt.Frame) null, "Bookmarks");
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				BookmarkScene bookmark = selected();
				if (bookmark != null && e.getClickCount() == 2)
				{
					clickBookmarkAndFlyTo(bookmark);
				}
			}
		});
		JPanel buttons = new JPanel();
		JButton capture = new JButton("Add");
		capture.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				captureBookmark("Bookmark " + (bookmarks().size() + 1), null);
			}
		});
		JButton remove = new JButton("Remove");
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				BookmarkScene bookmark = selected();
				if (bookmark != null)
				{
					removeBookmarkFromList(bookmarks(), bookmark);
				}
			}
		});
		JButton play = new JButton("Play");
		play.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PLAY_OPTIONS_REPEAT = repeatBox.isSelected();
				PLAY_OPTIONS_PING_PONG = pingPongBox.isSelected();
				if (Ice3d.ice3dClient != null)
				{
					Ice3d.ice3dClient.actionPlayBookmarks(Ice3d.ice3dClient.getCurrentAnimation());
				}
			}
		});
		JButton stop = new JButton("Stop");
		stop.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (Ice3d.ice3dClient != null)
				{
					Ice3d.ice3dClient.actionStopPlayBookmarks();
				}
			}
		});
		buttons.add(capture);
		buttons.add(remove);
		buttons.add(play);
		buttons.add(stop);
		buttons.add(repeatBox);
		buttons.add(pingPongBox);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(520, 360);
		setLocationRelativeTo(null);
	}

	private static ArrayList<BookmarkScene> bookmarks()
	{
		Animation animation = Ice3d.ice3dClient != null ? Ice3d.ice3dClient.getCurrentAnimation() : null;
		return animation != null ? animation.getBookmarks() : new ArrayList<BookmarkScene>();
	}

	private BookmarkScene selected()
	{
		int index = list.getSelectedIndex();
		ArrayList<BookmarkScene> bookmarks = bookmarks();
		return (index >= 0 && index < bookmarks.size()) ? bookmarks.get(index) : null;
	}

	private void rebuild()
	{
		repeatBox.setSelected(PLAY_OPTIONS_REPEAT);
		pingPongBox.setSelected(PLAY_OPTIONS_PING_PONG);
		listModel.clear();
		for (BookmarkScene bookmark : bookmarks())
		{
			listModel.addElement(bookmark.getName());
		}
	}

	/**
	 * Opens the dialog (once) and shows it.
	 */
	public static void executeBookmarksDialogAction()
	{
		if (dialog == null)
		{
			dialog = new BookmarksDialog();
		}
		dialog.rebuild();
		dialog.setVisible(true);
	}

	/**
	 * Shows the current bookmarks in the dialog, if it is open.
	 */
	public static void refreshBookmarksDialog()
	{
		final BookmarksDialog d = dialog;
		if (d != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					d.rebuild();
				}
			});
		}
	}

	/**
	 * Adds a bookmark of the camera as it is to the current animation, schedules its thumbnail
	 * and tells the callback (may be null).
	 */
	public static void captureBookmark(String name, PostCaptureCallback callback)
	{
		if (Ice3d.ice3dClient == null || Ice3d.ice3dClient.getCamera() == null)
		{
			return;
		}
		Camera camera = Ice3d.ice3dClient.getCamera();
		ScreenshotHandler handler = new ScreenshotHandler();
		BookmarkScene bookmark = new BookmarkScene(name, camera.getPosition(), camera.getTarget(), camera.getUpVector(), camera.getFieldOfViewHorz(), handler);
		bookmarks().add(bookmark);
		Ice3d.ice3dClient.scheduleScreenshotForThumbnail(bookmark, handler);
		Ice3d.ice3dClient.bookmarksListChanged();
		refreshBookmarksDialog();
		if (callback != null)
		{
			callback.callback();
		}
	}

	public static void removeBookmarkFromList(ArrayList<BookmarkScene> bookmarks, BookmarkScene bookmark)
	{
		if (bookmarks.remove(bookmark))
		{
			BookmarkScene.removeHandler(bookmark);
			if (Ice3d.ice3dClient != null)
			{
				Ice3d.ice3dClient.bookmarksListChanged();
			}
			refreshBookmarksDialog();
		}
	}

	/**
	 * Moves a bookmark: it is inserted at insertIndex, then the entry at removeIndex (its old
	 * place, counted after the insertion) is removed. Indexes out of range change nothing.
	 */
	public static void repositionBookmarkInList(ArrayList<BookmarkScene> bookmarks, BookmarkScene bookmark, int insertIndex, int removeIndex)
	{
		if (insertIndex < 0 || insertIndex > bookmarks.size() || removeIndex < 0 || removeIndex > bookmarks.size())
		{
			return;
		}
		bookmarks.add(insertIndex, bookmark);
		bookmarks.remove(removeIndex);
		if (Ice3d.ice3dClient != null)
		{
			Ice3d.ice3dClient.bookmarksListChanged();
		}
		refreshBookmarksDialog();
	}

	/**
	 * Flies the camera to the bookmark, field of view included.
	 */
	public static void clickBookmarkAndFlyTo(BookmarkScene bookmark)
	{
		if (Ice3d.ice3dClient == null || Ice3d.ice3dClient.getCamera() == null)
		{
			return;
		}
		Ice3d.ice3dClient.actionStopPlayBookmarks();
		Camera camera = Ice3d.ice3dClient.getCamera();
		camera.goTo(bookmark.getUseFlyToTime() ? bookmark.getFlyToTime() : CLICK_FLY_TO_SECONDS, bookmark, camera.getCameraUpVector(), true, false, true, Animation.DEFAULT_PATH_TYPE);
	}
}
