/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.common;

import java.util.Locale;

/** What the host tells a data source when it opens it. */
public class CustomDataSourceInfo
{
    private final String source;
    private final String sharedClassesDir;
    private final Locale interfaceLocale;
    private final String sessionId;
    private final String clientName;
    private final String extensionVersion;
    private final String dataSourceType;

    public CustomDataSourceInfo(String source, String sharedClassesDir, Locale interfaceLocale, String sessionId,
            String clientName, String extensionVersion, String dataSourceType)
    {
        this.source = source;
        this.sharedClassesDir = sharedClassesDir;
        this.interfaceLocale = interfaceLocale;
        this.sessionId = sessionId;
        this.clientName = clientName;
        this.extensionVersion = extensionVersion;
        this.dataSourceType = dataSourceType;
    }

    public String getSource()
    {
        return source;
    }

    public String getSharedClassesDir()
    {
        return sharedClassesDir;
    }

    public Locale getInterfaceLocale()
    {
        return interfaceLocale;
    }

    public String getCESessionID()
    {
        return sessionId;
    }

    public String getClientName()
    {
        return clientName;
    }

    public String getExtensionVersion()
    {
        return extensionVersion;
    }

    public String getDataSourceType()
    {
        return dataSourceType;
    }
}
