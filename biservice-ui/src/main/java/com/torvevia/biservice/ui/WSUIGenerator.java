package com.torvevia.biservice.ui;

import com.torvevia.customds.ui.common.DataHolder;
import com.torvevia.customds.ui.exception.CDSExtensionException;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds the base pane of the dialog around the data pane of a WSUIDataPaneGenerator made for the
 * data holder, and hands the parameter calls on to that generator.
 */
public class WSUIGenerator
{
    private DataHolder uiDataHolder;

    private WSUIDataPaneGenerator dataPaneGenerator;

    private JPanel basePane;

    public WSUIGenerator()
    {
    }

    public WSUIGenerator(DataHolder uiDataHolder)
    {
        this.uiDataHolder = uiDataHolder;
    }

    /**
     * A data pane generator fills its pane once, so every call builds a new one.
     */
    public void generateWSUIComponent() throws CDSExtensionException
    {
        dataPaneGenerator = new WSUIDataPaneGenerator(uiDataHolder);
        dataPaneGenerator.generateDataPaneComponent();
        basePane = new JPanel(new BorderLayout());
        basePane.add(dataPaneGenerator.getDataPaneComponent(), BorderLayout.CENTER);
    }

    public JComponent getWSUIBasePaneComponent()
    {
        return basePane;
    }

    public Map<String, String> getUpdatedDSParameters() throws CDSExtensionException
    {
        return dataPaneGenerator.getUpdatedDSParameters();
    }

    public void processMissingParams(Map<String, String> dsParams) throws CDSExtensionException
    {
        dataPaneGenerator.processMissingDSParams(dsParams);
    }

    public void free()
    {
        dataPaneGenerator.free();
        dataPaneGenerator = null;
        basePane = null;
    }
}
