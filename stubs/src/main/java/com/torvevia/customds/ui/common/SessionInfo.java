/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.ui.common;

import java.util.Locale;

/** The user's session as the host hands it to the dialog. */
public class SessionInfo
{
    private final Locale interfaceLocale;
    private final String sharedClassesDir;
    private final String sessionId;

    public SessionInfo(Locale interfaceLocale, String sharedClassesDir, String sessionId)
    {
        this.interfaceLocale = interfaceLocale;
        this.sharedClassesDir = sharedClassesDir;
        this.sessionId = sessionId;
    }

    public Locale getInterfaceLocale()
    {
        return interfaceLocale;
    }

    public String getSharedClassesDir()
    {
        return sharedClassesDir;
    }

    public String getSessionID()
    {
        return sessionId;
    }
}
