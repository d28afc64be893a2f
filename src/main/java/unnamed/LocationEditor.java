/*
 * Shows a Waypoint in a form with name, address, description, online info, latitude, longitude and
 * visibility fields, then writes the edits back. The constructor builds the form, setWaypoint
 * fills it, and applyInput copies the values out and checks the coordinates. setWaypoint must come
 * before applyInput, because applyInput writes into the waypoint it stored. setWaypoint also
 * re-applies the coordinate layout, so a change to Format.dmsFormat after construction still takes
 * effect.
 */
package unnamed;

/**
 * Handles editing of locations.
 */
public final class LocationEditor
{
    public Waypoint waypoint;
    public FormScreen form;
    private EditableField latitudeField;
    private EditableField longitudeField;
    private EditableField nameField;
    /**
     * Index 0 is the address field, 1 the description and 2 the online info. setWaypoint and
     * applyInput map them to the waypoint's email, note and group.
     */
    private EditableField[] textFields;
    private CheckBox visibilityField;

    public LocationEditor()
    {
        WidgetFactory factory = Services.getWidgetFactory();
        form = factory.createForm( "Location Editor" );

        // Latitude and longitude use layout 1001 when Format.dmsFormat is 1, otherwise 1008.
        int layout = 1008;
        if( Format.dmsFormat == 1 )
            layout = 1001;

        latitudeField = factory.createTextField( "Latitude (deg):", "", 50, layout);
        longitudeField = factory.createTextField( "Longitude (deg):", "", 50, layout);
        nameField = factory.createTextField( "Name:", "", 50, 1007);
        textFields = new EditableField[3];
        textFields[0] = factory.createTextField( "Address:", "", 50, 1001);
        textFields[1] = factory.createTextField( "Description:", "", 50, 1001);
        textFields[2] = factory.createTextField( "Online Info:", "http://", 50, 1004);
        visibilityField = factory.createCheckBox( "Visibility:", "Show on Map" );
        // Only the starting state; setWaypoint replaces it with waypoint.enabled.
        visibilityField.setChecked( true );

        // The order of appending sets the display order, which differs from the order of creation:
        // name, the three text fields, the coordinates, then visibility.
        form.appendItem( nameField );
        form.appendItem( textFields[0]);
        form.appendItem( textFields[1]);
        form.appendItem( textFields[2]);
        form.appendItem( latitudeField );
        form.appendItem( longitudeField );
        form.appendItem( visibilityField );
    }
    
    public final void setWaypoint( Waypoint waypoint )
    {
        this.waypoint = waypoint;

        if( Format.dmsFormat == 1 )
        {
            latitudeField.setLayout( 1001 );
            longitudeField.setLayout( 1001 );
        }
        else
        {
            latitudeField.setLayout( 1008 );
            longitudeField.setLayout( 1008 );
        }

        // Only the form label falls back to "Unnamed"; nameField still receives the null name.
        if( waypoint.name == null )
            form.setLabel( "Unnamed" );
        else
            form.setLabel( waypoint.name );

        // Coordinates are written with Format.formatAngle so that applyInput can read them back
        // with Format.parseAngle.
        latitudeField.setText( Format.formatAngle( waypoint.latitude ) );
        longitudeField.setText( Format.formatAngle( waypoint.longitude ) );
        nameField.setText( waypoint.name );
        textFields[0].setText( waypoint.email );
        textFields[1].setText( waypoint.note );
        textFields[2].setText( waypoint.group );
        visibilityField.setChecked( waypoint.enabled );
    }
    
    public final boolean applyInput()
    {
        // The text fields are copied before any check, so a later rejection still leaves name,
        // email, note and group changed.
        waypoint.name = nameField.getText();
        waypoint.email = textFields[0].getText();
        waypoint.note = textFields[1].getText();
        waypoint.group = textFields[2].getText();
        try
        {
            // Each value is stored as soon as it parses. If latitude parses and longitude throws,
            // the new latitude stays in the waypoint even though false is returned.
            waypoint.latitude = Format.parseAngle( latitudeField.getText() );
            waypoint.longitude = Format.parseAngle( longitudeField.getText() );
        }
        catch (Exception e)
        {
            Dialogs.showAlert("Invalid Input", e.getMessage());
            return false;
        }
        // The bounds are inclusive, so 90.0 passes. A latitude of 95 is rejected, but the waypoint
        // already holds 95.
        if( waypoint.latitude < -90.0 || waypoint.latitude > 90.0 )
        {
            Dialogs.showAlert("Invalid Input", "Latitude must be between -90.0 and 90.0 degrees.");
            return false;
        }
        if( waypoint.longitude < -180.0 || waypoint.longitude > 180.0 )
        {
            Dialogs.showAlert("Invalid Input", "Longitude must be between -180.0 and 180.0 degrees.");
            return false;
        }
        // Reached only when both coordinates pass, so after a rejection enabled keeps its previous
        // value.
        waypoint.enabled = visibilityField.isChecked();

        return true;
    }
}
