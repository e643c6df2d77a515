/*
 * Finds the visible RoundedPanels at any depth among its children and paints a shadow under each
 * before those children paint. The shadow is built from layers that grow and fade, drawn in this
 * panel's coordinates.
 */
package com.torvevia.biservice.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A transparent panel that draws a soft shadow under the rounded panels it holds.
 */
public class ShadowPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * The number of layers, and the number of pixels the outer layer reaches beyond the panel.
     */
    private static final int SHADOW_SIZE = 6;

    public ShadowPanel()
    {
        setOpaque(false);
    }

    /**
     * Drawing on a copy keeps the antialiasing and color settings from reaching the children's
     * painting.
     */
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintShadows(g2d, this);
        g2d.dispose();
    }

    private void paintShadows(Graphics2D g2d, Container container)
    {
        for (Component child : container.getComponents())
        {
            // A hidden child is skipped together with everything inside it.
            if (!child.isVisible())
            {
                continue;
            }
            if (child instanceof RoundedPanel)
            {
                // Converted into this panel's coordinates, because the RoundedPanel may sit
                // several containers down.
                Rectangle r = SwingUtilities.convertRectangle(container, child.getBounds(), this);
                // Layers that grow outwards and fade give the shadow its soft edge.
                for (int i = SHADOW_SIZE; i > 0; i--)
                {
                    // Alpha runs from 8 for the outer layer, i = 6, to 48 for the inner one, i =
                    // 1. Because each layer is painted over the last, the edge is the faintest
                    // part.
                    g2d.setColor(new Color(0, 0, 0, 8 * (SHADOW_SIZE - i + 1)));
                    // Each layer grows by i on every side around the panel's rectangle, shifted 3
                    // pixels down and right. The arc grows with it, so the corners stay round.
                    g2d.fillRoundRect(r.x + SHADOW_SIZE / 2 - i, r.y + SHADOW_SIZE / 2 - i, r.width + 2 * i,
                            r.height + 2 * i, RoundedPanel.ARC + i, RoundedPanel.ARC + i);
                }
            }
            else if (child instanceof Container)
            {
                // Only containers that are not RoundedPanels are searched further, so panels
                // inside a RoundedPanel get no shadow.
                paintShadows(g2d, (Container) child);
            }
        }
    }
}
