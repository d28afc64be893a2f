package unnamed;

/**
 * Centers the map on a geographic point and sizes the projection to the zoom level. Each state
 * change goes out to the tile, label, scale-bar and added layers.
 */
public final class MapControl implements LoadProgressListener
{
	public int zoom;
	public int mode;

	public GeoPoint center;
	public Point offset;
	public int minWidth, minHeight;

	public MapScreen screen;
	private MercatorProjection projection;
	private TileMap tileLayer;
	private TileMap labelLayer;
	private MapOverlay2 scaleBar;
	private ViewLayer[] layers;

	public int variant;

	private ImageHolder legend;
	private int lastWidth;
	private int lastHeight;


	public MapControl(MapScreen screen)
	{
		this.screen = screen;
		screen.setMap(this);

		projection = new MercatorProjection();
		projection.setCoordinateMode(0);

		// Registers this control for tile download progress, which onProgress passes on to the
		// scale bar.
		Services.getNetworkService().addListener(this);

		center = new GeoPoint();
		offset = new Point();

		tileLayer = new TileMap(this);
		labelLayer = new TileMap(this);

		scaleBar = new MapOverlay2(this);

		layers = new ViewLayer[0];
		variant = 0;
		mode = 0;
		tileLayer.setZoom(0);

		try
		{
			// If loading fails, legend stays null, so setMode hands null to the scale bar in modes
			// 3 and 4.
			legend = Services.getResources().loadImage("map_elevation_colorbar.png");
		}
		catch (Exception e)
		{
			Services.getLogger().logTrace("Failed to load MapApp elevation map legend");
			Services.getLogger().logTrace(e.toString() + ": " + e.getMessage());
		}

		// zoom is still 0 here, so 3 passes the unchanged-zoom check and sizes the projection.
		setZoomLevel(3);
	}


	public final void addLayer(ViewLayer layer)
	{
		// Grows the array by one. Layers draw in insertion order, so later layers paint on top.
		ViewLayer[] updated = layers;
		layers = new ViewLayer[layers.length + 1];

		for (int i = 0; i < updated.length; i++)
		{
			layers[i] = updated[i];
		}

		layers[updated.length] = layer;
	}


	public final void updateScale()
	{
		setZoomLevel(scaleBar.zoomLevel);
	}


	public final void applyPanOffset()
	{
		// Folds the drag offset into the center. The offset is cleared even when the shifted point
		// falls outside the projection and the center stays put.
		if (offset.x != 0 || offset.y != 0)
		{
			Coordinate pos = projection.toCartesian(center);

			pos.x -= offset.x;
			pos.y -= offset.y;

			offset.x = 0;
			offset.y = 0;

			recenterIfNeeded(pos);
		}
	}


	public final void resetScale()
	{
		scaleBar.setZoom(zoom);
		screen.repaintMap();
	}


	public final Coordinate toPoint(GeoPoint pos)
	{
		return projection.toCartesian(pos);
	}


	public final Coordinate getCenterPoint()
	{
		return projection.toCartesian(center);
	}


	// Converts a projected point into screen coordinates relative to the map center
	private Point toScreen(Coordinate pos)
	{
		Coordinate centerPos = projection.toCartesian(center);
		Point result = new Point();

		// A point equal to the center with zero offset lands at half the width and height, e.g.
		// (120, 160) on a 240x320 screen.
		result.x = (int) (pos.x - centerPos.x + ((Screen) screen).getSelectedIndex2() / 2 + offset.x);
		result.y = (int) (pos.y - centerPos.y + ((Screen) screen).count() / 2 + offset.y);

		return result;
	}


	public final Point toScreenPoint(GeoPoint pos)
	{
		return toScreen(projection.toCartesian(pos));
	}


	public final GeoPoint getCenterWithOffset()
	{
		Coordinate pos = projection.toCartesian(center);

		// Same shift as applyPanOffset, without committing it.
		pos.x -= offset.x;
		pos.y -= offset.y;

		return projection.toGeodetic(pos);
	}


