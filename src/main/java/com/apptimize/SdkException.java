package com.apptimize;

/**
 * Checked exception that carries a message.
 */
public class SdkException extends Exception
{
    /**
     * Exception message constructor
     *
     * @param message The message
     */
    public SdkException(String message)
    {
        super(message);
    }

}
