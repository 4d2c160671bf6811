package unnamed;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * The figure of a table element as a connector sees it: whether it is shown, whether connectors
 * may be attached to it, and the anchor points of its glue sides 1 to 12 (side % 4 gives the
 * edge: 1 right, 2 top, 3 left, 0 bottom; (side - 1) / 4 the point on that edge: a quarter, half
 * or three quarters along it).
 */
public final class ShapeFigure implements java.io.Serializable {

    private final StyledComponent element;
    private final Relationship relation;
    private final boolean start;

    /** Whether connectors may be attached to the figure: a shape with an image or a drawn figure. */
    public final boolean connectable;

    /**
     * The figure of a fixed element.
     */
    public ShapeFigure(StyledComponent element) {
        this.element = element;
        this.relation = null;
        this.start = false;
        this.connectable = element instanceof ImageShape && ((ImageShape) element).shapeType != 0;
    }

    /**
     * The figure at the start or end of a relation, following the relation when it is
     * connected again.
     */
    ShapeFigure(Relationship relation, boolean start) {
        this.element = null;
        this.relation = relation;
        this.start = start;
        this.connectable = true;
    }

    private StyledComponent element() {
        if (relation == null)
            return element;
        return start ? relation.startElement : relation.endElement;
    }

    /**
     * @return whether the element is shown in the table
     */
    public final boolean isVisible() {
        StyledComponent e = element();
        return e != null && e.peer != null && e.peer.isVisible() && e.peer.getWidth() > 0;
    }

    /**
     * @return the anchor point of a glue side, in view coordinates; the centre for a side out of
     *         1 to 12
     */
    public final Point getAnchor(int side) {
        StyledComponent e = element();
        Rectangle r = e == null || e.peer == null ? new Rectangle() : e.peer.getBounds();
        if (side < 1 || side > 12)
            return new Point(r.x + r.width / 2, r.y + r.height / 2);
        int quarter = (side - 1) / 4 + 1;
        switch (side % 4) {
        case 1:
            return new Point(r.x + r.width, r.y + r.height * quarter / 4);
        case 2:
            return new Point(r.x + r.width * quarter / 4, r.y);
        case 3:
            return new Point(r.x, r.y + r.height * quarter / 4);
        default:
            return new Point(r.x + r.width * quarter / 4, r.y + r.height);
        }
    }
}
