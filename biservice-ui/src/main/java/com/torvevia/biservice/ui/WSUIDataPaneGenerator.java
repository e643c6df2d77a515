/*
 * Builds and runs a Swing configuration pane for a web service data source: a service, port and
 * operation chooser that steps down through nested parameter maps, plus input and output message
 * components and a button panel. generateDataPaneComponent deserializes the holder's stored
 * parameters into deserializedMapIn, copies them into deserializedMapOut and builds the widgets,
 * restoring the stored selection when editing. The three combo listeners then edit
 * deserializedMapOut as the user picks, each clearing the keys at and below its level and wiring
 * the next combo. getUpdatedDSParameters serializes deserializedMapOut back and marks missing
 * choices on the labels, and free detaches everything at the end.
 */
package com.torvevia.biservice.ui;

import com.torvevia.biservice.common.WSConstant;
import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.biservice.util.WaitPanel;
import com.torvevia.customds.ui.common.DataHolder;
import com.torvevia.customds.ui.common.SessionInfo;
import com.torvevia.customds.ui.exception.CDSExtensionException;
import com.torvevia.customds.utils.ParamsSerializer;
import com.jidesoft.utils.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Calls must run in this order: construct with a DataHolder, call generateDataPaneComponent, put
 * getDataPaneComponent into a window, then use getUpdatedDSParameters or processMissingDSParams as
 * needed, and call free last. The label and combo fields exist only after
 * generateDataPaneComponent has run.
 */
public class WSUIDataPaneGenerator implements WSConstant 
{
		
		/**
		 * Serialized parameters read from the DataHolder; used only as the source for
		 * deserializedMapIn.
		 */
		private Map<String, String> dsParametersOriginal;
		/**
		 * True when an existing data source is reopened; initComponents then restores the stored
		 * service, port and method.
		 */
		private boolean editIndicator;
		private SessionInfo sessionInfo;
		
		private BorderLayout paneLayout;
		
		private WSInputComponent wsInputComponent;
		private WSOutputComponent wsOutputComponent;
		
		private JComboBox serviceEndPointComponent;
		private JComboBox portsComponent;
		private JComboBox operationsComponent;
		
		private JLabel serviceLabel;
		private JLabel portLabel;
		private JLabel operationsLabel;
		
		private JComponent dataPaneComponent;
	
	    /**
	     * Working parameter map: it starts as a copy of deserializedMapIn's entries, is edited by
	     * the selection listeners and the message components, and is what getUpdatedDSParameters
	     * serializes.
	     */
	    private Map<String,Object> deserializedMapOut;
	    /**
	     * Stored parameters as deserialized from the holder. This class only reads it after
	     * building, so it keeps the original selections and the nested service, port and method
	     * maps that feed the combos.
	     */
	    private Map<String,Object> deserializedMapIn;
	    
	    private JPanel ioMessagePanel = new JPanel();
	    private JPanel buttonPanel = new JPanel();
	    
		/**
		 * Source of the stored parameters, the edit flag and the session; only the one-argument
		 * constructor sets it, and generateDataPaneComponent needs it.
		 */
		private DataHolder uiDataHolder;
		
		/**
		 * True when the stored BIService_WebiWS value parses as true; then only an input component
		 * is shown, input values are nested under a "parameters" key, and no output selection is
		 * required.
		 */
		private boolean isWebIWS;
		/**
		 * Result of the last processMissingDSParams call; getUpdatedDSParameters reads it right
		 * after making that call.
		 */
		private boolean isWSParamsMissing;
		
		
	    /**
	     * The working map is created here so it exists before generateDataPaneComponent copies
	     * entries into it.
	     */
	    public WSUIDataPaneGenerator ()
	    {	    	
	        this.dataPaneComponent = new JPanel(); 
	        this.deserializedMapOut = new HashMap<String, Object>();
	    }
	    
	    public WSUIDataPaneGenerator (DataHolder uiDataHolder)
	    {	    	
	        this();
	        this.uiDataHolder = uiDataHolder;
	    }    
	 
	    public BorderLayout getDataPaneLayout()
	    {
	    	return paneLayout;
	    }

	    public void setDataPaneLayout(BorderLayout paneLayout)
	    {
	    	this.paneLayout = paneLayout;
	    }


	    public WSInputComponent getwsInputComponent()
	    {
	    	return wsInputComponent;
	    }

	    public void setwsInputComponent(WSInputComponent wsInputComponent)
	    {
	    	this.wsInputComponent = wsInputComponent;
	    }
	    
	    
	    public WSOutputComponent getWSOutputComponent()
	    {
	    	return wsOutputComponent;
	    }
	    
	    public void setWSOutputComponent(WSOutputComponent wsOutputComponent)
	    {
	    	this.wsOutputComponent = wsOutputComponent;
	    }
	    
	    
	    public JComponent getDataPaneComponent()
	    {
	    	return dataPaneComponent;
	    }

