/*
 * Keeps one optional Date and writes it as text in a fixed pattern with a numeric zone offset,
 * which setValueFromString parses back; null marks it unset.
 */
package net.ice.profiling.items;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records when something last happened; the last date added wins.
 */
public class DateProfileItem extends ProfileItem {

	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	private Date value = null;

	public DateProfileItem(String name) {
		super(name);
	}

	@Override
	public void add(Object value) {
		if (!(value instanceof Date)) {
			throw wrongValue(this, value);
		}
		// Copies the millisecond time, so later changes to the caller's Date leave the recorded
		// one as it was.
		this.value = new Date(((Date) value).getTime());
	}

	@Override
	public boolean isSet() {
		return value != null;
	}

	@Override
	public void reset() {
		value = null;
	}

	@Override
	public String getValueAsString() {
		return (value == null) ? "" : new SimpleDateFormat(FORMAT).format(value);
	}

	@Override
	public void setValueFromString(String value) {
		if (value == null || value.isEmpty()) {
			this.value = null;
			return;
		}
		try {
			this.value = new SimpleDateFormat(FORMAT).parse(value);
		} catch (ParseException e) {
			// The broker's restore catches this as a RuntimeException, logs it and goes on with
			// the next item.
			throw new IllegalArgumentException("Profile item '" + getName() + "' can not read the date " + value, e);
		}
	}
}
