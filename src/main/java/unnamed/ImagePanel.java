/*
 * Shows one image in a dialog window, drawn by a SlideshowViewer inside a scroll pane, with this
 * object listening for keys and mouse events on both. Menu commands change the scale mode and step
 * backward or forward through images. A right click opens the picture popup menu, with the back or
 * forward entry removed when there is no image in that direction. The two menu registries are
 * static and shared by every instance: getChild and getParentNode reload the menus and register
 * them, and onStop enables or disables their back and forward entries. getImage decodes JPEG, PNG
 * and GIF itself and hands other extensions to JAI through reflection. getCodecFormats reports the
 * extensions that can be loaded.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.swing.JScrollPane;

public final class ImagePanel extends DialogWindow implements KeyListener, MouseListener, Printable, DocumentContext
{

    public ImagePanel(String filename, AppWindow controller) throws IOException
    {
        // The file name becomes the dialog title.
        super(StringUtils.toStringOrEmpty((Object)filename), true, controller);
        viewer = new SlideshowViewer(this);
        viewer.loadImage(filename);
        viewer.setBackgroundColor(new Color(255, 255, 204));
        viewer.addKeyListener(this);
        viewer.addMouseListener(this);
        scrollPane = new JScrollPane(viewer);
        scrollPane.addKeyListener(this);
        super.setComponentText(scrollPane, "Center");
    }

    public final void onDataChanged(Object value)
    {
        super.onDataChanged(value);
        // scrollPane is null after release, so this check keeps the call safe at that point.
        if(scrollPane != null)
            scrollPane.requestFocus();
    }

    protected final Object getContent()
    {
        return scrollPane;
    }

    public final void handleUnknownCommand(String actionCommand)
    {
        if("M2FullS00".equals(actionCommand))
        {
            super.refreshContent();
            return;
        }
        if("MpStyle00".equals(actionCommand) || "MpStyle01".equals(actionCommand) || "MpStyle02".equals(actionCommand))
        {
            if(viewer != null)
            {
                // MpStyle01 selects scale mode 1 and MpStyle02 selects mode 2. MpStyle00 falls
                // into the else branch and selects mode 0.
                if("MpStyle01".equals(actionCommand))
                    viewer.setScaleMode((byte)1);
                else
                if("MpStyle02".equals(actionCommand))
                    viewer.setScaleMode((byte)2);
                else
                    viewer.setScaleMode((byte)0);
                // The viewer's preferred size is set to its parent's current size, and the scroll
                // pane is laid out again so it uses the new scale. Playback then restarts.
                viewer.setPreferredSize(viewer.getParent().getSize());
                if(scrollPane != null)
                    scrollPane.doLayout();
                viewer.setPlaying(true);
            }
            return;
        }
        if("M2Back00".equals(actionCommand))
        {
            if(viewer != null)
                viewer.advance(false);
            return;
        }
        if("M2Forwa00".equals(actionCommand))
        {
            if(viewer != null)
                viewer.advance(true);
            return;
        } else
        {
            super.handleUnknownCommand(actionCommand);
            return;
        }
    }

    public final void keyReleased(KeyEvent e)
    {
        if(e == null || scrollPane == null)
            return;
        // Up and down move the vertical bar by one block increment. For example, value 100 with
        // block increment 50 gives min(150, maximum) on DOWN and 50 on UP. Nothing happens unless
        // that bar is visible.
        if((e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) && scrollPane.getVerticalScrollBar().isVisible())
        {
            scrollPane.getVerticalScrollBar().setValue(Math.min(scrollPane.getVerticalScrollBar().getValue() + scrollPane.getVerticalScrollBar().getBlockIncrement() * (e.getKeyCode() != KeyEvent.VK_DOWN ? -1 : 1), scrollPane.getVerticalScrollBar().getMaximum()));
            e.consume();
            return;
        }
        // Left and right work the same way on the horizontal bar, and RIGHT is the positive
        // direction.
        if((e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT) && scrollPane.getHorizontalScrollBar().isVisible())
        {
            scrollPane.getHorizontalScrollBar().setValue(Math.min(scrollPane.getHorizontalScrollBar().getValue() + scrollPane.getHorizontalScrollBar().getBlockIncrement() * (e.getKeyCode() != KeyEvent.VK_RIGHT ? -1 : 1), scrollPane.getHorizontalScrollBar().getMaximum()));
            e.consume();
            return;
        } else
        {
            return;
        }
    }

    public final void keyTyped(KeyEvent e)
    {
    }

    public final void keyPressed(KeyEvent e)
    {
    }

    public final void mouseClicked(MouseEvent e)
    {
    }

    public final void mouseEntered(MouseEvent e)
    {
    }

    public final void mouseExited(MouseEvent e)
    {
    }

    public final void mousePressed(MouseEvent e)
    {
        if(e == null || viewer == null)
            return;
        // Modifier value 4 is InputEvent.BUTTON3_MASK, the right button. Equality means the popup
        // opens only when no other modifier bit is set.
        if(e.getModifiers() == 4)
        {
            // The menu is loaded fresh on each click, so removing entries here changes only this
            // popup.
            ComponentNode menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuPicture.xml");
            if(!viewer.hasPrevious())
                menu.removeChild("M2Back00");
            if(!viewer.hasNext())
                menu.removeChild("M2Forwa00");
            menu.placeAt(viewer, e.getX(), e.getY());
        }
    }

    public final void mouseReleased(MouseEvent e)
    {
    }

    public final void reset()
    {
        // Without a viewer nothing is refreshed. Otherwise the content is rebuilt through
        // refreshContent.
        if(viewer == null)
        {
            return;
        } else
        {
            SlideshowViewer tempViewer = viewer;
            refreshContent();
            return;
        }
    }

    public final void onVisibilityChanged(boolean visible)
    {
        // Playback follows the window's visibility.
        if(viewer != null)
            viewer.setPlaying(visible);
    }

    public final void onStop()
    {
        // With no viewer, both navigation entries are disabled.
        boolean back = viewer == null ? false : viewer.hasPrevious();
        boolean forw = viewer == null ? false : viewer.hasNext();
        // The registries are static, so this changes the menus that were registered most recently
        // by any instance.
        pictureMenu.setEnabled2("M2Back00", back);
        pictureMenu.setEnabled2("M2Forwa00", forw);
        toolMenu.setEnabled2("M2Back00", back);
        toolMenu.setEnabled2("M2Forwa00", forw);
    }

    public final Image getImage(String filename)
        throws IOException
    {
        Image img = null;
        int pos;
        // A filename is rejected when it is blank, when it has no dot, or when its only dot is at
        // index 0 (as in ".png"). A name such as "a." passes the dot test but fails the
        // empty-extension check below.
        if(StringUtils.isBlank(filename))
            throw new IOException("need a filename to load the image !");
        pos = filename.lastIndexOf('.');
        if(pos < 1)
            throw new IOException("need a file with an extension to load !");
        // The title and menu state change before decoding, so they are updated even if the decode
        // then fails.
        super.setTitle(filename);
        onStop();
        String ext = filename.substring(pos + 1).toLowerCase(StringUtils.getLocale());
        if(ext.length() == 0)
            throw new IOException("No extension is provided.");
        // Each of these five extensions is read into a byte array and decoded by KernResources.
        if("jpg".equals(ext) || "jpe".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext))
        {
            byte data[] = StringUtils.readFileBytes(filename);
            img = KernResources.decodeImage(data);
        } else
        {
            // other formats are decoded through JAI, looked up by reflection
            java.io.FileInputStream fis = null;
            // JAI takes upper-case format names, and "TIF" is renamed to "TIFF".
            String format = ext.toUpperCase(StringUtils.getLocale());
            try
            {
                fis = new FileInputStream(filename);
                // All JAI access goes through reflection. When JAI is missing, the
                // ClassNotFoundException that results is wrapped in an IOException.
                java.lang.reflect.Method decodeM = Class.forName("com.sun.media.jai.codec.ImageDecoder").getMethod("decodeAsRenderedImage", new Class[0]);
                Class codecClass = Class.forName("com.sun.media.jai.codec.ImageCodec");
                // This looks up the static createImageDecoder(String, InputStream,
                // ImageDecodeParam). The String and InputStream Class objects are loaded once and
                // kept in the static fields.
                java.lang.reflect.Method tmpM = codecClass.getMethod("createImageDecoder", new Class[] {
                    stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass, Class.forName("com.sun.media.jai.codec.ImageDecodeParam")
                });
                // The method is static, so it is invoked with a null target, and the decode
                // parameter is null.
                Object tmpCodec = tmpM.invoke(null, new Object[] {
                    "TIF".equals(format) ? "TIFF" : format, fis, null
                });
                // The decoder is replaced by its decodeAsRenderedImage result, and toImage then
                // converts that result to an AWT Image.
                tmpCodec = decodeM.invoke(tmpCodec, new Object[0]);
                img = toImage(tmpCodec);
            }
            catch(ClassNotFoundException cnfe)
            {
                throw ExceptionFactory.getInstance().wrapIO(cnfe);
            }
            catch(IllegalAccessException iae)
            {
                throw ExceptionFactory.getInstance().wrapIO(iae);
            }
            catch(NoSuchMethodException nsme)
            {
                throw ExceptionFactory.getInstance().wrapIO(nsme);
            }
            catch(InvocationTargetException ite)
            {
                // The decoder's failure is logged at level 3, and an IOException wrapping null is
                // thrown in its place.
                Logger2.getInstance().logThrowable(ite, 3);
                throw ExceptionFactory.getInstance().wrapIO(null);
            }
            finally
            {
                // The stream is closed on every path. close can itself throw IOException.
                if(fis != null)
                    fis.close();
            }
        }
        return img;
    }

    public final int print(Graphics g, PageFormat format, int pi)
    {
        // Only page 0 is drawn. The image is stretched to fill the whole imageable area, so its
        // aspect ratio is not kept.
        if(pi == 0 && viewer != null)
        {
            ScaledImagePanel canvas = viewer;
            int x = (int)format.getImageableX();
            int y = (int)format.getImageableY();
            int w = (int)format.getImageableWidth();
            int h = (int)format.getImageableHeight();
            if(g != null && canvas.image != null)
                g.drawImage(canvas.image, x, y, w, h, canvas);
        }
        // The return values 0 and 1 are Printable.PAGE_EXISTS and Printable.NO_SUCH_PAGE, so the
        // document counts as one page.
        if(pi == 0)
            return 0;
        else
            return 1;
    }

    public final byte getTypeCode()
    {
        return 3;
    }

    public final String[] getKeys()
    {
        // getCodecFormats never returns null, but it returns an empty array when JAI reports no
        // codecs. That case falls back to these five extensions.
        String list[] = getCodecFormats();
        if(list == null || list.length == 0)
            list = (new String[] {
                "jpeg", "jpg", "jpe", "gif", "png"
            });
        return list;
    }

    public final ComponentNode getChild(int i)
    {
        // The index is ignored. The popup menu is reloaded and replaces whatever was registered
        // before in the shared registry.
        ComponentNode menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuPicture.xml");
        pictureMenu.clear();
        pictureMenu.register(menu);
        return menu;
    }

    public final int getState()
    {
        return 1;
    }

    public final ComponentNode getParentNode()
    {
        // The toolbar menu is reloaded and registered the same way as the popup menu.
        ComponentNode menu = XmlDialogs.loadFromPath("kern/resources/menus/toolPicture.xml");
        toolMenu.clear();
        toolMenu.register(menu);
        return menu;
    }

    public final void release()
    {
        super.release();
        // Listeners are removed and the viewer is disposed, and both fields are nulled. Later
        // event handlers and commands check for null and do nothing.
        if(scrollPane != null)
        {
            scrollPane.removeKeyListener(this);
            scrollPane = null;
        }
        if(viewer != null)
        {
            viewer.removeKeyListener(this);
            viewer.removeMouseListener(this);
            viewer.dispose();
            viewer = null;
        }
    }

    public final void recreateWindow()
    {
        super.recreateWindow();
        // After the window is rebuilt, the existing scroll pane is placed back in the center and
        // the window is packed again.
        if(scrollPane != null)
            super.setComponentText(scrollPane, "Center");
        super.packWindow();
    }

    public static String[] getCodecFormats()
    {
        String list[] = null;
        try
        {
            Class codecClass = Class.forName("com.sun.media.jai.codec.ImageCodec");
            // getCodecs returns an Enumeration of the JAI codec objects.
            Object result = codecClass.getMethod("getCodecs", new Class[0]).invoke(null, new Object[0]);
            Enumeration enu = (Enumeration)result;
            list = new String[10];
            int idx = 0;
            for(; enu.hasMoreElements(); idx++)
            {
                // The array grows by 10 slots once idx reaches length minus 2, which leaves room
                // for the up to two aliases written after a name. With length 10, "jpeg" at index
                // 7 fills indexes 7 to 9, and the next pass grows the array to 20 before writing.
                if(idx >= list.length - 2)
                {
                    String tmp[] = new String[list.length + 10];
                    System.arraycopy(list, 0, tmp, 0, idx);
                    list = tmp;
                }
                // getFormatName is looked up on ImageCodec and invoked on each codec in turn.
                list[idx] = (String)codecClass.getMethod("getFormatName", new Class[0]).invoke(enu.nextElement(), new Object[0]);
                if("jpeg".equals(list[idx]))
                {
                    idx++;
                    list[idx] = "jpg";
                    idx++;
                    list[idx] = "jpe";
                } else
                if("tiff".equals(list[idx]))
                {
                    idx++;
                    list[idx] = "tif";
                }
            }

            // The array is trimmed to the number of entries actually written.
            String tmp[] = new String[idx];
            System.arraycopy(list, 0, tmp, 0, idx);
            list = tmp;
        }
        catch(ClassNotFoundException cnfe)
        {
            // A missing JAI is silent, while the other reflection failures are logged at level 1.
            // Every failure leads to the three-extension default.
            list = null;
        }
        catch(NoSuchMethodException nsme)
        {
            Logger2.getInstance().logThrowable(nsme, 1);
            list = null;
        }
        catch(IllegalAccessException iae)
        {
            Logger2.getInstance().logThrowable(iae, 1);
            list = null;
        }
        catch(InvocationTargetException ite)
        {
            Logger2.getInstance().logThrowable(ite, 1);
            list = null;
        }
        if(list == null)
            list = (new String[] {
                "gif", "png", "jpg"
            });
        return list;
    }

    private static Image toImage(Object decoded)
    {
        // A value that is not an Image is treated as a RenderedImage, and its pixels are copied
        // into a BufferedImage with the same color model. The translated child raster lines the
        // copy up with the source's minimum x and y.
        if(decoded instanceof Image)
            return (Image)decoded;
        java.awt.image.RenderedImage ri = (java.awt.image.RenderedImage)decoded;
        java.awt.image.ColorModel cm = ri.getColorModel();
        java.awt.image.WritableRaster raster = cm.createCompatibleWritableRaster(ri.getWidth(), ri.getHeight());
        ri.copyData(raster.createWritableTranslatedChild(ri.getMinX(), ri.getMinY()));
        return new java.awt.image.BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
    }

    /**
     * A class that cannot be found is reported as a NoClassDefFoundError carrying the same
     * message.
     */
    private static Class loadClass(String name)
    {
        Class result = null;
        try
        {
            result = Class.forName(name);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return result;
    }

    /**
     * Static, so every ImagePanel shares these two registries.
     */
    private static final ComponentRegistry pictureMenu = new ComponentRegistry();
    private static final ComponentRegistry toolMenu = new ComponentRegistry();
    private JScrollPane scrollPane;
    private SlideshowViewer viewer;
    private static Class stringClass;
    private static Class inputStreamClass;

}
