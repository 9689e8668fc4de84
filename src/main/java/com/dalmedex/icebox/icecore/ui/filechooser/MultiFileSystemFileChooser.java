package com.dalmedex.icebox.icecore.ui.filechooser;

import com.dalmedex.icebox.icecore.ui.filechooser.exceptions.FileSystemInitializationException;
import com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import net.lanmerex.icebox.IceBoxApp;

/**
 * This is a JDialog version of JFileChooser.  It supports using
 * the JFileChooser functionality on different FileSystemSource's.
 * 
 * The gotcha of this is that individual JFileChoosers manage their last
 * known good directory.  As part of the solution I've used with this
 * implementation, as the user selects different FileSystemSource's -- the
 * last visited directory gets overwritten.  Therefore, it's important to
 * re-initialize the first visited directory (called the "startup directory")
 * when first making a FileSystemSource displayed.  If there is a last known
 * used directory for the FileSystem, then start from there instead.  If
 * there's no last known directory for this FileSystem, then we can use the
 * latest directory (even though it's potentially from a different FileSystem).
 * 
 * This means that { @see #getLastUsedFileSystemSource() }, { @see
 * #getLastUsedDirectory() } (and private fields that they alias) will need to
 * be preserved outside of the context of this class.
 * 
 */
public class MultiFileSystemFileChooser extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances and written only after a fully approved selection. Sources read them
	 * through FileChooserContext.
	 */
	private static FileSystemSource LAST_USED_FILE_SYSTEM_SOURCE = null;
	private static File LAST_USED_DIRECTORY = null;

	private JPanel centerPanel;
	private ButtonGroup group;
	private FileSystemSource[] fileSystemSources;
	private Map<FileSystemSource, JFileChooser> map;
	private FileFuture selectedFile;
	private int returnValue;
	private int dialogType;

	/**
	 * Handed to sources so they can read the shared history and switch the dialog back to the
	 * first source.
	 */
	public class FileChooserContext
	{
		public FileSystemSource getLastUsedFileSystemSource()
		{
			return MultiFileSystemFileChooser.LAST_USED_FILE_SYSTEM_SOURCE;
		}

		public File getLastUsedDirectory()
		{
			return MultiFileSystemFileChooser.LAST_USED_DIRECTORY;
		}

		public void goToLocalFileSystem()
		{
			goToLocalFileSystemInternal();
		}
	}

	public MultiFileSystemFileChooser(int dialogType, FileSystemSource... fileSystemSources)
	{
		super(IceBoxApp.getAAppFrame());

		this.fileSystemSources = fileSystemSources;
		this.map = new HashMap<FileSystemSource, JFileChooser>();
		// Must be set before initComponents, because the chooser created while auto-selecting a
		// source takes this dialog type.
		this.dialogType = dialogType;

		initComponents();
	}

	private void initComponents()
	{

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		getContentPane().setLayout(new BorderLayout());

		{
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			getContentPane().add(centerPanel, BorderLayout.CENTER);
		}

		this.group = new ButtonGroup();

		{
			JPanel panel = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel.setLayout(flowLayout);
			panel.add(new JLabel("Location: "));
			getContentPane().add(panel, BorderLayout.NORTH);

			{
				JToggleButton firstButton = null;
				for (FileSystemSource fileSystemSource : this.fileSystemSources)
				{
					JToggleButton locationButton = new JToggleButton(fileSystemSource.createButtonTitle());
					locationButton.setActionCommand(fileSystemSource.createButtonTitle());
					locationButton.setIcon(fileSystemSource.createButtonIcon());
					locationButton.addItemListener(new LocationToggleButtonStateListener(fileSystemSource));
					locationButton.addActionListener(new LocationToggleButtonAction(fileSystemSource));
					group.add(locationButton);
					panel.add(locationButton);

					// Matched by name, so a source object from an earlier dialog still selects its
					// counterpart here.
					if (LAST_USED_FILE_SYSTEM_SOURCE != null && LAST_USED_FILE_SYSTEM_SOURCE.getName().equals(fileSystemSource.getName()))
					{
						firstButton = locationButton;
					}
				}

				// Only default to first, if we have no history.
				if (firstButton != null)
				{
					// doClick fires the item listener, which initializes the source and installs
					// its chooser before pack sizes the dialog.
					firstButton.doClick();
				}
				else if (group.getButtonCount() > 0)
				{
					group.getElements().nextElement().doClick();
				}

				// Don't bother showing the source list, if we only have one
				// file system:
				if (fileSystemSources.length == 1)
				{
					panel.setVisible(false);
				}
			}
		}

		// Sized after the auto-selected chooser is installed.
		this.pack();
	}

	public int getReturnValue()
	{
		return this.returnValue;
	}

	public FileFuture getSelectedFile()
	{
		return this.selectedFile;
	}

	/**
	 * Affects only choosers created later; cached choosers keep the type they were created with.
	 */
	private void setDialogType(int dialogType)
	{
		this.dialogType = dialogType;
	}

	public int showOpenDialog()
	{
		setDialogType(JFileChooser.OPEN_DIALOG);
		this.setTitle("Open");
		// Each call adds another listener. Closing the window reports CANCEL_OPTION. Because the
		// dialog is modal, setVisible below returns only once the dialog is hidden or disposed.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				returnValue = JFileChooser.CANCEL_OPTION;
			}
		});
		this.setLocationRelativeTo(IceBoxApp.getMainPanel());
		this.setVisible(true);
		return returnValue;
	}

	public int showSaveDialog()
	{
		setDialogType(JFileChooser.SAVE_DIALOG);
		this.setTitle("Save");
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				returnValue = JFileChooser.CANCEL_OPTION;
			}
		});
		this.setLocationRelativeTo(IceBoxApp.getMainPanel());
		this.setVisible(true);
		return returnValue;
	}

	/**
	 * Returns the JFileChooser for the given file source, creating it and
	 * caching it in the map member variable on first use.
	 */
	private JFileChooser getChooserForSource(FileSystemSource fileSystemSource)
	{
		// One chooser per source, created on first selection and reused, so switching back keeps
		// its directory.
		JFileChooser fileChooser = this.map.get(fileSystemSource);
		if (fileChooser == null)
		{
			// If the implementation defined it's own UI stuff, let's temporarily apply
			// it so that the JFileChooser picks up those modifications.
			Map<String, Object> getMap = new HashMap<String, Object>();
			// Holds the current UIManager values for every key the source overrides. A key that
			// had no value is restored as null, which removes it again.
			Map<String, Object> putMap = new HashMap<String, Object>();
			fileSystemSource.applyUIManagerProperties(getMap);
			for (String key : getMap.keySet())
			{
				putMap.put(key, UIManager.get(key));
			}
			for (Map.Entry<String, Object> entry : getMap.entrySet())
			{
				// Overrides apply only while the chooser is built, since it reads UI defaults at
				// construction.
				UIManager.put(entry.getKey(), entry.getValue());
			}

			{
				fileChooser = new JFileChooser(fileSystemSource.createFileSystemView());
				fileChooser.addPropertyChangeListener(new PropertyChangeAction(fileSystemSource));
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setFileFilter(fileSystemSource.createFileFilter());
				fileChooser.setFileView(fileSystemSource.createFileView());
				fileChooser.setDialogType(this.dialogType);
				fileChooser.addActionListener(new FileChooserAction(fileSystemSource));
				// Configuration is complete before the source picks the startup directory below.
				fileChooser.setAccessory(fileSystemSource.createAccessory(fileChooser));

				// Let the source choose the startup directory:
				fileSystemSource.initializeStartupDirectory(fileChooser, new FileChooserContext());
			}
			// Restore the previous UIManager values:
			for (Map.Entry<String, Object> entry : putMap.entrySet())
			{
				UIManager.put(entry.getKey(), entry.getValue());
			}

			this.map.put(fileSystemSource, fileChooser);
		}
		return fileChooser;
	}

	private class PropertyChangeAction implements PropertyChangeListener
	{
		private FileSystemSource source;

		public PropertyChangeAction(FileSystemSource source)
		{
			this.source = source;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event)
		{
			this.source.propertyChange(event);
		}
	}

	private class FileChooserAction implements ActionListener
	{
		private FileSystemSource source;

		public FileChooserAction(FileSystemSource source)
		{
			this.source = source;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			final JFileChooser fileChooser = ((JFileChooser) e.getSource());
			// preApproveSelection can veto and keep the dialog open. The file and APPROVE_OPTION
			// are stored before postApproveSelection, so a later veto leaves them set while the
			// dialog stays open.
			if (e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION))
			{
				File selectedFile = fileChooser.getSelectedFile();
				if (!this.source.preApproveSelection(e, selectedFile))
				{
					return;
				}
				MultiFileSystemFileChooser.this.selectedFile = this.source.processSelectedFile(selectedFile, fileChooser.getDialogType());
				MultiFileSystemFileChooser.this.returnValue = JFileChooser.APPROVE_OPTION;
				if (!this.source.postApproveSelection(e, selectedFile))
				{
					return;
				}
				MultiFileSystemFileChooser.this.dispose();

				// Recorded only once every veto has passed and the dialog is disposed. The
				// directory stored is the chosen file's parent.
				MultiFileSystemFileChooser.LAST_USED_FILE_SYSTEM_SOURCE = this.source;
				MultiFileSystemFileChooser.LAST_USED_DIRECTORY = selectedFile.getParentFile();
			}
			if (e.getActionCommand().equals(JFileChooser.CANCEL_SELECTION))
			{
				// preCancelSelection can veto and keep the dialog open.
				if (!this.source.preCancelSelection(e))
				{
					return;
				}
				MultiFileSystemFileChooser.this.returnValue = JFileChooser.CANCEL_OPTION;
				MultiFileSystemFileChooser.this.dispose();
			}
		}
	}

	private class LocationToggleButtonStateListener implements ItemListener
	{
		private FileSystemSource source;

		public LocationToggleButtonStateListener(FileSystemSource source)
		{
			this.source = source;
		}

		public void itemStateChanged(ItemEvent e)
		{
			try
			{
				// Initialization is attempted lazily. If the source is still not initialized, the
				// previous chooser stays shown, yet onFocusGained is still called.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					if (!this.source.isInitialized())
					{
						this.source.initialize();
					}
					if (this.source.isInitialized())
					{
						centerPanel.removeAll();
						centerPanel.add(getChooserForSource(this.source), BorderLayout.CENTER);
						validate();
						repaint();
					}
					this.source.onFocusGained(e, new FileChooserContext());
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED)
				{
					this.source.onFocusLost(e, new FileChooserContext());
				}
			}
			catch (FileSystemInitializationException ex)
			{
				// Redirect to the local file system, since something wrong happened:
				goToLocalFileSystemInternal();
			}
		}
	}

	/**
	 * The first button is taken as the local file system; with no buttons nothing happens.
	 */
	private void goToLocalFileSystemInternal()
	{
		if (group.getButtonCount() > 0)
		{
			group.getElements().nextElement().doClick();
		}
	}

	/**
	 * Runs on every click, even on the already selected button, unlike the item listener, which
	 * fires only on a state change.
	 */
	private class LocationToggleButtonAction implements ActionListener
	{
		private FileSystemSource source;

		public LocationToggleButtonAction(FileSystemSource source)
		{
			this.source = source;
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			this.source.onAuxiliaryEvent(event, new FileChooserContext());
		}
	}
}
