package com.torvevia.tree;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CustomTree
 * This model is specific and limited to handle only HashMap and List. 
 * Other Object Types aren't handled at this time.
 * 
 */
public class CustomTree {
    // This is the only external (outside of tree) reference -- the login component
    private static final String LOGIN_IDENTIFIER = "login";
    /**
     * This method will initialize the CustomTreeNode list of nodes according to the map object.
     * 
     * @param map
     * @param description -- label for the List of nodes
     * @return CustomTreeNode object representing the root 
     */
    public CustomTreeNode createTree(Map<String,Object> map, String description)
    {
        // A root is always returned; for a null or empty map it has no children.
        CustomTreeNode rootNode = new CustomTreeNode(description);

        if (map != null)
        { for (Map.Entry<String,Object>  entry : map.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Ensure that we have valid attributes and values sets
            if (isValidNode(key,map))
            {
                CustomTreeNode leafNode = new CustomTreeNode(key);

                // Only HashMap values recurse. Any other Map falls through to the plain-leaf
                // branch. A nested map that yields no children is left out.
                if (value instanceof HashMap)
                {
                    // Recurse.  If this was a leaf (no child values) don't add it to the tree.
                    CustomTreeNode subTree = createTree((Map<String, Object>) value, key);
                    if (!subTree.isLeaf())
                    {
                        rootNode.add(subTree);
                    }
                }
                else if (value instanceof List)
                {
                    @SuppressWarnings("unchecked")
					List <Object> list = (List<Object>) value;
                    CustomTreeNode listNode = new CustomTreeNode(key);
                    for (int i = 0 ; i < list.size(); i++)
                    {
                        CustomTreeNode childNode = new CustomTreeNode(list.get(i));
                        // process attributes or values in order encountered 
                        if ( list.get(i) != null ) {
                        listNode.add(childNode);
                        }
                    }
                    if (!listNode.isLeaf())
                    {
                        rootNode.add(listNode);
                    }
                }
                else
                {
                    //add the leaf to the tree only if it has contents.
                    if (value != null){
                        // The leaf holds the key only; the value just decides whether it appears.
                        rootNode.add(leafNode);
                    }
                }
            }
        }
        }

        return rootNode;
    }

    /**
     * A key ending in "_attributes" or "_values" is valid only if the map also holds
     * that key with "_attributes" appended. Otherwise, the node is valid.
     * 
     * @param description -- the label for the node
     * @param source -- the map that had the node descriptor
     * @return boolean
     */
	private boolean isValidNode(String description, Map<String, Object> source)
    {
        // Example: "x_attributes" needs "x_attributes_attributes" in the map, and "x_values" needs
        // "x_values_attributes".
        if (description.endsWith("_attributes"))
        {
            if (source.containsKey(description.concat("_attributes")))
            {
                return true;
            }
            return false;
        }

        else if (description.endsWith("_values"))
        {
            if (source.containsKey(description.concat("_attributes")))
            {
                return true;
            }
            return false;
        }
        // if another key beside _attributes or _values, then defaults to true
        return true;
    }

    /**
     * Reformat the Tree so the display is the following: 
     * ROOT node -- item1 item2 item3 children of groups
     * E.g. attributes item1 -- descr1 -- class1 -- instance1
     *      values item1 -- value1 -- data1 -- instance2
     * @param selectedNode
     * @return CustomTreeNode object
     */
    public CustomTreeNode modify(CustomTreeNode selectedNode)
    {
        // Expects selectedNode to have a first child. For each non-leaf child, its children move
        // under a new group labelled with its user object and instance number, for example
        // "attributes 1".
        CustomTreeNode topNode = null;
        // look at top children
        CustomTreeNode baseNode = (CustomTreeNode) selectedNode.getFirstChild();
        // for all top children: (first group is the attribute group, second is the values group)
		Enumeration children = baseNode.children();
        while (children.hasMoreElements())
        {
            topNode = (CustomTreeNode) children.nextElement();
            if (!topNode.isLeaf())
            {
                // make a label for the child:
                // concat the properties, followed by the instance number.
                String label = topNode.getUserObject().toString().concat(" ").concat(Integer.toString(topNode.getintId()));
                // make a group node
                CustomTreeNode grouping = new CustomTreeNode(label);
                // Take first level of child's (which are all leaves) as children of the new group
                // and remove from parent (use "first")
                CustomTreeNode first = (CustomTreeNode) topNode.getFirstChild();
                // add() detaches the node from topNode, so re-reading the first child walks
                // through every original child.
                while (first != null)
                {
                    grouping.add(first);
                    if (topNode.getChildCount() > 0)
                        first = (CustomTreeNode) topNode.getFirstChild();
                    else 
                        first=null;
                }

                topNode.add(grouping);
                grouping.setnotDuplicable(true);

            }
        }
        return selectedNode ;

    }

