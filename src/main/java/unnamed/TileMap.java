/*
 * Keeps the map's tile grid in step with the owner view and feeds the shared tile loader. Tiles
 * placed in the grid are enqueued when valid, and tiles leaving it are removed from the queue.
 * Owner callbacks drive the grid: zoom changes and a new tile type reload it, a new minimum size
 * rebuilds it, and center moves either shift the existing tiles or reload them. draw lays the
 * loaded images out around the owner's center plus offset and frames the grid.
 */
package unnamed;

/**
 * Keeps a grid of map tiles around the owner's center point. Rows follow tileY and columns follow
 * tileX, and the center cell is tiles[length/2][length/2]. The grid starts at 3x3;
 * onMinSizeChanged may resize it.
 */
public final class TileMap extends ViewLayer {

	/**
	 * Picks the tile class in createTile; -1 turns the layer off, so nothing is loaded or drawn.
	 */
	private int tileType;
	private Tile[][] tiles = new Tile[3][3];

	public TileMap(MapControl owner) {
		super(owner);
		// The tileType field is still 0 here, so the first load uses the tile type for 0.
		reloadAll(false);
	}

	/**
	 * Moves the grid only once the view center is more than 3/4 of a tile width from the center
	 * tile's center. With tiles 256 wide, a move of 200 pixels shifts the grid and a move of 150
	 * does not.
	 */
	public final void onCenterChanged() {
		// A tile type of -1 leaves the grid unloaded, so there is nothing to move.
		if (tileType == -1 || tiles == null) {
			return;
		} else {
			final Tile t = tiles[tiles.length / 2][tiles[0].length / 2];
			final Coordinate c = owner.getCenterPoint();
			final double dist = c.distanceTo(t.getCenterPixel());

			if (dist > 0.75 * t.tileWidth()) {
				int tr = -1, tc = -1;
				// Finds the cell holding the new center. If no cell holds it, as after a long
				// jump, the whole grid is reloaded around the new center instead.
				for (int i = 0; i < tiles.length; i++) {
					for (int j = 0; j < tiles[0].length; j++) {
						if (tiles[i][j].contains(owner.center)) {
							tr = i;
							tc = j;
						}
					}
				}
				if (tr < 0 || tc < 0) {
					reloadAll(false);
				} else {
					shiftTiles(tr, tc);
				}
			}
		}
	}

