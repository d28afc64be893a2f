package unnamed;

/**
 * Centers the map on a geographic point and sizes the projection to the zoom level. Each state
 * change goes out to the tile, label, overlay and added layers.
 */
public final class MapControl implements LoadProgressListener
{
	public int zoom;
	public int mapType;

	public GeoPoint center;
	public Point offset;
	public int minWidth, minHeight;

	public MapScreen screen;
	private MercatorProjection projection;
	private TileMap tileLayer;
	private TileMap labelLayer;
	private MapInfoOverlay overlay;
	private ViewLayer[] layers;

	public int provider;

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
		// overlay.
		Services.getTileLoader().addListener(this);

		center = new GeoPoint();
		offset = new Point();

		tileLayer = new TileMap(this);
		labelLayer = new TileMap(this);

		overlay = new MapInfoOverlay(this);

		layers = new ViewLayer[0];
		provider = 0;
		mapType = 0;
		tileLayer.setTileType(0);

		try
		{
			// If loading fails, legend stays null, so setMapType hands null to the overlay in map
			// types 3 and 4.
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


	public final void applyTargetZoom()
	{
		setZoomLevel(overlay.targetZoom);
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


	public final void resetTargetZoom()
	{
		overlay.setTargetZoom(zoom);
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
		result.x = (int) (pos.x - centerPos.x + screen.getWidth() / 2 + offset.x);
		result.y = (int) (pos.y - centerPos.y + screen.getHeight() / 2 + offset.y);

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
		if (lastWidth != screen.getWidth() || lastHeight != screen.getHeight())
		{
			lastWidth = screen.getWidth();
			lastHeight = screen.getHeight();
			tileLayer.onScreenSizeChanged();
			labelLayer.onScreenSizeChanged();
			overlay.onScreenSizeChanged();

			for (int i = 0; i < layers.length; i++)
			{
				layers[i].onScreenSizeChanged();
			}
		}
		graphics.setColor(0x00f2efe9);
		graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());

		// Drawn back to front, with the overlay last. An exception ends this frame's drawing, so
		// later layers stay undrawn until the next paint.
		try
		{
			tileLayer.draw(graphics);
			labelLayer.draw(graphics);

			for (int i = 0; i < layers.length; i++)
			{
				layers[i].draw(graphics);
			}

			overlay.draw(graphics);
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


	public final void setShowCrosshair(boolean visible)
	{
		overlay.showCrosshair = visible;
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
		overlay.onCenterChanged();

		for (int i = 0; i < layers.length; i++)
		{
			layers[i].onCenterChanged();
		}

		screen.repaintMap();
	}


	public final void setInfoBarIcon(ImageHolder icon, int index)
	{
		overlay.setInfoBarIcon(icon, index);
		screen.repaintMap();
	}


	public final void setInfoText(String text)
	{
		overlay.setInfoText(text);
		screen.repaintMap();
	}


	public final void setProvider(int provider)
	{
		this.provider = provider;
		// Re-applies the current map type so the layer codes follow the new provider.
		setMapType(mapType);
	}


	public final void setMapType(int mapType)
	{
		this.mapType = mapType;

		// Each map type and provider pair picks the codes for tileLayer and labelLayer. Map types
		// outside 0 to 4 leave both as they were.
		switch (mapType)
		{
			case 0:

				switch (provider)
				{
					case 0:
						tileLayer.setTileType(0);
						labelLayer.setTileType(-1);
						break;

					case 1:
						tileLayer.setTileType(3);
						labelLayer.setTileType(-1);
						break;

					case 2:
						tileLayer.setTileType(6);
						labelLayer.setTileType(-1);
						break;

					case 3:
						tileLayer.setTileType(9);
						labelLayer.setTileType(-1);
						break;

					default:
						tileLayer.setTileType(0);
						labelLayer.setTileType(-1);
						break;
				}
				break;
			case 1:

				switch (provider)
				{
					case 0:
						tileLayer.setTileType(1);
						labelLayer.setTileType(-1);
						break;

					case 1:
						tileLayer.setTileType(4);
						labelLayer.setTileType(-1);
						break;

					case 2:
						tileLayer.setTileType(7);
						labelLayer.setTileType(-1);
						break;

					case 3:
						tileLayer.setTileType(10);
						labelLayer.setTileType(-1);
						break;

					default:
						tileLayer.setTileType(1);
						labelLayer.setTileType(-1);
						break;
				}
				break;
			case 2:

				switch (provider)
				{
					case 0:
						tileLayer.setTileType(1);
						labelLayer.setTileType(2);
						break;

					case 1:
						tileLayer.setTileType(5);
						labelLayer.setTileType(-1);
						break;

					case 2:
						tileLayer.setTileType(7);
						labelLayer.setTileType(8);
						break;

					case 3:
						tileLayer.setTileType(10);
						labelLayer.setTileType(11);
						break;

					default:
						tileLayer.setTileType(1);
						labelLayer.setTileType(-1);
						break;
				}
				break;
			case 3:

				switch (provider)
				{
					case 3:
						tileLayer.setTileType(12);
						labelLayer.setTileType(-1);
						break;

					default:
						tileLayer.setTileType(13);
						labelLayer.setTileType(-1);
						break;
				}
				break;
			case 4:

				switch (provider)
				{
					case 3:
						tileLayer.setTileType(12);
						labelLayer.setTileType(11);
						break;

					default:
						tileLayer.setTileType(13);
						labelLayer.setTileType(2);
						break;
				}
				break;
		}

		// The legend shows only in map types 3 and 4, and only with a provider other than 3.
		if (provider == 3 || !(mapType == 3 || mapType == 4))
		{
			overlay.legendIcon = null;
		}
		else
		{
			overlay.legendIcon = legend;
		}

		// Zoom is capped at 17 except in map type 1 with provider 0, which keeps levels up to 19.
		if (zoom > 17)
		{
			if (provider != 0 || mapType != 1)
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
		overlay.onOffsetChanged();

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
		overlay.onMinSizeChanged();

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
		overlay.onZoomChanged();

		for (int i = 0; i < layers.length; i++)
		{
			layers[i].onZoomChanged();
		}

		screen.repaintMap();
	}


	public final void zoomIn()
	{
		// Moves only the overlay's target zoom; applyTargetZoom applies it to the map.
		overlay.setTargetZoom(overlay.targetZoom + 1);
		screen.repaintMap();
	}


	public final void zoomOut()
	{
		int level = overlay.targetZoom - 1;

		if (level < 0)
		{
			level = 0;
		}

		overlay.setTargetZoom(level);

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
		overlay.onProgress(loading, bytesReceived, progress);
		screen.repaintMap();
	}
}
