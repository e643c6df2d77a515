package com.torvevia.biservice.ui;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.ui.common.SessionInfo;
import com.torvevia.customds.ui.exception.CDSExtensionException;
import com.torvevia.customds.utils.ParamsSerializer;
import com.torvevia.tree.CustomRenderer;
import com.torvevia.tree.CustomTree;
import com.torvevia.tree.CustomTreeNode;
import com.crystaldecisions.celib.stringhandler.StringHandlerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * Creates the Input panel and generates the appropriate tree.
 *
 */
public class WSInputComponent {
    // Map to store the Input parameters
    private Map<String,Object> dsParameters;
    private JComponent inputComponent = new JPanel();

    // Map to store the BO user-based parameters & BI platform-based parameters
    private Map<String,Object> deserializedMapIn;
    private Map<String,Object> deserializedMapOut;
    private JPasswordField valueField = new JPasswordField();
    private JCheckBox ssoCheckBox;
    private JComboBox booleanComboBox;
    private CustomTreeNode selectedNode;

    // SSO Variables.
    private boolean isSSOEnabled;
    private boolean isEditSettings;
    private boolean isWebIWS;
    private JTree inputTree;

    // Map to store the ValueMap , it is a map of "Path" & its corresponding Value.
    private Map<String,String> ValueMap;
    private Map<String,Object> displayMap;
    private List<CustomTreeNode> deleted;
    private JLabel errorLabel;
    private JPanel textFieldpanel = new JPanel();
    private JLabel textFieldLabel;
    private JPanel buttonPanel;
    private DefaultTreeModel model;

    // Stores 2 Menus for Add/delete(For base node), Duplicate/Delete(For sub nodes))
    private JPopupMenu baseFilterMenu;
    private JPopupMenu subFilterMenu;
    private JButton btnReset;
    private JButton btnResetAll;
    private JButton btnApply;

    // Separator constants
    private static final String VALUE_IDENTIFIER = "#%pv*";
    private static final String VALUE_NODE_IDENTIFIER = "value";
    private static final String MAP_IDENTIFIER = "#%pm*";
    private static final String LOGIN_IDENTIFIER = "login";
    private static final String OPERATOR_IDENTIFIER = "operator";
    private static final String DEL_IDENTIFIER = "#%del*";// to mark a node for deleting
    private static final String EQUAL_OPERATOR = "EQUAL";
    private static final String STAND_ALONE_MODE ="WorkGroup ";

    //Input message is edited here to be displayed in tree
    private JScrollPane inputMesgScrollPane;

    public WSInputComponent(){
        selectedNode = new CustomTreeNode();
        errorLabel = new JLabel();
        textFieldLabel = new JLabel();
        inputTree = new JTree();
        model = new DefaultTreeModel(null);
        ValueMap=new HashMap<String, String>();
        deleted = new ArrayList<CustomTreeNode>();
        ssoCheckBox = new JCheckBox(WSCDSUIHelper.SSO_LABEL);
        booleanComboBox = new JComboBox();
        isSSOEnabled = false;
        isEditSettings = false;
        btnReset = new JButton(WSCDSUIHelper.RESET);
        btnResetAll = new JButton(WSCDSUIHelper.RESET_ALL);
        btnApply = new JButton(WSCDSUIHelper.APPLY);
    }

    public WSInputComponent(Map<String,Object> mapIn, Map<String,Object> mapOut){

        this();
        this.deserializedMapIn = mapIn;
        this.deserializedMapOut = mapOut;

    }

    public Map<String,Object> getDSParameters() {
        return dsParameters;
    }

    public void setDSParameters(Map<String, Object> parameters) {
        this.dsParameters = parameters;
    }

    public JComponent getInputComponent() {
        return inputComponent;
    }

    public void setInputComponent(JComponent inputComponent) {
        this.inputComponent = inputComponent;
    }

    public void setButtonPanel(JPanel buttonPanel) {
        this.buttonPanel = buttonPanel;
    }

    public JComponent getButtonComponent() {
        return buttonPanel;
    }

    public Map<String,String> getValueMap() {
        return ValueMap;
    }

    /* This method is used for disabling all components:
     * it clears the tree and the values and disables the fields and buttons.
     */
    public void disable() {
        if(inputTree != null) {
            inputTree.setModel(new DefaultTreeModel(null));
        }
        if(errorLabel != null) {
            errorLabel.setText("");
        }
        if(valueField != null) {
            valueField.setText("");
            valueField.setEnabled(false);
        }
        if(booleanComboBox != null) {
            booleanComboBox.setSelectedItem(null);
            booleanComboBox.setEnabled(false);
        }

            if(btnApply != null) {
                btnApply.setEnabled(false);
            }
            if(btnReset != null) {
                btnReset.setEnabled(false);
            }
            if(btnResetAll != null) {
                btnResetAll.setEnabled(false);
            }

    }

    /**
     * Updates the Value Map and the tree with the user values stored in the
     * input parameters of the given map.
    */

    public void updateValueMap(Map<String,Object> map,boolean isSettings) {
        WSLogHelper.logInfo(this.getClass(), " entering WSInputComponent updateValueMap method ");
        Map inputMap = new HashMap();
        Map valueMap = new HashMap();
        String sValue = "";

        if (map != null) {
            // get the input parameters out of the map
            inputMap = (Map)map.get("BIService_InputParameters");
            if ( (inputMap != null) && (inputMap.size() > 0)) {
                Map<String,Object> parameters  = (Map<String,Object>)inputMap.get("parameters");
                try {

                    if(isWebIWS) {
                        valueMap = ParamsSerializer.serialize(parameters);
                    } else {
                        valueMap = ParamsSerializer.serialize(inputMap);
                    }
                } catch (Exception se) {
                    WSLogHelper.logError(this.getClass(),"ERROR while serializing a map in getValueMap",null);
                }

                if ( valueMap != null && valueMap.size() > 0 ) {

                    /* This map contains the values set for the input parameters.
                     * Following call transfers the values in value map to the ValueMap
                     */
                    Iterator it = valueMap.entrySet().iterator();
                    String id = "";
                    while ( it.hasNext() ) {

                        Map.Entry pairs = (Map.Entry)it.next();
                        id = pairs.getKey().toString();
                        sValue = (String)pairs.getValue();
                        ValueMap.put(id, sValue);
                    }

                    CustomTreeNode rootNode = (CustomTreeNode)inputTree.getModel().getRoot();
                    String nodePath = "";
                    CustomTreeNode child;
                    String key = "";
                    Object value = null;

                    // Now we traverse through the tree and modify the nodes accordingly with values set by user
                    child = (CustomTreeNode) rootNode.getFirstLeaf();
                    while (child != null) {
                        nodePath = "";

                        //This loop is to get the machine's readable form of the path to a leaf node .
                        TreeNode[] path = child.getPath();
                        for (int j = 0; j < path.length; j++) {
                            nodePath += path[j].toString() + MAP_IDENTIFIER;
                        }
                        nodePath = nodePath.substring(nodePath.indexOf(MAP_IDENTIFIER) +
                                                      MAP_IDENTIFIER.length(),
                                                      nodePath.lastIndexOf(MAP_IDENTIFIER));
                        key = nodePath + VALUE_IDENTIFIER;
                        value = ValueMap.get(key);
                        if (!(value == null)) {
                            if (!child.getUserObject().toString().equalsIgnoreCase(
                                    "password")) {
                                child.setUserObject(child.getUserObject() +
                                                    " : " + "\"" + value +
                                                    "\"");
                            } else {
                                String password =
                                        decryptMessage(value.toString());
                                password = getPasswordString(password.length());
                                child.setUserObject(child.getUserObject() +
                                                    " : " + "\"" + password +
                                                    "\"");
                            }
                            child.setValue(true);
                            model.nodeStructureChanged(child);

                        }
                        child = (CustomTreeNode) child.getNextLeaf();

                    }
                }
            }
        }

        isEditSettings = isSettings;
        WSLogHelper.logInfo(this.getClass(), " exit WSInputComponent updateValueMap method ");
    }