	public final void paint(Painter graphics)
	{
		// The size has changed: cache the new size and call onScreenSizeChanged on every layer, once
		// per change.
		if (lastWidth != ((Screen) screen).getSelectedIndex2() || lastHeight != ((Screen) screen).count())
		{
			lastWidth = ((Screen) screen).getSelectedIndex2();
			lastHeight = ((Screen) screen).count();
			tileLayer.onScreenSizeChanged();
			labelLayer.onScreenSizeChanged();
			scaleBar.onScreenSizeChanged();

			for (int i = 0; i < layers.length; i++)
			{
				layers[i].onScreenSizeChanged();
			}
		}
		graphics.setColor(0x00f2efe9);
		graphics.fillRect(0, 0, ((Screen) screen).getSelectedIndex2(), ((Screen) screen).count());

		// Drawn back to front, with the scale bar last. An exception ends this frame's drawing, so
		// later layers stay undrawn until the next paint.
		try
		{
			tileLayer.draw(graphics);
			labelLayer.draw(graphics);

			for (int i = 0; i < layers.length; i++)
			{
				layers[i].draw(graphics);
			}

			scaleBar.draw(graphics);
		}
		catch (Exception e)
		{
			Services.getLogger().logTrace("Map.paint() Exception caught: " + e);
			e.printStackTrace();
		}
	}


	private void recenterIfNeeded(Coordinate pos)
	{
		if (projection.containsPoint(pos))
		{
			setCenter(projection.toGeodetic(pos));
		}
	}


	public final void setShowScale(boolean visible)
	{
		scaleBar.showCrosshair = visible;
	}


	public final void setCenter(GeoPoint pos)
	{
		// Null, unchanged and invalid points are logged and ignored, so layers restart only on a
		// real move.
		if (pos == null)
		{
			Services.getLogger().logTrace("MapControl.setGeodeticCenter(null) ignored!");
			return;
		}

		if (pos.equals(center))
		{
			Services.getLogger().logTrace("MapControl.setGeodeticCenter(identical) ignored!");
			return;
		}

		if (!pos.isValid())
		{
			Services.getLogger().logTrace("MapControl.setGeodeticCenter(out of this world) ignored!");
			return;
		}

		center = pos;
		tileLayer.onCenterChanged();
		labelLayer.onCenterChanged();
		scaleBar.onCenterChanged();

		for (int i = 0; i < layers.length; i++)
		{
			layers[i].onCenterChanged();
		}

		screen.repaintMap();
	}


	public final void setLegendImage(ImageHolder icon, int offset)
	{
		scaleBar.setInfoBarIcon(icon, offset);
		screen.repaintMap();
	}


	public final void setScaleText(String text)
	{
		scaleBar.setInfoText(text);
		screen.repaintMap();
	}


	public final void setVariant(int variant)
	{
		this.variant = variant;
		// Re-applies the current mode so the layer codes follow the new variant.
		setMode(mode);
	}


