package unnamed;

public final class PositioningSettingsPage extends SettingsForm {

    private EditableField           periodField;
    private CheckBox           enableField;
    private RadioButtonGroup          powerChoice;
    private CheckList             outputOptions;
    
    public PositioningSettingsPage() {
    }

    /**
     * Applies the page to the position source only when one exists and is available; otherwise
     * it returns true. It returns false only when force is set, positioning is checked, and the
     * source fails to start.
     */
    public boolean validate(boolean force) {
        PositionSource source;
        if ((source = Services.getPositionSource()) != null && source.isAvailable()) {
            boolean active = source.isActive();
            if (active) {
                source.stop();
            }
            // Indices 0..2 follow the append order in buildItems, so new options must keep that
            // order.
            source.setAltitudeRequired(outputOptions.isSelected(0));
            source.setSpeedAndCourseRequired(outputOptions.isSelected(1));
            source.setCostAllowed(outputOptions.isSelected(2));
            // The field is in seconds and the source gets milliseconds. For example, "5"
            // becomes 5000. An empty or unreadable period is the default 5 s again.
            try {
                source.setUpdateInterval(Integer.parseInt(periodField.getText()) * 1000);
            } catch (NumberFormatException e) {
                periodField.setText("5");
                source.setUpdateInterval(5000);
            }
            // Dropdown index 0 maps to 1, index 1 to 2, and anything else to 3. The index order
            // comes from the append calls in buildItems.
            source.setPowerMode(powerChoice.getSelectedIndex() == 0 ? 1
                		: powerChoice.getSelectedIndex() == 1 ? 2 : 3);
            
            if (enableField.isChecked() && !source.start() && force) {
                Dialogs.showWarning(
                    "Failed to connect to positioning unit!. You may want to review the positioning settings."
                );
                return false;
            }
            return true;
        }
        return true;
    }

    public String getTitle() {
        return "Positioning Settings";
    }

    public String getStorageName() {
        return "PositioningSettings";
    }

    public void buildItems() {
        
        WidgetFactory factory = Services.getWidgetFactory();
        periodField = factory.createTextField(
            "Update Period (s)", "1", 50, 1009
        );
        enableField = factory.createCheckBox(
            "Positioning Service:", "Enabled"
        );
        powerChoice = factory.createRadioButtonGroup(
            "Power Setting"
        );
        // The order of these calls fixes the indices: High is 0, Medium 1, Low 2.
        powerChoice.append("High");
        powerChoice.append("Medium");
        powerChoice.append("Low");
        outputOptions = factory.createCheckList(
            "Optional Outputs"
        );
        outputOptions.append("Altitude Required");
        outputOptions.append("Speed & Course Required");
        outputOptions.append("Allow Costs");
        
        form.appendItem(enableField);
        form.appendItem(powerChoice);
        form.appendItem(outputOptions);
        form.appendItem(periodField);
        
        // Default values
        periodField.setText("5");
        powerChoice.select(0);
        enableField.setChecked(true);
        outputOptions.setSelected(0, false);
        outputOptions.setSelected(1, false);
        outputOptions.setSelected(2, false);
    }
}
