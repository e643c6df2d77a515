/*
 * Holds one result table as parallel header and type lists plus rows, each row a list of strings;
 * GenericDPDriver builds one per mapped response element and reads the merged one.
 */
package com.torvevia.biservice.dataprovider;

import java.util.ArrayList;
import java.util.List;

public class TableInfo
{
    public List<String> headers;
    public List<String> types;
    public List<List<String>> rows;

    public TableInfo()
    {

    }

    /**
     * Stores the given lists without copying, so later changes to them show up here.
     */
    public TableInfo(List<String> headerList, List<String> typeList,List<List<String>> rowList)
    {
        headers = headerList;
        types = typeList;
        rows = rowList;
    }

    public int size()
    {
        return headers.size();
    }

    public List<String> getheader()
    {
        return headers;
    }

    public List<List<String>> getrows()
    {
        return rows;
    }

    public List<String> gettypes()
    {
        return types;
    }
    /**
     * Replaces the headers with a fresh copy of hlist rather than appending; addrows and addtypes
     * behave the same way.
     */
    public void addheader(List<String> hlist)
    {
        headers = new ArrayList<String>();
        headers.addAll(hlist);
    }

    public void addrows(List<List<String>> list)
    {
        rows = new ArrayList<List<String>>();
        rows.addAll(list);
    }

    public void addtypes(List<String> tlist)
    {
        types = new ArrayList<String>();
        types.addAll(tlist);
    }
}
