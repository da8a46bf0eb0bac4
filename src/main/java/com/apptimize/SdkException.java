package com.apptimize;

/**
 * Exception that carries a message; unchecked, as its throwers declare it nowhere.
 */
public class SdkException extends RuntimeException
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
