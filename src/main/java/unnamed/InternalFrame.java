/*
 * Declares the window operations a caller can use on an internal frame, covering content, title,
 * placement, stacking, cursor, color, layer, size and the icon, maximized, selected and resizable
 * states, with no behavior of its own.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;

/**
 * Frame operations callers rely on; nothing here fixes null handling, coordinate origin or call
 * order, so those follow each implementation.
 */
public interface InternalFrame {
    /**
     * Both parameters are untyped beyond Object and String, so their meaning is set by each
     * implementation.
     */
    public void addComponent(Object obj, String line);

    public void addItem(Object object);

    public void dispose();

    public String getTitle();

    public void requestFocus();

    public void setTitle(String text);

    public void setLocation(int x, int y);

    public Point locationOf(Component compo);

    public void stackAbove(Component source, Component target);

    public void setCursor2(Cursor cursor);

    public void setColor(Color color);

    /**
     * The layer is taken as a plain Object, so each implementation decides which values it
     * accepts.
     */
    public void setLayer(Object layer);

    public Container getContentPane();

    public void setIcon2(boolean flag);

    public void setMaximized(boolean flag);

    public void setSelected2(boolean flag);

    public boolean isClosed();

    public boolean isIcon();

    public boolean isMaximum();

    public boolean isResizable();

    public boolean isSelected();

    public void setResizable(boolean flag);

    public void pack();

    public int getX();

    public int getY();

    public void setBounds(int x, int y, int width, int height);
}
