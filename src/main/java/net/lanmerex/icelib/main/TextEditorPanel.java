package net.lanmerex.icelib.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.AddEntityCommand;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

import org.apache.log4j.Logger;

/**
 * Edits a text entity of the plan: its text, font, style, size and colour, in a modal dialog
 * that is shown as soon as the panel is made. On OK the changes are applied; a new text given an
 * insertion point is then placed there and added to the plan. Cancel changes nothing.
 */
public class TextEditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(TextEditorPanel.class);

	private static final String[] STYLE_NAMES = { "Plain", "Bold", "Italic", "Bold Italic" };
	private static final int[] STYLES = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC };

	private final TextEntity text;
	private final Solution solution;
	private final CommandModule commandModule;
	private final Point3f insertionPoint;

	private final JTextArea textArea = new JTextArea(4, 30);
	private final JComboBox fontBox;
	private final JComboBox styleBox = new JComboBox(STYLE_NAMES);
	private final JSpinner sizeSpinner;
	private final JButton colorButton = new JButton(" ");
	private Color chosenColor;
	private JDialog dialog;

	/**
	 * Edits a text that is in the plan already.
	 *
	 * @param parent the window the dialog belongs to, or null
	 */
	public TextEditorPanel(TextEntity text, Solution solution, CommandModule commandModule, Window parent) {
		this(text, solution, commandModule, null, parent);
	}

	/**
	 * Edits a new text and adds it to the plan at the insertion point.
	 *
	 * @param parent the window the dialog belongs to, or null
	 */
	public TextEditorPanel(TextEntity text, Solution solution, CommandModule commandModule, Point3f insertionPoint, Window parent) {
		super(new BorderLayout());
		this.text = text;
		this.solution = solution;
		this.commandModule = commandModule;
		this.insertionPoint = (insertionPoint == null) ? null : new Point3f(insertionPoint);

		Font font = (text.getFont() != null) ? text.getFont() : TextEntity.DEFAULT_FONT;
		chosenColor = (text.getFontColor() != null) ? text.getFontColor() : TextEntity.DEFAULT_FONT_COLOR;
		String[] families = GraphicsEnvironment.isHeadless() ? new String[] { font.getFamily() }
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		fontBox = new JComboBox(families);
		fontBox.setSelectedItem(font.getFamily());
		for (int i = 0; i < STYLES.length; i++) {
			if (STYLES[i] == font.getStyle()) {
				styleBox.setSelectedIndex(i);
			}
		}
		sizeSpinner = new JSpinner(new SpinnerNumberModel(Math.max(1, font.getSize()), 1, 500, 1));
		textArea.setText(text.getText());

		if (GraphicsEnvironment.isHeadless()) {
			// Nothing can be edited without a screen; a new text is still placed as it is.
			logger.debug("No screen to edit the text on; it is left as it is.");
			if (this.insertionPoint != null) {
				addToPlan();
			}
			return;
		}
		buildLayout();
		showDialog(parent);
	}

	private void buildLayout() {
		JPanel fields = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx = 0;
		c.gridy = 0;
		fields.add(new JLabel("Font:"), c);
		c.gridx = 1;
		fields.add(fontBox, c);
		c.gridx = 0;
		c.gridy = 1;
		fields.add(new JLabel("Style:"), c);
		c.gridx = 1;
		fields.add(styleBox, c);
		c.gridx = 0;
		c.gridy = 2;
		fields.add(new JLabel("Size:"), c);
		c.gridx = 1;
		fields.add(sizeSpinner, c);
		c.gridx = 0;
		c.gridy = 3;
		fields.add(new JLabel("Colour:"), c);
		c.gridx = 1;
		colorButton.setBackground(chosenColor);
		colorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color picked = JColorChooser.showDialog(TextEditorPanel.this, "Text Colour", chosenColor);
				if (picked != null) {
					chosenColor = picked;
					colorButton.setBackground(picked);
				}
			}
		});
		fields.add(colorButton, c);

		textArea.setLineWrap(false);
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setBorder(BorderFactory.createTitledBorder("Text"));

		add(scroll, BorderLayout.CENTER);
		add(fields, BorderLayout.EAST);
	}

	private void showDialog(Window parent) {
		dialog = new JDialog(parent, "Edit Text", JDialog.ModalityType.APPLICATION_MODAL);
		JPanel buttons = new JPanel();
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
				dialog.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/**
	 * Puts the edited values into the text, and places a new text or tells the plan an existing
	 * one changed.
	 */
	private void apply() {
		text.setText(textArea.getText());
		int style = STYLES[Math.max(0, styleBox.getSelectedIndex())];
		int size = ((Number) sizeSpinner.getValue()).intValue();
		text.setFont(new Font((String) fontBox.getSelectedItem(), style, size));
		text.setFontColor(chosenColor);
		if (insertionPoint != null) {
			addToPlan();
		} else {
			// The 2D node shows the old text; it is made again on the next draw.
			text.destroy2DAsset();
			text.setDirty();
			if (commandModule != null) {
				commandModule.executeModifyEntityCommand(solution);
			}
		}
	}

	private void addToPlan() {
		text.setBasePoint(insertionPoint);
		new AddEntityCommand(solution, text).scheduleExecuteAndWait(CommandModule.getIceConsole());
	}
}
