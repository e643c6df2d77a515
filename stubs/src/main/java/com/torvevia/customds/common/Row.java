/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.common;

import java.util.Date;

/** One row of cells, each set by its column index. */
public class Row
{
    private final Object[] values;

    public Row(int columnCount)
    {
        values = new Object[columnCount];
    }

    public void addString(String value, int index)
    {
        values[index] = value;
    }

    public void addNumber(Double value, int index)
    {
        values[index] = value;
    }

    public void addDate(Date value, int index)
    {
        values[index] = value;
    }

    public Object getValue(int index)
    {
        return values[index];
    }
}
