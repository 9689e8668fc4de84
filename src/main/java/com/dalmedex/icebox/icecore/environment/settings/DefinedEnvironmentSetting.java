/*
 * Wraps an editable setting, guarding every read with a readiness check and every write with a
 * protection check, and tracks whether the value is still the default. Getters run testReadiness
 * first, which throws IceEnvironmentSettingNotReadyException unless the result is ACCEPT. Setters
 * run testProtection, which hands the protection a callback to isDefault. A write happens, and
 * clears isDefault, only when the protection accepts; REJECT skips the write silently, and ERROR
 * throws ProtectedIceEnvironmentSettingException. A null readiness or protection means that check
 * is skipped.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.List;

/**
 * A defined environment setting adds attributes of readiness, protection and 
 *  protected list set callback
 */
public class DefinedEnvironmentSetting implements IceEnvironmentSetting, IceEditableEnvironmentSetting
{
	private final IceEditableEnvironmentSetting underlyingSetting;
	private final IceEnvironmentReadiness readiness;
	private final IceEnvironmentSettingProtection protection;
	private final IceEnvironmentSettingListHandler listHandler;
	/**
	 * Stays true until the first accepted write; protections read it through the
	 * IceEnvironmentIsDefault callback.
	 */
	private boolean isDefault;
	
	public DefinedEnvironmentSetting(IceEditableEnvironmentSetting underlyingSetting,
			IceEnvironmentReadiness readiness, IceEnvironmentSettingProtection protection,
			IceEnvironmentSettingListHandler listHandler)
	{
		// With isOverride false, a setting built this way starts as default.
		this(underlyingSetting, readiness, protection, listHandler, false);
	}
	
	public DefinedEnvironmentSetting(IceEditableEnvironmentSetting underlyingSetting,
			IceEnvironmentReadiness readiness, IceEnvironmentSettingProtection protection,
			IceEnvironmentSettingListHandler listHandler, boolean isOverride)
	{
		if(underlyingSetting == null)
			throw new IllegalArgumentException("Underlying setting cannot be null)");
		this.underlyingSetting = underlyingSetting;
		this.readiness = readiness;
		this.protection = protection;
		this.listHandler = listHandler;
		// isOverride true makes the setting start as non-default, which changes how a
		// default-sensitive protection such as RefuseOverrideEnvironmentSettingProtection answers.
		this.isDefault = !isOverride;
	}
	
	@Override
	public boolean getBoolean() {
		testReadiness(this.readiness);
		return this.underlyingSetting.getBoolean();
	}

	@Override
	public int getInteger() {
		testReadiness(this.readiness);
		return this.underlyingSetting.getInteger();
	}

	@Override
	public String getString() {
		testReadiness(this.readiness);
		return this.underlyingSetting.getString();
	}

	@Override
	public Object getObject() {
		testReadiness(this.readiness);
		return this.underlyingSetting.getObject();
	}
	
	@Override
	public List<IceEnvironmentSetting> getList() {
		testReadiness(this.readiness);
		return this.underlyingSetting.getList();
	}
	
	public boolean isDefault()
	{
		return this.isDefault;
	}

	@Override
	public void setBoolean(boolean value) {
		if(testProtection(this.protection))
		{	
			// The flag is cleared before the underlying write, so it is already false if the
			// underlying setter throws, as setInteger(2) does on a boolean.
			this.isDefault = false;
			this.underlyingSetting.setBoolean(value);
		}
	}

	@Override
	public void setInteger(int value) {
		if(testProtection(this.protection))
		{
			this.isDefault = false;
			this.underlyingSetting.setInteger(value);
		}
	}

	@Override
	public void setString(String value) {
		if(testProtection(this.protection))
		{
			this.isDefault = false;
			this.underlyingSetting.setString(value);
		}
	}

	@Override
	public void setObject(Object value) {
		if(testProtection(this.protection))
		{
			this.isDefault = false;
			this.underlyingSetting.setObject(value);
		}
	}
	
	@Override
	public void setList(List<IceEnvironmentSetting> value)
	{
		if(testProtection(this.protection))
		{
			this.isDefault = false;
			// With no list handler, the setting is still marked non-default but its value is
			// unchanged. With a handler, the current list and the new items are merged and written
			// back; for example, SettingListAppendHandler turns [a] plus [b] into [a, b].
			if(this.listHandler!=null)
				this.underlyingSetting.setList(this.listHandler.setList(this.underlyingSetting.getList(),value));
		}
	}

	/**
	 * Returns true when there is no protection or on ACCEPT, and false on REJECT; ERROR or any
	 * other type throws. Passing this::isDefault lets the protection ask for the default state
	 * only if it needs it.
	 */
	protected boolean testProtection(IceEnvironmentSettingProtection protection)
	{
		if(protection != null)
		{
			IceEnvironmentSettingProtectionCallResult protectionResult =
					protection.check(this::isDefault);
			EnvironmentSettingCallResultType result = protectionResult.getResultType();
			if(EnvironmentSettingCallResultType.ACCEPT.equals(result))
				return true;
			else if(EnvironmentSettingCallResultType.REJECT.equals(result))
				return false;
			else
				throw new ProtectedIceEnvironmentSettingException(protectionResult.getMessage());
		}
		return true;
	}
	
	/**
	 * Never returns false: it either returns true or throws, and the getters ignore the returned
	 * value.
	 */
	protected boolean testReadiness(IceEnvironmentReadiness readiness)
	{
		if(readiness!=null)
		{
			IceEnvironmentSettingReadinessCallResult readyResult = readiness.check();
			EnvironmentSettingCallResultType result = readyResult.getResultType();
			if(EnvironmentSettingCallResultType.ACCEPT.equals(result))
				return true;
			else
				throw new IceEnvironmentSettingNotReadyException(readyResult.getMessage());
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		// Delegates to getString, so printing a setting that is not ready throws.
		return getString();
	}
}
