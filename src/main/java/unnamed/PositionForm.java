/*
 * Builds a form for entering a position by hand and reacts to its three commands by label. Apply
 * parses both fields, sends a manual position stamped with the current time to the position
 * source, then rewrites the fields in the shared angle format. The other commands only fill the
 * fields from the map center or a chosen saved location.
 */
package unnamed;


public final class PositionForm implements EventHandler {
    public FormScreen form;
    private EditableField latitudeField, longitudeField;

    public PositionForm() {
	WidgetFactory factory = Services.getWidgetFactory();
	int constraints = 1008;

	this.form = factory.createForm("Set Position");
	// The field constraints follow Format.dmsFormat as it is when the form is built. A later
	// format change does not alter existing fields.
	if (Format.dmsFormat == 1)
	    constraints = 1001;
	this.latitudeField = factory.createTextField("Latitude (deg):", "", 16, constraints);
	this.longitudeField = factory.createTextField("Longitude (deg):", "", 16, constraints);
	this.form.appendItem(this.latitudeField);
	this.form.appendItem(this.longitudeField);
	form.addCommand(factory.createCommand("Apply", 1));
	form.addCommand(factory.createCommand("Locations...", 2));
	form.addCommand(factory.createCommand("Use Map Center", 3));
	form.setListener(this);
    }

    public final void handleEvent(CommandEvent e) {
	// Commands are told apart by label, so these strings must match the ones given to
	// createCommand above.
	if (e.getCommand().getLabel().equals("Apply")) {
	    double latitude, longitude;
	    long time;
	    PositionState newPosition;

	    latitude = Format.parseAngle(this.latitudeField.getText());
	    longitude = Format.parseAngle(this.longitudeField.getText());
	    time = System.currentTimeMillis();
	    newPosition = new PositionState();
	    // Type 0 marks a manual fix, which the info screen reports as Manual.
	    newPosition.type = 0;
	    newPosition.latitude = latitude;
	    newPosition.longitude = longitude;
	    newPosition.timestamp = time;
	    Services.getPositionSource().setPosition(newPosition);
	    // Writing back the parsed values shows the user how their input was read.
	    this.latitudeField.setText(Format.formatAngle(latitude));
	    this.longitudeField.setText(Format.formatAngle(longitude));
	} else if (e.getCommand().getLabel().equals("Use Map Center")) {
	    GeoPoint center = MapPlugin.getInstance().view.center;
	    this.latitudeField.setText(Format.formatAngle(center.latitude));
	    this.longitudeField.setText(Format.formatAngle(center.longitude));
	} else if (e.getCommand().getLabel().equals("Locations...")) {
	    Waypoint[] locations;

	    // An empty location list shows an error and leaves the fields untouched.
	    if ((locations = LocationManagerPlugin.getInstance().getLocations()).length == 0) {
		Dialogs.showError("You have no locations.");
		return;
	    }

	    SelectionDialog dialog = new SelectionDialog(0, locations, "Select Location");

	    // getSelection runs before the chosen index is read, and only the first selected index is
	    // used.
	    dialog.getSelection();
	    Waypoint location = locations[dialog.selectedIndices[0]];
	    this.latitudeField.setText(Format.formatAngle(location.latitude));
	    this.longitudeField.setText(Format.formatAngle(location.longitude));
	}
    }
}