	    public void setDataPaneComponent(JComponent dataPaneComponent)
	    {
	    	this.dataPaneComponent = dataPaneComponent;
	    }
	    
	    /**
	     * Checks a serialized parameter map for the service, port and method keys and marks each
	     * missing one on its label with an asterisk, red text and a tooltip, while present ones
	     * get the plain label in black. The labels are created in initComponents, so that must
	     * have run first. Only when all three are present does it look at login: for explicit
	     * authentication, which is the default when no auth type is stored, a missing
	     * BIService_Login makes the input component flag its own missing fields.
	     */
	    public void processMissingDSParams(Map<String, String> map)throws CDSExtensionException{
	    	WSLogHelper.logInfo(getClass(), " entering WSUIDataPaneGenerator processMissingDSParams method ");
	    	Map<String,Object> currentDSParameters = new HashMap<String,Object>();
			// Reset before the checks so an earlier result never carries over.
			isWSParamsMissing = false;

	    	try {
	    		// If deserializing fails the error is only logged and the empty map stays, so all
	    		// three labels are then marked missing.
	    		currentDSParameters = ParamsSerializer.deserialize( map );
	    	} catch (Exception e) {
	    		WSLogHelper.logError(this.getClass(), "ERROR while deserializing a map in processMissingDSParams", null);
	    	}	 

	    	if (currentDSParameters.get("BIService_Name") == null )
	    	{
	    		WSLogHelper.logInfo(this.getClass(),"Service Name needs to be entered");
	    		serviceLabel.setText(WSCDSUIHelper.SERVICE_LABEL.concat("*"));
	    		serviceLabel.setForeground(Color.RED);
	    		serviceLabel.setToolTipText(WSCDSUIHelper.ENTER_SERVICE_NAME_MESSAGE);
				isWSParamsMissing = true;
	    	}
	    	else{
	    		serviceLabel.setText(WSCDSUIHelper.SERVICE_LABEL);
	    		serviceLabel.setForeground(Color.BLACK);
	    	}
		    
	    	
	    	if (currentDSParameters.get("BIService_PortName") == null ){
		    	WSLogHelper.logInfo(this.getClass(),"Port Name needs to be entered");
		    	portLabel.setText(WSCDSUIHelper.PORT_LABEL.concat("*") );
		    	portLabel.setForeground(Color.RED);
		    	portLabel.setToolTipText(WSCDSUIHelper.ENTER_PORT_NAME_MESSAGE);
				isWSParamsMissing = true;
		    }
		    else{
		    	portLabel.setText(WSCDSUIHelper.PORT_LABEL );
		    	portLabel.setForeground(Color.BLACK);
	    	}
		    
	    	if (currentDSParameters.get("BIService_MethodName") == null ){
		    	WSLogHelper.logInfo(this.getClass(),"Method Name needs to be entered");
		    	operationsLabel.setText(WSCDSUIHelper.OPERATION_LABEL.concat("*") );
		    	operationsLabel.setForeground(Color.RED);
		    	operationsLabel.setToolTipText(WSCDSUIHelper.ENTER_OPERATION_NAME_MESSAGE);
				isWSParamsMissing = true;
		    }
		    else{
		    	operationsLabel.setText(WSCDSUIHelper.OPERATION_LABEL );
		    	operationsLabel.setForeground(Color.BLACK);
	    	}
		    
		    // if no service, port or method parameter is missing
		    if ( !isWSParamsMissing ){
		    	
		    	// Default when no auth type is stored; for example, a map with neither
		    	// BIService_AuthType nor BIService_Login still reaches the input component check
		    	// below.
		    	String authType =  "BIService_Explicit_AuthType";
		    	if (currentDSParameters.get("BIService_AuthType") != null ){
		    		authType =  (String)currentDSParameters.get("BIService_AuthType");
		    	}
		    
		    	// The test is for an absent key, not an empty value: generateDataPaneComponent
		    	// puts an empty BIService_Login into the working map, and each selection listener
		    	// removes that key again.
		    	if ( authType.equals( "BIService_Explicit_AuthType" ) && currentDSParameters.get( "BIService_Login" ) == null )
			    {
					this.wsInputComponent.processMissingDSParams();
		
					if (WSLogHelper.isDebugEnabled(getClass()))
						WSLogHelper.logDebug(this.getClass(),"DS Parameters missing");
			    }
		    }
	    }
	    	    
