package net.lanmerex.icehelp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * A label of a help search result that acts as a link: clicking it tells its action listeners,
 * and it carries the help topic it leads to.
 */
public class ResultLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private TopicNode topicNode;

	public ResultLabel(String text) {
		super(text);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ActionEvent event = new ActionEvent(ResultLabel.this, ActionEvent.ACTION_PERFORMED, getText(),
						e.getWhen(), e.getModifiersEx());
				for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
					listener.actionPerformed(event);
				}
			}
		});
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public TopicNode getTopicNode() {
		return topicNode;
	}

	public void setTopicNode(TopicNode topicNode) {
		this.topicNode = topicNode;
	}
}
