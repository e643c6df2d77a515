/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.common;

public class IteratorInfo
{
    public boolean isRowCountBased = true;

    private int rowCount;

    public void setRowCount(int rowCount)
    {
        this.rowCount = rowCount;
    }
}