    /*
     * Method called to update the value for a value node in the Input Parameters
     * tree within the value node from the Value Map
     */
    public void updateTree () {

        deleted = new ArrayList<CustomTreeNode> ();
        btnResetAll.setEnabled(true);
        if ((ValueMap != null) && (ValueMap.size() > 0)) {

            Map map = ParamsSerializer.deserialize(ValueMap);
            String key = (String)map.keySet().iterator().next();
            Object item = map.get(key);

            Iterator keys;
            Map<String,String> parameterMap;

            if(item instanceof Map){

                parameterMap =(Map<String,String>) map.get(map.keySet().iterator().next());
            } else {
                parameterMap =(Map<String,String>) map;
            }

            CustomTreeNode node = (CustomTreeNode) inputTree.getModel().getRoot();
            keys = parameterMap.keySet().iterator();
            //While refreshing update the values of the non-duplicated nodes
            Enumeration e = node.children();
            while (e.hasMoreElements()) {

                CustomTreeNode categoryNode = (CustomTreeNode) e.nextElement();
                Enumeration categoryChildren = categoryNode.children();

                while (categoryChildren.hasMoreElements()) {

                    CustomTreeNode crtUserObject = (CustomTreeNode) categoryChildren.nextElement();
                    if (!crtUserObject.isLeaf()) {

                        if(!crtUserObject.isDuplicate()) {
                            CustomTreeNode firstLeaf = (CustomTreeNode) crtUserObject.getFirstChild();
                            updateUserObject(firstLeaf, false);
                        }

                   }

                }

            }

            //For every duplicated key we create a duplicate node
            if (parameterMap != null) {

                while (keys.hasNext()) {

                    key = (String) keys.next();

                    int crtIndex = key.indexOf("!");
                    if (crtIndex > -1) {

                        String userObject = key.substring(0, crtIndex);
                        userObject = userObject.substring(userObject.lastIndexOf("$") + 1, userObject.length());
                        Enumeration categoryRoot = node.children();
                        while (categoryRoot.hasMoreElements()) {

                            CustomTreeNode crtCategoryNode = (CustomTreeNode) categoryRoot.nextElement();
                            Enumeration elements = crtCategoryNode.children();

                            while (elements.hasMoreElements()) {

                                CustomTreeNode crtElement = (CustomTreeNode) elements.nextElement();
                                if ((!crtElement.isLeaf()) && (crtElement.getUserObject().equals(userObject))&& (!crtElement.isDuplicate())) {

                                    CustomTreeNode newCrtElement = duplicate(crtElement);
                                    newCrtElement.setDuplicate(true);
                                    newCrtElement.setId(newCrtElement.getId());
                                    model.insertNodeInto(newCrtElement, crtElement, crtElement.getChildCount());
                                    CustomTreeNode parent = (CustomTreeNode)newCrtElement.getParent();
                                    CustomTreeNode previousCustomTreeNode = (CustomTreeNode)newCrtElement.getPreviousSibling();

                                    if (previousCustomTreeNode != null) {

                                        newCrtElement.setId(previousCustomTreeNode.getId().concat("!"));
                                        newCrtElement.setintId(previousCustomTreeNode.getintId() + 1);

                                    }
                                    String previousNodeName = previousCustomTreeNode.getUserObject().toString();

                                    if(previousNodeName.indexOf(" ") > -1) {

                                        int index = Integer.parseInt(previousNodeName.substring(previousNodeName.indexOf(" ") + 1)) + 1;
                                        newCrtElement.setUserObject(parent.getUserObject().toString().concat(" ").concat(Integer.toString(index)));
                                    }
                                    updateUserObject(newCrtElement, true);
                                    model.nodeStructureChanged(newCrtElement);

                                }

                            }

                        }

                    }

                }

            }

            inputTree.revalidate();

        }

    }

    public void removeDeletedNodes() {

        for (int index = 0; index < deleted.size(); index++) {

            CustomTreeNode crt = deleted.get(index);

            if (crt.isDuplicate()) {

                TreeNode parent = crt.getParent();
                crt.removeFromParent();
                model.nodeStructureChanged(parent);

            }

        }

    }

    private void updateUserObject(CustomTreeNode node, boolean isDuplicateToDelete) {

        Enumeration children = node.children();
        while (children.hasMoreElements()) {

            CustomTreeNode oldLeaf = (CustomTreeNode) children.nextElement();
            String name = oldLeaf.getUserObject().toString();
            CustomTreeNode currentCustomTreeNode = null;
            CustomTreeNode parent = (CustomTreeNode)oldLeaf.getParent();
            String parentLabel = parent.getUserObject().toString();

            while((parent != null) && (parentLabel.indexOf(parent.getUserObject().toString())==0)){
                currentCustomTreeNode = parent;
                parent = (CustomTreeNode) parent.getParent();
            }
            String userObjectOfRoot = oldLeaf.getUserObject().toString();
            if (userObjectOfRoot.indexOf(":") > -1) {

                userObjectOfRoot = userObjectOfRoot.substring(0, userObjectOfRoot.indexOf(":") - 1);

            }
            String mapPartialPath = getSelectedNodePath(currentCustomTreeNode);

            if (mapPartialPath == null) {

                mapPartialPath = userObjectOfRoot;

            } else {

                mapPartialPath += MAP_IDENTIFIER + userObjectOfRoot;

            }
            String fullPath = mapPartialPath.concat(VALUE_IDENTIFIER);
            int currentIndex = fullPath.lastIndexOf(MAP_IDENTIFIER);
            if (currentIndex > -1) {

                fullPath = fullPath.substring(0, currentIndex).concat(((CustomTreeNode)oldLeaf.getParent()).getId()).concat(fullPath.substring(currentIndex, fullPath.length()));

            }
            Object value = ValueMap.get(fullPath);
            if ((value != null) && (!value.toString().equals(""))) {

                name = name + " : " + "\"" + value.toString() + "\"";

            }
            oldLeaf.setUserObject(name);
            model.nodeStructureChanged(oldLeaf);
            if(isDuplicateToDelete) {

                if ((value != null) && (value.toString().equals(DEL_IDENTIFIER))) {

                    if(oldLeaf.getNextSibling() == null) {

                        CustomTreeNode parentNode = (CustomTreeNode)oldLeaf.getParent();

                        if(parentNode != null) {

                            deleted.add(parentNode);

                        }

                    }

                }

            }

            if((name.indexOf(":")> -1) && (oldLeaf.isMandatory())) {

                oldLeaf.setValue(true);

            }

        }

    }

    public void processMissingDSParams() throws CDSExtensionException{

        WSLogHelper.logInfo(this.getClass(), " entering WSInputComponent processMissingDSParams method ");
        errorLabel.setText(WSCDSUIHelper.ENTER_LOGIN_MESSAGE);
        errorLabel.setForeground(Color.RED);
        errorLabel.revalidate();
        WSLogHelper.logInfo(this.getClass(), " exit WSInputComponent processMissingDSParams method ");

    }

