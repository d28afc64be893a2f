/*
 * Edits the map view's zoom, centre, minimum size, provider and type in a form. buildItems creates
 * the widgets with their defaults and is the only place the fields are assigned, so it has to run
 * first. load restores stored values through the superclass. When the screen is shown, syncFromMap
 * copies the live view state into the fields, and validate writes the fields back to the view.
 * Getters read the field text, and several of them write a fallback into the field when it can't
 * be parsed.
 */
package unnamed;

public final class MapSettingsForm extends SettingsForm implements ScreenObserver,
		EventHandler {
	private EditableField zoomLevelField;
	private EditableField latitudeField;
	private EditableField longitudeField;
	private EditableField minWidthField;
	private EditableField minHeightField;
	private RadioButtonGroup providerChoice;
	private RadioButtonGroup typeChoice;

	/**
	 * Passes this object as Observer to its screen. The screenShown callback then copies the map state
	 * in.
	 */
	public MapSettingsForm() {
		this.form.setObserver(this);
	}

	public final void load() {
		// The layout is reapplied on every load and sync, so the coordinate fields follow the
		// current Format.dmsFormat. It uses the same 1001/1008 choice as buildItems.
		if (Format.dmsFormat == 1) {
			this.latitudeField.setLayout(1001);
			this.longitudeField.setLayout(1001);
		} else {
			this.latitudeField.setLayout(1008);
			this.longitudeField.setLayout(1008);
		}
		// If restoring fails, the failure is logged and the fields keep their built values.
		try {
			super.load();
		} catch (Exception e) {
			Services.getLogger().logInfo(
					new StringBuffer("Failed to restore map settings.")
							.toString());
		}
	}

	/**
	 * Returns true when any of centre, provider, type or zoom differed and was written; the
	 * minimum-size fields are not synced from the view.
	 */
	public final boolean syncFromMap() {
		if (Format.dmsFormat == 1) {
			this.latitudeField.setLayout(1001);
			this.longitudeField.setLayout(1001);
		} else {
			this.latitudeField.setLayout(1008);
			this.longitudeField.setLayout(1008);
		}

		boolean stateChanged = false;
		MapControl mapView = MapPlugin.getInstance().view;

		GeoPoint geodeticCoord = mapView.center;
		if (!geodeticCoord.equals(getCenter())) {
			setCenter(mapView.center);
			stateChanged = true;
		}
		if (mapView.provider != getProviderIndex()) {
			setProviderIndex(mapView.provider);
			stateChanged = true;
		}

		if (mapView.mapType != getTypeIndex()) {
			setTypeIndex(mapView.mapType);
			stateChanged = true;
		}

		// getZoomLevel may itself rewrite an unparsable field with the view's zoom before the
		// comparison.
		if (mapView.zoom != getZoomLevel()) {
			setZoomLevel(mapView.zoom);
			stateChanged = true;
		}

		return stateChanged;
	}

	public final void screenClosed() {
	}

	public final void screenShown(ScreenEvent event) {
		syncFromMap();
	}

	public final void screenHidden(ScreenEvent event) {
	}

	public final void screenRestored(ScreenEvent event) {
	}

	/**
	 * Empty or non-numeric text falls back to the map's zoom, which the field then shows, as min
	 * width and height fall back to theirs.
	 */
	private int getZoomLevel() {
		try {
			return Integer.parseInt(this.zoomLevelField.getText());
		} catch (Exception e) {
			int zoom = MapPlugin.getInstance().view.zoom;
			this.zoomLevelField.setText(new StringBuffer().append(zoom).toString());
			return zoom;
		}
	}

	private void setZoomLevel(int zoomLevel) {
		// Only 0 to 17 are written; any other zoom leaves the field text as it was.
		if ((zoomLevel >= 0) && (zoomLevel < 18)) {
			this.zoomLevelField.setText(new StringBuffer().append(zoomLevel)
					.toString());
		}
	}

	private GeoPoint getCenter() {
		double lat = Format.parseAngle(this.latitudeField.getText());
		double lon = Format.parseAngle(this.longitudeField.getText());
		return new GeoPoint(lat, lon);
	}

	private void setCenter(GeoPoint mapCenter) {
		try {
			if ((mapCenter != null)) {
				// The bounds are strict, so a centre exactly at ±90 or ±180 is not written.
				if ((mapCenter.latitude < 90.0)
						&& (mapCenter.latitude > -90.0)
						&& (mapCenter.longitude < 180.0)
						&& (mapCenter.longitude > -180.0)) {
					this.latitudeField.setText(Format
							.formatAngle(mapCenter.latitude));
					this.longitudeField.setText(Format
							.formatAngle(mapCenter.longitude));
				}
			}

		} catch (Exception ex) {
			// Any exception while formatting or setting the text is logged together with the
			// centre.
			Services.getLogger().logInfo(
					new StringBuffer("MapSettings.setCenterPosition(")
							.append(mapCenter).append("): ")
							.append("Exception caught: ").append(ex).toString());
		}
	}

	private int getMinWidth() {
		try {
			return Integer.parseInt(this.minWidthField.getText());
		} catch (Exception e) {
			// Fallback is 1.5 times the display width, so 240 gives 360, and that value is also
			// written into the field.
			int w = (int) (Services.getWidgetFactory().getDisplayManager()
					.getWidth() * 1.5D);
			this.minWidthField.setText(new StringBuffer().append(w).toString());
			return w;
		}
	}

	private int getMinHeight() {
		try {
			return Integer.parseInt(this.minHeightField.getText());
		} catch (Exception e) {
			int h = (int) (Services.getWidgetFactory().getDisplayManager()
					.getHeight() * 1.5D);
			this.minHeightField.setText(new StringBuffer().append(h).toString());
			return h;
		}
	}

	private void setProviderIndex(int provider) {
		RadioButtonGroup choiceGroup;
		int selected;
		// Provider values 0 to 4 select the same radio index; any other value returns and leaves
		// the selection unchanged.
		if (provider == 0) {
			choiceGroup = this.providerChoice;
			selected = 0;
		} else {
			if (provider == 1) {
				choiceGroup = this.providerChoice;
				selected = 1;
			} else {
				if (provider == 2) {
					choiceGroup = this.providerChoice;
					selected = 2;
				} else {
					if (provider == 3) {
						choiceGroup = this.providerChoice;
						selected = 3;
					} else {
						if (provider == 4) {
							choiceGroup = this.providerChoice;
							selected = 4;
						} else
							return;
					}
				}
			}
		}
		choiceGroup.select(selected);
	}

	private int getProviderIndex() {
		// A selection outside 0 to 4, such as no selection, maps to 0.
		int selection = this.providerChoice.getSelectedIndex();

		if (selection == 0) {
			return 0;
		}
		if (selection == 1) {
			return 1;
		}
		if (selection == 2) {
			return 2;
		}
		if (selection == 3) {
			return 3;
		}
		if (selection == 4) {
			return 4;
		} else
			return 0;
	}

	/**
	 * Same mapping as setProviderIndex, applied to the type group.
	 */
	private void setTypeIndex(int type) {
		RadioButtonGroup choiceGroup;
		int selected;
		if (type == 0) {
			choiceGroup = this.typeChoice;
			selected = 0;
		} else {
			if (type == 1) {
				choiceGroup = this.typeChoice;
				selected = 1;
			} else {
				if (type == 2) {
					choiceGroup = this.typeChoice;
					selected = 2;
				} else {
					if (type == 3) {
						choiceGroup = this.typeChoice;
						selected = 3;
					} else {
						if (type == 4) {
							choiceGroup = this.typeChoice;
							selected = 4;
						} else
							return;
					}
				}
			}
		}
		choiceGroup.select(selected);
	}

	private int getTypeIndex() {
		// As with the provider, a selection outside 0 to 4 maps to 0.
		int selection = this.typeChoice.getSelectedIndex();

		if (selection == 0) {
			return 0;
		}
		if (selection == 1) {
			return 1;
		}
		if (selection == 2) {
			return 2;
		}
		if (selection == 3) {
			return 3;
		}
		if (selection == 4) {
			return 4;
		} else
			return 0;
	}

	/**
	 * Setters run in this order. If getCenter throws, the minimum size has already been applied.
	 */
	public final boolean validate(boolean fromPopup) {
		// This returns true in every case; each getter may rewrite its field with a fallback
		// before its value is applied.
		MapControl view = MapPlugin.getInstance().view;
		view.setMinSize(getMinWidth(), getMinHeight());
		view.setCenter(getCenter());
		view.setProvider(getProviderIndex());
		view.setMapType(getTypeIndex());
		view.setZoomLevel(getZoomLevel());

		return true;
	}

	public final String getTitle() {
		return "Map Settings";
	}

	public final String getStorageName() {
		return "MapSettings";
	}

	public final void buildItems() {
		WidgetFactory widgetFactory = Services.getWidgetFactory();

		this.zoomLevelField = widgetFactory.createTextField("Zoom Level",
				"3", 50, 1009);

		// The layout is picked from Format.dmsFormat, as in load and syncFromMap.
		int editorLayout = 1008;
		if (Format.dmsFormat == 1) {
			editorLayout = 1001;
		}
		// The default centre is 48.137 and 11.576, formatted in the current angle format.
		this.latitudeField = widgetFactory.createTextField(
				"Map Center, Latitude",
				Format.formatAngle(48.136999999999997D), 50, editorLayout);

		this.longitudeField = widgetFactory.createTextField(
				"Map Center, Longitude",
				Format.formatAngle(11.576D), 50, editorLayout);

		// The default minimum size is 1.3 times the display, rounded down to a multiple of 250 and
		// at least 750. Example: 240 by 320 gives 312 by 416, which becomes 750 by 750; 800 by 480
		// gives 1000 by 750.
		int width = (int) (widgetFactory.getDisplayManager().getWidth() * 1.3D);
		int height = (int) (widgetFactory.getDisplayManager().getHeight() * 1.3D);

		int xdim = width / 250;
		int ydim = height / 250;
		if (xdim < 3) {
			xdim = 3;
		}
		if (ydim < 3) {
			ydim = 3;
		}

		width = xdim * 250;
		height = ydim * 250;

		this.minWidthField = widgetFactory.createTextField(
				"Min. Width (Pixels)", new StringBuffer().append(width)
						.toString(), 50, 1009);

		this.minHeightField = widgetFactory.createTextField(
				"Min. Height (Pixels)", new StringBuffer().append(height)
						.toString(), 50, 1009);

		this.providerChoice = widgetFactory.createRadioButtonGroup("Map Provider");
		this.providerChoice.append("Google");
		this.providerChoice.append("Microsoft");
		this.providerChoice.append("Yahoo");
		this.providerChoice.append("Ask");

		this.typeChoice = widgetFactory.createRadioButtonGroup("Map Type");
		this.typeChoice.append("Road");
		this.typeChoice.append("Aerial");
		this.typeChoice.append("Aerial Hybrid");
		this.typeChoice.append("Elevation");
		this.typeChoice.append("Elevation Hybrid");

		// These defaults hold until load or syncFromMap replaces them.
		this.providerChoice.select(1);
		this.typeChoice.select(0);

		// The form shows items in this order, with map type first.
		this.form.appendItem(this.typeChoice);
		this.form.appendItem(this.providerChoice);
		this.form.appendItem(this.zoomLevelField);
		this.form.appendItem(this.latitudeField);
		this.form.appendItem(this.longitudeField);
		this.form.appendItem(this.minWidthField);
		this.form.appendItem(this.minHeightField);
	}
}
