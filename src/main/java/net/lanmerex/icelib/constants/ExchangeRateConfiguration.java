/*
 * Fixed integer settings for exchange rate bases and precision; interface fields are implicitly
 * static and final.
 */
package net.lanmerex.icelib.constants;

public interface ExchangeRateConfiguration
{
    public int PURCHASE_BASE = 1;
    public int SELL_BASE = 1;
    public int DECIMAL_PRECISION = 4;
	public int STEP_PRECISION = 1;
}