	    /**
	     * Builds the serialized parameters to save: it stores the input component's values as
	     * BIService_InputParameters in the working map, serializes the whole map, then marks
	     * missing selections on the labels again. A CDSExtensionException reaches the caller; any
	     * other failure is only logged and the map built so far is returned, which is the empty
	     * map if the failure came before serialization finished.
	     */
	    public Map<String, String> getUpdatedDSParameters() throws CDSExtensionException 
	    {
	    	WSLogHelper.logInfo(getClass()," entering WSUIDataPaneGenerator getUpdatedDSParameters method ");
	    	Map<String, String> updatedMap = new HashMap<String, String>();
	    	
	        // The input component hands its values over serialized; they are deserialized before
	        // going into the working map.
	        Map<String,String> inputValueMap = this.wsInputComponent.getValueMap();
	        Map<String, Object> inputParameters= new HashMap<String,Object>();
	           
	        try 
	        {
	        	// For WebI services the values go one level deeper, as {parameters: {the values}},
	        	// before being stored.
	        	if ( this.isWebIWS )
	        	{
	        		inputParameters.put("parameters",ParamsSerializer.deserialize(inputValueMap)) ;
	        		this.deserializedMapOut.put("BIService_InputParameters", inputParameters);
	        	}
	        	else
	        	{
	        		this.deserializedMapOut.put("BIService_InputParameters",ParamsSerializer.deserialize(inputValueMap));
	        	}
	        	                
	            // Serialized before the output check below, so that check never changes the
	            // returned map; it can only throw.
	            updatedMap = ParamsSerializer.serialize(this.deserializedMapOut);
	            // Runs on the freshly serialized map so the label markers and isWSParamsMissing
	            // match exactly what would be saved.
	            processMissingDSParams(updatedMap);
	            // Output parameters are required only for non-WebI services and only once service,
	            // port and method are all chosen.
	            if(!this.isWebIWS && !this.isWSParamsMissing && this.wsOutputComponent!= null && !(this.deserializedMapOut.containsKey("BIService_OutputParameters")))
			    {
		    		throw new CDSExtensionException("Output Parameters have not been selected",WSCDSUIHelper.OUTPUT_SELECTION_ERROR_MESSAGE);
			    }
	        } 
	        catch (CDSExtensionException e) 
	        {
				throw e;
			}
	        catch (Exception e)
	        {
	    		WSLogHelper.logError(this.getClass(), "ERROR while serializing a map in getUpdatedDSParams" ,null);
	    	}	        
	        WSLogHelper.logInfo(getClass()," exit WSUIDataPaneGenerator getUpdatedDSParameters method ");
	        return updatedMap;
	    }
	    
	    
	   /**
	    * Detaches and drops the widgets when the pane is discarded. It empties the panels and
	    * nulls the fields, so it must be the last call on the object; a second call would reach
	    * the nulled panels.
	    */
	   public void free()
	   {
			List<JComponent> comboBoxList = new ArrayList<JComponent>();
			comboBoxList.add(this.serviceEndPointComponent);
			comboBoxList.add(this.portsComponent);
			comboBoxList.add(this.operationsComponent);
			removeActionListeners(comboBoxList);
			
			this.wsInputComponent.free();
			if(this.wsOutputComponent != null)
			    this.wsOutputComponent.free();
	    		
	    	this.serviceEndPointComponent = null;
	    	this.portsComponent =null;
	    	this.operationsComponent = null;

	    	this.ioMessagePanel.removeAll();
	    	this.ioMessagePanel= null;
			
	    	this.buttonPanel.removeAll();
	    	this.buttonPanel = null;
	    	
			this.dataPaneComponent.removeAll();
			this.dataPaneComponent = null;				
	   }
	   
