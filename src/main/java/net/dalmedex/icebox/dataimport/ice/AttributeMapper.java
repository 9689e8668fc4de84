/*
 * A dialog that computes one attribute value for each part in a given list and writes it to a
 * chosen destination attribute. For each part, getSource takes the input from the selected source:
 * typed text, the part's SKU, its description, or the value of a chosen attribute on its option.
 * filterValue then runs that input through the list of DataFilter rules in order: capture keeps
 * only the matches, remove deletes them, and replace substitutes the filter's value. Any change to
 * the source, the destination or the filters calls updatePreview, which refills the preview table
 * with the SKU, source and filtered result for each part. Apply runs the same pipeline through
 * addAttributes and, if it succeeds, closes the dialog.
 */
package net.dalmedex.icebox.dataimport.ice;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteAttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class AttributeMapper extends IceDialog
{
    /**
     * The filters are applied in list order, and the same list decides the top-to-bottom order of
     * the rows in filtersPanel.
     */
    private List<DataFilter> filters;

    private JButton chooseDestinationButton;

    private JButton addFilterButton;

    private JComboBox sourceSelection;

    private JPanel destinationPanel;

    private JPanel filtersPanel;

    private JTable previewTable;
    private DefaultTableModel previewModel;

    private JTextField textInput;

    private JTextField destinationView;

    private List<SIFPart> parts;

    /**
     * Set only when the source is Attribute and an attribute was picked; it is null for every
     * other source.
     */
    private AttributeProxy sourceProxy;
    /**
     * Null until a destination is picked; while it is null, the preview shows no filtered values
     * and Apply writes nothing.
     */
    private AttributeProxy destinationProxy;

    private enum InputSource
    {
        raw ("Text"),
        sku ("SKU"),
        descripton ("Description"),
        attribute ("Attribute");

        private String text;

        InputSource( String text )
        {
            this.text = text;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    public AttributeMapper( JFrame frame, List<SIFPart> parts )
    {
        super( frame );

        // The parts must be assigned before initComponents, because initComponents calls
        // updatePreview, which loops over them.
        this.parts = parts;

        filters = new LinkedList<DataFilter>();

        initComponents();
    }

    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;

        setTitle( "Attribute Creator" );

        javax.swing.JSplitPane jSplitPane1 = new javax.swing.JSplitPane();
        javax.swing.JPanel rightPanel = new javax.swing.JPanel();
        javax.swing.JPanel panel = new javax.swing.JPanel();
        previewTable = new javax.swing.JTable();
        net.lanmerex.icelib.ui.dataEditor.CSVReportFrame.checkWindowsVistaIssues( previewTable );
        sourceSelection = new javax.swing.JComboBox();
        textInput = new javax.swing.JTextField();
        destinationPanel = new javax.swing.JPanel();
        chooseDestinationButton = new javax.swing.JButton();
        destinationView = new javax.swing.JTextField();
        filtersPanel = new javax.swing.JPanel();
        addFilterButton = new javax.swing.JButton();

        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        getContentPane().setLayout( new java.awt.GridBagLayout() );

        // Puts the divider at 500 of the 850-pixel width set at the end, so the preview table gets
        // the larger left side.
        jSplitPane1.setDividerLocation( 500 );
        jSplitPane1.setDividerSize( 3 );

        previewModel = new DefaultTableModel();
        previewModel.addColumn( "SKU" );
        previewModel.addColumn( "Source" );
        previewModel.addColumn( "Filtered" );

        // At this point sourceSelection has no items yet, so getSource matches no source and each
        // row starts with only its SKU filled in.
        updatePreview();

        // The table is disabled so it stays a read-only view of what the filters produce.
        previewTable.setEnabled( false );

        jSplitPane1.setLeftComponent( new JScrollPane( previewTable ) );

        rightPanel.setBackground( new java.awt.Color( 255, 255, 255 ) );
        rightPanel.setLayout( new java.awt.GridBagLayout() );

        panel.setBackground( new java.awt.Color( 255, 255, 255 ) );
        panel.setBorder( javax.swing.BorderFactory.createTitledBorder( "Source" ) );
        panel.setLayout( new java.awt.GridBagLayout() );

        sourceSelection.setModel( new DefaultComboBoxModel<InputSource>( InputSource.values() ) );
        sourceSelection.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent event) {
                InputSource selection = (InputSource) sourceSelection.getSelectedItem();

                // SKU and Description come from the part itself, so the text field is cleared and
                // locked, and any earlier source attribute is dropped.
                if( selection == InputSource.descripton || selection == InputSource.sku )
                {
                    textInput.setText( "" );
                    textInput.setEnabled( false );
                    sourceProxy = null;
                }
                else if( selection == InputSource.raw )
                {
                    textInput.setText( "" );
                    textInput.setEnabled( true );
                    sourceProxy = null;
                }
                else if( selection == InputSource.attribute )
                {
                    textInput.setEnabled( false );

                    // The choice is limited to attributes that appear on at least one part's
                    // option, as gathered by getValidAttributes.
                    ConcreteAttributesSearchView attribs = new ConcreteAttributesSearchView( getValidAttributes() );
                    SearchView.showView(attribs, "Select Attribute", "*", AttributeMapper.this);

                    // The attribute is read from the search view after showView returns, and it is
                    // null if nothing was picked.
                    AttributeProxy ap = attribs.getAttributePicked();
                    sourceProxy = ap;
                    if( ap != null )
                    {
                        textInput.setText( ap.getKey() );
                        textInput.setBackground( Color.white );
                        // The field is disabled but still shows the attribute key, so the disabled
                        // text colour is set to black to keep the key readable.
                        textInput.setDisabledTextColor( Color.black );
                    }
                    else
                    {
                        // With no attribute picked, the selection goes back to index 0, which is
                        // Text because that is the first InputSource constant.
                        sourceSelection.setSelectedIndex( 0 );
                        textInput.setText( "" );
                        textInput.setEnabled( true );
                    }
                }

                // Every branch ends here, so the preview always reflects the new source and proxy.
                updatePreview();
            }

        } );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets( 0, 0, 0, 2 );
        panel.add( sourceSelection, gridBagConstraints );

        textInput.setText( "" );
        textInput.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent event) {
                // The Enter action is ignored unless the source is Text, because that is the only
                // case that keeps the field enabled.
                if( textInput.isEnabled() )
                {
                    textInput.setBackground( Color.white );
                    updatePreview();
                }
            }

        } );
        textInput.addKeyListener( new KeyListener(){

            public void keyPressed(KeyEvent event) {
                // A grey background marks typed text that the preview does not show yet; Enter
                // clears it and refreshes the preview.
                if( textInput.isEnabled() && event.getKeyCode() != KeyEvent.VK_ENTER && event.getKeyCode() != KeyEvent.VK_UNDEFINED )
                    textInput.setBackground( Color.LIGHT_GRAY );
            }

            public void keyReleased(KeyEvent event) {
            }

            public void keyTyped(KeyEvent event) {
            }

            } );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        panel.add( textInput, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        rightPanel.add( panel, gridBagConstraints );

        destinationPanel.setBackground( new java.awt.Color( 255, 255, 255 ) );
        destinationPanel.setBorder( javax.swing.BorderFactory.createTitledBorder( "Destination" ) );
        destinationPanel.setLayout( new java.awt.GridBagLayout() );

        chooseDestinationButton.setText( "..." );
        chooseDestinationButton.addActionListener( new java.awt.event.ActionListener(){
            public void actionPerformed( java.awt.event.ActionEvent evt ){
                // Unlike the source, the destination may be any attribute known to Solution,
                // including one that no part has yet.
                ConcreteAttributesSearchView attribs = new ConcreteAttributesSearchView( Solution.getWorldAttributeProxy().values() );
                SearchView.showView(attribs, "Select Attribute", "*", AttributeMapper.this);
                AttributeProxy as = attribs.getAttributePicked();
                destinationProxy = as;
                // When no attribute is picked, destinationProxy becomes null again and the field
                // goes back to its prompt.
                if( as != null )
                    destinationView.setText( as.getKey() );
                else
                    destinationView.setText( "Select Attribute" );
                updatePreview();
            }
        } );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        destinationPanel.add( chooseDestinationButton, gridBagConstraints );

        destinationView.setEditable( false );
        destinationView.setText( "Select Attribute" );
        destinationView.setDisabledTextColor( Color.black );
        destinationView.setBackground( Color.white );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        destinationPanel.add( destinationView, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        rightPanel.add( destinationPanel, gridBagConstraints );

        filtersPanel.setBackground( new java.awt.Color( 255, 255, 255 ) );
        filtersPanel.setBorder( javax.swing.BorderFactory.createTitledBorder( "Filters" ) );
        filtersPanel.setLayout( new java.awt.GridBagLayout() );

        addFilterButton.setText( "add" );
        addFilterButton.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent event)
            {
                final DataFilter filter = new DataFilter();
                // The filter is added to the list before rebuildFilters, so its row appears just
                // above the add button.
                filters.add( filter );
                filter.addActionListener( new ActionListener(){

                    public void actionPerformed(ActionEvent event) {
                        // "X" is the command a filter's remove button sends; the row is removed
                        // from both the list and the panel, and every event then refreshes the
                        // preview.
                        if( event.getActionCommand().equals( "X" ) )
                        {
                            filters.remove( (DataFilter)event.getSource() );
                            rebuildFilters();
                        }
                        updatePreview();
                    }

                } );
                rebuildFilters();
            }

        } );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        filtersPanel.add( addFilterButton, gridBagConstraints );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        rightPanel.add( new JScrollPane( filtersPanel ), gridBagConstraints );

        //Apply
        JButton apply = new JButton( "Apply" );
        apply.addActionListener( new ActionListener(){

            public void actionPerformed(ActionEvent event)
            {
                boolean added;
                // filterValue compiles each filter expression only now, so a badly formed regular
                // expression shows up here as a PatternSyntaxException.
                try
                {
                    added = addAttributes();
                }
                catch( PatternSyntaxException e )
                {
                    // The dialog stays open after this error so the user can correct the filter
                    // and try again.
                    IceOptionPane.showMessageDialog(AttributeMapper.this, "Invalid filter expression: " + e.getDescription(), "Error creating attributes", IceOptionPane.ERROR_MESSAGE);
                    return;
                }
                // addAttributes returns false only when no destination has been chosen, so that is
                // the only failure reported here.
                if( added )
                {
                    setVisible( false );
                    dispose();
                }
                else
                {
                    IceOptionPane.showMessageDialog(AttributeMapper.this, "Destination not set", "Error creating attributes", IceOptionPane.ERROR_MESSAGE);
                }
            }

        } );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0;
        rightPanel.add( apply, gridBagConstraints );

        jSplitPane1.setRightComponent( rightPanel );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add( jSplitPane1, gridBagConstraints );

        setSize( 850, 500 );
    }

    // Collects the attributes present on the options of our list of parts.
    private Collection<AttributeProxy> getValidAttributes()
    {
        // A TreeSet keeps the attributes sorted and keeps only one entry for a key that several
        // parts share.
        SortedSet<AttributeProxy> valid = new TreeSet<AttributeProxy>();

        for( SIFPart part : parts )
        {
            OptionObject option = part.getOption();
            option.linkToCatalogPart( false );

            for( String key : option.getAttributeListKeys() )
            {
                // Keys are turned into the matching world proxies so that they can be offered to
                // the same search view used for the destination.
                valid.add( Solution.getWorldAttributeProxy().get( key ) );
            }
        }

        return valid;
    }

    private void rebuildFilters()
    {
        // The whole panel is rebuilt from the filters list, following the same pattern as
        // AttributeFilterPane.rebuild.
        filtersPanel.removeAll();

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.weighty = 0;

        for( DataFilter filter : filters )
        {
            filtersPanel.add( filter, constraints );
        }

        // The add button gets the leftover vertical weight, which keeps the filter rows at the top
        // of the panel.
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.NONE;

        filtersPanel.add( addFilterButton, constraints );

        filtersPanel.revalidate();
        filtersPanel.repaint();
    }

    private void updatePreview()
    {
        // The rows are cleared and refilled from scratch, one row per part in the order of the
        // parts list.
        previewModel.setRowCount( 0 );

        for( SIFPart part : parts )
        {
            String source = getSource( part );
            String filtered = "";

            // A filtered value is shown only when a destination is set and the source is not
            // empty, which matches the rows addAttributes would write.
            if( destinationProxy != null && source.length() > 0 )
            {
                try
                {
                    filtered = filterValue( source );
                }
                catch( PatternSyntaxException e )
                {
                    filtered = "";
                }
            }

            previewModel.addRow( new Object[]{ part.getId(), source, filtered } );
        }

        // The model is set again after the rows are refilled, so the table shows the current
        // contents.
        previewTable.setModel( previewModel );
    }

    private String getSource( SIFPart part )
    {
        String source = "";

        // Get our custom data, if any
        InputSource selection = (InputSource) sourceSelection.getSelectedItem();
        // If Attribute is selected but no proxy is set, or the part's option has no such
        // attribute, the source stays empty.
        if( selection == InputSource.attribute && sourceProxy != null )
        {
            Attribute attrib = part.getOption().getAttributeObject( sourceProxy.getKey() );
            if( attrib != null )
                source = attrib.getValueAsString();
        }
        else if( selection == InputSource.descripton )
        {
            source = part.getDescription();
        }
        else if( selection == InputSource.sku )
        {
            source = part.getId();
        }
        else if( selection == InputSource.raw )
        {
            // With Text as the source, every part gets the same typed text, so only the filters
            // and the destination vary.
            source = textInput.getText();
        }

        return source;
    }

    private String filterValue( String source )
    {
        for( DataFilter filter : filters )
        {
            // A filter with an empty expression is skipped, so a newly added row changes nothing
            // until text is entered in it.
            if( filter.getRegexp().length() == 0 )
                continue;

            // A filter has one type, so only one of the three branches below runs for it, and the
            // next filter works on its result.
            if( filter.getFilterType() == DataFilter.FilterType.capture )
            {
                Pattern p = Pattern.compile( filter.getRegexp() );
                Matcher m = p.matcher( source );

                String captured = "";
                // All matches are joined with nothing between them, so for example "A1B22" with
                // the pattern \d+ gives "1" and "22", which makes "122".
                while( m.find() )
                {
                    captured += m.group();
                }

                source = captured;
            }

            if( filter.getFilterType() == DataFilter.FilterType.remove )
            {
                // replaceAll treats the filter text as a regular expression, so for example
                // "AB-123" with the pattern [A-Z-] becomes "123".
                source = source.replaceAll( filter.getRegexp(), "" );
            }

            if( filter.getFilterType() == DataFilter.FilterType.replace )
            {
                source = source.replaceAll( filter.getRegexp(), filter.getValue() );
            }
        }

        // The result is trimmed only once, after all filters have run, so the spaces that earlier
        // filters see are kept until this point.
        return source.trim();
    }

    // Iterates through all parts, applies the filtering rules and writes the result to the destination attribute.
    private boolean addAttributes()
    {
        // Returning false here is what makes the Apply handler report that no destination is set.
        if( destinationProxy == null )
            return false;

        for( SIFPart part : parts )
        {
            String source = getSource( part );
            String filtered = "";

            // Parts whose source is empty are skipped, so their destination attribute is left as
            // it was.
            if( source.length() == 0 )
                continue;

            if( destinationProxy != null && source.length() > 0 )
                filtered = filterValue( source );

            // A part whose option already has the destination key locally gets its value set; any
            // other part gets the attribute added with the filtered value.
            if( part.getOption().hasLocalAttribute(destinationProxy.getKey()) )
                part.getOption().setAttributeValueFromEditor( destinationProxy.getKey(), "null_option", filtered, this );
            else
                part.getOption().addAttributeFromEditor( destinationProxy.getKey(), null, filtered, this );
        }

        // True means a destination was set; it does not show how many parts were skipped or
        // written.
        return true;
    }
}
