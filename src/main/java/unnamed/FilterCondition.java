/*
 * Holds one filter condition and appends it to a WHERE clause in a StringBuffer. appendCondition
 * uses operator to pick the comparison: 0 to 5 are =, <>, <, >, <= and >=, 6 and 7 test for
 * missing values, and 8 and 9 are LIKE searches. toSqlLiteral renders the value according to the
 * column: date columns as date literals, String columns as quoted strings, and other columns as
 * raw numbers when BigDecimal can parse them, otherwise quoted.
 */
package unnamed;

/**
 * A filter condition that appends itself to an SQL WHERE clause.
 */
public final class FilterCondition extends CloneableBase {
	public final int		id;
	public int							position;
	public final int		parentId;
	public final byte		type;
	public byte							operator;
	public String				value, label;
	/**
	 * Creates a condition with the given fields.
	 */
	public FilterCondition(int id_, int order_, int parentID_, byte type_,	byte operator_, String value_) {
		id = id_;
		position = order_;
		parentId = parentID_;
		type = type_;
		operator = operator_;
		value = value_;
		label = null;
	}

	public Object duplicate() {
		return (FilterCondition)super.duplicate();
	}

	/**
	 * The label is shown when it is set; otherwise the raw value is shown.
	 */
	public String toString() {
		return label == null ? value : label;
	}

	/**
	 * Adds this condition literally to a filter.
	 * @param filter the filter to append to
	 * @param dataType the column to compare
	 */
	public void appendCondition(StringBuffer filter, ColumnDescriptor dataType) {
		// A null buffer, or an operator outside 0 to 9, leaves the filter unchanged.
		if (filter == null) return;
		ColumnDescriptor lcColumn = dataType;
		String databaseName = lcColumn.dbName;
		switch (operator) {
		case 0:
			filter.append(databaseName);
			filter.append('=');
			filter.append(toSqlLiteral(lcColumn,value));
			break;
		case 1:
			filter.append(databaseName);
			filter.append("<>");
			filter.append(toSqlLiteral(lcColumn,value));
			break;
		case 2:
			filter.append(databaseName);
			filter.append('<');
			filter.append(toSqlLiteral(lcColumn,value));
			break;
		case 3:
			filter.append(databaseName);
			filter.append('>');
			filter.append(toSqlLiteral(lcColumn,value));
			break;
		case 4:
			filter.append(databaseName);
			filter.append("<=");
			filter.append(toSqlLiteral(lcColumn,value));
			break;
		case 5:
			filter.append(databaseName);
			filter.append(">=");
			filter.append(toSqlLiteral(lcColumn,value));
			break;
		case 6:
			// For text columns an empty string also counts as missing. Date columns and non-text
			// columns are tested only with IS NULL.
			if (lcColumn.isDateType() || !isTextColumn(lcColumn)) {
				filter.append(databaseName);
				filter.append(" IS NULL");
			}
			else {
				filter.append('(');
				filter.append(databaseName);
				filter.append(" IS NULL OR ");
				filter.append(databaseName);
				filter.append("='')");
			}
			break;
		case 7:
			if (lcColumn.isDateType() || !isTextColumn(lcColumn)) {
				filter.append(databaseName);
				filter.append(" IS NOT NULL");
			}
			else {
				filter.append('(');
				filter.append(databaseName);
				filter.append(" IS NOT NULL AND ");
				filter.append(databaseName);
				filter.append("<>'')");
			}
			break;
		case 8:
			filter.append(databaseName);
			filter.append(" LIKE ");
			// Operator 8 matches the value anywhere in the column, so "ab" becomes LIKE '%ab%'.
			// Operator 9 matches it only as a prefix.
			filter.append(toSqlLiteral(lcColumn,"%"+value+"%"));
			break;
		case 9:
			filter.append(databaseName);
			filter.append(" LIKE ");
			filter.append(toSqlLiteral(lcColumn,value+"%"));
			break;
		} // switch

	}
	private static String toSqlLiteral(ColumnDescriptor lcColumn, String strValue) {
		if (strValue == null) strValue = "";
		// map the wildcards * and ? to SQL's % and _
		strValue = strValue.replace('*','%').replace('?','_');
		if (lcColumn.isDateType()) {
			// date literal
			return StringUtils.toSqlDate(StringUtils.convertDateFormat(strValue,false));
		}
		else if ("String".equals(lcColumn.typeName) || "java.lang.String".equals(lcColumn.typeName)) { // text primitives
			return StringUtils.toSqlString(strValue);
		}
		// For a non-text column, "42" stays unquoted as 42, while "4x" fails to parse as
		// BigDecimal and is quoted.
		return isNumericLiteral(strValue) ? strValue : StringUtils.toSqlString(strValue);
	}
	private static boolean isTextColumn(ColumnDescriptor lcColumn) {
		return "String".equals(lcColumn.typeName) || "java.lang.String".equals(lcColumn.typeName);
	}
	private static boolean isNumericLiteral(String strValue) {
		try {
			new java.math.BigDecimal(strValue);
			return true;
		}
		catch (NumberFormatException exception) {
			return false;
		}
	}
} // FilterCondition
