package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * Builds the table rows of the input and output resources of a process (table _DM115 of the
 * details form): 0 the record, 1 the direction, 2 the quantity, 3 the unit, 4 the type,
 * 5 external, 6 deleted. Column 6 is the one the tables filter on to hide deleted rows.
 */
final class ResourceRows {

    private ResourceRows() {
    }

    static List createRow(Attribute attr) {
        final List row = new Vector(7);
        row.add(attr);
        row.add(Resources.getString(attr.output ? "DlOutpu00" : "DlInput06"));
        row.add(new Double(attr.quantity));
        row.add(StringUtils.toStringOrEmpty(attr.unit));
        row.add(StringUtils.toStringOrEmpty(attr.type));
        row.add(Boolean.valueOf(attr.extern));
        row.add(Boolean.valueOf(attr.deleted));
        return row;
    }
}
