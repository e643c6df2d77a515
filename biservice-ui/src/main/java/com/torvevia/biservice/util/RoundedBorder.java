/*
 * Draws a rounded one-pixel outline whose corner arc comes from RoundedPanel.ARC. It sits with
 * that panel's background, and its insets keep the content clear of the curve.
 */
package com.torvevia.biservice.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A one pixel outline with rounded corners, matching RoundedPanel.
 */
public class RoundedBorder extends AbstractBorder
{
    private static final long serialVersionUID = 1L;

    /**
     * Gray until setBorderColor sets another color.
     */
    private Color borderColor = Color.GRAY;

    public void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Drawing on a copy keeps the antialiasing and the color from reaching the caller's
        // Graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(borderColor);
        // Taking 1 off the width and height keeps the stroke inside the given bounds.
        g2d.drawRoundRect(x, y, width - 1, height - 1, RoundedPanel.ARC, RoundedPanel.ARC);
        g2d.dispose();
    }

    public Insets getBorderInsets(Component c)
    {
        // ARC / 4 gives 4 pixels on every side.
        return new Insets(RoundedPanel.ARC / 4, RoundedPanel.ARC / 4, RoundedPanel.ARC / 4, RoundedPanel.ARC / 4);
    }
}
