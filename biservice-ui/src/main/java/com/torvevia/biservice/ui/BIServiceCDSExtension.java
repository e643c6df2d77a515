/*
 * Entry point of the custom data source plug-in. It supplies the descriptor, display texts, icons
 * and help settings, and creates one BIServiceCDSComponent per DataHolder. init stores the session
 * and sets up ResourceMessage with the session's shared classes directory and locale.
 * WSCDSUIHelper reads its texts from ResourceMessage. Icons come from Helper's shared cache,
 * looked up by classpath path.
 */
package com.torvevia.biservice.ui;

import com.torvevia.biservice.common.BIServiceDescriptor;
import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.biservice.helper.Helper;
import com.torvevia.ws.common.ResourceMessage;
import com.torvevia.customds.ui.AbstractCustomDSExtension;
import com.torvevia.customds.ui.CustomDSComponent;
import com.torvevia.customds.ui.common.DataHolder;
import com.torvevia.customds.ui.common.SessionInfo;
import com.torvevia.customds.ui.exception.CDSExtensionException;
import com.sap.customds.framework.common.CDSExtensionDescriptor;

import java.util.Locale;

import javax.swing.ImageIcon;

public class BIServiceCDSExtension extends AbstractCustomDSExtension
{
   // Declaring locale
   private Locale interfaceLocale;

   // Define SessionInfo here
   private SessionInfo sessionInfo;

   public CDSExtensionDescriptor getExtensionDescriptor()
   {
      // A new descriptor object is created on every call.
      return new BIServiceDescriptor();
   }

   public void init(SessionInfo sessionInfo) throws CDSExtensionException
   {
      // Save the session info
      this.sessionInfo = sessionInfo;

      // Save session locale and register resources for session locale
      this.interfaceLocale = sessionInfo.getInterfaceLocale();
      // Registers message resources for the session's shared classes directory, then selects the
      // session locale.
      ResourceMessage.registerMessages(this.sessionInfo.getSharedClassesDir());
      ResourceMessage.setLocale(this.interfaceLocale);
   }

   /**
    * Only the locale changes here. The message directory registered in init stays in place.
    */
   public void setLocale(Locale locale)
   {
      this.interfaceLocale = locale;

      // Re register resources for new session locale
      ResourceMessage.setLocale(this.interfaceLocale);
   }

   public String getDisplayName()
   {
      // The value comes from WSCDSUIHelper and is fixed when that class first initializes, so a
      // later setLocale call does not change it.
      return WSCDSUIHelper.WEBI_WS_PLUGIN;
   }

   public String getFileExtnDescription()
   {
      return null;
   }

   public CustomDSComponent getCDSComponent(DataHolder uiDataHolder) throws CDSExtensionException
   {
	  WSLogHelper.logInfo(this.getClass(), "entering WSCDSExtensionImpl CustomDSComponent() method");
	  // Each call creates a new component with its own generator. The extension keeps no reference
	  // to it.
	  return new BIServiceCDSComponent(uiDataHolder);

   }

   public ImageIcon getImageIcon() throws CDSExtensionException
   {
      // Loaded from the classpath root and cached by Helper under this path, so repeated calls
      // return the same icon object.
      return Helper.getHelper().getIcon("/com/torvevia/biservice/icons/DataSourceWS.png");
   }

   public boolean isExtensionHelpAvailable()
   {
      return true;
   }

   public String getHelpURL()
   {
      return null;
   }

   public String getHelpURL(String locale, String locale1)
   {
      return null;
   }

   public void clean()
   {
   }

   public String getDataSourceDescription() throws CDSExtensionException
   {
      return WSCDSUIHelper.WSDATASOURCEDESCRIPTION;
   }

   public ImageIcon getDataProviderIcon() throws CDSExtensionException
   {
      return Helper.getHelper().getIcon("/com/torvevia/biservice/icons/DataProviderWS.png");
   }

   public ImageIcon getNewDataProviderIcon() throws CDSExtensionException
   {
      return Helper.getHelper().getIcon("/com/torvevia/biservice/icons/NewDataProviderWS.png");
   }

   public String getNewActionText() throws CDSExtensionException
   {
      return WSCDSUIHelper.LIBACTION_NEWWSDATAPROVIDER;
   }

   public String getNewActionTooltip() throws CDSExtensionException
   {
      return WSCDSUIHelper.TOOLTIPACTION_NEWBISERVICEDP;
   }

}
