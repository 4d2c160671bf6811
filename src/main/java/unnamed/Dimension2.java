package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Mutable carrier of geometry, event and text for one notification. Every field is public except
 * kind, and unused fields keep the neutral defaults 0, false or null.
 */
public final class Dimension2 
{
    public boolean flag;
    /**
     * Assigned only by constructors, and several of them replace the passed kind with a fixed
     * value.
     */
    byte kind;

    public byte mode;
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int level;
    public StyledComponent style;
    public KeyEvent keyEvent;
    public MouseEvent mouseEvent;
    public String text;
    public Object target;

    /**
     * Creates a new Dimension2 object.
     * 
     * @param obj the target object
     * @param kind the dimension kind
     * @param level the level
     */
    public Dimension2(Object obj, byte kind, int level)
    {
        this.target = obj;
        this.kind = kind;
        this.flag = false;
        this.mode = 0;
        this.x = 0;
        this.y = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.x1 = 0;
        this.y1 = 0;
        this.x2 = 0;
        this.y2 = 0;
        this.level = level;
        this.style = null;
        this.keyEvent = null;
        this.mouseEvent = null;
        this.text = null;
    }

    /**
     * Creates a new Dimension2 object.
     * 
     * @param obj the target object
     * @param kind the dimension kind
     * @param mouseEvent the mouse event
     * @param level the level
     * @param text the text
     */
    public Dimension2(Object obj, byte kind, MouseEvent mouseEvent, int level, String text)
    {
        // Defaults come from the chained constructor first, so x and y stay 0 and only the mouse
        // event and text are added.
        this(obj, kind, level);

        this.mouseEvent = mouseEvent;
        this.text = text;
    }

    /**
     * Creates a new Dimension2 object.
     * 
     * @param obj the target object
     * @param kind the dimension kind
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public Dimension2(Object obj, byte kind, int x, int y)
    {
        this.target = obj;
        this.kind = kind;
        this.flag = false;
        this.mode = 0;
        this.x = x;
        this.y = y;
        this.offsetX = 0;
        this.offsetY = 0;
        this.x1 = 0;
        this.y1 = 0;
        this.x2 = 0;
        this.y2 = 0;
        // Level is reset to 0 here, so constructors chaining through this one must set level again
        // themselves.
        this.level = 0;
        this.style = null;
        this.keyEvent = null;
        this.mouseEvent = null;
        this.text = null;
    }

    /**
     * Creates a new Dimension2 object of kind 7.
     * 
     * @param obj the target object
     * @param kind the dimension kind (not used)
     * @param keyEvent the key event
     * @param x the x coordinate
     * @param y the y coordinate
     * @param flag the flag
     */
    public Dimension2(Object obj, byte kind, KeyEvent keyEvent, int x, int y, boolean flag)
    {
        // The kind argument is replaced by 7 through this chain; x, y and level 0 come from the
        // coordinate constructor.
        this(obj, (byte)7, x, y);

        this.keyEvent = keyEvent;
        this.flag = flag;
    }

    /**
     * Creates a new Dimension2 object of kind 11.
     * 
     * @param obj the target object
     * @param kind the dimension kind (not used)
     * @param i the level
     * @param style the style component
     * @param count the mode
     */
    public Dimension2(Object obj, byte kind, int i, StyledComponent style, byte count)
    {
        // The kind argument is replaced by 11; i becomes level and count becomes mode.
        this(obj, (byte)11, i);

        this.mode = count;
        this.style = style;
    }

    /**
     * Creates a new Dimension2 object of kind 9.
     * 
     * @param obj the target object
     * @param kind the dimension kind (not used)
     * @param mouseEvent the mouse event
     * @param clipX the x coordinate
     * @param clipY the y coordinate
     * @param clipW the level
     * @param point the text
     */
    public Dimension2(Object obj, byte kind, MouseEvent mouseEvent, int clipX, int clipY, int clipW, String point)
    {
        // The kind argument is replaced by 9. The clip width is stored in level and the point
        // string in text, because no dedicated fields exist.
        this(obj, (byte)9, clipX, clipY);

        this.mouseEvent = mouseEvent;
        this.text = point;
        this.level = clipW;
    }

    /**
     * Creates a new Dimension2 object.
     * 
     * @param obj the target object
     * @param kind the dimension kind
     * @param x the x coordinate
     * @param y the y coordinate
     * @param flag the flag parameter
     * @param mode the mode
     */
    public Dimension2(Object obj, byte kind, int x, int y, boolean flag, byte mode)
    {
        this(obj, kind, x, y);

        this.flag = flag;
        this.mode = mode;
    }

    /**
     * Creates a new Dimension2 object of kind 6.
     * 
     * @param obj the target object
     * @param kind the dimension kind (not used)
     * @param i the x coordinate
     * @param j the y coordinate
     * @param level the level
     */
    public Dimension2(Object obj, byte kind, int i, int j, int level)
    {
        // The kind argument is replaced by 6; level is set after chaining because the coordinate
        // constructor resets it to 0.
        this(obj, (byte)6, i, j);

        this.level = level;
    }

    /**
     * Creates a new Dimension2 object.
     * 
     * @param obj the target object
     * @param kind the dimension kind
     * @param x the x coordinate
     * @param y the y coordinate
     * @param offsetX the x offset
     * @param offsetY the y offset
     */
    public Dimension2(Object obj, byte kind, int x, int y, int offsetX, int offsetY)
    {
        this(obj, kind, x, y);

        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Creates a new Dimension2 object of kind 1.
     * 
     * @param obj the target object
     * @param kind the dimension kind (not used)
     * @param x the x coordinate
     * @param y the y coordinate
     * @param offsetX the x offset
     * @param offsetY the y offset
     * @param x1 the first x value
     * @param y1 the first y value
     * @param x2 the second x value
     * @param y2 the second y value
     */
    public Dimension2(Object obj, byte kind, int x, int y, int offsetX, int offsetY, int x1, int y1, int x2, int y2)
    {
        // The kind argument is replaced by 1; x, y and the offsets come from the offset
        // constructor before the two corner points are set.
        this(obj, (byte)1, x, y, offsetX, offsetY);

        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
