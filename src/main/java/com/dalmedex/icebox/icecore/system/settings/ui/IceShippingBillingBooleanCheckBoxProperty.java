/*
 * Provides a boolean settings property whose check box makes the shipping fields copy the billing
 * fields. Clicking the box, or refreshing the property from the UI, passes the box's state to
 * updateUIInfo. When the box is checked, the current billing UI values go into the nine shipping
 * properties and those properties are disabled. When it is cleared, they are enabled again with
 * the values they hold. The two maps given to the constructor are kept and must be keyed by the
 * names that updateUIInfo looks up.
 */
package com.dalmedex.icebox.icecore.system.settings.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JCheckBox;

import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.icelib.ui.userpreferences.IceProperty;

public class IceShippingBillingBooleanCheckBoxProperty extends IceBooleanProperty {

	/**
	 * Shipping properties keyed by names such as ShippingCity; refreshFromUI reads this map and
	 * the billing map on every refresh.
	 */
	private HashMap<String, IceProperty> shippingProperties;
	private HashMap<String, IceProperty> billingProperties;

	public IceShippingBillingBooleanCheckBoxProperty(final String label, final String shortName,
			final IceSettingsCallback uiCallback, final HashMap<String, IceProperty> shippingProperties,
			final HashMap<String, IceProperty> billingProperties, String attribute, String helpText) {
		super("useBillingForShipping", "Use billing information for shipping information", 0, false, false, false,
				attribute, helpText);
		// The check box comes from the base property and is captured for the listener, which reads
		// its selection at click time.
		final JCheckBox checkBox = this.getCheckBox();
		this.shippingProperties = shippingProperties;
		this.billingProperties = billingProperties;

		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The shipping properties are updated before the host is refreshed, so the refresh
				// comes after the copy and the enable changes.
				updateUIInfo(shippingProperties, billingProperties, checkBox.isSelected());
				uiCallback.refreshHost(this);
			}
		});
	}

	public void updateUIInfo(HashMap<String, IceProperty> shippingProperties,
			HashMap<String, IceProperty> billingProperties, boolean useBilling) {
		// Each listed key must be present in its map; a missing key gives null and then a
		// NullPointerException when its value or enabled state is set.
		IceProperty shippingCompanyName = shippingProperties.get("ShippingCompanyName");
		IceProperty shippingAddress = shippingProperties.get("ShippingAddress");
		IceProperty shippingCity = shippingProperties.get("ShippingCity");
		IceProperty shippingProvince = shippingProperties.get("ShippingProvince");
		IceProperty shippingPostalCode = shippingProperties.get("ShippingPostalCode");
		IceProperty shippingCountry = shippingProperties.get("ShippingCountry");
		IceProperty shippingPhone = shippingProperties.get("ShippingPhone");
		IceProperty shippingFax = shippingProperties.get("ShippingFax");
		IceProperty shippingEmail = shippingProperties.get("ShippingEmail");

		if (useBilling) {
			// Billing keys differ from shipping ones: name, address, city, province, postal code,
			// country and email use the Client prefix, while phone and fax use Billing.
			String billingNameValue = billingProperties.get("ClientName").getCurrentUIValue();
			String billingAddressValue = billingProperties.get("ClientAddress").getCurrentUIValue();
			String billingCityValue = billingProperties.get("ClientCity").getCurrentUIValue();
			String billingProvinceValue = billingProperties.get("ClientProvince").getCurrentUIValue();
			String billingPCodeValue = billingProperties.get("ClientPostalCode").getCurrentUIValue();
			String billingCountryValue = billingProperties.get("ClientCountry").getCurrentUIValue();
			String billingPhoneValue = billingProperties.get("BillingPhone").getCurrentUIValue();
			String billingFaxValue = billingProperties.get("BillingFax").getCurrentUIValue();
			String billingEmailValue = billingProperties.get("ClientEmail").getCurrentUIValue();

			shippingCompanyName.setValue(billingNameValue);
			shippingAddress.setValue(billingAddressValue);
			shippingCity.setValue(billingCityValue);
			shippingProvince.setValue(billingProvinceValue);
			shippingPostalCode.setValue(billingPCodeValue);
			shippingCountry.setValue(billingCountryValue);
			shippingPhone.setValue(billingPhoneValue);
			shippingFax.setValue(billingFaxValue);
			shippingEmail.setValue(billingEmailValue);
		}

		// This runs in both branches, so unchecking leaves the copied values in place but makes
		// the fields editable again.
		shippingCompanyName.setEnabled(!useBilling);
		shippingAddress.setEnabled(!useBilling);
		shippingCity.setEnabled(!useBilling);
		shippingProvince.setEnabled(!useBilling);
		shippingPostalCode.setEnabled(!useBilling);
		shippingCountry.setEnabled(!useBilling);
		shippingPhone.setEnabled(!useBilling);
		shippingFax.setEnabled(!useBilling);
		shippingEmail.setEnabled(!useBilling);
	}

	@Override
	public void refreshFromUI() {
		// The base refresh runs first, then the shipping fields are set again to match the box's
		// current selection.
		super.refreshFromUI();
		JCheckBox checkBox = this.getCheckBox();
		updateUIInfo(shippingProperties, billingProperties, checkBox.isSelected());
	}
}