    public void free() {

        List<JButton> listButtons = new ArrayList<JButton>();
        listButtons.add(btnApply);
        listButtons.add(btnReset);
        listButtons.add(btnResetAll);

        removeButtonActionListeners(listButtons);

        ActionListener[] booleanListeners = booleanComboBox.getActionListeners();
        for(ActionListener listener : booleanListeners) {

            booleanComboBox.removeActionListener(listener);

        }

        MouseListener[] mouseListeners = inputTree.getMouseListeners();

        for(MouseListener listener : mouseListeners) {

            inputTree.removeMouseListener(listener);

        }

        TreeSelectionListener[] treeListeners = inputTree.getTreeSelectionListeners();
        for(TreeSelectionListener listener : treeListeners) {

            inputTree.removeTreeSelectionListener(listener);
        }

        ItemListener[] itemListeners = ssoCheckBox.getItemListeners();
        for(ItemListener listener : itemListeners) {

            ssoCheckBox.removeItemListener(listener);

        }

        KeyListener[] keyListeners = valueField.getKeyListeners();
        for(KeyListener listener : keyListeners) {

            valueField.removeKeyListener(listener);

        }

        inputComponent.removeAll();

        btnApply = null;
        btnReset = null;
        btnResetAll = null;
        booleanComboBox = null;
        inputTree = null;
        ssoCheckBox = null;
        valueField = null;
        inputComponent = null;

    }

    private void removeButtonActionListeners(List<JButton> listButton) {

        for(JButton button : listButton){

            ActionListener[] listeners = button.getActionListeners();

            for (ActionListener listener : listeners) {
                button.removeActionListener(listener);
            }

       }

    }

