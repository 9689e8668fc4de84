/*
 * Lists search results in a scrollable window, using two grid rows per result, and jumps the help
 * frame to the chosen topic. Each result gets a Go button whose action command is its index, a
 * header label showing the section title and topic description, and a label with the HTML context
 * on the next row. actionPerformed finds the topic from either the label or the button index, asks
 * IceHelpFrame.showTopic for it, and then hides this window.
 */
package net.lanmerex.icehelp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icebox.IceExceptionHandler;

public class ResultSetFrame extends JFrame implements ActionListener {

	private Vector<IceHelpSearchResult> resultSet;
	/**
	 * Cached before the panel is built because getResultSetPanel sizes its grid from it.
	 */
	private int resultSetSize;

	public ResultSetFrame(Vector<IceHelpSearchResult> resultSet) {
		super("Search Results");
		this.resultSet = resultSet;
		this.resultSetSize = resultSet.size();

		JPanel panel = new JPanel();
		this.setContentPane(panel);
		panel.setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(getResultSetPanel());

		panel.add(scrollPane, BorderLayout.CENTER);

	}

	public Component getResultSetPanel() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		// Four columns: a 5-pixel margin, the 40-pixel button column, a 70-pixel text column that
		// takes all extra width, and another 5-pixel margin.
		int[] colWidths = { 5, 40, 70, 5 }; // columns' widths
		double[] colWeights = { 0, 0, 1.0, 0 }; // columns' weight: 0%, 0%, 100%, 0%
		// With 3 results there are 7 rows: rows 0–5 hold the results and row 6 is the filler. With
		// no results only the filler row remains.
		int[] rowHeights = new int[resultSetSize * 2 + 1]; // two rows per result plus a filler row
		double[] rowWeights = new double[resultSetSize * 2 + 1];
		for (int i = 0; i < (resultSetSize * 2); i++) {
			rowHeights[i] = 10;
			rowWeights[i] = 0;
		}
		// the last, empty row should be expanding
		rowHeights[resultSetSize * 2] = 0;
		// The filler row absorbs extra height so the result rows stay packed at the top.
		rowWeights[resultSetSize * 2] = 1.0;
		gbl.rowWeights = rowWeights;
		gbl.rowHeights = rowHeights;
		gbl.columnWeights = colWeights;
		gbl.columnWidths = colWidths;
		panel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		Font itemFont = new Font("SansSerif", Font.PLAIN, 10);
		for (int i = 0; i < resultSetSize; i++) {
			IceHelpSearchResult searchResult = resultSet.elementAt(i);
			JButton button = new JButton("Go");
			button.setActionCommand("" + i);
			button.addActionListener(this);
			ResultLabel header = new ResultLabel(searchResult.getTopic().getSection().title
					+ " - " + searchResult.getTopic().getDescription());
			header.setTopicNode(searchResult.getTopic());
			header.addActionListener(this);

			ResultLabel resultLabel = new ResultLabel(searchResult.getHtmlContext());
			resultLabel.addActionListener(this);
			resultLabel.setTopicNode(searchResult.getTopic());
			resultLabel.setFont(itemFont);

			gbc.gridwidth = 1;
			gbc.gridx = 0;
			gbc.gridy = (i * 2);
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(button, gbc);

			// The header spans columns 1–2, so the context label placed at column 2 on the next
			// row sits indented below it.
			gbc.gridwidth = 2;
			gbc.gridx = 1;
			gbc.gridy = (i * 2);
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(header, gbc);

			gbc.gridwidth = 1;
			gbc.gridx = 2;
			gbc.gridy = (i * 2) + 1;
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(resultLabel, gbc);

		}

		return panel;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		TopicNode topicNode = null;
		Object source = actionEvent.getSource();
		// Labels carry their topic directly; any other source is a Go button, whose action command
		// parses as the result index.
		if (source instanceof ResultLabel) {
			topicNode = ((ResultLabel) source).getTopicNode();
		} else {
			int resultIndex = -1;
			try {
				resultIndex = Integer.parseInt(actionEvent.getActionCommand());
				IceHelpSearchResult result = resultSet.elementAt(resultIndex);
				topicNode = result.getTopic();
			} catch (NumberFormatException e) {
				// do not change the topic.
			}
		}
		if (topicNode != null) {
			try {
				// The topic's number string is parsed as an int, so "00042" is passed as 42.
				IceHelpFrame.showTopic(Integer.parseInt(topicNode.number));
			} catch (NumberFormatException e) {
				IceExceptionHandler.handleRecoverableException(
						"Help Topic number is not an Integer, this is impossible.", e);
			}
			// The window is hidden only when a topic was found.
			this.setVisible(false);
		}
	}
}
