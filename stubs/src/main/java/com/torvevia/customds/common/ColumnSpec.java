/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.common;

/** One column: its name and its type (1 characters, 2 numeric, 3 date). */
public class ColumnSpec
{
    private final String name;
    private final int type;

    public ColumnSpec(String name, int type)
    {
        this.name = name;
        this.type = type;
    }

    public String getColumnName()
    {
        return name;
    }

    public int getColumnType()
    {
        return type;
    }
}
