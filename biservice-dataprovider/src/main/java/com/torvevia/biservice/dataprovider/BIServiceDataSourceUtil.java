/*
 * Turns XML response elements into rows of strings and joins several tables side by side.
 * getNextRows starts from one sample row element and has getChildrenWithName collect every element
 * in the same row position. It then places each row's child elements into columns by matching
 * their local names against the headers. getChildrenWithName uses getArrayOfRowsFromIterator to
 * keep only candidates whose local name matches, ignoring case. mergeTables works on TableInfo
 * lists alone, and the static helpers map a type string to a code and unpack an encoded string.
 */
package com.torvevia.biservice.dataprovider;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.ws.common.WSDLUtil;
import com.crystaldecisions.celib.stringhandler.StringHandlerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMElement;

public class BIServiceDataSourceUtil
{
    /**
     * Code returned by getDSType and the only dsType that DPFactory.getCDSDriver accepts.
     */
    public static final int BISERVICE_PLUGIN_INT_DSTYPE = 1;

    /**
     * Matches "BIService" ignoring case; any other text is logged and gives -1, and a null
     * argument throws NullPointerException from equalsIgnoreCase.
     */
    public static int getDSType(String dsTypeString)
    {
        if (dsTypeString.equalsIgnoreCase("BIService"))
        {
            return BISERVICE_PLUGIN_INT_DSTYPE;
        }
        else
        {
            WSLogHelper.logError(WSDLUtil.class, "ERROR: invalid dsType", null);
            return -1;
        }
    }

    public List<List<String>> getNextRows(List<String> headersList, OMElement parentNode)
    {
        OMElement currentElement = null;
        Iterator<?> rowNodes = getChildrenWithName(parentNode);

        List<List<String>> rows = new ArrayList<List<String>>();

        while (rowNodes.hasNext())
        {
            // each loop is new row

            List<String> rowValues = new ArrayList<String>(headersList.size());

            // Pre-filling with nulls gives the list its full size, so set(i, ...) can place cells
            // in any order; a column with no matching child element stays null.
            for (int j = 0; j < headersList.size(); j++)
            { // set dummy values
                rowValues.add(j, null);
            }

            // row is list of child columns for a complex node
            Iterator<?> cellNodes = ((OMElement) rowNodes.next()).getChildElements();

            while (cellNodes.hasNext())
            {
                // get header from dom node name

                currentElement = (OMElement) cellNodes.next();
                String currentElementName = currentElement.getLocalName();

                // Each header equal to the element's local name gets its text, children matching
                // no header are dropped, and a repeated child name overwrites the earlier value.
                // Headers [A, B, C] with <r><B>x</B><A>y</A></r> give [y, x, null].
                for (int i = 0; i < headersList.size(); i++)
                {
                    if ((headersList.get(i)).equals(currentElementName))
                    {
                        // add column to the row
                        rowValues.set(i, currentElement.getText());
                    }
                }
            }
            rows.add(rowValues);
        }
        return rows;
    }

    // parentNode - DOM node for element with cell values in it. Returns the
    // row elements that share the local name of parentNode.

    private Iterator<?> getChildrenWithName(OMElement parentNode)
    {
        Iterator<?> children = null;

        Iterator<?> tmpIt = null;

        // When the enclosing element has a parent of its own, rows are gathered from every sibling
        // of that element sharing its namespace and local name, so rows split across repeated
        // wrapper elements land in one list.
        OMContainer parent = parentNode.getParent();
        OMElement parentOMElement = null;

        if (parent instanceof OMElement) parentOMElement = (OMElement) parent;

        // normalize children list from OMElement.getParent().getChildren()
        // if top level response element with default namespace occured for
        // parentNode

        OMContainer omContainer = parentOMElement == null ? null : parentOMElement.getParent();
        if (omContainer != null)
        {

            String defaultNamespaceName = null;
            if (parentOMElement.getNamespace() != null)
                defaultNamespaceName = (parentOMElement.getNamespace()).getNamespaceURI();
            tmpIt = omContainer.getChildrenWithName(new QName(defaultNamespaceName, parentOMElement
                    .getLocalName()));
        }

        if (tmpIt != null)
        {
            List<OMElement> tmpList = new ArrayList<OMElement>();
            while (tmpIt.hasNext())
            {
                Object tmpNode = tmpIt.next();
                if (tmpNode instanceof OMElement)
                {
                    OMElement tmpOMElement = (OMElement) tmpNode;
                    // Rows inside each wrapper are matched first by parentNode's namespace and
                    // local name, then again by local name ignoring case before being appended to
                    // tmpList.
                    String defaultNamespaceName = null;
                    if (parentNode.getNamespace() != null)
                        defaultNamespaceName = parentNode.getNamespace().getNamespaceURI();

                    getArrayOfRowsFromIterator(
                            parentNode,
                            tmpOMElement.getChildrenWithName(new QName(defaultNamespaceName,
                                    parentNode.getLocalName())), tmpList);
                }
            }
            children = tmpList.iterator();
        }
        else
        {

            // Otherwise siblings are looked up by parentNode's qualified name; if it has no
            // namespace or that lookup finds nothing, all siblings are scanned and kept when their
            // local name matches ignoring case.
            if (parentNode.getNamespace() != null)
                tmpIt = parentNode.getParent().getChildrenWithName(
                        new QName((parentNode.getNamespace()).getNamespaceURI(), parentNode
                                .getLocalName()));

            if ((tmpIt == null) || !tmpIt.hasNext())
            {
                tmpIt = parentNode.getParent().getChildren();
                List<OMElement> tmpList = new ArrayList<OMElement>();
                getArrayOfRowsFromIterator(parentNode, tmpIt, tmpList);
                children = tmpList.iterator();
            }
            else
            {
                children = tmpIt;
            }
        }
        return children;
    }