	public final void draw(Painter g) {

		if (tileType == -1) {
			return;
		}

		if (tiles == null || tiles[0] == null) {
			return;
		}

		if (!this.active) {
			return;
		}

		final int screenW = owner.screen.getWidth(),
				screenH = owner.screen.getHeight();
		final int screenW2 = screenW / 2, screenH2 = screenH / 2;
		final int tRow = tiles.length / 2, tCol = tiles[0].length / 2;

		final Tile center = tiles[tRow][tCol];

		if (center == null) {
			return;
		}

		final int tileW = center.tileWidth(),
				tileH = center.tileHeight();
		final Coordinate c = owner.getCenterPoint();
		final Coordinate cpp = center.pixelOrigin;
		// Position of the view center inside the center tile; subtracting it puts that point at
		// the middle of the screen.
		final double centerX = c.x - cpp.x,
				centerY = c.y - cpp.y;

		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[0].length; j++) {
				// Example: on a 240-wide screen with zero offset, tile width 256, tCol 1 and
				// centerX 100, column 0 lands at x = 120 - 256 - 100 = -236.
				final int mx = (int) (screenW2 + owner.offset.x + (j - tCol) * tileW - centerX);
				final int my = (int) (screenH2 + owner.offset.y + (i - tRow) * tileH - centerY);

				if (tiles[i][j] != null) {
					if (tiles[i][j].image != null) {
						g.drawImage(tiles[i][j].image, mx, my);
					}
				}
			}
		}

		final int x = (int) (screenW2 + owner.offset.x + (-tCol) * tileW - centerX);
		final int y = (int) (screenH2 + owner.offset.y + (-tRow) * tileH - centerY);

		// The frame starts at the top-left cell's position and spans all rows and columns.
		final int w = tiles[0].length * tileW, h = tiles.length * tileH;
		g.setColor(0);
		g.drawRect(x, y, w, h);
	}

	public final void onOffsetChanged() {
	}

	/**
	 * A new type reloads with keepImages set, so each cell's old image is carried over to its new
	 * tile.
	 */
	public final void setTileType(int tileType) {
		if (tileType != this.tileType) {
			this.tileType = tileType;
			reloadAll(true);
		}
	}

	/**
	 * Sizes the grid to the minimum size. A minHeight of 300 gives ceil(300/256) = 2 rows. Only a
	 * new size releases the cached tiles and loads the grid again; the same size keeps them, loaded
	 * or still queued.
	 */
	public final void onMinSizeChanged() {
		// one tile per started 256 pixels
		int rows = (int) Math.ceil(owner.minHeight / 256.0),
				cols = (int) Math.ceil(owner.minWidth / 256.0);

		// A minimum size of 0 still gets one tile each way.
		if (rows < 1) {
			rows = 1;
		}

		if (cols < 1) {
			cols = 1;
		}

		if (tiles == null || (rows != tiles.length || cols != tiles[0].length)) {
			if (tiles != null) {
				for (int i = 0; i < tiles.length; i++) {
					for (int j = 0; j < tiles[0].length; j++) {
						uncacheTile(tiles[i][j]);
					}
				}
			}
			tiles = new Tile[rows][cols];
			reloadAll(false);
		}
	}

	public final void onScreenSizeChanged() {
	}

	public final void onZoomChanged() {
		reloadAll(false);
	}

	/**
	 * Replaces cell (r, c) with a new tile and enqueues it if valid. The center cell is built from
	 * the owner's center point, and the other cells are offset from the center cell's coordinates,
	 * so the center must be loaded first. Out-of-range indices are ignored, which lets the rings
	 * in reloadAll run past the grid.
	 */
	private void loadTile(int r, int c, boolean keepImage) {
		final int tileRows = tiles.length,
				tileCols = tiles[0].length;

		if (r < 0 || r >= tileRows) {
			return;
		}

		if (c < 0 || c >= tileCols) {
			return;
		}

		if (tileType == -1) {
			tiles[r][c] = null;
			return;
		}

		final int zoom = owner.zoom;
		ImageHolder tmpH = null;
		if (keepImage && tiles[r][c] != null) {
			tmpH = tiles[r][c].image;
		}

		// In a 3x3 grid whose center tile is (10, 20), cell (0, 2) gets tileX 10 - 1 + 2 = 11 and
		// tileY 20 - 1 + 0 = 19.
		if (r != tileRows / 2 || c != tileCols / 2) {
			final TilePoint centerCoord = tiles[tileRows / 2][tileCols / 2].coords;
			tiles[r][c] = createTile(new TilePoint(centerCoord.tileX - tileCols / 2 + c, centerCoord.tileY - tileRows / 2 + r), zoom);
		} else {
			tiles[r][c] = createTile(owner.center, zoom);
		}

		if (keepImage && tmpH != null) {
			tiles[r][c].image = tmpH;
		}

		if (tiles[r][c].valid) {
			cacheTile(tiles[r][c]);
		}
	}

	/**
	 * Dequeues the current valid tiles, then rebuilds the grid center-out, so the center tile is
	 * queued first and the outer rings follow.
	 */
	private void reloadAll(boolean keepImages) {

		if (tiles == null) {
			return;
		}

		final int tileRows = tiles.length,
				tileCols = tiles[0].length;

		for (int i = 0; i < tileRows; i++) {
			for (int j = 0; j < tileCols; j++) {
				if (tiles[i][j] != null && tiles[i][j].valid) {
					uncacheTile(tiles[i][j]);
				}
			}
		}

		if (tileType == -1) {
			return;
		}

		final int centerRow = tileRows / 2, centerCol = tileCols / 2;

		// load the center tile first, then the rings around it
		loadTile(centerRow, centerCol, keepImages);

		// Ring i walks its left, bottom, right and top edges, and each edge loop leaves out one
		// corner that the next edge covers. Ring 0 loops over nothing; for a 3x3 grid max is 2,
		// and ring 1 covers the 8 outer cells.
		for (int i = 0, max = Math.max((tileRows / 2) + 1, (tileCols / 2) + 1); i < max; i++) {

			final int topRow = centerRow - i,
					leftCol = centerCol - i;
			for (int r = topRow; r < centerRow + i; r++) {
				loadTile(r, leftCol, keepImages);
			}

			final int bottomRow = centerRow + i,
					rightCol = centerCol + i;
			for (int c = leftCol; c < centerCol + i; c++) {
				loadTile(bottomRow, c, keepImages);
			}

			for (int r = bottomRow; r > centerRow - i; r--) {
				loadTile(r, rightCol, keepImages);
			}

			for (int c = rightCol; c > centerCol - i; c--) {
				loadTile(topRow, c, keepImages);
			}
		}
	}

	/**
	 * Moves the tiles so that cell (tr, tc), which holds the new center, becomes the grid center.
	 * Example: in a 3x3 grid with the center found in (0, 1), rowShift is -1. Row 2 takes row 1,
	 * row 1 takes row 0, and row 0 gets fresh tiles one tileY lower.
	 */
	private void shiftTiles(int tr, int tc) {

		final int tRow = tiles.length / 2, tCol = tiles[0].length / 2;

		final int rowShift = (tr - tRow),
				colShift = (tc - tCol);

		int rowInc = 1, colInc = 1;

		if (rowShift < 0) {
			rowInc = -1;
		}
		if (colShift < 0) {
			colInc = -1;
		}

		// walk in the shift direction so that tiles are moved before they are overwritten
		int rBegin = 0, cBegin = 0;
		int rEnd = tiles.length - 1, cEnd = tiles[0].length - 1;

		if (rowInc < 0) {
			rBegin = rEnd;
			rEnd = 0;
		}
		if (colInc < 0) {
			cBegin = cEnd;
			cEnd = 0;
		}

		// First pass dequeues the tiles that will fall off the edge opposite the shift.
		for (int ii = 0; ii < tiles.length; ii++) {
			for (int jj = 0; jj < tiles[ii].length; jj++) {
				final int newIndexR = ii - rowShift,
						newIndexC = jj - colShift;
				if (newIndexR < 0 || newIndexC < 0) {
					uncacheTile(tiles[ii][jj]);
				} else if (newIndexR >= tiles.length || newIndexC >= tiles[ii].length) {
					uncacheTile(tiles[ii][jj]);
				}
			}

		}

		for (int ii = rBegin; ii != rEnd + rowInc; ii += rowInc) {
			for (int jj = cBegin; jj != cEnd + colInc; jj += colInc) {
				final int newIndexR = ii + rowShift,
						newIndexC = jj + colShift;
				if (newIndexR < 0 || newIndexC < 0 || newIndexR >= tiles.length || newIndexC >= tiles[0].length) {
					// A cell with no source gets the coordinates of the tile it held before the
					// move, stepped by the shift; that old tile has not yet been overwritten at
					// this point.
					final TilePoint c = tiles[ii][jj].coords;
					final TilePoint coords = new TilePoint(c.tileX, c.tileY);
					coords.tileY += rowShift;
					coords.tileX += colShift;
					tiles[ii][jj] = createTile(coords, owner.zoom);
					if (tiles[ii][jj].valid) {
						cacheTile(tiles[ii][jj]);
					}
				} else {
					tiles[ii][jj] = tiles[newIndexR][newIndexC];
				}
			}
		}
	}

	/**
	 * Tile class by tile type 0 to 13; any other value yields null. This must match the TilePoint
	 * overload below.
	 */
	private Tile createTile(GeoPoint point, int zoom) {
		if (tileType == 0) {
			return new GoogleRoadMapTile(point, zoom);
		} else if (tileType == 1) {
			return new GoogleAerialMapTile(point, zoom);
		} else if (tileType == 2) {
			return new GoogleHybridMapTile(point, zoom);
		} else if (tileType == 3) {
			return new MicrosoftRoadMapTile(point, zoom);
		} else if (tileType == 4) {
			return new MicrosoftAerialMapTile(point, zoom);
		} else if (tileType == 5) {
			return new MicrosoftHybridMapTile(point, zoom);
		} else if (tileType == 6) {
			return new YahooRoadMapTile(point, zoom);
		} else if (tileType == 7) {
			return new YahooAerialMapTile(point, zoom);
		} else if (tileType == 8) {
			return new YahooHybridMapTile(point, zoom);
		} else if (tileType == 9) {
			return new AskRoadMapTile(point, zoom);
		} else if (tileType == 10) {
			return new AskAerialMapTile(point, zoom);
		} else if (tileType == 11) {
			return new AskHybridMapTile(point, zoom);
		} else if (tileType == 12) {
			return new AskElevationMapTile(point, zoom);
		} else if (tileType == 13) {
			return new ElevationMapTile(point, zoom);
		}
		return null;
	}

	private Tile createTile(TilePoint coords, int zoom) {
		if (tileType == 0) {
			return new GoogleRoadMapTile(coords, zoom);
		} else if (tileType == 1) {
			return new GoogleAerialMapTile(coords, zoom);
		} else if (tileType == 2) {
			return new GoogleHybridMapTile(coords, zoom);
		} else if (tileType == 3) {
			return new MicrosoftRoadMapTile(coords, zoom);
		} else if (tileType == 4) {
			return new MicrosoftAerialMapTile(coords, zoom);
		} else if (tileType == 5) {
			return new MicrosoftHybridMapTile(coords, zoom);
		} else if (tileType == 6) {
			return new YahooRoadMapTile(coords, zoom);
		} else if (tileType == 7) {
			return new YahooAerialMapTile(coords, zoom);
		} else if (tileType == 8) {
			return new YahooHybridMapTile(coords, zoom);
		} else if (tileType == 9) {
			return new AskRoadMapTile(coords, zoom);
		} else if (tileType == 10) {
			return new AskAerialMapTile(coords, zoom);
		} else if (tileType == 11) {
			return new AskHybridMapTile(coords, zoom);
		} else if (tileType == 12) {
			return new AskElevationMapTile(coords, zoom);
		} else if (tileType == 13) {
			return new ElevationMapTile(coords, zoom);
		}
		return null;
	}

	/**
	 * cacheTile and uncacheTile ignore null, so empty grid cells can be passed straight through.
	 */
	private static void cacheTile(Tile t) {
		if (t == null) {
			return;
		}

		Services.getTileLoader().enqueue(t);
	}

	private static void uncacheTile(Tile t) {
		if (t == null) {
			return;
		}

		Services.getTileLoader().remove(t);
	}
}
