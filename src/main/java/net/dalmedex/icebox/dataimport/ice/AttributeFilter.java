/*
 * Builds one row of a filter editor: an include/exclude choice, a SKU/description choice, a text
 * field for a regular expression and a remove button labelled "X". Each control writes its value
 * into a field of the panel, and the panel then passes an ActionEvent with itself as source to
 * every registered listener. The combo changes and an Enter in the text field send the command
 * "Updated", while the button sends its own label, "X", so a parent can tell a removal from an
 * edit. The getters return the values last committed by the controls or set through the setters.
 */
package net.dalmedex.icebox.dataimport.ice;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AttributeFilter extends JPanel
{
    /**
     * Every change in any of the four controls is passed on to each listener in this list, in the
     * order they were added.
     */
    private List<ActionListener> listeners = new LinkedList<>();
    private FilterType filterType;
    private DataType data = DataType.sku;
    /**
     * Holds the text committed with Enter or set through setRegexp, not whatever is currently
     * typed in regexBox.
     */
    private String regexp;

    private JComboBox filterBox;
    private JComboBox dataBox;
    private JTextField regexBox;
    private JButton options;

    /**
     * The text given to each constant is what toString returns, and so what the combo box shows
     * for it.
     */
    public static enum FilterType
    {
        include ("Include"),
        exclude ("Exclude");

        private String text;

        FilterType(String text)
        {
            this.text = text;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    public static enum DataType
    {
        sku ("SKU"),
        description ("Description");

        private String text;

        DataType(String text)
        {
            this.text = text;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    public AttributeFilter()
    {
        // Matches the first item of filterBox, since the combo lists FilterType.values() in
        // declaration order.
        filterType = FilterType.include;
        regexp = "";

        init();
    }

    private void init()
    {
        setBackground( Color.white );

        filterBox = new JComboBox<>( FilterType.values() );
        filterBox.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent event) {
                // The field is updated before the listeners are told, so a listener that calls
                // getFilterType sees the new choice.
                filterType = (FilterType) filterBox.getSelectedItem();
                for( ActionListener listener : listeners )
                    listener.actionPerformed(new ActionEvent( AttributeFilter.this, ActionEvent.ACTION_FIRST, "Updated" ));
            }

        } );

        dataBox = new JComboBox<>( DataType.values() );
        dataBox.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent event) {
                data = (DataType) dataBox.getSelectedItem();
                for( ActionListener listener : listeners )
                    listener.actionPerformed(new ActionEvent( AttributeFilter.this, ActionEvent.ACTION_FIRST, "Updated" ));
            }

        } );

        regexBox = new JTextField( "" );
        // A JTextField fires its action on Enter, so only Enter copies the typed text into regexp
        // and clears the grey "pending" colour.
        regexBox.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent event) {
                regexp = regexBox.getText();
                regexBox.setBackground( Color.white );
                for( ActionListener listener : listeners )
                    listener.actionPerformed(new ActionEvent( AttributeFilter.this, ActionEvent.ACTION_FIRST, "Updated" ));
            }

        } );
        regexBox.addKeyListener( new KeyListener(){
            public void keyPressed(KeyEvent event) {
                // Any other key turns the field grey to show that its text differs from the
                // committed regexp until Enter is pressed.
                if( event.getKeyCode() != KeyEvent.VK_ENTER && event.getKeyCode() != KeyEvent.VK_UNDEFINED )
                    regexBox.setBackground( Color.LIGHT_GRAY );
            }

            public void keyReleased(KeyEvent event) {
            }

            public void keyTyped(KeyEvent event) {
            }

        } );

        options = new JButton( "X" );
        options.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                for( ActionListener listener : listeners )
                    listener.actionPerformed( new ActionEvent(AttributeFilter.this, ActionEvent.ACTION_FIRST, options.getText()) );
            }
        } );

        setLayout( new GridBagLayout() );

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        // Each control spans two grid columns, so they sit at gridx 0, 2, 4 and 6 in one row.
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 1;

        add( filterBox, constraints );

        constraints.gridx = 2;
        add( dataBox, constraints );

        constraints.gridx = 4;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Only the text field has horizontal weight, so it takes all extra width while the other
        // controls keep their preferred size.
        constraints.weightx = 1;
        add( regexBox, constraints );

        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 6;
        constraints.weightx = 0;
        add( options, constraints );
    }

    public void addActionListener( ActionListener listener )
    {
        listeners.add( listener );
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * Sets both the field and the combo box so the value returned by the getter and the value
     * shown stay the same.
     */
    public void setFilterType( FilterType filterType )
    {
        this.filterType = filterType;
        filterBox.setSelectedItem( filterType );
    }

    public DataType getData() {
        return data;
    }

    public void setData(DataType data) {
        this.data = data;
        dataBox.setSelectedItem( data );
    }

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
        // JTextField.setText fires no action event, so this setter does not notify the listeners.
        regexBox.setText( regexp );
    }
}
