/*
 * Holds the localized texts used by the data source UI, each looked up once by key from
 * ResourceMessage. The fields are static final, so every lookup runs when the class first
 * initializes, in declaration order, and the strings never change afterwards. If ResourceMessage
 * has not yet been registered and given a locale, as BIServiceCDSExtension.init does, the values
 * captured are whatever it returns at that moment.
 */
package com.torvevia.biservice.ui;

import com.torvevia.ws.common.ResourceMessage;

public class WSCDSUIHelper
{
   /**
    * If any of these lookups throws, class initialization fails and none of the constants here can
    * be used for the rest of the run.
    */
   public static final String SERVICE_LABEL = ResourceMessage.getResourceString("SERVICE_NAME");
   public static final String PORT_LABEL = ResourceMessage.getResourceString("PORT_NAME");
   public static final String OPERATION_LABEL = ResourceMessage.getResourceString("OPERATION_NAME");
   public static final String SSO_LABEL = ResourceMessage.getResourceString("SSO_ENABLED");
   public static final String INPUT_MESSAGE_LABEL = ResourceMessage.getResourceString("INPUT_MESSAGE");
   /**
    * Shown as the label above the output tree in WSOutputComponent.
    */
   public static final String OUTPUT_MESSAGE_LABEL = ResourceMessage.getResourceString("OUTPUT_MESSAGE");
   public static final String RESET = ResourceMessage.getResourceString("RESET");
   public static final String RESET_ALL = ResourceMessage.getResourceString("RESET_ALL");
   public static final String APPLY = ResourceMessage.getResourceString("APPLY");
   public static final String ADD_NODE = ResourceMessage.getResourceString("ADD_NODE");
   public static final String DELETE_NODE = ResourceMessage.getResourceString("DELETE_NODE");
   public static final String COPY_NODE = ResourceMessage.getResourceString("COPY_NODE");
   public static final String SERVICE_PANEL_TITLE_BORDER = ResourceMessage.getResourceString("SERVICE_PANEL_TITLE_BORDER");
   public static final String INPUT_MESSAGE_PANEL_TITLE_BORDER = ResourceMessage.getResourceString("INPUT_MESSAGE_PANEL_TITLE_BORDER");
   public static final String ENTER_LOGIN_MESSAGE = ResourceMessage.getResourceString("ENTER_LOGIN_INFO");
   public static final String ENTER_SERVICE_NAME_MESSAGE = ResourceMessage.getResourceString("SELECT_SERVICE_NAME");
   public static final String ENTER_PORT_NAME_MESSAGE = ResourceMessage.getResourceString("SELECT_PORT_NAME");
   public static final String ENTER_OPERATION_NAME_MESSAGE = ResourceMessage.getResourceString("SELECT_OPERATION_NAME");
   public static final String ENTER_VALUE = ResourceMessage.getResourceString("ENTER_VALUE");
   public static final String SELECT_VALUE = ResourceMessage.getResourceString("SELECT_VALUE");
   public static final String RIGHT_CLICK_TO_ADD = ResourceMessage.getResourceString("RIGHT_CLICK_TO_ADD");
   public static final String RIGHT_CLICK_TO_COPY = ResourceMessage.getResourceString("RIGHT_CLICK_TO_COPY");
   /**
    * Returned by BIServiceCDSExtension.getDisplayName.
    */
   public static final String WEBI_WS_PLUGIN = ResourceMessage.getResourceString("WEBI_WS_PLUGIN");
   public static final String SSO_AUTHENTICATION_USED = ResourceMessage.getResourceString("SSO_AUTHENTICATION_USED");
   /**
    * Returned by BIServiceCDSComponent.getActionTitle.
    */
   public static final String ACTION_TITLE_MESSAGE = ResourceMessage.getResourceString("ACTION_TITLE_MESSAGE");
   public static final String MAP_ERROR_MESSAGE = ResourceMessage.getResourceString("MAP_ERROR_MESSAGE");
   public static final String MAP_DESERIALIZE_ERROR = ResourceMessage.getResourceString("MAP_DESERIALIZE_ERROR");
   public static final String LOADING_MESSAGE = ResourceMessage.getResourceString("LOADING_MESSAGE");
   public static final String SELECT_FROM_COMBOBOX = ResourceMessage.getResourceString("SELECT_FROM_COMBOBOX");
   /**
    * Used as the root node text of the tree that WSOutputComponent builds from the output
    * parameters.
    */
   public static final String SERVICE_RESPONSE = ResourceMessage.getResourceString("SERVICE_RESPONSE");
   /**
    * Returned by getDataSourceDescription in BIServiceCDSExtension. The next two constants supply
    * its new-action text and tooltip.
    */
   public static final String WSDATASOURCEDESCRIPTION = ResourceMessage.getResourceString("WSDATASOURCEDESCRIPTION");
   public static final String LIBACTION_NEWWSDATAPROVIDER = ResourceMessage.getResourceString("LIBACTION_NEWWSDATAPROVIDER");
   public static final String TOOLTIPACTION_NEWBISERVICEDP = ResourceMessage.getResourceString("TOOLTIPACTION_NEWBISERVICEDP");
   public static final String OUTPUT_SELECTION_ERROR_MESSAGE = ResourceMessage.getResourceString("OUTPUT_SELECTION_ERROR_MESSAGE");
   
}
