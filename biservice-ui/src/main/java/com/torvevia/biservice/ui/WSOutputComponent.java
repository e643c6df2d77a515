package com.torvevia.biservice.ui;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.utils.ParamsSerializer;
import com.torvevia.tree.CustomTree;
import com.torvevia.tree.CustomTreeNode;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The WSOutputComponent class is responsible for creating the component that will allows the user to 
 * select the required fields from the output message of the selected operation 
 */
public class WSOutputComponent
{
    /**
     * Must be set before generateOutputComponent, which builds the tree from its "output" entry.
     */
    private Map<String, Object> dsParameters;
    private JComponent outputComponent = new JPanel();
    /**
     * JTree component to hold nodes of the output message heirarchy
     */
    private JTree outputTree;
    /**
     * Map to store the original output parameter map
     */
    private Map<String, Object> outputMap;
    /**
     * Input map holding the previously stored output parameters
     */
    private Map<String,Object> deserializedMapIn;
    /**
     * Temporary(results) output map that is updated with the user selection(leaf nodes)
     */
    private Map<String,Object> deserializedMapOut;
    /**
     * Key,Value map that will be deserialzed to filter selected nodes paths
     */
    private Map<String,String> valueMap;
	/**
	 * Default tree model 
	 */
    private DefaultTreeModel model = new DefaultTreeModel(new CustomTreeNode());
    /**
     * Identifier key used to separate nested node values
     */
    private static final String MAP_IDENTIFIER = "#%pm*";
    /**
     * Identifier key used for the node values
     */
    private static final String VALUE_IDENTIFIER = "#%pv*";
    
    /**
     * Created only in generateBlankOutputComponent. disable and generateOutputComponent use it
     * unguarded, so that method must run first.
     */
    private JScrollPane jspane;
    
    /**
     * Default constructor
     */
    public WSOutputComponent() 
    {
        outputTree = new JTree();
        outputMap = new HashMap<String, Object>();
        valueMap = new HashMap<String, String>();
    }
       
    /**
     * Constructor with 2 arguments for input and output 
     * @param deserializedMapIn
     * @param deserializedMapOut
     */
    public WSOutputComponent(Map<String, Object> deserializedMapIn,Map<String,Object> deserializedMapOut)
    {
       this();
       this.deserializedMapIn = deserializedMapIn;
       this.deserializedMapOut = deserializedMapOut;
    }

    /**
     * getter for dsParameters member variable
     * @return dsParameters(all ds parameters related to a given webservice)
     */
    public Map<String, Object> getDSParameters()
    {
        return dsParameters;
    }

    /**
     * setter for dsParameters member variable
     * @param dsParameters
     */
    public void setDSParameters(Map<String, Object> dsParameters)
    {
        this.dsParameters = dsParameters;
    }
    
    /**
     * getter for outputComponent member variable 
     * @return outputComponent(ouput panel)
     */
    public JComponent getOutputComponent()
    {
        return outputComponent;
    }

    /**
     * setter for outputComponent variable
     * @param outputComponent
     */
    public void setOutputComponent(JComponent outputComponent)
    {
        this.outputComponent = outputComponent;
    }

    /**
     * Reset the JTree to an empty model and hide it
     */
    public void disable()
    {
        // Only a tree whose model has children is reset. An already empty tree keeps its model and
        // visibility.
        if (outputTree != null)
        {
        	try
        	{
                if (model != null)
                {
        	       Object root = model.getRoot();
        	    	if (root instanceof CustomTreeNode)
        	    	{
        	    	 if (((CustomTreeNode)root).getChildCount() > 0)
        	    	 {
        	    		// Clearing the selection notifies SelectionListener, which resets the
        	    		// stored values taken from deserializedMapOut to empty strings.
        	    		if(outputTree.getSelectionCount() > 0)
        	    			outputTree.clearSelection();
		    			model = new DefaultTreeModel(new CustomTreeNode());
		    			outputTree.setModel(model);
		    			outputTree.revalidate();
		    			
		    		    outputTree.setVisible(false);
        	    	 }
        	      }
                }	
        	}
        	catch(Exception e)
        	{
        		WSLogHelper.logError(this.getClass(), "ERROR while resetting the output tree", e);
        	}
        }
	    // Runs even when outputTree is null, so jspane must already exist.
	    jspane.revalidate();
	    jspane.setEnabled(false);
    }
    
