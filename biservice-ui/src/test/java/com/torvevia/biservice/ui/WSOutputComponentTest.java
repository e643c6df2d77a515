/*
 * Checks that WSOutputComponent, built on empty parameters, gives an output tree whose root
 * selects nothing into the updated map, and that generating the tree twice leaves one selection
 * listener.
 */
package com.torvevia.biservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class WSOutputComponentTest
{
    @Test
    public void operationWithoutOutputsShowsARootThatSelectsNothing()
    {
        Map<String, Object> updated = new HashMap<String, Object>();
        WSOutputComponent outputs = new WSOutputComponent(new HashMap<String, Object>(), updated);
        outputs.setDSParameters(new HashMap<String, Object>());
        outputs.generateBlankOutputComponent();
        // the user picks the operation twice
        outputs.generateOutputComponent();
        outputs.generateOutputComponent();
        // The tree is the view of the scroll pane at child index 1 of the output component.
        JTree tree = (JTree) ((JScrollPane) outputs.getOutputComponent().getComponent(1)).getViewport().getView();

        assertEquals(1, tree.getTreeSelectionListeners().length);
        tree.setSelectionPath(new TreePath(tree.getModel().getRoot()));
        assertFalse(updated.containsKey("BIService_OutputParameters"));
    }
}
