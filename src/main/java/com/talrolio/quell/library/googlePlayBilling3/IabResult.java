package com.talrolio.quell.library.googlePlayBilling3;

/**
 * The outcome of an in-app billing operation: the billing service's response code, or one of
 * IabHelper's own (below zero), with a message.
 */
public class IabResult
{
    private int response_;
    private String message_;

    public IabResult(int response, String message)
    {
        response_ = response;
        message_ = message;
    }

    public int getResponse()
    {
        return response_;
    }

    public boolean isSuccess()
    {
        // Only 0 is success; every helper code and every store error is failure.
        return response_ == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    public String toString()
    {
        return "IabResult: " + message_ + " (response " + response_ + ")";
    }
}
