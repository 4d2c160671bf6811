package unnamed;

/**
 * Represents the basic information of a localized Key Field.
 */
public final class KeyDefinition extends LocalizedEntity {

    /**
     * Identifier of the key this keyfigure is associated with, or <code>-1</code> if no-key
     * is associated.
     */
    public final int keyValue;

    /**
     * Key type code, or <code>0</code> if no key is associated.
     */
    public final byte keyType;

    /**
     * Field order for rendering the results.
     */
    public final int order;

    /**
     * Number of decimals to be used with numeric types.
     */
    public final short precision;

    /**
     * Maximum number of characters allowed for alphanumeric fields.
     */
    public final int size;

    /**
     * Indicates the value must not be <code>null</code> when entering data.
     */
    public final boolean required;

    /**
     * Creates a new instance of <code>KeyDefinition</code>.
     *
     * @param id        a <code>int</code> value the field internal identifier.
     * @param lang      a <code>String</code> value the field language.
     * @param shortTxt  a <code>String</code> value the field name.
     * @param longTxt   a <code>String</code> value the field description.
     * @param isJSP     a <code>boolean</code> value passed on to the parent entity.
     * @param isDeleted a <code>boolean</code> value, not used.
     * @param order     a <code>int</code> value the field order
     * @param precision a <code>short</code> value the number of decimals
     * @param dateType  a <code>int</code> value
     * @param urlType   a <code>int</code> value
     * @param textType  a <code>int</code> value
     * @param intType   a <code>int</code> value
     * @param size      a <code>int</code> value
     * @param required  a <code>boolean</code> value
     */
    public KeyDefinition(final int id, final String lang, final String shortTxt,
                         final String longTxt, final boolean isJSP, final boolean isDeleted,
                         final int order, final short precision,
                         final int dateType, final int urlType, final int textType,
                         final int intType, final int size, final boolean required)
    {
        // The entity is always built as not deleted, whatever isDeleted says.
        super(id, lang, shortTxt, longTxt, isJSP, false);

        // The first positive type wins, in the order date, url, text, int: urlType 7 with textType
        // 3 gives keyType 3 and keyValue 7. The codes 1, 3, 4, 2 do not follow parameter order.
        if (dateType > 0) {
            keyType = 1;
            keyValue = dateType;
        } else if (urlType > 0) {
            keyType = 3;
            keyValue = urlType;
        } else if (textType > 0) {
            keyType = 4;
            keyValue = textType;
        } else if (intType > 0) {
            keyType = 2;
            keyValue = intType;
        } else {
            // No positive type gives 0 and -1, as the field docs describe.
            keyType = 0;
            keyValue = -1;
        }

        this.order = order;
        this.precision = precision;
        this.size = size;
        this.required = required;
    }
}
