// Stand-in for SwingX's HighlighterPipeline (org.jdesktop.swingx.decorator), which the served SwingX
// releases no longer have. SwingX's CompoundHighlighter does the work: the highlighters added to the
// pipeline are applied in turn, and the pipeline is given to a table as one highlighter.
package org.jdesktop.swingx.decorator;

public class HighlighterPipeline extends CompoundHighlighter
{
}
