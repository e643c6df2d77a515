/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.ui.exception;

public class CDSExtensionException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String errorForUser;

    public CDSExtensionException(String error, String errorForUser)
    {
        super(error);
        this.errorForUser = errorForUser;
    }

    public String getErrorForUser()
    {
        return errorForUser;
    }
}
