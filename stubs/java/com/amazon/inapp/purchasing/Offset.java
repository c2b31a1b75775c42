package com.amazon.inapp.purchasing;

/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. Only the
 * members that the game calls or overrides are here; the store behind them is PurchasingManager.
 */
public final class Offset
{
    public static final Offset BEGINNING = new Offset(0);

    /** The position in the list of the user's receipts */
    final int position_;

    Offset(int position)
    {
        position_ = position;
    }

    public String toString()
    {
        return "Offset(" + position_ + ")";
    }
}