    /**
     * Displays the output message tree on the specified component 
     *
     */
    public void generateOutputComponent()
    {
        // setVisible to true to display tree
    	WSLogHelper.logInfo(this.getClass(), " entering WSOutputComponent generateOutputComponent method ");
    	jspane.setEnabled(true);
        // get output parameter from the ds parameter map
        outputMap = ( Map<String, Object> ) dsParameters.get("output");
        CustomTreeNode rootNode = new CustomTree().createTree(outputMap, WSCDSUIHelper.SERVICE_RESPONSE);
        model = new DefaultTreeModel(rootNode);
        
        outputTree.setModel(model);     
        // The listener of an earlier operation is removed first, so one listener fires per
        // selection.
        removeOutputTreeListener();
        outputTree.addTreeSelectionListener(new SelectionListener());
        outputTree.setVisible(true);
        outputTree.revalidate();
        WSLogHelper.logInfo(this.getClass(), " exit WSOutputComponent generateOutputComponent method ");
    }
    
    /**
     * Selects the tree nodes that have a value in the given parameters
     * @param parameters
     */
    public void updateTree(Map<String,Object> parameters)
    {
        // Serialized keys encode the node path. For example, "a#%pm*b#%pm*c#%pv*" has 2 map
        // separators, so nodeDepth is 2 and path is {"a", "b", "c"}.
        CustomTreeNode node = (CustomTreeNode)(outputTree.getModel()).getRoot();
        TreePath[] selectionPaths = null;

        Map<String, String> valueMap;
        Map<String,Object> outputMap = (Map<String,Object>)parameters.get("BIService_OutputParameters");
		if(outputMap!=null)
		{
	        valueMap= ParamsSerializer.serialize(outputMap);
	        selectionPaths = new TreePath[valueMap.size()];
	        int counter = 0;
	        for(Map.Entry<String, String> entry: valueMap.entrySet())
	        {
	            String key = entry.getKey();
	            String value = entry.getValue();
	            // Entries with an empty value stay unselected. The listener stores "" for leaves
	            // that have been deselected.
	            if(key!=null && value != null && !value.equals(""))
	            {
	                int nodeDepth = StringCount(MAP_IDENTIFIER, key);
	                String[] path = new String[nodeDepth+1];
	                int countIndex = 0;
	                // Every segment ending in MAP_IDENTIFIER becomes one path level. The rest
	                // before VALUE_IDENTIFIER is the leaf name.
	                while(key.indexOf(MAP_IDENTIFIER)>-1)
	                {
	                    String parsed = key.substring(0,key.indexOf(MAP_IDENTIFIER));
	                    key = key.substring(key.indexOf(MAP_IDENTIFIER)+MAP_IDENTIFIER.length(),key.length());
	    	            path[countIndex++] = parsed;
	                }
	                if(key.indexOf(VALUE_IDENTIFIER)>-1)
	                {
	                    String parsed = key.substring(0,key.indexOf(VALUE_IDENTIFIER));
	    	            path[countIndex++] = parsed;
	                }
	                
	            	int pathLength = 0;
	            	CustomTreeNode rootNode = node;
	            	CustomTreeNode childNode = new CustomTreeNode();
	            	// Goes down one level per segment, starting below the root and matching
	            	// children by the text of their user object.
	            	while(pathLength<=nodeDepth)
	            	{
		    		  String nodeName = path[pathLength];
		    		  for(int counter2 = 0; counter2 < rootNode.getChildCount(); counter2++)
		    		  {
		    			   childNode = (CustomTreeNode)rootNode.getChildAt(counter2); 
	    			    if(childNode.getUserObject().toString().equals(nodeName))
	    			    {
	    				     break;
	    			    }
		    		  }
		    		  // A segment that matches no child selects nothing for this entry.
		    		  if(!nodeName.equals(String.valueOf(childNode.getUserObject())))
		    		  {
		    			  childNode = null;
		    			  break;
		    		  }
		    		  rootNode = childNode;
		    		  pathLength++;
	            	}
	            	selectionPaths[counter++] = childNode == null ? null : new TreePath(childNode.getPath());
	            }
	        }
	        if(selectionPaths!=null)
	        {
	        	try
	        	{	
	        		outputTree.getSelectionModel().addSelectionPaths(selectionPaths);
	        	}
	        	catch(ArrayIndexOutOfBoundsException arrayE)
	        	{
	        		WSLogHelper.logError(this.getClass(), "updateTree error - " + arrayE.toString());
	        	}
	        }
       }
    }
    
