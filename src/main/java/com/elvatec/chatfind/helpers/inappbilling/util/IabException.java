package com.elvatec.chatfind.helpers.inappbilling.util;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * An IabException has associated with it an IabResult (an error).
 * To get the IAB result that caused this exception to be thrown, call {@link #getResult()}.
 */
public class IabException extends Exception
{
    /**
     * Never reassigned after construction; every constructor funnels into the (IabResult,
     * Exception) one, so it is set whenever construction completes.
     */
    IabResult mResult;

    public IabException(IabResult r)
    {
        this(r, null);
    }

    public IabException(int response, String message)
    {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause)
    {
        // The exception message is taken from the result, so r must not be null or construction
        // throws before mResult is set.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause)
    {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult()
    {
        return mResult;
    }
}
