/*
 * Fills its bounds with a rounded rectangle in its background color and leaves the corners
 * unpainted.
 */
package com.torvevia.biservice.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A panel whose background is a rounded rectangle.
 */
public class RoundedPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Package-visible, so that RoundedBorder and ShadowPanel use the same curve.
     */
    static final int ARC = 16;

    public RoundedPanel()
    {
        // Not opaque, so the parent shows through the corners outside the curve, including
        // ShadowPanel's shadow.
        setOpaque(false);
    }

    protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(getBackground());
        g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
        g2d.dispose();
    }
}
