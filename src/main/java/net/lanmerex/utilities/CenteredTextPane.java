package net.lanmerex.utilities;

import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A text pane that centres its text vertically when it is taller than the text (as a table cell
 * often is). Horizontal alignment is left to the paragraph attributes.
 */
public class CenteredTextPane extends JTextPane {

	private static final long serialVersionUID = 1L;

	public CenteredTextPane() {
		setEditorKit(new CenteredEditorKit());
	}

	private static class CenteredEditorKit extends StyledEditorKit {
		private static final long serialVersionUID = 1L;

		@Override
		public ViewFactory getViewFactory() {
			return new CenteredViewFactory();
		}
	}

	private static class CenteredViewFactory implements ViewFactory {
		@Override
		public View create(Element element) {
			String kind = element.getName();
			if (AbstractDocument.ContentElementName.equals(kind)) {
				return new LabelView(element);
			} else if (AbstractDocument.ParagraphElementName.equals(kind)) {
				return new ParagraphView(element);
			} else if (AbstractDocument.SectionElementName.equals(kind)) {
				return new CenteredBoxView(element, View.Y_AXIS);
			} else if (StyleConstants.ComponentElementName.equals(kind)) {
				return new ComponentView(element);
			} else if (StyleConstants.IconElementName.equals(kind)) {
				return new IconView(element);
			}
			return new LabelView(element);
		}
	}

	/**
	 * Lays the paragraphs out from the top, then moves them all down by half the space left over.
	 */
	private static class CenteredBoxView extends BoxView {
		CenteredBoxView(Element element, int axis) {
			super(element, axis);
		}

		@Override
		protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
			super.layoutMajorAxis(targetSpan, axis, offsets, spans);
			int used = 0;
			for (int span : spans) {
				used += span;
			}
			int shift = (targetSpan - used) / 2;
			if (shift > 0) {
				for (int i = 0; i < offsets.length; i++) {
					offsets[i] += shift;
				}
			}
		}
	}
}
