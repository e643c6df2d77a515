/*
 * Loads every frame of a GIF resource once, in the constructor, and then paints only the chosen
 * frame. setFrameIndex picks the frame, and paintIcon draws it. If the resource is missing or
 * unreadable, the icon has no frames, measures zero by zero and paints nothing.
 */
package com.torvevia.biservice.util;

import com.torvevia.biservice.common.WSLogHelper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;

/**
 * Shows one frame of a GIF resource at a time. The frames are read once with ImageIO.
 */
public class GifIcon implements Icon
{
    /**
     * Stays empty when the resource cannot be found. After a read error it keeps only the frames
     * read before it.
     */
    private final List<BufferedImage> frames = new ArrayList<BufferedImage>();

    private int frameIndex;

    public GifIcon(String resource)
    {
        // Resolved against this class's package unless the name starts with a slash.
        InputStream in = GifIcon.class.getResourceAsStream(resource);
        if (in == null)
        {
            WSLogHelper.logWarn(GifIcon.class, "Cannot load resource " + resource);
            return;
        }
        try
        {
            ImageInputStream stream = ImageIO.createImageInputStream(in);
            // Takes the first reader registered for the "gif" format.
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(stream);
            // true makes the reader scan the whole stream to count the frames.
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++)
            {
                frames.add(reader.read(i));
            }
            reader.dispose();
            stream.close();
            in.close();
        }
        catch (IOException e)
        {
            // A read error is logged, not thrown, so the icon is always built.
            WSLogHelper.logError(GifIcon.class, "Error trying to read " + resource, e);
        }
    }

    public int getFrameCount()
    {
        return frames.size();
    }

    /**
     * An index past either end is held at the first or the last frame.
     */
    public void setFrameIndex(int index)
    {
        // Example: with 5 frames, 7 gives 4 and -2 gives 0. With no frames the result is 0, which
        // paintIcon never uses.
        frameIndex = Math.max(0, Math.min(index, frames.size() - 1));
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        if (!frames.isEmpty())
        {
            g.drawImage(frames.get(frameIndex), x, y, c);
        }
    }

    public int getIconWidth()
    {
        // Width and height come from the first frame only.
        return frames.isEmpty() ? 0 : frames.get(0).getWidth();
    }

    public int getIconHeight()
    {
        return frames.isEmpty() ? 0 : frames.get(0).getHeight();
    }
}