    /**
     * Non-element nodes such as text are skipped, and a null iterator adds nothing to tmpList.
     */
    private void getArrayOfRowsFromIterator(OMElement parentNode, Iterator<?> iterator,
            List<OMElement> tmpList)
    {
        if (iterator != null)
        {
            while (iterator.hasNext())
            {
                Object innerParent = iterator.next();
                if (innerParent instanceof OMElement)
                {
                    OMElement omElement = (OMElement) innerParent;
                    String nodeName = omElement.getLocalName();
                    if (nodeName.equalsIgnoreCase(parentNode.getLocalName()))
                    {
                        tmpList.add(omElement);
                    }
                }
            }
        }
    }

    /**
     * Input tables are changed in place: shorter ones are padded, and the first table's row lists
     * are extended and returned as the merged rows.
     */
    public TableInfo mergeTables(List<TableInfo> tables)
    {
        TableInfo table = new TableInfo();

        int maxRowsCount = 0;
        int max = 0;
        int diff = 0;
        List<List<String>> tempRows = null;

        if (tables.size() == 1)
        {
            table.addheader(tables.get(0).getheader());
            table.addtypes(tables.get(0).gettypes());
            table.addrows(tables.get(0).getrows());
        }
        else
        {
            // Headers and types are concatenated in list order, so column positions follow table
            // order.
            List<String> hdrs = new ArrayList<String>();
            List<String> types = new ArrayList<String>();

            for (int index = 0; index < tables.size(); index++)
            {
                if ((tables.get(index)).getrows().size() > maxRowsCount)
                {
                    maxRowsCount = tables.get(index).getrows().size();
                }
                hdrs.addAll(tables.get(index).getheader());
                types.addAll(tables.get(index).gettypes());
            }

            table.addheader(hdrs);
            table.addtypes(types);

            // Padding keeps index2 in range for every table in the join below; a table with 2
            // columns and 1 row beside a 3-row table gains two rows of ["", ""].
            for (int index = 0; index < tables.size(); index++)
            {
                int rowscount = tables.get(index).getrows().size();

                // Excess Rows
                diff = maxRowsCount - rowscount;

                while (diff > 0)
                {
                    List<String> rowList = new ArrayList<String>(tables.get(index).getheader()
                            .size());

                    for (int i = 0; i < tables.get(index).getheader().size(); i++)
                        rowList.add(i, "");

                    tables.get(index).getrows().add(rowscount, rowList);
                    diff--;
                    rowscount++;
                }

            }

            // Table 0 is visited first, binding tempRows to its row list before other tables'
            // cells are appended; tables [a0, b0] and [c0] make row 0 [a0, b0, c0]. An empty list
            // leaves tempRows null.
            for (int index = 0; index < tables.size(); index++)
            {
                for (int index2 = 0; index2 < tables.get(index).getrows().size(); index2++)
                {
                    if (index == 0)
                    {
                        tempRows = tables.get(0).getrows();
                    }
                    else
                    {
                        tempRows.get(index2).addAll((tables.get(index).getrows()).get(index2));
                    }
                }
            }
            table.addrows(tempRows);
        }

        return table;
    }

    /**
     * Null input gives null, and when the default string handler's unpack returns null the input
     * is returned unchanged.
     */
    public static String decryptMessage(String pass)
    {
        if (pass == null) return null;

        String result = StringHandlerFactory.getDefaultStringHandler().unpack(pass);
        return result == null ? pass : result;
    }
}
