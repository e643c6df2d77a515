/*
 * Paints a grey-scale copy of another icon, keeping that icon's size. The grey image is built on
 * the first paint and reused afterwards.
 */
package com.torvevia.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;

public class GraydIcon implements Icon {
    private Icon icon;
    private Image image;

    public GraydIcon(Icon icon) {
        this.icon = icon;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Built once: the icon is drawn over the first component's background colour and then
        // grey-filtered, and that background stays in the cached image.
        if (image == null) {
        	Image im = c.createImage(getIconWidth(), 
        		  getIconHeight());
        		Graphics g2 = im.getGraphics();
        		g2.setColor(c.getBackground());
                g2.fillRect(0, 0, getIconWidth(), getIconHeight());
        		icon.paintIcon(c, g2, 0, 0);
        		g2.dispose();
                 GrayFilter filter = new GrayFilter();
                 image = c.createImage(
                		  new FilteredImageSource(im.getSource(), filter));
        }
        g.drawImage(image, x, y, null);
    }

    public int getIconWidth() {
        return icon.getIconWidth();
    }

    public int getIconHeight() {
        return icon.getIconHeight();
    }
    
    class GrayFilter extends RGBImageFilter {
    	   public GrayFilter() {
    	   }

    	   public int filterRGB(int x, int y, int rgb) {
    	      int a = rgb & 0xFF000000;
    	      int r = rgb & 0x00FF0000;
    	      int g = rgb & 0x0000FF00;
    	      int b = rgb & 0x000000FF;
    	      r >>= 16;
    	      g >>= 8;
    	      // Each colour channel is replaced by the channel mean and alpha is kept; for
    	      // example, 0xFF336699 has channels 51, 102 and 153, which average to 102 and give
    	      // 0xFF666666.
    	      int avg = Math.min(255, (r + g + b) / 3);
    	      return a | (avg << 16) | (avg << 8) | avg;
    	   }
    }
}
