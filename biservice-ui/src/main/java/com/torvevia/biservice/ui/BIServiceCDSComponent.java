/*
 * Adapts WSUIGenerator to the CustomDSComponent interface. getUIComponent asks the generator to
 * build its UI and returns the generator's base pane, and the parameter methods pass straight
 * through to the same generator. The generator is created in the constructor, with a DataHolder
 * when one is given, and free releases it together with the built pane.
 */
package com.torvevia.biservice.ui;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.ui.CustomDSComponent;
import com.torvevia.customds.ui.common.DataHolder;
import com.torvevia.customds.ui.exception.CDSExtensionException;

import java.util.Map;

import javax.swing.JComponent;

public class BIServiceCDSComponent implements CustomDSComponent
{

  /**
   * Stays null with the no-argument constructor until setUIDataHolder is called. Setting it later
   * does not reach the generator, which received its holder in the constructor.
   */
  private DataHolder uiDataHolder;

  private WSUIGenerator wsUIGenerator;

  /**
   * Holds the last pane returned by getUIComponent. It is null before the first call and after
   * free.
   */
  private JComponent wsUIComponent;

  public BIServiceCDSComponent()
  {
	wsUIGenerator = new WSUIGenerator();
  }

  public BIServiceCDSComponent(DataHolder uiDataHolder)
  {
	this.uiDataHolder = uiDataHolder;
    this.wsUIGenerator = new WSUIGenerator(uiDataHolder);
  }

  public JComponent getUIComponent() throws CDSExtensionException
  {
    WSLogHelper.logInfo(this.getClass(), "entering WSCDSComponentImpl getCDSUIComponent() method");
    if (wsUIGenerator != null)
    {
      // Each call asks the generator to generate its UI again. After free the generator is null,
      // so the stored pane is returned, and free has also set that pane to null.
      wsUIGenerator.generateWSUIComponent();
      wsUIComponent = wsUIGenerator.getWSUIBasePaneComponent();
    }
    WSLogHelper.logInfo(this.getClass(), "exit WSCDSComponentImpl getCDSUIComponent() method");
    return wsUIComponent;
  }

  /*
   * (non-Javadoc)
   * @see com.torvevia.customds.ui.CustomDSComponent#getUpdatedDSParams()
   */
  public Map<String, String> getUpdatedDSParams() throws CDSExtensionException
  {
    return wsUIGenerator.getUpdatedDSParameters();
  }

  /*
   * (non-Javadoc)
   * @see com.torvevia.customds.ui.CustomDSComponent#processMissingDSParams(java.util.Map
   * )
   */
  public void processMissingDSParams(Map<String, String> dsParams) throws CDSExtensionException
  {
    WSLogHelper.logInfo(this.getClass(), "processing missingDSParams....");
    wsUIGenerator.processMissingParams(dsParams);
  }

  /*
   * (non-Javadoc)
   * @see com.torvevia.customds.ui.CustomDSComponent#free()
   */
  public void free()
  {
	  // After this, getUpdatedDSParams and processMissingDSParams need a new component because the
	  // generator is gone.
	  // wsUIComponent is set only in getUIComponent; without it there is no UI to release.
	  if (wsUIComponent != null)
	  {
	    wsUIGenerator.free();
	    wsUIComponent.removeAll();
	  }
	  
	  wsUIComponent = null;
	  wsUIGenerator = null;
  }

  /*
   * (non-Javadoc)
   * @see com.torvevia.customds.ui.CustomDSComponent#getActionTitle()
   */
  public String getActionTitle()
  {
    return WSCDSUIHelper.ACTION_TITLE_MESSAGE;
  }

  public DataHolder getUIDataHolder()
  {
    return uiDataHolder;
  }

  public void setUIDataHolder(DataHolder uiDataHolder)
  {
    this.uiDataHolder = uiDataHolder;
  }
}
