/*
 * Shows the latest position and provider status as read-only text rows on a form, acting as a
 * PositionListener. The constructor creates every row with a placeholder and appends them in
 * display order, which differs from the order they are created. Status codes are turned into
 * words, and each position update rewrites source, time, coordinates, altitude, speed, course, the
 * source text and both accuracies using the shared Format helpers.
 */
package unnamed;


public final class PositionInfoForm implements PositionListener {
    public FormScreen form;
    private TextElement statusField;
    private TextElement sourceField;
    private TextElement latitudeField, longitudeField, altitudeField;
    private TextElement horizontalAccuracyField;
    private TextElement verticalAccuracyField;
    private TextElement additionalInfoField;
    private TextElement timeField, speedField, courseField;

    public PositionInfoForm() {
	WidgetFactory factory = Services.getWidgetFactory();

	this.form = factory.createForm("My Position");
	this.sourceField = factory.createStringField("Source:", "N/A");
	this.statusField = factory.createStringField("Status:", "N/A");
	this.timeField = factory.createStringField("Time:", "N/A");
	this.latitudeField = factory.createStringField("Latitude:", "N/A");
	this.longitudeField = factory.createStringField("Longitude:", "N/A");
	this.horizontalAccuracyField = factory.createStringField("Horizontal Accuracy:", "N/A");
	this.altitudeField = factory.createStringField("Altitude:", "N/A");
	this.verticalAccuracyField = factory.createStringField("Vertical Accuracy:", "N/A");
	this.speedField = factory.createStringField("Speed:", "N/A");
	this.courseField = factory.createStringField("Course:", "N/A");
	// Starts blank, unlike the other rows, until the first update fills it.
	this.additionalInfoField = factory.createStringField("Additional Info:", "");
	this.form.appendItem(this.timeField);
	this.form.appendItem(this.latitudeField);
	this.form.appendItem(this.longitudeField);
	this.form.appendItem(this.horizontalAccuracyField);
	this.form.appendItem(this.altitudeField);
	this.form.appendItem(this.verticalAccuracyField);
	this.form.appendItem(this.speedField);
	this.form.appendItem(this.courseField);
	this.form.appendItem(this.sourceField);
	this.form.appendItem(this.statusField);
	this.form.appendItem(this.additionalInfoField);
    }

    public final void onStatusChanged(int status) {
	TextElement element;
	String value;

	// Example: status 0 shows Searching..., while an unlisted code such as 5 shows Unknown (5).
	if (status == 1) {
	    element = this.statusField;
	    value = "Available";
	} else if (status == 2) {
	    element = this.statusField;
	    value = "Unavailable";
	} else if (status == -1) {
	    element = this.statusField;
	    value = "Disabled";
	} else if (status == 0) {
	    element = this.statusField;
	    value = "Searching...";
	} else {
	    element = this.statusField;
	    value = "Unknown (" + status + ")";
	}
	// One setValue call at the end serves every branch.
	element.setValue(value);
    }

    public final void onPositionUpdate(PositionState newPosition) {
	TextElement element;
	String value;

	// A manual position (type 0) also resets the status row to N/A; type 1 shows Auto. and any
	// other type Unknown., leaving status as onStatusChanged last set it.
	if (newPosition.type == 0) {
	    this.sourceField.setValue("Manual.");
	    element = this.statusField;
	    value = "N/A";
	} else {
	    if (newPosition.type == 1) {
		element = this.sourceField;
		value = "Auto.";
	    } else {
		element = this.sourceField;
		value = "Unknown.";
	    }
	}
	element.setValue(value);
	// Date and time are formatted from the same timestamp and joined by one space.
	String timestamp = Format.formatDate(newPosition.timestamp) + " " + Format.formatTime(newPosition.timestamp, false);
	this.timeField.setValue(timestamp);
	this.latitudeField.setValue(Format.formatAngle(newPosition.latitude));
	this.longitudeField.setValue(Format.formatAngle(newPosition.longitude));
	this.altitudeField.setValue(Format.formatShortDistance(newPosition.altitude));
	this.speedField.setValue(Format.formatSpeed(newPosition.speed));
	this.courseField.setValue(Format.formatFixed(newPosition.bearing, 1));

	element = this.additionalInfoField;
	// An empty or null source string shows N/A rather than a blank row.
	value = (newPosition.source != null && newPosition.source.length() > 0) ? newPosition.source : "N/A";
	element.setValue(value);

	element = this.horizontalAccuracyField;
	// Only positive accuracies are formatted; 0 or below shows N/A, as for the vertical row.
	value = (newPosition.accuracy > 0.0) ? Format.formatDistance(newPosition.accuracy) : "N/A";
	element.setValue(value);

	element = this.verticalAccuracyField;
	// The vertical accuracy row shows verticalAccuracy formatted as a distance. Zero or negative
	// values show "N/A".
	value = (newPosition.verticalAccuracy > 0.0) ? Format.formatDistance(newPosition.verticalAccuracy) : "N/A";
	element.setValue(value);
    }
}
