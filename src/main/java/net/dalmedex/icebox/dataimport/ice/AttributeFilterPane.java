/*
 * Keeps a vertical, growable list of AttributeFilter rows with an "Add" button below them. Each
 * new row is registered with this pane as its listener. When a row reports "X" it is removed, and
 * every row event is then passed on as "Updated" to the pane's own listeners. Every change to the
 * list rebuilds the whole layout from the list, so the order on screen always matches the list
 * order.
 */
package net.dalmedex.icebox.dataimport.ice;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class AttributeFilterPane extends JPanel implements ActionListener
{
    private List<ActionListener> listeners = new LinkedList<ActionListener>();

    private List<AttributeFilter> filters = new LinkedList<AttributeFilter>();

    private JButton addButton;
    private JPanel filler;

    public AttributeFilterPane()
    {
        init();
    }

    private void init()
    {
        setLayout( new GridBagLayout() );

        filler = new JPanel();
        filler.setBackground( Color.white );

        addButton = new JButton( "Add" );
        addButton.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                addFilter();
            }

        } );

        rebuild();
    }

    private void rebuild()
    {
        // All children are removed and re-added on each rebuild, so the list is the only record of
        // which rows are shown.
        removeAll();

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.ipadx = 0;
        constraints.ipady = 4;
        // RELATIVE places each added component on the row after the last one, so the filters stack
        // downward in list order.
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1;
        constraints.weighty = 0;

        for( AttributeFilter filter : filters )
        {
            add( filter, constraints );
        }

        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        // The button gets all the extra vertical weight, which keeps the filter rows packed at the
        // top of the pane.
        constraints.weighty = 1;

        add( addButton, constraints );

        revalidate();
        repaint();
    }

    private void addFilter()
    {
        AttributeFilter filter = new AttributeFilter();
        // The pane registers itself so that both edits and the "X" removal of this row reach
        // actionPerformed below.
        filter.addActionListener( this );

        filters.add( filter );

        rebuild();
    }

    private void removeFilter( AttributeFilter filter )
    {
        filters.remove( filter );
        rebuild();
    }

    public void actionPerformed(ActionEvent event)
    {
        // The source is cast to AttributeFilter because only the rows added in addFilter have this
        // pane as a listener.
        if( event.getActionCommand().equals( "X" ) )
            removeFilter( (AttributeFilter) event.getSource() );
            
        // Listeners are told after a removal too, so they can re-read getFilters once the row is
        // gone.
        for( ActionListener listener : listeners )
            listener.actionPerformed(new ActionEvent( this, ActionEvent.ACTION_FIRST, "Updated" ));
    }

    public void addActionListener( ActionListener listener )
    {
        listeners.add( listener );
    }

    public List<AttributeFilter> getFilters()
    {
        // Returns the field itself, not a copy, so callers see later additions and removals.
        return filters;
    }
}
