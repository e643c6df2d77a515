/*
 * Checks how BIServiceDataSourceUtil turns response XML into rows and joins tables. getNextRows,
 * given a header and one row element, gathers the matching rows around it. Each cell is placed in
 * the column its header names. mergeTables lays tables side by side and pads the short ones.
 */
package com.torvevia.biservice.dataprovider;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.junit.Test;

public class BIServiceDataSourceUtilTest
{
    private final BIServiceDataSourceUtil util = new BIServiceDataSourceUtil();

    @Test
    public void rowsMapCellsByHeaderFromEveryRepeatedWrapper() throws Exception
    {
        // Two list wrappers hold three items in namespace urn:t. In the XML, b comes before a, and
        // x is not in the header.
        OMElement response = AXIOMUtil.stringToOM("<r xmlns='urn:t'><list><item><b>2</b><a>1</a><x>9</x></item>"
                + "<item><a>3</a></item></list><list><item><c>5</c></item></list></r>");
        // Only the first item is passed, yet the rows of every item under every list are returned.
        OMElement firstItem = (OMElement) ((OMElement) response.getFirstOMChild()).getFirstOMChild();

        List<List<String>> rows = util.getNextRows(Arrays.asList("a", "b", "c"), firstItem);

        // Cells follow the header order, not the XML order. Each header with no matching element
        // gives null, and x is dropped.
        assertEquals(Arrays.asList(Arrays.asList("1", "2", null), Arrays.asList("3", null, null),
                Arrays.asList(null, null, "5")), rows);
    }

    @Test
    public void rowsAreFoundUnderTheDocumentAndUnderAWrapperWithoutNamespace() throws Exception
    {
        // One item has no parent wrapper. The other's wrapper has no namespace while the item has
        // one; both must still be found.
        OMElement topLevel = AXIOMUtil.stringToOM("<item><a>1</a></item>");
        OMElement response = AXIOMUtil.stringToOM("<r><list><item xmlns='urn:t'><a>2</a></item></list></r>");
        OMElement wrapped = ((OMElement) response.getFirstOMChild()).getFirstElement();

        assertEquals(Arrays.asList(Arrays.asList("1")), util.getNextRows(Arrays.asList("a"), topLevel));
        assertEquals(Arrays.asList(Arrays.asList("2")), util.getNextRows(Arrays.asList("a"), wrapped));
    }

    @Test
    public void tablesAreJoinedSideBySideAndShortOnesPadded()
    {
        TableInfo wide = table(Arrays.asList("a1", "a2"), 3);
        TableInfo narrow = table(Arrays.asList("b"), 1);

        // Headers and types are joined in table order. Rows of the shorter table are padded with
        // empty strings, not null.
        TableInfo merged = util.mergeTables(Arrays.asList(wide, narrow));

        assertEquals(Arrays.asList("a1", "a2", "b"), merged.getheader());
        assertEquals(Arrays.asList("t-a1", "t-a2", "t-b"), merged.gettypes());
        assertEquals(Arrays.asList(Arrays.asList("a1-0", "a2-0", "b-0"), Arrays.asList("a1-1", "a2-1", ""),
                Arrays.asList("a1-2", "a2-2", "")), merged.getrows());
        // A single table comes back with its rows unchanged.
        assertEquals(wide.getrows(), util.mergeTables(Arrays.asList(wide)).getrows());
    }

    /**
     * Each type is "t-" plus the header, and each cell is header-rowIndex, so every value shows
     * where it came from.
     */
    private static TableInfo table(List<String> headers, int rowCount)
    {
        List<String> types = new ArrayList<String>();
        List<List<String>> rows = new ArrayList<List<String>>();
        for (String header : headers)
        {
            types.add("t-" + header);
        }
        for (int r = 0; r < rowCount; r++)
        {
            List<String> row = new ArrayList<String>();
            for (String header : headers)
            {
                row.add(header + "-" + r);
            }
            rows.add(row);
        }
        return new TableInfo(headers, types, rows);
    }
}
