/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.ui.common;

import java.util.Map;

/** The data source parameters the dialog edits, whether it edits a saved query, and the session. */
public class DataHolder
{
    private final Map<String, String> dsParameters;
    private final boolean editOperation;
    private final SessionInfo sessionInfo;

    public DataHolder(Map<String, String> dsParameters, boolean editOperation, SessionInfo sessionInfo)
    {
        this.dsParameters = dsParameters;
        this.editOperation = editOperation;
        this.sessionInfo = sessionInfo;
    }

    public Map<String, String> getDSParameters()
    {
        return dsParameters;
    }

    public boolean isEditOperation()
    {
        return editOperation;
    }

    public SessionInfo getSessionInfo()
    {
        return sessionInfo;
    }
}
