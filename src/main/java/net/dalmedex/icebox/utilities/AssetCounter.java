/*
 * Pairs one cached asset with its open-lease count, which starts at one for the lease that created
 * it and never drops below zero.
 */
package net.dalmedex.icebox.utilities;

public class AssetCounter<T>
{
    private int leased;
    private T asset;

    public AssetCounter(T asset)
    {
        this.asset = asset;
        leased = 1;
    }

    public T getAsset() {
        return asset;
    }

    public int getCount() {
        return leased;
    }

    public void increment()
    {
        leased++;
    }

    public void decrement()
    {
        leased--;
        if(leased < 0)
        {
            leased = 0;
        }
    }
}