    public void generateButtonPanel() {


        textFieldpanel = new JPanel();
        textFieldpanel.setLayout(new GridLayout(1,1));

        valueField.setPreferredSize(new Dimension(130,25));
        valueField.setMinimumSize(new Dimension(130,25));
        valueField.setEnabled(false);
        valueField.setText("");
        valueField.setMaximumSize(new Dimension (130, 25));
        valueField.setEchoChar('\u0000');
        textFieldpanel.add(valueField);
        textFieldpanel.setAlignmentX(Component.RIGHT_ALIGNMENT);


        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.LINE_AXIS));
        btnReset = new JButton(WSCDSUIHelper.RESET);
        btnResetAll = new JButton(WSCDSUIHelper.RESET_ALL);
        btnApply = new JButton(WSCDSUIHelper.APPLY);
        btnApply.setEnabled(false);
        btnReset.setEnabled(false);
        btnResetAll.setEnabled(false);
        ResetListener rl = new ResetListener();
        btnReset.addActionListener(rl);
        btnReset.addKeyListener(rl);
        ResetAllListener ral = new ResetAllListener();
        btnResetAll.addActionListener(ral);
        btnResetAll.addKeyListener(ral);
        ApplyListener al = new ApplyListener();
        btnApply.addActionListener(al);
        btnApply.addKeyListener(al);
        buttonPanel.add(btnApply);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(btnReset);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(btnResetAll);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel,BoxLayout.LINE_AXIS));
        textFieldLabel.setText(WSCDSUIHelper.ENTER_VALUE);
        textFieldLabel.setMinimumSize(new Dimension(70,25));
        labelPanel.add(textFieldLabel);
        labelPanel.setMinimumSize(new Dimension(70,25));

        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BoxLayout(newPanel,BoxLayout.LINE_AXIS));
        newPanel.add(labelPanel);
        newPanel.add(Box.createHorizontalStrut(4));
        newPanel.add(textFieldpanel);
        newPanel.add(Box.createHorizontalStrut(10));
        newPanel.add(buttonPanel);

        this.setButtonPanel(newPanel);

    }

    public void generateInputComponent(final SessionInfo sessInfo,boolean isSettings) {

        WSLogHelper.logInfo(this.getClass(), " entering WSInputComponent generateInputComponent method ");
        isEditSettings = isSettings;

        for(String key: ValueMap.keySet()){
            ValueMap.put(key, "");
        }
        // Flag to determine if the datasource is webi web service or UNV
        isWebIWS=Boolean.parseBoolean((deserializedMapIn.get("BIService_WebiWS")).toString());

        // Storing the SSO AuthType the first time.
        if(!isEditSettings) {
            deserializedMapOut.put("BIService_SSO_AuthType",Boolean.toString(isSSOEnabled));
        }
        //Get the input parameter map out of input
        Map<String,Object> input  = (Map<String,Object>)dsParameters.get("input");

        if(input!=null) {
            if(isWebIWS)
                displayMap = (Map)input.get("parameters");
            else
                displayMap = input;

            String id=deserializedMapOut.get("BIService_Name").toString();
            String sessionId=null;
            CustomTree customTree=new CustomTree();
            CustomTreeNode crtNode = customTree.createTree(displayMap, id);

            if (crtNode.getChildCount() > 0 ) {

                if(isWebIWS)
                    crtNode = customTree.sortTree(customTree.modify(crtNode));

                if (isWebIWS)
                    crtNode = customTree.reOrder(crtNode);

                model = new DefaultTreeModel(crtNode);
                inputTree.setModel(model);

                this.setMandatoryNodesIcon(displayMap, crtNode);

                // In edit Datasource, in workgroup mode, SSO is not allowed
                if(sessInfo !=null) {
                    sessionId=sessInfo.getSessionID();
                }
                if (( sessionId !=null) && (sessionId.equalsIgnoreCase(STAND_ALONE_MODE))) {
                    ssoCheckBox.setEnabled(false);
                }
                else {
                    ssoCheckBox.setEnabled(true);
                }

                if(isWebIWS)
                    addPopupmenu();

                inputTree.addMouseListener(new MouseAdapter(){

                    public void mousePressed(MouseEvent e) {

                        showPopup(e);

                    }

                    public void mouseReleased(MouseEvent e) {

                        showPopup(e);

                    }

                    private void showPopup(MouseEvent e) {

                        if (e.isPopupTrigger()){

                            TreePath selPath = inputTree.getPathForLocation(e.getX(), e.getY());
                            inputTree.setSelectionPath(selPath);
                            if (selPath != null) {

                                selectedNode = (CustomTreeNode)selPath.getLastPathComponent();

                            }

                            //Disable popup in case the selected node is root or is leaf or the selected node is above base level
                            if ((selectedNode== null) || (selectedNode.isRoot()) || (selectedNode.isLeaf())||(selectedNode.getLevel()<2)) {

                                return;

                            } else {

                                if ((selectedNode.isDuplicate())||(selectedNode.isnotDuplicable())) {

                                    baseFilterMenu.getComponent(1).setEnabled(true);

                                } else {

                                    baseFilterMenu.show(inputTree, e.getX(), e.getY());
                                    baseFilterMenu.getComponent(1).setEnabled(false);

                                }

                                if (selectedNode.isnotDuplicable()) {

                                    subFilterMenu.show(inputTree, e.getX(), e.getY());
                                    subFilterMenu.getComponent(1).setEnabled(false);

                                } else {

                                    subFilterMenu.getComponent(1).setEnabled(true);

                                }

                                if (selectedNode.isDuplicate()) {

                                    subFilterMenu.show(inputTree, e.getX(), e.getY());

                                }

                            }

                        }

                    }

                });

                SelectionListener selectionListener=new SelectionListener();
                inputTree.addTreeSelectionListener(selectionListener);

                ssoCheckBox.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent arg0) {

                        errorLabel.setText("");

                        CustomTreeNode rootNode=(CustomTreeNode)inputTree.getModel().getRoot();
                        CustomTreeNode child = (CustomTreeNode) rootNode.getFirstLeaf();

                        // SSO is selected: the login and password nodes are disabled
                        if(arg0.getStateChange()==ItemEvent.SELECTED){
                            isSSOEnabled = true;
                            inputTree.clearSelection();
                            while (child != null) {

                                if ((child.getUserObject().toString().indexOf(LOGIN_IDENTIFIER) > -1) ||
                                    (child.getUserObject().toString().indexOf("password") > -1)) {

                                    child.setEnabled(false);

                                }
                                child = (CustomTreeNode) child.getNextLeaf();

                            }

                        } else {
                            // SSO is unchecked: the login and password nodes are enabled again.
                            isSSOEnabled = false;
                            inputTree.clearSelection();
                            while (child != null) {

                                if ((child.getUserObject().toString().indexOf(LOGIN_IDENTIFIER) > -1) ||
                                    (child.getUserObject().toString().indexOf("password") > -1)) {
                                    child.setEnabled(true);
                                }
                                child = (CustomTreeNode) child.getNextLeaf();

                            }

                        }
                        valueField.setEnabled(false);
                        btnApply.setEnabled(false);
                        btnReset.setEnabled(false);
                        deserializedMapOut.put("BIService_SSO_AuthType",Boolean.toString(isSSOEnabled));
                        inputTree.repaint();
                    }

                });

                valueField.addKeyListener(new KeyAdapter() {

                    public void keyPressed(KeyEvent e) {

                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            String value = new String(valueField.getPassword());
                            boolean isPassword = false;
                            String userObject = selectedNode.getUserObject().toString();

                            String userObjectOfRoot = selectedNode.getUserObject().toString();
                            int index = userObjectOfRoot.indexOf(":");
                            if (index > -1) {
                                userObjectOfRoot = userObjectOfRoot.substring(0, index - 1);
                            }

                            if (userObject.toLowerCase(Locale.ENGLISH).indexOf("password") == -1) {
                                userObjectOfRoot = userObjectOfRoot + " : " + "\"" + value + "\"";
                                selectedNode.setUserObject(userObjectOfRoot);
                                model.nodeStructureChanged(selectedNode);
                            } else {
                                if (value!=null) {

                                    isPassword = true;

                                }
                                int valueLength = value.length();
                                String passwordString = getPasswordString(valueLength);
                                userObjectOfRoot = userObjectOfRoot + " : " + "\"" + passwordString + "\"";
                                selectedNode.setUserObject(userObjectOfRoot);
                                model.nodeStructureChanged(selectedNode);

                            }
                            String mapValue = value;
                            if(isPassword) {

                                mapValue = encryptMessage(value);

                            }
                            insertToMap(mapValue, selectedNode, true);
                            String path = getSelectedNodePath(selectedNode);
                            if (path != null && path.endsWith(LOGIN_IDENTIFIER)) {

                                deserializedMapOut.put("BIService_Login", value);
                                errorLabel.setText("");

                            }
                            valueField.setText(value);
                            if ((selectedNode != null) && (selectedNode.isMandatory())) {

                                selectedNode.setValue(true);

                            }
                            btnApply.setEnabled(false);
                            btnReset.setEnabled(true);
                            btnResetAll.setEnabled(true);
                            valueField.setEnabled(false);

                        } else  {

                            btnApply.setEnabled(true);

                        }

                    }

                });
                inputTree.setVisible(true);
                inputComponent.revalidate();

            } else {

                this.setInputComponent(new JPanel());
                inputComponent.revalidate();

            }

        } else {

            inputComponent.removeAll();
            this.setInputComponent(new JPanel());
            inputComponent.revalidate();

        }

        if ((isEditSettings) && ((deserializedMapIn.get("BIService_SSO_AuthType")) != null) &&
            ((deserializedMapIn.get("BIService_SSO_AuthType")).toString().equalsIgnoreCase("true"))) {

            if(ssoCheckBox.isSelected()) {

                ssoCheckBox.setSelected(true);
                CustomTreeNode node=(CustomTreeNode)inputTree.getModel().getRoot();
                CustomTreeNode child = (CustomTreeNode) node.getFirstLeaf();
                while (child != null) {

                    if ((child.getUserObject().toString().indexOf(LOGIN_IDENTIFIER) > -1) ||
                        (child.getUserObject().toString().equalsIgnoreCase("password"))) {

                        child.setEnabled(false);

                    }
                    child = (CustomTreeNode) child.getNextLeaf();

                }

            } else {

                ssoCheckBox.setSelected(true);

            }

        }

        WSLogHelper.logInfo(this.getClass(),  " exit WSInputComponent generateInputComponent method ");

    }

    private String getPasswordString(int length) {

        StringBuffer stringBuffer = new StringBuffer();

        for(int counter = 0; counter < length; counter++) {

            stringBuffer.append("*");

        }

        return stringBuffer.toString();

    }

    private void setMandatoryNodesIcon(Map<String,Object> mapIn, CustomTreeNode crtNode) {

        CustomTreeNode next = null;
        CustomTreeNode finalizedNode = null;
        String nodeName = null;

        if (mapIn != null){

            Map<String,String> valueMap = new HashMap<String,String>();
            try{

                valueMap = ParamsSerializer.serialize(mapIn);

            }catch(Exception e){
                WSLogHelper.logError(this.getClass(),"ERROR while serializing a map in setMandatoryNodesIcon",null);
            }

            if(crtNode.getChildCount() > 0 ) {

                next = (CustomTreeNode)crtNode.getFirstChild();
                while(next != null) {

                    Enumeration children = next.children();
                    while(children.hasMoreElements()) {

                        CustomTreeNode nextChild = (CustomTreeNode)children.nextElement();
                        String nextChildName = nextChild.getUserObject().toString();

                        if (nextChild.getLevel() > 1) {

                            finalizedNode = null;
                            CustomTreeNode aux = (CustomTreeNode)nextChild.getParent();
                            String crtPathAux = aux.getUserObject().toString();

                            while((aux != null) && (crtPathAux.indexOf(aux.getUserObject().toString()) == 0)) {

                                finalizedNode = aux;
                                aux = (CustomTreeNode)aux.getParent();

                            }

                            nodeName = null;
                            if (finalizedNode != null) {

                                String internalPath = getSelectedNodePath(finalizedNode);
                                nodeName = internalPath.concat(MAP_IDENTIFIER).concat(nextChildName);

                            } else {

                                nodeName = getSelectedNodePath(nextChild);

                            }

                            if (nodeName != null) {

                                String path = nodeName.concat("_attributes").concat(MAP_IDENTIFIER.concat("minOccurs").concat(VALUE_IDENTIFIER));
                                    if (valueMap.containsKey(path)) {

                                        int i = Integer.parseInt(valueMap.get(path));
                                        if (i == 1) {

                                            nextChild.setMandatory(true);

                                        }

                                    }

                            }

                     }
                    if (!next.isLeaf()) {

                        this.setMandatoryNodesIcon(mapIn, next);

                    }

                 }

                    next = (CustomTreeNode)next.getNextSibling();

            }

         }

       }

    }

    private void addPopupmenu() {

        this.baseFilterMenu = new JPopupMenu();
        this.subFilterMenu = new JPopupMenu();
        JMenuItem addItem = new JMenuItem(WSCDSUIHelper.ADD_NODE);
        JMenuItem deleteItem = new JMenuItem(WSCDSUIHelper.DELETE_NODE);
        JMenuItem deleteDuplicateItem = new JMenuItem(WSCDSUIHelper.DELETE_NODE);
        JMenuItem copyItem = new JMenuItem(WSCDSUIHelper.COPY_NODE);
        baseFilterMenu.add(addItem);
        baseFilterMenu.add(deleteItem);
        baseFilterMenu.setPopupSize(100, 40);
        subFilterMenu.add(copyItem);
        subFilterMenu.add(deleteDuplicateItem);
        subFilterMenu.setPopupSize(100, 40);

        addItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                CustomTreeNode tree = (CustomTreeNode)selectedNode.getParent();
                CustomTreeNode newNode = duplicate(selectedNode);

                if(selectedNode.isMandatory()){

                    newNode.setMandatory(true);

                }

                newNode.setDuplicate(true);
                newNode.setId(newNode.getId());

                if(!selectedNode.isDuplicate()){

                    model.insertNodeInto(newNode,selectedNode,
                                         selectedNode.getChildCount());
                    TreeNode[] nodes = model.getPathToRoot(newNode);
                    TreePath path = new TreePath(nodes);
                    inputTree.scrollPathToVisible(path);
                    model.nodeStructureChanged(selectedNode);

                }

                CustomTreeNode parent = (CustomTreeNode)newNode.getParent();
                CustomTreeNode previousCustomTreeNode = (CustomTreeNode)newNode.getPreviousSibling();
                if (previousCustomTreeNode != null) {

                    newNode.setId(previousCustomTreeNode.getId().concat("!"));
                    newNode.setintId(previousCustomTreeNode.getintId() + 1);

                }
                String previousNodeName = previousCustomTreeNode.getUserObject().toString();

                if(previousNodeName.indexOf(" ") > -1) {

                    int index = Integer.parseInt(previousNodeName.substring(previousNodeName.indexOf(" ") + 1)) + 1;
                    newNode.setUserObject(parent.getUserObject().toString().concat(" ").concat(Integer.toString(index)));
                    model.nodeStructureChanged(newNode);

                }

            }

        });

        deleteDuplicateItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                Enumeration children = selectedNode.children();
                while (children.hasMoreElements())
                {

                    CustomTreeNode leaf = (CustomTreeNode) children.nextElement();
                    insertToMap(null, leaf, false);

                }

                if (selectedNode.getParent() != null) {

                    if(selectedNode.isDuplicate()) {
                        model.removeNodeFromParent(selectedNode);
                    }

                }

                if(ValueMap.size()== 0) {

                    btnResetAll.setEnabled(false);

                }

            }

        });

        copyItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                CustomTreeNode parent = (CustomTreeNode)selectedNode.getParent();
                CustomTreeNode newNode = copy(selectedNode);
                newNode.setDuplicate(true);
                newNode.setId(newNode.getId());
                model.insertNodeInto(newNode,parent, parent.getChildCount());

                TreeNode[] nodes = model.getPathToRoot(newNode);
                TreePath path = new TreePath(nodes);
                inputTree.scrollPathToVisible(path);
                model.nodeStructureChanged(selectedNode);
                CustomTreeNode refParent = (CustomTreeNode)newNode.getParent();
                CustomTreeNode previousCustomTreeNode = (CustomTreeNode)newNode.getPreviousSibling();

                if (previousCustomTreeNode != null) {

                    newNode.setId(previousCustomTreeNode.getId().concat("!"));
                    newNode.setintId(previousCustomTreeNode.getintId() + 1);

                }
                String previousNodeName = previousCustomTreeNode.getUserObject().toString();

                if(previousNodeName.indexOf(" ") > -1) {

                    int index = Integer.parseInt(previousNodeName.substring(previousNodeName.indexOf(" ") + 1)) + 1;
                    newNode.setUserObject(refParent.getUserObject().toString().concat(" ").concat(Integer.toString(index)));
                    model.nodeStructureChanged(newNode);

                }

                Enumeration categories = newNode.children();

                while (categories.hasMoreElements())
                {

                    CustomTreeNode category = (CustomTreeNode) categories.nextElement();
                    String nodeName = category.getUserObject().toString();
                    String value = null;

                    if(nodeName.indexOf(":")>-1) {

                        value=nodeName.substring(nodeName.indexOf(":")+1,nodeName.length());
                        value = value.substring(value.indexOf("\"")+1,value.lastIndexOf("\""));

                    }

                    insertToMap(value,category,true);

                }

                categories = newNode.children();
                while (categories.hasMoreElements())
                {

                    CustomTreeNode category = (CustomTreeNode) categories.nextElement();
                    String nodeName = category.getUserObject().toString();
                    if(category.isMandatory()) {

                        if(nodeName.indexOf(":")>-1) {

                            category.setValue(true);

                        } else {

                            category.setValue(false);

                        }

                    }

                }

            }

        });

    }

    private String getSelectedNodePath(CustomTreeNode selectedNode) {

        String selectedNodePath = null;

        if (selectedNode != null)
        {

            Object[] nodes = selectedNode.getPath();
            if (selectedNode.getParent() != null)
            {

                // the leading root segment is cut off below
                for (int i = 0; i < nodes.length; i++)
                {

                    selectedNodePath = selectedNodePath + nodes[i].toString() +
                                       MAP_IDENTIFIER;

                }

                if (selectedNodePath != null)
                {

                    selectedNodePath = selectedNodePath.substring(selectedNodePath.indexOf(MAP_IDENTIFIER) +
                                                                  MAP_IDENTIFIER.length(), selectedNodePath.length() -
                                                                  MAP_IDENTIFIER.length());
                    if (selectedNodePath.indexOf(":") > -1) {

                        selectedNodePath = selectedNodePath.substring(0, selectedNodePath.indexOf(":") - 1);
                    }
                }
            }
        } else {

            if (WSLogHelper.isDebugEnabled(this.getClass())) {

                WSLogHelper.logDebug(this.getClass(),"Selected Node is null");

            }

        }
        return selectedNodePath;

    }

    public CustomTreeNode duplicate(CustomTreeNode crtRoot) {

        CustomTreeNode toReturn = new CustomTreeNode(crtRoot.getUserObject());
        Enumeration children = ((CustomTreeNode)crtRoot.getFirstChild()).children();

        while (children.hasMoreElements())
        {

            CustomTreeNode leaf = (CustomTreeNode) children.nextElement();
            if (leaf.isLeaf())
            {

                String nm = leaf.getUserObject().toString();
                if (nm.indexOf(":") > -1) {

                    nm = nm.substring(0, nm.indexOf(":") - 1);

                }
                CustomTreeNode aux = new CustomTreeNode(nm);
                if(leaf.getChildCount() > 0 )
                {

                    toReturn.add(duplicate(leaf));

                } else {

                    toReturn.add(aux);

                }
                if(leaf.isMandatory()){

                    aux.setMandatory(true);

                }

            }

        }
        toReturn.setDuplicate(true);

        return toReturn;

    }

    public CustomTreeNode copy(CustomTreeNode crtRoot) {

        CustomTreeNode toReturn = new CustomTreeNode(crtRoot.getUserObject());
        Enumeration children = crtRoot.children();

        while (children.hasMoreElements())
        {

            CustomTreeNode leaf = (CustomTreeNode) children.nextElement();
            if (leaf.isLeaf())
            {

                String nm = leaf.getUserObject().toString();
                CustomTreeNode aux = new CustomTreeNode(nm);
                if(leaf.getChildCount() > 0 )
                {

                    toReturn.add(copy(leaf));

                } else {

                    toReturn.add(aux);

                }
                if(leaf.isMandatory()){

                    aux.setMandatory(true);

                }

            }

        }
        toReturn.setDuplicate(true);

        return toReturn;
    }

    private void insertToMap(String value, CustomTreeNode leaf, boolean toInsert)
    {

        CustomTreeNode current = null;
        CustomTreeNode parent = (CustomTreeNode)leaf.getParent();
        String parentLabel = parent.getUserObject().toString();

        while((parent != null) && (parentLabel.indexOf(parent.getUserObject().toString())==0)){

            current = parent;
            parent= (CustomTreeNode)parent.getParent();

        }

        String userObjectOfRoot = leaf.getUserObject().toString();
        if (userObjectOfRoot.indexOf(":") > -1)
        {

            userObjectOfRoot = userObjectOfRoot.substring(0, userObjectOfRoot.indexOf(":") - 1);

        }
        String mapPartialPath = getSelectedNodePath(current);
        if (mapPartialPath == null)
        {

            mapPartialPath = userObjectOfRoot;

        } else {

            mapPartialPath = mapPartialPath + MAP_IDENTIFIER + userObjectOfRoot;

        }
        String fullPath = mapPartialPath.concat(VALUE_IDENTIFIER);
        int currentIndex = fullPath.lastIndexOf(MAP_IDENTIFIER);

        if (currentIndex > -1)
        {

            fullPath = fullPath.substring(0, currentIndex).concat(((CustomTreeNode)leaf.getParent()).getId()).concat(fullPath.substring(currentIndex, fullPath.length()));

        }
        if (toInsert)
        {

            ValueMap.put(fullPath,value);

        } else {
            ValueMap.put(fullPath, DEL_IDENTIFIER);
        }

        if ((this.isWebIWS) && (fullPath.indexOf(VALUE_NODE_IDENTIFIER) > -1)) {

            String aux = fullPath.substring(0, fullPath.indexOf(VALUE_NODE_IDENTIFIER)).concat(OPERATOR_IDENTIFIER).concat(VALUE_IDENTIFIER);
            if((ValueMap.get(aux) == null) || ("".equals(ValueMap.get(aux)))) {
                ValueMap.put(aux, EQUAL_OPERATOR);
            }

        }

    }

    private String encryptMessage(String inputMessage) {

        if(inputMessage==null)
            return null;

        String crtPackValue = StringHandlerFactory.getDefaultStringHandler().pack(inputMessage);
        if(crtPackValue == null)
        {

            return inputMessage;

        } else {

            return crtPackValue;

        }

    }

    private String decryptMessage(String inputMessage){

        if(inputMessage==null)
            return null;

        String crtUnpackValue = StringHandlerFactory.getDefaultStringHandler().unpack(inputMessage);
        if(crtUnpackValue == null){
            return inputMessage;
        } else {
            return crtUnpackValue;
        }
    }

    public void clearSelection() {

        ValueMap.clear();

    }

    public void generateBlankInputComponent(boolean isSettings) {

        inputTree.setModel(model);
        CustomRenderer renderer = new CustomRenderer();
        inputTree.setCellRenderer(renderer);
        inputTree.setEditable(false);
        inputTree.setMinimumSize(new Dimension(200,100 ));
        inputTree.setVisible(false);
        inputTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        inputTree.setShowsRootHandles(true);
        inputMesgScrollPane = new JScrollPane(inputTree);
        inputMesgScrollPane.setMinimumSize(new Dimension(220,  120));
        inputMesgScrollPane.setBackground(Color.WHITE);
        errorLabel.setText("");
        errorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        JPanel headerPanel = new JPanel();
        ssoCheckBox.setEnabled(false);
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(ssoCheckBox,BorderLayout.LINE_START);
        headerPanel.add(Box.createHorizontalStrut(10),BorderLayout.CENTER);
        headerPanel.add(errorLabel,BorderLayout.LINE_END);

        JLabel inputMsgLabel = new JLabel(WSCDSUIHelper.INPUT_MESSAGE_LABEL);
        JPanel inputMsgLabelPanel = new JPanel();
        inputMsgLabelPanel.add(inputMsgLabel);
        inputComponent.removeAll();

        if(isSettings) {

            inputComponent.setLayout(new BorderLayout());
            inputComponent.add(headerPanel,BorderLayout.NORTH);
            inputComponent.add(inputMesgScrollPane,BorderLayout.CENTER);

        } else {

            inputComponent.setLayout(new BoxLayout(inputComponent,BoxLayout.Y_AXIS));
            inputComponent.add(inputMsgLabelPanel);
            inputComponent.add(inputMesgScrollPane);
            inputComponent.add(Box.createVerticalStrut(5));

        }
        inputComponent.setVisible(true);
        this.setInputComponent(inputComponent);

    }

    private class ApplyListener implements ActionListener, KeyListener {

        public void actionPerformed(ActionEvent e) {

            if (e.getSource() instanceof JButton) {

                doApply();
            }

        }

        public void keyPressed(KeyEvent e) {

            if (e.getKeyCode() == KeyEvent.VK_ENTER) {

                doApply();

            }

        }

        private void doApply() {

            if(selectedNode != null) {

                String value = new String(valueField.getPassword());
                boolean isPassword = false;
                String userObject = selectedNode.getUserObject().toString();

                String userObjectOfRoot = selectedNode.getUserObject().toString();
                int index = userObjectOfRoot.indexOf(":");
                if (index > -1) {

                    userObjectOfRoot = userObjectOfRoot.substring(0, index - 1);

                }

                if (userObject.toLowerCase(Locale.ENGLISH).indexOf("password") == -1) {

                    userObjectOfRoot = userObjectOfRoot + " : " + "\"" + value + "\"";
                    selectedNode.setUserObject(userObjectOfRoot);
                    model.nodeStructureChanged(selectedNode);

                } else {

                    if (value!=null) {

                        isPassword = true;

                    }
                    int valueLength = value.length();
                    String passwordString = getPasswordString(valueLength);
                    userObjectOfRoot = userObjectOfRoot + " : " + "\"" + passwordString + "\"";
                    selectedNode.setUserObject(userObjectOfRoot);
                    model.nodeStructureChanged(selectedNode);

                }

                String mapValue = value;
                if (isPassword) {

                    mapValue = encryptMessage(value);

                }

                insertToMap(mapValue, selectedNode, true);
                String path = getSelectedNodePath(selectedNode);

                if( path != null && path.endsWith(LOGIN_IDENTIFIER) ) {

                    deserializedMapOut.put("BIService_Login", value);
                    errorLabel.setText("");

                }
                valueField.setEnabled(true);
                valueField.setText(value);
                if ((selectedNode != null) && (selectedNode.isMandatory())) {

                    selectedNode.setValue(true);

                }

                btnReset.setEnabled(true);
                btnResetAll.setEnabled(true);
                btnApply.setEnabled(false);

            } else {

                if (WSLogHelper.isDebugEnabled(this.getClass())) {

                    WSLogHelper.logDebug(this.getClass(),"Selected Node is null");

                }

            }

        }

        public void keyReleased(KeyEvent e) {


        }

        public void keyTyped(KeyEvent e) {


        }

    }

    private class ResetAllListener implements ActionListener, KeyListener {

        public void actionPerformed(ActionEvent e) {

            if (e.getSource() instanceof JButton) {

                doResetAll();

            }

        }

        private void doResetAll() {

            // Clears the values of the Map
            if (ValueMap != null) {

                for (String ID: ValueMap.keySet()) {

                    ValueMap.put(ID, "");

                }

            }
            inputTree.clearSelection();
            CustomTreeNode node = (CustomTreeNode)model.getRoot();
            CustomTreeNode child = (CustomTreeNode) node.getFirstLeaf();
            String nodeName;
            while (child != null)
            {

                nodeName = child.getUserObject().toString();
                if (nodeName.indexOf(":") > -1)
                {

                    nodeName = nodeName.substring(0, nodeName.indexOf(":") - 1);

                }
                child.setUserObject(nodeName);
                if (child.isMandatory()) {

                    child.setValue(false);

                }
                model.nodeStructureChanged(child);
                child = (CustomTreeNode) child.getNextLeaf();

            }

            deserializedMapOut.put("BIService_Login", "");
            valueField.setText("");
            valueField.setEnabled(false);
            booleanComboBox.setSelectedIndex(-1);
            booleanComboBox.setEnabled(false);
            btnResetAll.setEnabled(false);
            btnReset.setEnabled(false);
            btnApply.setEnabled(false);
            inputTree.clearSelection();
            inputTree.revalidate();

        }

        public void keyPressed(KeyEvent e) {

            if (e.getKeyCode() == KeyEvent.VK_ENTER) {

                doResetAll();

            }

        }

        public void keyReleased(KeyEvent e) {


        }

        public void keyTyped(KeyEvent e) {


        }
    }

    private class ResetListener implements ActionListener, KeyListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JButton) {
                doReset();
            }
        }

        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                doReset();
            }
        }

        private void doReset() {

            if (selectedNode!= null) {

                if (selectedNode.isLeaf())
                {

                    CustomTreeNode current = null;
                    CustomTreeNode parent = (CustomTreeNode)selectedNode.getParent();
                    String parentLabel = parent.getUserObject().toString();

                    while((parent != null) && (parentLabel.indexOf(parent.getUserObject().toString())==0)){

                        current = parent;
                        parent= (CustomTreeNode)parent.getParent();

                    }

                    String node = selectedNode.getUserObject().toString();
                    if (node.indexOf(":") > -1) {

                        node = node.substring(0, node.indexOf(":") - 1);

                    }
                    selectedNode.setUserObject(node);
                    model.nodeStructureChanged(selectedNode);
                    String mapPartialPath = getSelectedNodePath(current);
                    if (mapPartialPath != null)
                    {

                        String fullPath = mapPartialPath + MAP_IDENTIFIER + node;
                        fullPath = fullPath.concat(VALUE_IDENTIFIER);

                        int currentIndex = fullPath.lastIndexOf(MAP_IDENTIFIER);
                        if (currentIndex > -1)
                        {

                            fullPath = fullPath.substring(0, currentIndex).concat(((CustomTreeNode)selectedNode.getParent()).getId()).
                                       concat(fullPath.substring(currentIndex, fullPath.length()));

                        }
                        if (ValueMap.containsKey(fullPath))
                        {

                            ValueMap.put(fullPath, "");

                        }
                        if (fullPath.indexOf(OPERATOR_IDENTIFIER) > -1) {

                            String aux = fullPath.substring(0, fullPath.indexOf(OPERATOR_IDENTIFIER)).concat(VALUE_NODE_IDENTIFIER).concat(VALUE_IDENTIFIER);

                            if((ValueMap.get(aux) != null) && (!"".equals(ValueMap.get(aux)))) {
                                ValueMap.put(fullPath, EQUAL_OPERATOR);
                            }

                        } else {

                            if (fullPath.indexOf(VALUE_NODE_IDENTIFIER) > -1) {

                                String aux = fullPath.substring(0, fullPath.indexOf(VALUE_NODE_IDENTIFIER)).concat(OPERATOR_IDENTIFIER).concat(VALUE_IDENTIFIER);
                                ValueMap.put(aux, "");

                            }

                        }

                    }
                    if (selectedNode.isMandatory())
                    {

                        selectedNode.setValue(false);
                        if ((selectedNode.getUserObject() != null) && (selectedNode.getUserObject().toString().equalsIgnoreCase(VALUE_NODE_IDENTIFIER)))
                        {

                            CustomTreeNode neighbour = (CustomTreeNode)selectedNode.getNextSibling();
                            String name = neighbour.getUserObject().toString();
                            if (name.indexOf(":") > -1)
                            {

                                name = name.substring(0, name.indexOf(":") - 1);
                                neighbour.setUserObject(name);

                            }
                            neighbour.setValue(false);

                        }

                    }
                    if(node.indexOf(LOGIN_IDENTIFIER) > -1) {

                        deserializedMapOut.put("BIService_Login", "");

                    }

                    boolean empty = true;
                    if (ValueMap.size() == 0) {
                        btnResetAll.setEnabled(false);

                    } else {

                        Iterator iter = ValueMap.values().iterator();
                        while(iter.hasNext())
                        {

                            String value = (String)iter.next();
                            if ((value != null) && (!value.equals(""))) {

                                empty = false;

                            }

                        }

                    }
                    if(empty) {
                        btnResetAll.setEnabled(false);
                    }

                    valueField.setText("");
                    booleanComboBox.setSelectedIndex(-1);
                    if(textFieldpanel.getComponent(0) == booleanComboBox)
                        booleanComboBox.requestFocusInWindow();
                    else
                        valueField.requestFocusInWindow();
                    valueField.setEnabled(true);
                    booleanComboBox.setEnabled(true);
                    btnReset.setEnabled(false);
                    btnApply.setEnabled(false);

                } else {
                    if (WSLogHelper.isDebugEnabled(this.getClass())) {
                        WSLogHelper.logDebug(this.getClass(),"Selected Node is null");
                    }
                }
            }

        }

        public void keyReleased(KeyEvent e) {}
        public void keyTyped(KeyEvent e) {}
    }

    class BooleanSelectionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            if (e.getSource() instanceof JComboBox) {

                String value= (String) ((JComboBox)e.getSource()).getSelectedItem();

                if(selectedNode != null) {

                    String userObject1 = selectedNode.getUserObject().toString();
                    int index1 = userObject1.indexOf(":");
                    if (index1 > -1) {

                        userObject1 = userObject1.substring(0, index1 - 1);

                    }
                    if (value != null) {
                        userObject1 = userObject1 + " : " + "\"" + value + "\"";
                    }
                    if ((userObject1.indexOf("password") == -1) && (userObject1.indexOf("Password") == -1) ) {
                        selectedNode.setUserObject(userObject1);
                    }
                    model.nodeStructureChanged(selectedNode);
                    insertToMap(value, selectedNode, true);
                    if ((selectedNode != null) && (selectedNode.isMandatory())) {
                        selectedNode.setValue(true);
                    }

                    btnResetAll.setEnabled(true);
                }

                else {

                                    if (WSLogHelper.isDebugEnabled(this.getClass())) {
                                    WSLogHelper.logDebug(this.getClass(),"Selected Node is null");}
                }
            }
        }
    }

    class SelectionListener implements TreeSelectionListener{

        public void valueChanged(TreeSelectionEvent e) {

            JTree tree = (JTree) e.getSource();
            selectedNode= (CustomTreeNode) tree.getLastSelectedPathComponent();
            if ( selectedNode != null ) {

            updateBottomPanel();

            if ( selectedNode.isLeaf() ) {

            CustomTreeNode currentCustomTreeNode = null;
            CustomTreeNode parent = (CustomTreeNode)selectedNode.getParent();
            String parentLabel = parent.getUserObject().toString();

            while((parent != null) && (parentLabel.indexOf(parent.getUserObject().toString())==0)){

                currentCustomTreeNode = parent;
                parent= (CustomTreeNode)parent.getParent();

            }

            String userObjectOfRoot = selectedNode.getUserObject().toString();
            if(userObjectOfRoot.indexOf(":") > -1){
                userObjectOfRoot = userObjectOfRoot.substring(0,userObjectOfRoot.indexOf(":") - 1);
            }

            String mapPartialPath = getSelectedNodePath(currentCustomTreeNode);

            if ( mapPartialPath == null ) {

                mapPartialPath = userObjectOfRoot;

                } else {

                    mapPartialPath += MAP_IDENTIFIER + userObjectOfRoot;

                }
                    String fullPath = mapPartialPath.concat(VALUE_IDENTIFIER);

                    int currentIndex = fullPath.lastIndexOf(MAP_IDENTIFIER);
                    if ( currentIndex > -1 ) {

                        fullPath = fullPath.substring(0, currentIndex).concat(((CustomTreeNode)selectedNode.getParent()).getId()).concat(fullPath.substring(currentIndex, fullPath.length()));

                    }

                String value = ValueMap.get(fullPath);

                if ((value == null) || ("".equals(value))) {

                    valueField.setEchoChar('\u0000');
                    valueField.setText("");
                    valueField.setEnabled(true);
                    btnReset.setEnabled(false);


                } else {

                    //check if node is a password . Then set echochar as stars
                    if(fullPath.contains("password")){

                        valueField.setEchoChar('*');
                        valueField.setText(decryptMessage(value));
                        valueField.setEnabled(true);
                        valueField.setFocusable(true);
                        booleanComboBox.setEnabled(false);

                    }
                    else {

                        valueField.setEchoChar('\u0000');
                        valueField.setText(value);
                        booleanComboBox.setSelectedItem(value);
                        valueField.setEnabled(true);
                        valueField.setFocusable(true);
                        booleanComboBox.setEnabled(true);

                    }

                    btnReset.setEnabled(true);
                }

                valueField.requestFocusInWindow();

            } else {

                //not a leaf

                btnApply.setEnabled(false);
                btnReset.setEnabled(false);
                valueField.setEchoChar('\u0000');
                //clears value field
                valueField.setText("");

                valueField.setEnabled(false);

            }

            String nodePath = getSelectedNodePath(selectedNode);

            if ((nodePath != null)&&((nodePath.endsWith("password"))||(nodePath.endsWith("Password")))){

                valueField.setEchoChar('*');

            } else {

                valueField.setEchoChar('\u0000');

            }

            if ((isSSOEnabled) && ((selectedNode.getUserObject().toString().indexOf(LOGIN_IDENTIFIER) >-1) ||
                 (selectedNode.getUserObject().toString().indexOf("password") >-1))) {

                     valueField.setEchoChar('\u0000');
                     valueField.setText(WSCDSUIHelper.SSO_AUTHENTICATION_USED);
                     valueField.setEnabled(false);

            }

            if (!selectedNode.isEnabled()) {

                btnApply.setEnabled(false);
                btnReset.setEnabled(false);

            }

        } else {

         if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(),"No node has been selected");
            }

        }

    }

    private void updateBottomPanel()
    {

        Map<String,Object> mapIn = (Map<String,Object>) dsParameters.get("input");

        if(isWebIWS)
            mapIn = (Map<String, Object>) mapIn.get("parameters");

        Map<String,String> valueMap = ParamsSerializer.serialize(mapIn);

        String mapPartialPath = getSelectedNodePath(selectedNode);

        if(mapPartialPath != null)
            mapPartialPath = mapPartialPath + VALUE_IDENTIFIER;

        String userObjectOfRoot = selectedNode.getUserObject().toString();
        if(userObjectOfRoot.indexOf(":") > -1){
            userObjectOfRoot = userObjectOfRoot.substring(0,userObjectOfRoot.indexOf(":") - 1);
        }

        if (selectedNode.isLeaf()) {

            Object mytype = valueMap.get(mapPartialPath);

            String type = null;
            if(mytype != null)
                type = mytype.toString();

            if(type != null) {

                if(type.equalsIgnoreCase("boolean")) {
                    btnApply.setEnabled(false);

                    booleanComboBox = new JComboBox();
                    booleanComboBox.setPreferredSize(new Dimension(130,25));
                    booleanComboBox.setMaximumSize(new Dimension (130, 25));
                    booleanComboBox.setMinimumSize(new Dimension(130,25));
                    booleanComboBox.addItem("true");
                    booleanComboBox.addItem("false");
                    booleanComboBox.setSelectedItem(null);
                    booleanComboBox.addActionListener(new BooleanSelectionListener());
                    textFieldpanel.remove(0);
                    textFieldpanel.add(booleanComboBox);

                    booleanComboBox.setEnabled(true);
                    booleanComboBox.requestFocusInWindow();
                    textFieldpanel.revalidate();

                }else if(type.equalsIgnoreCase("String")) {
                    btnApply.setEnabled(true);

                    textFieldpanel.remove(0);
                    textFieldpanel.add(valueField);

                    valueField.setEnabled(true);
                    valueField.requestFocusInWindow();
                    textFieldpanel.revalidate();

                }else{
                    btnApply.setEnabled(true);

                    textFieldpanel.remove(0);
                    textFieldpanel.add(valueField);

                    valueField.setEnabled(true);
                    valueField.requestFocusInWindow();
                    textFieldpanel.revalidate();

                }

            }else {
                btnApply.setEnabled(true);

            textFieldpanel.remove(0);
                textFieldpanel.add(valueField);

                valueField.setEnabled(true);
                valueField.requestFocusInWindow();
                textFieldpanel.revalidate();

            }
            CustomTreeNode current = null;
            CustomTreeNode parent = (CustomTreeNode)selectedNode.getParent();
            String parentLabel = parent.getUserObject().toString();

            while((parent != null) && (parentLabel.indexOf(parent.getUserObject().toString())==0)){

                current = parent;
                parent= (CustomTreeNode)parent.getParent();

            }
            String pathPartOne = getSelectedNodePath(current);

            if(pathPartOne != null) {

                String pathPartTwo = selectedNode.getUserObject().toString();
                if (pathPartTwo.indexOf(":") > -1)
                {

                    pathPartTwo = pathPartTwo.substring(0, pathPartTwo.indexOf(":") - 1);

                }

                String pathPartThree = pathPartTwo.concat("_values");

                String valuesPath = "";
                int identIndex = pathPartOne.indexOf(MAP_IDENTIFIER);
                if (identIndex > -1)
                    valuesPath = pathPartOne.substring(0, identIndex);
                else
                    valuesPath = pathPartOne;

                Map<String,Object> values =(Map<String,Object>)((Map<String,Object>)mapIn.get(valuesPath)).get(current.getUserObject());

                if((values != null) && (values.containsKey(pathPartThree))){

                    List<String> optionList = (List<String>)values.get(pathPartThree);

                    if(optionList != null) {

                        btnApply.setEnabled(false);
                        booleanComboBox = new JComboBox();
                        booleanComboBox.setPreferredSize(new Dimension(130,25));
                        booleanComboBox.setMaximumSize(new Dimension (130, 25));
                        booleanComboBox.setMinimumSize(new Dimension(130,25));

                        for(int index = 0; index < optionList.size(); index++) {

                            String currentItem = optionList.get(index);
                            booleanComboBox.addItem(currentItem);

                        }
                        booleanComboBox.setSelectedItem(null);
                        booleanComboBox.requestFocusInWindow();
                        booleanComboBox.addActionListener(new BooleanSelectionListener());
                        textFieldpanel.remove(0);
                        textFieldpanel.add(booleanComboBox);
                        textFieldpanel.revalidate();

                    }

                }

            }

        } else {

            textFieldpanel.remove(0);
            textFieldpanel.add(valueField);

            valueField.setEnabled(true);
            textFieldpanel.revalidate();

        }

    }

}

}