    /**
     * Count the occurrences of 'key' in 'text'
     * @param key
     * @param text
     * @return int
     */
    private int StringCount(String key, String text)
    {   
        // Matches do not overlap because the search resumes after each hit. An empty key gives 0.
        // For example, StringCount("aa", "aaaa") is 2.
        int len = key.length();
        int count = 0;
        int index = -len;
        if (len > 0)
        {   
            index = text.indexOf(key);
            while (index != -1)
            { 
               count++;
               index = text.indexOf(key, index+len);
            }
        }
        return count;
    } 
          
    /**
     * Build the path of the given node below the root
     * @param selectedNode
     * @return selectedPath(path levels are separated by {MAP_IDENTIFIER})
     */
    private String getSelectedNodePath(CustomTreeNode selectedNode)
    {
       // Returns null for null or root nodes. The loop starts from a null String, which
       // concatenates as "null". For the path R, a, b it builds "nullR#%pm*a#%pm*b#%pm*", and the
       // cut below leaves "a#%pm*b", the same form as the serialized keys without their value
       // suffix.
       String selectedPath = null;
       if(selectedNode!=null)
       {
           TreeNode[] paths = selectedNode.getPath();      
            if(selectedNode.getParent()!=null)
            {
	           for(int i=0;i<paths.length;i++)
	           {
	               
	               selectedPath = selectedPath + paths[i].toString() + MAP_IDENTIFIER;
	           }
	           if(selectedPath!=null)
	           {
	              selectedPath = selectedPath.substring(selectedPath.indexOf(MAP_IDENTIFIER)+MAP_IDENTIFIER.length(),selectedPath.length()-MAP_IDENTIFIER.length());
	              // Drops the first ":" together with the one character before it and everything
	              // after. For example, "ab :t" becomes "ab".
	              if(selectedPath.indexOf(":")>-1)
	              {
	                 selectedPath = selectedPath.substring(0,selectedPath.indexOf(":")-1);
	              }
	           }
            }
        
       }
       else
           if(WSLogHelper.isDebugEnabled(this.getClass()))
               WSLogHelper.logDebug(this.getClass(), "Selected Node is null"); 
       return selectedPath;
    }
    
    /**
     * Reset the valueMap
     */
    public void clearSelection()
    {
    	// Only empties the stored values. The tree's selection is left as it is.
    	valueMap.clear();
    }
    
    /**
     * Displays blank output component when application in loaded/initialized.
     */
	public void generateBlankOutputComponent() 
	{
		WSLogHelper.logInfo(this.getClass(), " entering WSOutputComponent generateBlankOutputComponent method ");
		// The blank model's root has no children, so disable() leaves this tree untouched.
		outputTree.setModel(model);	
        outputTree.setVisible(false);	   
        outputTree.setMinimumSize(new Dimension(200,100));
        outputTree.setShowsRootHandles(true);
        jspane = new JScrollPane(outputTree);
        jspane.setBackground(Color.WHITE);
           
        JPanel labelPanel = new JPanel();
        labelPanel.add(new JLabel(WSCDSUIHelper.OUTPUT_MESSAGE_LABEL));
        labelPanel.setMaximumSize(new Dimension(200,25));
        
        // Removing first stops repeated calls from stacking duplicate labels and scroll panes.
        outputComponent.removeAll();
        outputComponent.setLayout(new BoxLayout(outputComponent,BoxLayout.Y_AXIS));   
        outputComponent.add(labelPanel);
        outputComponent.add(jspane);
        outputComponent.add(Box.createVerticalStrut(5));
         
        outputComponent.setVisible(true);
        setOutputComponent(outputComponent);
        WSLogHelper.logInfo(this.getClass(), " exit WSOutputComponent generateBlankOutputComponent method ");
	}
	