    /**
     * Sort the tree such that password and login entries are the last two entires, and in that order.
     * 
     * @param selectedNode
     * @return CustomTreeNode object
     */
    public CustomTreeNode sortTree(CustomTreeNode selectedNode)
    {
        // Non-leaf children of the first child are moved ahead of leaf children.
        if (selectedNode.getChildCount() > 0)
        {
            CustomTreeNode baseNode = (CustomTreeNode) selectedNode.getFirstChild();

            // iterate over nodes of baseNode -- the top level entries
            // starting with first node...	
            // top has two groups: all one level down	
            for (int i = 0; i < baseNode.getChildCount(); i++)
            {
                CustomTreeNode element = (CustomTreeNode) baseNode.getChildAt(i);
                // Elements of baseNode should be sorted for top two groups,
                // but will not be sorted inside each group  (on "user object").
                // sort each group so leaves (password and login) will bottom of list    		
                for (int j = i + 1; j < baseNode.getChildCount(); j++)
                {
                    CustomTreeNode elementFollows = (CustomTreeNode) baseNode.getChildAt(j);
                    if (element.isLeaf() && !elementFollows.isLeaf())
                    {
                        // insert() detaches a node before placing it, so this pair puts the group
                        // at i and pushes the leaf later.
                        baseNode.insert(element, j);
                        baseNode.insert(elementFollows, i);
                    }
                }

                // inside each group: move single "password" and "login" entries to the end
                // but make sure password is before login
                CustomTreeNode tailcheck = (CustomTreeNode) baseNode.getLastLeaf();
                // will always have at least two - password and login
                CustomTreeNode nextToTailcheck = (CustomTreeNode) tailcheck.getPreviousLeaf();
                // Positions stay -1 when the last leaf is not a direct child of baseNode, for
                // example when it sits inside a group. Nothing is then moved.
                int tailPos = -1;
                int finPos = -1;

                if (tailcheck != null)
                {
                    tailPos = baseNode.getIndex(tailcheck);
                }
                if (nextToTailcheck != null)
                {
                    finPos = baseNode.getIndex(nextToTailcheck);
                }
                // should always have a tail position and at least one more position 
                // (so that if only two elements will do nothing)
                if (tailPos != -1 && finPos != -1)
                {
                    // Each test exchanges the last two leaves, and at most one of them matches:
                    // [X, password, Y] becomes [X, Y, password] and [X, login, Y] becomes
                    // [X, Y, login], so [X, login, password] ends as [X, password, login].
                    if (nextToTailcheck.getUserObject().toString().equalsIgnoreCase("password")
                            && !tailcheck.getUserObject().toString().equalsIgnoreCase(LOGIN_IDENTIFIER))
                    {
                        // if one prior to last is password put the second last as last, as may not be "login".
                        baseNode.insert(nextToTailcheck, tailPos);
                        // if this case there is no password, but there is a login, so put login last.
                        baseNode.insert(tailcheck, finPos);
                    }
                    if (nextToTailcheck.getUserObject().toString().equalsIgnoreCase(LOGIN_IDENTIFIER))
                    {
                        // if the second last is login make it last entry
                        baseNode.insert(tailcheck, finPos);
                        // cover case where there is no password but there is a login.
                        // login will still be moved to end but to protect against password not present
                        // put second last position as "rude" entry.
                        baseNode.insert(nextToTailcheck, tailPos);
                    }
                }
            }
        }
        return selectedNode;
    }

    /**
     * Simple reordering of the Attributes and Values lists so that password is after the
     * last entry and before login.
     *
     * @param selectedNode
     * @return the CustomTreeNode object
     */
    public CustomTreeNode reOrder(CustomTreeNode selectedNode) {
        // The last two leaves are located once, before the loop, and positions are direct-child
        // indices. If either is not a direct child of baseNode, nothing moves.
        CustomTreeNode baseNode = (CustomTreeNode) selectedNode.getFirstChild();
        // inside each group: move single "password" and "login" entries to the end
        // but make sure password is before login
        CustomTreeNode tailcheck = (CustomTreeNode) baseNode.getLastLeaf();
        // will always have at least two - password and login
        CustomTreeNode nextToTailcheck = (CustomTreeNode) tailcheck.getPreviousLeaf();
        int tailPos = -1;
        int finPos = -1;

        if (tailcheck != null) {
            tailPos = baseNode.getIndex(tailcheck);
        }
        if (nextToTailcheck != null) {
            finPos = baseNode.getIndex(nextToTailcheck);
        }

        // for all children: (first group is the attribute group, second is the values group)
        for (int i=0; i< baseNode.getChildCount(); i++){
            CustomTreeNode member = (CustomTreeNode) baseNode.getChildAt(i);

            // should always have a tail position and at least one more position
            // (so that if only two elements will do nothing)
            if (member.isLeaf()) {
                if (tailPos != -1 && finPos != -1) {
                    // Swaps password with the node now at finPos. For example, [password, A, B]
                    // becomes [A, password, B], and nextToTailcheck is re-read so a later swap uses
                    // the current occupant.
                    if (member.getUserObject().toString().equalsIgnoreCase("password")) {
                        int posPwd = baseNode.getIndex(member);
                        baseNode.insert(member, finPos);
                        baseNode.insert(nextToTailcheck, posPwd);
                        // reset nextToTailcheck position,since order of elements changed
                        nextToTailcheck = (CustomTreeNode) baseNode.getChildAt(finPos);
                    } else if (member.getUserObject().toString().equalsIgnoreCase(LOGIN_IDENTIFIER)) {
                        // save current position to be replaced by the login
                        int posL = baseNode.getIndex(member);
                        // Login takes tailPos, and the node that was there fills login's old slot.
                        baseNode.insert(member, tailPos);
                        baseNode.insert(tailcheck, posL);
                        // reset tail position,since order of elements changed
                        tailcheck = (CustomTreeNode) baseNode.getChildAt(tailPos);
                    }
                }
            }
        }
        return selectedNode;
    }
}
