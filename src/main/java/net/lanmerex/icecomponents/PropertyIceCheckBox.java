/*
 * Abstract check box tied to one user configuration property. Construction registers it as a
 * listener on that property in the shared UserConfigurationProperties, so subclasses only supply
 * what a click does and how a property change updates the box.
 */
package net.lanmerex.icecomponents;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;

public abstract class PropertyIceCheckBox extends IceCheckBox implements PropertyChangedListener
{
	private String property;
	
	public PropertyIceCheckBox(String boxText, String property)
	{
		// With one label, boxText also serves as cadText, and the custom command is then derived
		// from it by the next constructor.
		this(boxText, boxText, property);
	}

	public PropertyIceCheckBox(String boxText, String cadText, String property)
	{
		// compileCADMacro builds the custom command from cadText, so both shorter constructors end
		// up here with a derived command.
		this(boxText, cadText, compileCADMacro(cadText), property);
	}
	
	public PropertyIceCheckBox(String boxText, String cadText, String customCommand, String property)
	{
		super(boxText, cadText, customCommand);
		this.property = property;
		// Runs after property is assigned, so registration uses the given key; each instance is
		// listening as soon as it exists.
		addPropertyChangedEventTypes();
	}

	@Override
	public abstract void actionPerformed(AppView appView);
	
	@Override
	public void addPropertyChangedEventTypes()
	{
		UserConfigurationProperties.getInstance().addPropertyChangedListener(property, this);
	}

	@Override
	public abstract void propertyChanged(PropertyChangedEvent event);

}