	/**
	 * release the resources for the blank output component and tree selection listeners
	 *
	 */
	public void free()
	{
		// Listeners must be removed while outputTree is still set. After this the object cannot be
		// reused.
		removeOutputTreeListener();
		outputComponent.removeAll();
		outputTree = null;
		outputComponent = null;
		model = null;
	}
	
	/**
	 * removes the added tree selction listener
	 */
	private void removeOutputTreeListener()
	{
		if(outputTree!=null)
		{
			TreeSelectionListener[] listeners = this.outputTree.getTreeSelectionListeners();
			if(listeners !=null)
			{
				for(TreeSelectionListener listener:listeners)
				{
					outputTree.removeTreeSelectionListener(listener);
				}
			}
		}
	}
	
    /**
     * A TreeSelectionListener that stores the values of the selected leaf nodes in the output map
     */
    class SelectionListener implements TreeSelectionListener
    {
        /**
         * First resets every previously stored key to "", then writes values for the leaves that
         * are currently selected, so deselected leaves end up empty.
         */
        public void valueChanged(TreeSelectionEvent e)
        {
            JTree tree = (JTree)e.getSource();
            TreePath[] treePath = tree.getSelectionPaths();
            
            // The keys stored so far are those of the parameters being built (in edit mode a copy
            // of the saved ones). deserializedMapOut must be non-null. Only the two-argument
            // constructor sets it.
            Map<String,Object> outputMap = (Map<String,Object>)deserializedMapOut.get("BIService_OutputParameters");
    		if(outputMap!=null)
    		{
        		
    	        Map<String, String> valueMap = ParamsSerializer.serialize(outputMap);
    	        if(valueMap!=null)
    	        {
    		        Set<String> set = valueMap.keySet();
    		        // Set each value to empty.
    		        for(String key:set)
    		        {
    		            WSOutputComponent.this.valueMap.put(key, "");
    		        }
    	        }
    		}
            if(treePath != null)
            {    
                for(int i = 0; i < treePath.length; i++)
                {
                    CustomTreeNode node = (CustomTreeNode)treePath[i].getLastPathComponent();
                    // Values come from the full output map and are keyed like getSelectedNodePath
                    // plus VALUE_IDENTIFIER.
                    Map<String, String> valueMap = ParamsSerializer.serialize(WSOutputComponent.this.outputMap);
                    
                    String filteredPath = getSelectedNodePath(node);
                    String value = null;
                    // Only leaves are stored. Selecting an inner node adds nothing.
                    if(node.isLeaf())
                    {
	                    if(filteredPath!= null)
	                    {
	                    	filteredPath = filteredPath.concat(VALUE_IDENTIFIER);
	                    	Object values = valueMap.get(filteredPath);
	                        if(values !=null)
	                        { 
	                           value = values.toString();
	                        }
	                    	WSOutputComponent.this.valueMap.put(filteredPath,value);
	                    	// deserializedMapOut is rebuilt from the whole valueMap after each
	                    	// leaf, emptied keys included. It must be non-null.
	                    	deserializedMapOut.put("BIService_OutputParameters",ParamsSerializer.deserialize(WSOutputComponent.this.valueMap));
	                    }	
                    }
                    
                }	
            }
            else
            {
                // With nothing selected any more, no output is chosen.
                deserializedMapOut.remove("BIService_OutputParameters");
            }
        }
    }
}
