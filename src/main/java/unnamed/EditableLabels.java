package unnamed;

/**
 * The optional fields of the activities (currency, value 1 and 2, text 1 and 2: types 5 to 9)
 * as the server settings define them: whether each is used, its label and its preset text.
 */
public final class EditableLabels {

    private final ReportSettings settings;

    /**
     * @param settings the optional fields of the server settings, or null when there are none
     */
    public EditableLabels(ReportSettings settings) {
        this.settings = settings;
    }

    /**
     * @return whether the optional field of the type is used
     */
    public final boolean isActive(int type) {
        return settings != null && settings.isActive2(type);
    }

    /**
     * @return the label of the optional field of the type
     */
    public final String getLabel(int type) {
        return settings == null ? null : settings.getText2(type);
    }

    /**
     * @return the preset text of the field, or null when the user chooses from the list
     */
    public final String getPreset(int type) {
        return settings == null ? null : StringUtils.toTrimmedString(settings.getExtraText(type));
    }
}
