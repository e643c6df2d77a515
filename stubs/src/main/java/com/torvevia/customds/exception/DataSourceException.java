/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.exception;

public class DataSourceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DataSourceException(String message, int category, int code)
    {
        super(message);
    }
}