	   /**
	    * Removes every ActionListener from each JComboBox in the list; any other entry, including
	    * a null field of a pane that was never built, fails the instanceof test and is skipped.
	    */
	   private void removeActionListeners(List<JComponent> comboList)
	   {
		for (int i = 0; i < comboList.size(); i++)
		{
			JComponent component = comboList.get(i) ; 
			if(component instanceof JComboBox)
			{
				JComboBox combo = (JComboBox) component;
				// getActionListeners returns an array copy, so removing listeners while looping
				// over it skips none.
				ActionListener []listeners = combo.getActionListeners();
				for (int j = 0; j < listeners.length; j++) 
				{
					combo.removeActionListener(listeners[j]);
				}
			}
		}
	   }
	   
	   
	   /**
	    * Builds the pane from the DataHolder's stored parameters, so the holder constructor must
	    * have been used. It throws CDSExtensionException with the map error message if the
	    * parameters cannot be deserialized or the input and output components cannot be created.
	    */
	   public void generateDataPaneComponent() throws CDSExtensionException
	   {
	        WSLogHelper.logInfo(getClass(),"entering WSUIDataPaneGenerator generateDataPaneComponent method");
	        this.dsParametersOriginal = this.uiDataHolder.getDSParameters();
	        this.editIndicator = this.uiDataHolder.isEditOperation();
			this.sessionInfo = this.uiDataHolder.getSessionInfo();
	        try 
	        {
				this.deserializedMapIn = ParamsSerializer.deserialize( this.dsParametersOriginal );							
				// Entries are copied by reference, so the nested service maps are shared between
				// the two maps; only top-level keys added or removed later make them differ.
				for(String s : this.deserializedMapIn.keySet())
				{
					this.deserializedMapOut.put(s, this.deserializedMapIn.get(s));
				}
				// Both components get both maps, so they work on the same working map that the
				// selection listeners edit.
				this.wsInputComponent = new WSInputComponent(this.deserializedMapIn, this.deserializedMapOut);
				this.wsOutputComponent = new WSOutputComponent(this.deserializedMapIn, this.deserializedMapOut);
			}
			catch (Exception e)
			{
				WSLogHelper.logDebug(getClass(),"ERROR while deserializing a map in generateDataPaneComponent");
				throw new CDSExtensionException("ERROR while deserializing a map in generateDataPaneComponent", WSCDSUIHelper.MAP_ERROR_MESSAGE);
			}	
	        // Any stored login is replaced by an empty string in the working map; the stored value
	        // stays only in deserializedMapIn.
	        this.deserializedMapOut.put("BIService_Login", "");
	        // The BIService_WebiWS entry must be present. Its text is parsed ignoring case, so
	        // "TRUE" selects the WebI layout and anything else the standard one. It is set before
	        // initComponents, which uses it to decide whether to build an output component.
	        this.isWebIWS = Boolean.parseBoolean(this.deserializedMapOut.get("BIService_WebiWS").toString());
	        JPanel dataPanel = this.initComponents();
	        dataPanel.setBorder(new TitledBorder(null, WSCDSUIHelper.SERVICE_PANEL_TITLE_BORDER, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));	        
	        this.ioMessagePanel.setBorder(new TitledBorder(null, WSCDSUIHelper.INPUT_MESSAGE_PANEL_TITLE_BORDER, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
	        this.ioMessagePanel.setPreferredSize(new Dimension (400,220));
	        this.ioMessagePanel.setMinimumSize(new Dimension  (300,170));

	        // One grid cell holds just the input component for WebI; two cells place input and
	        // output side by side.
	        if (this.isWebIWS)
	        {
	        	this.ioMessagePanel.setLayout(new GridLayout(1,1));
	        	
	        }
	        else
	        {
	        	this.ioMessagePanel.setLayout(new GridLayout(1,2));
	        }
	        // Stacked top to bottom: the service chooser, the message panel, a 5-pixel gap, then
	        // the buttons.
	        this.dataPaneComponent.setLayout(new BoxLayout(this.dataPaneComponent,BoxLayout.Y_AXIS));    	     
	        this.dataPaneComponent.add(dataPanel);
	        this.dataPaneComponent.add(this.ioMessagePanel);
	        this.dataPaneComponent.add(Box.createVerticalStrut(5));
	        this.dataPaneComponent.add(this.buttonPanel);	        
	   }
 	   
	   /**
	    * Builds the three labelled chooser rows and returns them in one panel. Along the way it
	    * fills ioMessagePanel and buttonPanel and, when editing, restores the stored service, port
	    * and method and the message trees. It needs isWebIWS, editIndicator and both message
	    * components set beforehand, as generateDataPaneComponent does.
	    */
	   private JPanel initComponents() throws CDSExtensionException
	   {
	        JPanel servicePanel = new JPanel();
	        servicePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
	        
	        JPanel serviceNamepanel = new JPanel();
	        JPanel portNamepanel = new JPanel();
	        JPanel methodNamepanel = new JPanel();
	        
	        servicePanel.setLayout(new BoxLayout(servicePanel,BoxLayout.Y_AXIS));
	        serviceNamepanel.setLayout(new BoxLayout( serviceNamepanel,BoxLayout.X_AXIS));
	        portNamepanel.setLayout(new BoxLayout( portNamepanel,BoxLayout.X_AXIS));
	        methodNamepanel.setLayout(new BoxLayout( methodNamepanel,BoxLayout.X_AXIS));
	        
		    serviceLabel = new JLabel(WSCDSUIHelper.SERVICE_LABEL);
		    portLabel = new JLabel(WSCDSUIHelper.PORT_LABEL);
		    operationsLabel = new JLabel(WSCDSUIHelper.OPERATION_LABEL);
	
		    this.serviceLabel.setPreferredSize(new Dimension( 125,20));
		    this.portLabel.setPreferredSize(new Dimension( 125,20));
		    this.operationsLabel.setPreferredSize(new Dimension( 125,20));

		    // Services are the top-level keys of the stored map, minus the reserved parameter keys
		    // that getList leaves out.
		    this.serviceEndPointComponent = this.getSelectComponent(this.deserializedMapIn);
		    this.serviceEndPointComponent.addActionListener(new SelectServiceActionListener(this.deserializedMapIn));
	
		    // Port and operation start empty and disabled until a service is picked. The listeners
		    // read these fields each time they fire, so replacing the fields later changes which
		    // combos they act on.
		    this.portsComponent = new JComboBox();
		    this.operationsComponent = new JComboBox();

		    this.portsComponent.setEnabled(false);
		    this.operationsComponent.setEnabled(false);
		    
			// Blank components are generated in every mode; the edit branch below generates the
			// real ones only when the stored port map exists.
			this.wsInputComponent.generateBlankInputComponent(isWebIWS);
	
			if (!isWebIWS)
				this.wsOutputComponent.generateBlankOutputComponent();
		
			// The button panel is taken from the input component after generation and replaces the
			// field's initial empty panel.
			this.wsInputComponent.generateButtonPanel();
			this.buttonPanel = (JPanel)this.wsInputComponent.getButtonComponent();
			if(this.buttonPanel !=null && this.buttonPanel.getComponentCount() > 0)
			{
				this.buttonPanel.setBorder(new TitledBorder(null, null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
				this.dataPaneComponent.add(this.buttonPanel);
			}
	
			if (this.editIndicator)
			{
	        	String selectedComboValue = (String) this.deserializedMapIn.get("BIService_Name");
	        	
	        	// The service listener is already attached, so this selection fires it, as a user
	        	// choice would. It clears the stored selection keys from deserializedMapOut and
	        	// puts back only BIService_Name; the port and method restored below are put back
	        	// with them.
	        	if (selectedComboValue != null)
	        		this.serviceEndPointComponent.setSelectedItem(selectedComboValue);
	        	
	        	// The port combo is rebuilt from the stored service's port map and replaces the
	        	// combo the service listener just worked on, so the model that listener set is
	        	// dropped.
	        	@SuppressWarnings("unchecked")
				Map mapService = (Map) this.deserializedMapIn.get(selectedComboValue);
	        	this.portsComponent = this.getSelectComponent(mapService);
	        	
	        	selectedComboValue = (String) this.deserializedMapIn.get("BIService_PortName");
	        	
	        	if(selectedComboValue != null)
				{
	        		this.portsComponent.setEnabled(true);
	        		// The value is selected before the port listener is attached, so restoring it
	        		// does not fire that listener and clear keys again. A name that is not in the
	        		// list leaves the non-editable combo on its current item, though the working
	        		// map still records it.
	        		this.portsComponent.setSelectedItem(selectedComboValue);
	        		this.deserializedMapOut.put("BIService_PortName", selectedComboValue);
	        		this.portsComponent.addActionListener(new SelectPortsActionListener(mapService));		
				}
	
	        	// Without a port map for the stored service nothing below is restored, and the
	        	// operation combo and message components stay blank.
	        	if (mapService != null)
	        	{
	        		@SuppressWarnings("unchecked")
					Map mapPort = (Map) mapService.get(selectedComboValue);
	        		// Built from the restored port's method map, keyed by the stored port name.
	        		this.operationsComponent = this.getSelectComponent(mapPort);
		
	        		selectedComboValue = (String) this.deserializedMapIn.get("BIService_MethodName");
		
	        		if (selectedComboValue != null)
	        		{
		        		this.operationsComponent.setEnabled(true);
		        		// Same order as for the port: select, record in the working map, then
		        		// attach the listener.
		        		this.operationsComponent.setSelectedItem(selectedComboValue);
		        		this.deserializedMapOut.put("BIService_MethodName", selectedComboValue);
		        		this.operationsComponent.addActionListener(new SelectOperationActionListener(mapPort));
	        		}
	        		
	        		if (mapPort != null)
	        		{
	        			@SuppressWarnings("unchecked")
						Map mapMethod = (Map) mapPort.get(selectedComboValue);

	        			// mapMethod is null when the port map has no entry for the stored method
	        			// name; it is passed on as it is.
	        			this.wsInputComponent.setDSParameters(mapMethod);
	        	
	        			// Failures here are only logged, so the pane is still returned with
	        			// whatever parts were built.
	        			try 
	        			{
	        				this.wsInputComponent.generateInputComponent(this.sessionInfo, this.editIndicator);
	        				// Values are read from deserializedMapIn because the service listener,
	        				// fired above, removed BIService_InputParameters and
	        				// BIService_OutputParameters from the working map.
	        				this.wsInputComponent.updateValueMap(this.deserializedMapIn,this.editIndicator);
	        				this.wsInputComponent.updateTree();
							this.wsInputComponent.removeDeletedNodes();
							
	        				if (!this.isWebIWS)
	        				{
	        					this.wsOutputComponent.setDSParameters(mapMethod);
	        					this.wsOutputComponent.generateOutputComponent();
	        		    		this.wsOutputComponent.updateTree(this.deserializedMapIn);
	        				}
	        			}
						catch (Exception e) {
            				WSLogHelper.logError(getClass(), "Error in generateInputComponent", null);
            			}
	        		}
	        		
	        	}
			}
					
					// The input component is added only if it has children; the output component
					// is added under the same input test and never for WebI.
					if(this.wsInputComponent.getInputComponent() != null && this.wsInputComponent.getInputComponent().getComponentCount() > 0)
	            	{
						this.ioMessagePanel.add(this.wsInputComponent.getInputComponent());
	            	}
					
					if(!this.isWebIWS && this.wsInputComponent.getInputComponent() != null && this.wsInputComponent.getInputComponent().getComponentCount() > 0)
					{
						this.ioMessagePanel.add(this.wsOutputComponent.getOutputComponent());
					}
					
					this.ioMessagePanel.revalidate();

					
					serviceNamepanel.add(Box.createHorizontalStrut(5));
					serviceNamepanel.add(serviceLabel);
					serviceNamepanel.add(Box.createHorizontalStrut(5));
					serviceNamepanel.add(this.serviceEndPointComponent);
					serviceNamepanel.add(Box.createHorizontalStrut(10));
            
					portNamepanel.add(Box.createHorizontalStrut(5));
					portNamepanel.add(portLabel);
					portNamepanel.add(Box.createHorizontalStrut(5));
					portNamepanel.add(this.portsComponent);
					portNamepanel.add(Box.createHorizontalStrut(10));
            
					methodNamepanel.add(Box.createHorizontalStrut(5));
					methodNamepanel.add(operationsLabel);
					methodNamepanel.add(Box.createHorizontalStrut(5));
					methodNamepanel.add(this.operationsComponent);
					methodNamepanel.add(Box.createHorizontalStrut(10));
					
					servicePanel.add(Box.createVerticalStrut(5));
					servicePanel.add(serviceNamepanel);
					servicePanel.add(Box.createVerticalStrut(10));
					servicePanel.add(portNamepanel);
					servicePanel.add(Box.createVerticalStrut(10));
					servicePanel.add(methodNamepanel);
					servicePanel.add(Box.createVerticalStrut(10));
						
					return servicePanel;
		}

	    /**
	     * Returns a combo filled from the map's non-reserved keys and enabled, or a new combo with
	     * no items when the map is null.
	     */
	    private JComboBox getSelectComponent(Map<String, Object> dspMap) throws CDSExtensionException
		{
			JComboBox comboBox = new JComboBox();
			if ( dspMap != null )
			{
				comboBox.setModel(new DefaultComboBoxModel(this.getList(dspMap)));
				comboBox.setEnabled(true);				
			}

			return comboBox;
		}

	    /**
	     * Lists the choices for a combo: a leading placeholder, then every key that is not one of
	     * the ten reserved parameter keys, in the map's iteration order. For example, keys
	     * {BIService_Name, BIService_WebiWS, SvcA} give [placeholder, SvcA]. A failure while
	     * reading the keys is logged and thrown again as CDSExtensionException with the map error
	     * message.
	     */
	    @SuppressWarnings("unchecked")
		private Vector<String> getList(Map<String, Object> dspMap) throws CDSExtensionException
	    {
	    	Vector<String> items = new Vector<String>();
	        // The placeholder is item 0, so a new model selects it first, and choosing it later
	        // matches no map key, which leaves the lower levels cleared.
	        items.add(WSCDSUIHelper.SELECT_FROM_COMBOBOX);
	        
	        try 
	        {
	        	if ( dspMap != null )
	        	{
	        		// skip the reserved data source parameter keys
	        		for (String key : dspMap.keySet())
	        		{
	        			if ( !key.equals("BIService_Name") && !key.equals("BIService_PortName") && !key.equals("BIService_MethodName") && !key.equals("BIService_InputParameters") && !key.equals("BIService_Login") && !key.equals("BIService_SSO_AuthType") && !key.equals("BIService_AuthType") && !key.equals("BIService_WebiWS") && !key.equals("BIService_OutputParameters") && !key.equals("IsAuditInfoRequired"))
	        			{
	        				items.add(key);
	        			}
	        		}
	        	}
	        } 	
	        catch (Exception e)
	        {
	        	WSLogHelper.logError(getClass(),e.getMessage(),e);
				throw new CDSExtensionException(e.getMessage(), WSCDSUIHelper.MAP_ERROR_MESSAGE);    		
	        }
	    	return items;
	    }
	    
        /**
         * Handles a service choice: it resets the port and operation levels and the message
         * components, then, for a real service, records it and loads its ports. dsParameters is
         * the deserialized stored map, whose top-level keys are the services.
         */
        private class SelectServiceActionListener implements ActionListener
		{
			private Map<String, Object> dsParameters;

            public SelectServiceActionListener(Map<String,Object> dsParameters)
            {
                this.dsParameters = dsParameters;
            }

            public void actionPerformed(ActionEvent e)
            {
            	if ( e.getSource() instanceof JComboBox )
            	{
            		// The old port and operation listeners are removed before those combos are
            		// reset, so resetting their selection runs no stale handler; a new port
            		// listener is attached below.
            		ActionListener[] portListeners = portsComponent.getActionListeners();
            		for(int i = 0; i < portListeners.length; i++)
            		{
            			portsComponent.removeActionListener(portListeners[i]);
            		}
            		
            		ActionListener[] operationListeners = operationsComponent.getActionListeners();
            		for(int i = 0; i < operationListeners.length; i++)
            		{
            			operationsComponent.removeActionListener(operationListeners[i]);
            		}

	            	// Every key at and below the service level is dropped from the working map;
	            	// after a placeholder choice they all stay absent, and processMissingDSParams
	            	// reports them.
	            	deserializedMapOut.remove("BIService_Name");	    	        
	            	deserializedMapOut.remove("BIService_PortName");	    	        
	            	deserializedMapOut.remove("BIService_MethodName");	    	        
	            	deserializedMapOut.remove("BIService_InputParameters");	    	        
	            	deserializedMapOut.remove("BIService_Login");	    	 
	            	portsComponent.setEnabled(false);
	            	portsComponent.setSelectedIndex(-1);
	            	operationsComponent.setEnabled(false);
	            	operationsComponent.setSelectedIndex(-1);
	            	
	            	wsInputComponent.disable();
	            	wsInputComponent.clearSelection();
	            	
					// Output selections exist only for non-WebI services.
					if (!isWebIWS)
	            	{
					    wsOutputComponent.disable();
					    wsOutputComponent.clearSelection();
					    
					    deserializedMapOut.remove("BIService_OutputParameters");	    	 
	            	}
            		
	            	String selectedItem = (String) ((JComboBox) e.getSource()).getSelectedItem();
	            	
	            	// The placeholder matches no key, so picking it stops here with everything
	            	// cleared. The working map holds the same service keys as dsParameters, since
	            	// it was filled from that map.
	            	if(deserializedMapOut.containsKey(selectedItem)) 
	            	{
	            		
		            	deserializedMapOut.put("BIService_Name", selectedItem);
	            		
	            		// A loading error is only logged; the port combo is enabled and gets a
	            		// listener either way.
	            		Map<String, Object> mapService = (Map) this.dsParameters.get(selectedItem);
	            		
	            		if ( mapService != null )
	            		{
		            		try 
		            		{
								portsComponent.setModel(new DefaultComboBoxModel(getList(mapService)));
							}
		            		catch (CDSExtensionException exception) 
		            		{
								WSLogHelper.logError(this.getClass(), exception.getMessage(), null);
							}
	            		}
	            		
	            		portsComponent.setEnabled(true);
	            		portsComponent.addActionListener(new SelectPortsActionListener(mapService));
	            		
	            		serviceLabel.setText(WSCDSUIHelper.SERVICE_LABEL);
	            		serviceLabel.setForeground(Color.BLACK);
	            	}
	            }
            		            		
            }		
        }
        
        /**
         * Handles a port choice the same way one level down: dsParameters is the chosen service's
         * map, whose keys are its ports. It clears the method, input, login and output keys and,
         * for a real port, records it and loads that port's methods.
         */
        private class SelectPortsActionListener implements ActionListener
		{
			private Map<String, Object> dsParameters;

		       
      		public SelectPortsActionListener(Map<String, Object> dsParameters)
		    {
      			this.dsParameters = dsParameters;
		    }

            public void actionPerformed(ActionEvent e)
            {
            	if ( e.getSource() instanceof JComboBox )
            	{
            		// Old operation listeners are removed first so resetting that combo does not
            		// run them.
            		ActionListener[] actionListeners = operationsComponent.getActionListeners();
            		for(int i = 0; i < actionListeners.length; i++)
            		{
            			operationsComponent.removeActionListener(actionListeners[i]);
            		}
            		
            		deserializedMapOut.remove("BIService_PortName");	    	        
	            	deserializedMapOut.remove("BIService_MethodName");	    	        
	            	deserializedMapOut.remove("BIService_InputParameters");	    	        
	            	deserializedMapOut.remove("BIService_Login");	    	 
	            	operationsComponent.setEnabled(false);
	            	operationsComponent.setSelectedIndex(-1);
	            	
	            	wsInputComponent.disable();
	            	wsInputComponent.clearSelection();
	            	
	            	if (!isWebIWS)
	            	{
	            		wsOutputComponent.disable();
	            		
	            		deserializedMapOut.remove("BIService_OutputParameters");

		            	wsOutputComponent.clearSelection();
	            	}
	            		
	            	String selectedItem = (String) ((JComboBox) e.getSource()).getSelectedItem();
	            	
	    	        // The placeholder is not a key of the service map, so picking it stops here
	    	        // with the lower levels cleared.
	    	        if(dsParameters.containsKey(selectedItem)) 
	    	        {
		            	deserializedMapOut.put("BIService_PortName", selectedItem);
	            		
	            		Map<String, Object> mapPort = (Map) this.dsParameters.get(selectedItem);
	            		
	            		if ( mapPort != null )
	            		{
		            		try 
		            		{
		            			DefaultComboBoxModel model = new DefaultComboBoxModel(getList(mapPort));
								operationsComponent.setModel(model);
							}
		            		catch (CDSExtensionException exception) 
		            		{
								WSLogHelper.logError(this.getClass(), exception.getMessage(), null);
							}
	            		}
	            		
	            		operationsComponent.setEnabled(true);
	            		operationsComponent.addActionListener(new SelectOperationActionListener(mapPort));
	            		
	            		portLabel.setText(WSCDSUIHelper.PORT_LABEL);
	            		portLabel.setForeground(Color.BLACK);
	    	        }
            	}
            }
        }
        
        /**
         * Handles an operation choice: dsParameters is the chosen port's map, whose keys are
         * method names. For a real method it records the choice and builds the input and output
         * components in a background worker, with a wait panel shown.
         */
        private class SelectOperationActionListener implements ActionListener
        {
			private Map<String, Object> dsParameters;

		       
      		/**
      		 * Leaves dsParameters null, so actionPerformed relies on the map constructor having
      		 * been used.
      		 */
      		public SelectOperationActionListener()
		    {
		     }
		            
            public SelectOperationActionListener(Map<String, Object> dsParameters)
            {
                this.dsParameters = dsParameters;
            }

            public void actionPerformed(ActionEvent e)
            {
            	if ( e.getSource() instanceof JComboBox )
				{
            		// The wait panel becomes the root pane's glass pane on every choice, so the
            		// pane must already sit in a window with a JRootPane.
            		final WaitPanel wait = new WaitPanel(WSCDSUIHelper.LOADING_MESSAGE);
            		SwingUtilities.getRootPane(dataPaneComponent).setGlassPane(wait);
            		wait.setInfinite(true);

            		// Cleared before the check so a placeholder choice leaves no method or message
            		// selections in the working map.
            		deserializedMapOut.remove("BIService_MethodName");	    	        
		            deserializedMapOut.remove("BIService_InputParameters");	    	        
		            deserializedMapOut.remove("BIService_Login");	    	 
	            	
	            	wsInputComponent.disable();
	            	wsInputComponent.clearSelection();
	            	
	            	if (!isWebIWS)
	            	{
	            		wsOutputComponent.disable();
	            		wsOutputComponent.clearSelection();
	            		
	            		deserializedMapOut.remove("BIService_OutputParameters");
	            	}
	            	
	            	String selectedItem = (String)((JComboBox) e.getSource()).getSelectedItem();
	            	
	            	if(dsParameters.containsKey(selectedItem)) 
	            	{
	            	    wait.start();
	                	deserializedMapOut.put("BIService_MethodName",selectedItem);
	                	
	                	operationsLabel.setText(WSCDSUIHelper.OPERATION_LABEL);
	                	operationsLabel.setForeground(Color.BLACK);
	                	
	            		// The components get the method map before the worker starts; a null map
	            		// is not passed on.
	            		Map<String,Object> mapMethod = (Map) this.dsParameters.get(selectedItem);
	            		
	            		if ( mapMethod != null )
	            		{
		            		wsInputComponent.setDSParameters(mapMethod);
		            		
		            		if (!isWebIWS)
		            		{
		            			wsOutputComponent.setDSParameters(mapMethod);
		            		}
	            		}
	            		
	            		// build the input/output components off the event thread while the wait panel is shown
	            		new SwingWorker<Void, Void>() 
	            		{
	      	        	  	@Override
				        	public Void doInBackground() throws Exception 
	            			{
	      	        		  // Failures are only logged and null is returned, so done() still
	      	        		  // runs and stops the wait panel.
	      	        		  try 
	      	        		  {
								wsInputComponent.generateInputComponent(sessionInfo,editIndicator);
								
								if (!isWebIWS)
								    wsOutputComponent.generateOutputComponent();
								
	      	        		  } 
	      	        		  catch (Exception e) 
	      	        		  {
	      	        			  WSLogHelper.logError(getClass(), e.getMessage(), e);
	      	        		  }
	      	        		  
	      	        		  return null;
	      	        	  }
	                
	      	        	  // Runs once the background work has finished; it lays out the message
	      	        	  // panel again for the generated components and stops the wait panel.
	      	        	  @Override
	      	        	  public void done() 
	      	        	  {
				        	  try
				        	  {
				        		  ioMessagePanel.revalidate();	
				        		  wait.stop();	
				        		  operationsComponent.grabFocus();
				        	  }
				        	  catch (Exception e)
				        	  {
				        		  WSLogHelper.logError(getClass(), e.getMessage(), e);
				        	  }
	      	        	  }
	            		}.execute(); 
				    }
	            	
	            	// Runs at once, before the worker finishes, so focus returns to the operation
	            	// combo on every choice; done() takes focus again after loading.
	            	operationsComponent.grabFocus();
				}				
            }            
        }
}