	public final void setMode(int mode)
	{
		this.mode = mode;

		// Each mode and variant pair picks the codes for tileLayer and labelLayer. Modes outside 0
		// to 4 leave both as they were.
		switch (mode)
		{
			case 0:

				switch (variant)
				{
					case 0:
						tileLayer.setZoom(0);
						labelLayer.setZoom(-1);
						break;

					case 1:
						tileLayer.setZoom(3);
						labelLayer.setZoom(-1);
						break;

					case 2:
						tileLayer.setZoom(6);
						labelLayer.setZoom(-1);
						break;

					case 3:
						tileLayer.setZoom(9);
						labelLayer.setZoom(-1);
						break;

					default:
						tileLayer.setZoom(0);
						labelLayer.setZoom(-1);
						break;
				}
				break;
			case 1:

				switch (variant)
				{
					case 0:
						tileLayer.setZoom(1);
						labelLayer.setZoom(-1);
						break;

					case 1:
						tileLayer.setZoom(4);
						labelLayer.setZoom(-1);
						break;

					case 2:
						tileLayer.setZoom(7);
						labelLayer.setZoom(-1);
						break;

					case 3:
						tileLayer.setZoom(10);
						labelLayer.setZoom(-1);
						break;

					default:
						tileLayer.setZoom(1);
						labelLayer.setZoom(-1);
						break;
				}
				break;
			case 2:

				switch (variant)
				{
					case 0:
						tileLayer.setZoom(1);
						labelLayer.setZoom(2);
						break;

					case 1:
						tileLayer.setZoom(5);
						labelLayer.setZoom(-1);
						break;

					case 2:
						tileLayer.setZoom(7);
						labelLayer.setZoom(8);
						break;

					case 3:
						tileLayer.setZoom(10);
						labelLayer.setZoom(11);
						break;

					default:
						tileLayer.setZoom(1);
						labelLayer.setZoom(-1);
						break;
				}
				break;
			case 3:

				switch (variant)
				{
					case 3:
						tileLayer.setZoom(12);
						labelLayer.setZoom(-1);
						break;

					default:
						tileLayer.setZoom(13);
						labelLayer.setZoom(-1);
						break;
				}
				break;
			case 4:

				switch (variant)
				{
					case 3:
						tileLayer.setZoom(12);
						labelLayer.setZoom(11);
						break;

					default:
						tileLayer.setZoom(13);
						labelLayer.setZoom(2);
						break;
				}
				break;
		}

		// The legend shows only in modes 3 and 4, and only with a variant other than 3.
		if (variant == 3 || !(mode == 3 || mode == 4))
		{
			scaleBar.statusIcon = null;
		}
		else
		{
			scaleBar.statusIcon = legend;
		}

		// Zoom is capped at 17 except in mode 1 with variant 0, which keeps levels up to 19.
		if (zoom > 17)
		{
			if (variant != 0 || mode != 1)
			{
				setZoomLevel(17);
			}
		}

		screen.repaintMap();
	}


	public final void setOffset(Point pos)
	{
		offset = pos;

		tileLayer.onOffsetChanged();
		labelLayer.onOffsetChanged();
		scaleBar.onOffsetChanged();

		for (int i = 0; i < layers.length; i++)
		{
			layers[i].onOffsetChanged();
		}

		screen.repaintMap();
	}


	public final void setMinSize(int width, int height)
	{
		minWidth = width;
		minHeight = height;

		tileLayer.onMinSizeChanged();
		labelLayer.onMinSizeChanged();
		scaleBar.onMinSizeChanged();

		for (int i = 0; i < layers.length; i++)
		{
			layers[i].onMinSizeChanged();
		}

		screen.repaintMap();
	}


	public final void setZoomLevel(int idx)
	{
		// Compares the requested value before it is clamped to 0..19.
		if (idx == zoom)
		{
			return;
		}

		zoom = idx;

		if (zoom < 0)
		{
			zoom = 0;
		}

		if (zoom > 19)
		{
			zoom = 19;
		}

		// Side length in pixels is 256 times 2 to the power of the clamped zoom, e.g. 3 gives 2048.
		double size = MathUtils.pow(2.0D, zoom) * 256.0D;
		projection.setBounds(0.0D, size, 0.0D, size);
		tileLayer.onZoomChanged();
		labelLayer.onZoomChanged();
		scaleBar.onZoomChanged();

		for (int i = 0; i < layers.length; i++)
		{
			layers[i].onZoomChanged();
		}

		screen.repaintMap();
	}


	public final void zoomIn()
	{
		// Moves only the scale bar; updateScale applies it to the map.
		scaleBar.setZoom(scaleBar.zoomLevel + 1);
		screen.repaintMap();
	}


	public final void zoomOut()
	{
		int level = scaleBar.zoomLevel - 1;

		if (level < 0)
		{
			level = 0;
		}

		scaleBar.setZoom(level);

		// A lower level is applied to the map at once; otherwise the map only repaints.
		if (level < zoom)
		{
			setZoomLevel(level);
		}
		else
		{
			screen.repaintMap();
		}
	}


	public final void onProgress(boolean loading, long bytesReceived, double progress)
	{
		scaleBar.onProgress(loading, bytesReceived, progress);
		screen.repaintMap();
	}
}
