/*
 * Checks CustomTree in two stages: createTree turning a nested parameter map into CustomTreeNodes,
 * and the modify, sortTree, reOrder chain applied to a hand-built operation node with filters,
 * login and password.
 */
package com.torvevia.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class CustomTreeTest
{
    private final CustomTree tree = new CustomTree();

    @Test
    public void nodesComeFromValuesMapsAndListsButNotFromDescriptors()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("login", "string");
        map.put("login_attributes", new HashMap<String, Object>(Map.of("minOccurs", "1")));
        map.put("operator_values", Arrays.asList("EQUAL"));
        map.put("unit_values", Arrays.asList("kg", "lb"));
        map.put("unit_values_attributes", "kept for unit_values");
        map.put("filter", new HashMap<String, Object>(Map.of("value", "string")));
        map.put("empty", new HashMap<String, Object>());
        map.put("codes", Arrays.asList("a", null, "b"));
        map.put("none", null);

        // Of the nine keys only four give children: the two _attributes entries, operator_values,
        // the empty map and the null value give none, and list items become children in order with
        // null items dropped. Top-level labels are compared as a set because HashMap order is not
        // fixed.
        CustomTreeNode root = tree.createTree(map, "Service");

        assertEquals("Service", root.getUserObject());
        assertEquals(Set.of("login", "unit_values", "filter", "codes"), new HashSet<String>(labels(root)));
        assertEquals(List.of("kg", "lb"), labels(child(root, "unit_values")));
        assertEquals(List.of("value"), labels(child(root, "filter")));
        assertEquals(List.of("a", "b"), labels(child(root, "codes")));
    }

    @Test
    public void filtersAreGroupedAheadOfPasswordThenLogin()
    {
        CustomTreeNode root = new CustomTreeNode("Service");
        CustomTreeNode method = new CustomTreeNode("GetSalesBlock");
        root.add(method);
        // Names starting with a capital get value and operator children and act as filters; login
        // and password stay leaves.
        for (String name : new String[] { "login", "Year", "password", "Country" })
        {
            CustomTreeNode node = new CustomTreeNode(name);
            if (Character.isUpperCase(name.charAt(0)))
            {
                node.add(new CustomTreeNode("value"));
                node.add(new CustomTreeNode("operator"));
            }
            method.add(node);
        }

        tree.reOrder(tree.sortTree(tree.modify(root)));

        List<String> order = labels(method);
        // Filters come first in either order, then password, then login; Country's own children
        // collapse into one non-duplicable group, Country 1, holding value then operator.
        assertEquals(Set.of("Year", "Country"), new HashSet<String>(order.subList(0, 2)));
        assertEquals(List.of("password", "login"), order.subList(2, 4));
        CustomTreeNode group = child(child(method, "Country"), "Country 1");
        assertTrue(group.isnotDuplicable());
        assertEquals(List.of("value", "operator"), labels(group));
        assertEquals(List.of("Country 1"), labels(child(method, "Country")));
    }

    private static List<String> labels(CustomTreeNode node)
    {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            labels.add(node.getChildAt(i).toString());
        }
        return labels;
    }

    private static CustomTreeNode child(CustomTreeNode node, String label)
    {
        // A missing label gives index -1, so getChildAt throws rather than returning null.
        return (CustomTreeNode) node.getChildAt(labels(node).indexOf(label));
    }
}
