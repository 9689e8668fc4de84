/*
 * Shows a color attribute as a bordered swatch button inside a white frame. Clicking the swatch
 * opens a color chooser. When the chosen color differs from the last stored one, it is stored as
 * an "r,g,b" string, the swatch is redrawn and the attached listener is notified. Callers read the
 * result through getValue.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents;

import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponentListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.IceColorChooser;
import net.dalmedex.icebox.utilities.ImagePool;

@SuppressWarnings("serial")
public class ColorSwatchDisplayComponent extends JPanel implements CustomizationEditorAttributeComponent {
	private Attribute attribute;
	/**
	 * previousValue and currentValue are both set to every new color, so picking a color equal to
	 * the last stored string does nothing.
	 */
	private String previousValue;
	private Component owner;
	private String currentValue;
	private AttributeDisplayComponentListener listener;

	public ColorSwatchDisplayComponent( Component owner, Attribute attribute, final String value ) {
		this.owner = owner;
		this.attribute = attribute;
		this.owner = owner;
		previousValue = value;
		currentValue = value;

		GridBagConstraints gbc_colorSwatchPanel = new GridBagConstraints();
		GridBagLayout gbl_colorSwatchPanel = new GridBagLayout();
		this.setLayout( gbl_colorSwatchPanel );
		// Only the third column has weight, so any extra width goes to it, while the swatch sits
		// in column 0, anchored west.
		double[] columnWeights = {0, 0, 1.0, 0};
		int[] columnWidths = {0, 0, 0, 0};
		double[] rowWeights = {1.0};
		int[] rowHeights = {1};
		gbl_colorSwatchPanel.columnWeights = columnWeights;
		gbl_colorSwatchPanel.columnWidths = columnWidths;
		gbl_colorSwatchPanel.rowWeights = rowWeights;
		gbl_colorSwatchPanel.rowHeights = rowHeights;



		// The 75 by 50 swatch icon is first drawn from the constructor value.
		ImageIcon colorImageIcon = ImagePool.getImagePool().getColorImageIcon( value, 75, 50, true );
		JButton button = new JButton();
		button.setIcon( colorImageIcon );
		button.setBorder( new LineBorder( Color.black ) );

		button.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent e ) {

				// The chooser opens at the color parsed from the value passed to the constructor.
				Color color = IceColorChooser.chooseColor( owner, getColor( value ) );

				if ( color != null ) {
					// This is the same format getColor parses. For example, red 255, green 128 and
					// blue 0 give "255,128,0".
					String newColor = color.getRed() + "," + color.getGreen() + "," + color.getBlue();

					if ( !newColor.equals( previousValue ) ) {
						{
							currentValue = newColor;
							previousValue = currentValue;
							button.setIcon( ImagePool.getImagePool().getColorImageIcon( newColor, 75, 50, true ) );
							// With no listener attached, the new color is stored and shown but not
							// reported.
							if ( listener != null ) {
								listener.doAction();
							}
						}
					}
				}
			}


		} );




		gbc_colorSwatchPanel = new GridBagConstraints();
		gbc_colorSwatchPanel.gridx = 0;
		gbc_colorSwatchPanel.gridy = 1;
		gbc_colorSwatchPanel.gridheight = 1;
		gbc_colorSwatchPanel.gridwidth = 1;
		gbc_colorSwatchPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_colorSwatchPanel.anchor = GridBagConstraints.WEST;
		this.add( drawInfoPanel( button ), gbc_colorSwatchPanel );

	}

	/**
	 * Parses an "r,g,b" string; for example, "10,20,30" splits into three parts and yields
	 * Color(10,20,30). Fewer than three parts throws ArrayIndexOutOfBoundsException, a non-numeric
	 * part throws NumberFormatException, and a number outside 0 to 255 makes Color throw
	 * IllegalArgumentException.
	 */
	public Color getColor( String colorRGB ) {
		String[] splitColor = colorRGB.split( "," );
		int red = Integer.parseInt( splitColor[0] );
		int green = Integer.parseInt( splitColor[1] );
		int blue = Integer.parseInt( splitColor[2] );
		return new Color( red, green, blue );
	}


	/**
	 * Wraps the component in a white panel with 2 px insets on every side, filled and given
	 * weightx 1 so that it stretches horizontally.
	 */
	private Component drawInfoPanel( Component component ) {
		JPanel infoPanel = new JPanel();
		infoPanel.setBackground( Color.WHITE );
		GridBagConstraints constraints = new GridBagConstraints();
		infoPanel.setLayout( new GridBagLayout() );
		constraints.insets = new Insets( 2, 2, 2, 2 );
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		infoPanel.add( component, constraints );
		return infoPanel;
	}

	@Override
	public Attribute getAttribute( ) {
		return attribute;
	}


	@Override
	public String getValue( ) {
		return currentValue;
	}

	@Override
	public void attachListener( AttributeDisplayComponentListener listener ) {
		this.listener = listener;
	}

}
