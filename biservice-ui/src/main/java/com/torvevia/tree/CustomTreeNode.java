/*
 * Tree node that adds enabled, duplicate, mandatory and has-value flags, a string id and an
 * instance number to DefaultMutableTreeNode. A disabled node reports no children, which hides its
 * subtree from callers that count children, yet it still reports itself as a non-leaf.
 * CustomRenderer reads the enabled, mandatory and value flags to choose icons.
 */
package com.torvevia.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * Specialized to handle specific tree management 
 */
public class CustomTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    protected boolean enabled;

    protected boolean duplicate;

    protected boolean notDuplicable;
    
    protected boolean mandatory;

    protected boolean hasValue;

    // value for the id of a group
    protected String id = ""; 
    
    /**
     * Instance number, starting at 1, exposed through getintId/setintId.
     */
    protected int instance = 1;

    public CustomTreeNode() {
        this(null, true, true);
    }

    public CustomTreeNode(Object userObject) {
        this(userObject, true, true);
    }

    public CustomTreeNode(Object userObject, boolean allowsChildren) {
        this(userObject, allowsChildren, true);
    }

    public CustomTreeNode(Object userObject, boolean allowsChildren, boolean enabled) {
        super(userObject, allowsChildren);
        this.enabled = enabled;
    }

    public int getChildCount() {
        if (enabled) {
            // Returns 0 while disabled, so a disabled node with three children reports 0 here.
            return super.getChildCount();
        } else {
            return 0;
        }
    }

    public boolean isLeaf() {
        // Uses the real child count, so a disabled node with children is not a leaf even though
        // getChildCount returns 0.
        return (super.getChildCount() == 0);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public boolean isDuplicate() {
        return duplicate;
    }
    
    public void setnotDuplicable(boolean notDuplicable) {
        this.notDuplicable = notDuplicable;
    }

    public boolean isnotDuplicable() {
        return notDuplicable;
    }
    
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
    
    public void setintId(int instance) {
        this.instance = instance;
    } 
    
    public int getintId() {
        return instance;
    }
    
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isMandatory() {
        return mandatory;
    }
    
    public void setValue(boolean hasValue) {
        this.hasValue = hasValue;
    }

    public boolean getValue() {
        return hasValue;
    }
}
