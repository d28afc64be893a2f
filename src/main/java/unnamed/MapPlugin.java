/*
 * Drives a map screen showing the user's own marker, contact markers and saved location markers,
 * and updates them from position, contact-list, status and key events. initObjects() builds the
 * screen, the MapControl view and two LayerLists, then registers this object with the position
 * source and exchange service, and later callbacks change markers and call mapScreen.repaintMap().
 * Contacts are held in contacts, with last-fix times in the parallel contactTimes, and are matched
 * to incoming data by title. followTarget picks which marker the view recenters on, and menuState
 * encodes a small key-driven menu for choosing it.
 */
package unnamed;

/**
 * Single instance that acts as plugin, result and position listener, location listener, screen
 * command handler and screen observer. initObjects() must run before any callback, because view, the
 * marker arrays and the icons stay null until then. initSettings() creates the settings that deleteSettings(),
 * settingsMenuItemSelected() and exit() use.
 */
public final class MapPlugin 
	implements 
	Plugin,
	PositionListener,
	ExchangeListener,
	PositionReceiver,
	EventHandler,
	ScreenObserver
{
	/**
	 * Created on the first getInstance() call and reused afterwards; onStatusChanged() reaches
	 * view through it rather than through this.
	 */
	private static MapPlugin instance = null;
	/**
	 * Makes mainMenuItemSelected() fill the location layer only once.
	 */
	private boolean firstRun = true;

	private MenuItem mapItem,
		settingsItem,
		keyUsageItem;
		
	private MapScreen mapScreen;
	public MapControl view;
	
	private MapSettingsForm settings;
	
	private LayerList contactList,
		locationList;
	
	private ImageHolder mobileContactIcon, 
		stationaryContactIcon,
		offlineContactIcon,
		defaultMarker,
		infobarArrowUp, 
		infobarArrowDown,
		locationAvailableIcon,
		locationUnavailableIcon;

	private ContactMarker myPosition;
	/**
	 * Starts at 0, so the first own fix with an epoch-millisecond timestamp is always more than an
	 * hour newer and clears the track.
	 */
	private long lastMyPositionTime;
	private ContactMarker[] contacts;
	/**
	 * Parallel to contacts, same length and index. Holds the last fix time in ms, 0 if none yet.
	 * onContacts replaces both arrays together.
	 */
	private long[] contactTimes;
	private LocationMarker[] locations;
	/**
	 * Holds "FOLLOW_ME" for the own marker, a contact or location title, or null for a fixed
	 * center.
	 */
	private String followTarget;
	/**
	 * 0 means plain map keys, 2000 the root menu, 3000 plus a page number the contact pages, 4000
	 * plus a page number the location pages, and -1000 a one-shot message cleared by the next key.
	 */
	private int menuState;
	/**
	 * Passed to updateLabel() before being incremented, so successive 0-key presses pass 0, 1, 2,
	 * 3, -1, 0 and so on.
	 */
	private int displayMode;
	private PositionState lastPosition;
	
	
	public static MapPlugin getInstance()
	{
		if ( instance == null )
		{
			instance = new MapPlugin();
		}
		return instance;
	}
	
	private MapPlugin()
	{
	}
	

	/**
	 * Status strings must match exactly; both "Receiving..." and "Refreshing..." show the down
	 * arrow in info-bar slot 1, and any other text clears that slot.
	 */
	public final void onStatus(String message) 
	{	
		if ( message.equals( "Transmitting..." ))
		{
			view.setInfoBarIcon(infobarArrowUp, 1);
		}
		else if ( message.equals("Receiving..."))
		{
			view.setInfoBarIcon(infobarArrowDown, 1);
		}
		else if ( message.equals("Refreshing..."))
		{
			view.setInfoBarIcon(infobarArrowDown, 1);
		}
		else
		{
			view.setInfoBarIcon(null, 1);
		}
	}
	
	public final void onPositionReceived(ContactInfo info,
		PositionState position) 
	{
		Services.getLogger().logTrace("MapPlugin.contactPositionChanged():  " + info.name);

		int cindex = -1;
		
		// The scan does not stop at a match, so if two markers share a title the later one gets
		// the update.
		for ( int i = 0; i < contacts.length; ++i )
		{
			if ( contacts[i].title.equals( info.name ))
			{
				cindex = i;
			}
		}

		if ( cindex >= 0 )
		{
			GeoPoint point = new GeoPoint(position.latitude, position.longitude);
			
			if(point.isOrigin())
			{
				// Ignore positions at the origin
				return;
			}
			
			if( point.distanceTo( contacts[cindex].location ) > 5000.f )
			{
				// More than 5 km away from the previous point: reset the track.
				contacts[cindex].setPoints(new GeoPoint[] {});
			}
			
			// contactTimes holds 0 for contacts added in onContacts(), so their first fix also
			// clears the track through this check.
			if( position.timestamp - contactTimes[cindex] > 3600000 )
			{
				// Previous point is more than an hour old. Reset track.
				contacts[cindex].setPoints(new GeoPoint[] {});
			}
			
			// Runs after both resets, so a cleared track restarts from this point.
			contacts[cindex].setLocation(point, position.type, true);
			contactTimes[cindex] = position.timestamp;
			
			// The first snippet is date and time on two lines; the second is speed, then bearing
			// with one decimal and a " deg" suffix.
			String s1 = Format.formatDate(position.timestamp) + "\n" 
				+ Format.formatTime(position.timestamp, false),
			
			s2 = Format.formatSpeed(position.speed) + '\n'
				+ Format.formatFixed(position.bearing, 1) + " deg";
				
			
			String[] snips = { s1, s2};
			contacts[cindex].setSnippets(snips);
			
			// Only mobile and stationary icons are swapped, with type 0 meaning stationary;
			// offline and default icons stay. The second check cannot undo the first, because it
			// needs a non-zero type.
			if ( contacts[cindex].markerIcon == mobileContactIcon
			 && position.type == 0 )
			{
				contacts[cindex].markerIcon = stationaryContactIcon;
			}
			
			if ( contacts[cindex].markerIcon == stationaryContactIcon
			 && position.type != 0 )
			{
				contacts[cindex].markerIcon = mobileContactIcon;
			}
			
			// Recenters only when this contact is the follow target; following the own marker is
			// handled in onPositionUpdate().
			if ( followTarget != null && followTarget.equals(info.name))
			{
				view.setCenter(point);
			}
			
			mapScreen.repaintMap();
			
		}
		else
		{
			// Unknown names are only logged; markers are created only by onContacts().
			Services.getLogger().logTrace("MapPlugin.contactPositionChanged(): Unknown contact: " + info.name);
			return;
		}

		
	}
	
	public final void onContactRequest(ExchangeAccess source, String text) 
	{	
	}

	public final void onContacts(ExchangeAccess source, ContactInfo[] items) 
	{
		// Rebuilds the layer from scratch with the own marker first, so contacts missing from
		// items drop off the map.
		contactList.clearLayers();
		contactList.addLayer( myPosition );

		ContactMarker[] newContacts = new ContactMarker[ items.length ];
		long[] newTimes = new long[ items.length];

		for ( int newIndex = 0; newIndex < items.length; ++newIndex )
		{
			ContactMarker curContact = null;
			int oldIndex = -1;
			
			// Last match wins here too, as in onPositionReceived().
			for ( int i = 0; i < contacts.length; ++i ) 
			{
				if ( contacts[i].title.equals( items[newIndex].name ))
				{
					oldIndex = i;
				}
			}
			
			if ( oldIndex >= 0 )
			{
				newTimes[newIndex] = contactTimes[oldIndex];
				// Reusing the old marker object keeps its track, location and fix time for a
				// contact that stays in the list.
				curContact = newContacts[newIndex] = contacts[ oldIndex ];
				
				// Status 1 picks mobile or stationary from the marker's position type, any other
				// non-zero status picks offline, and 0 picks default.
				if ( items[newIndex].status == 1 )
				{
					if ( curContact.positionType == 1 )
					{
						curContact.markerIcon = mobileContactIcon;
					}
					else
					{
						curContact.markerIcon = stationaryContactIcon;
					}
				}
				else if( items[newIndex].status != 0 )
				{
					curContact.markerIcon = offlineContactIcon;
				}
				else
				{
					curContact.markerIcon = defaultMarker;
				}
			}
			else // A completely new contact
			{
				newTimes[newIndex] = 0; // No time info at this point!
				newContacts[newIndex] = new ContactMarker( view );
				ContactMarker contact = newContacts[newIndex];
				contact.setTitle( items[newIndex].name );
				
				// A new contact with status 1 starts with the stationary icon; every other status,
				// offline ones included, gets defaultMarker.
				if ( items[newIndex].status == 1 )
				{
					contact.markerIcon = stationaryContactIcon;
				}
				else
				{
					contact.markerIcon = defaultMarker;
				}
			}
			
			contactList.addLayer( newContacts[newIndex] );
		}
		
		// Both arrays are swapped together so the indices of contacts and contactTimes keep
		// matching.
		contacts = newContacts;
		contactTimes = newTimes;
		this.contactList.onCenterChanged();
		mapScreen.repaintMap();
		
	}

	public final void deleteSettings() throws ExchangeException
	{
		// Needs initSettings() first; the ExchangeException is passed on to the caller.
		settings.deleteSettings();		
	}

	public final MenuItem getHelpMenuItem() 
	{		
		// Menu items are created on first request and the same object is returned afterwards, as
		// in the two getters below.
		if ( keyUsageItem == null )
		{
			keyUsageItem = Services.getWidgetFactory().createMenuItem("Map Key Usage", Services.getResources().loadImage("menu_icon_help.png"));
		}		
		return keyUsageItem;
	}

	public final MenuItem getMainMenuItem() 
	{		
		if ( mapItem == null )
		{
			mapItem = Services.getWidgetFactory().createMenuItem("Map", Services.getResources().loadImage("menu_icon_map.png"));
		}
		return mapItem;
	}

	public final MenuItem getSettingsMenuItem() 
	{
		if ( settingsItem == null )
		{
			settingsItem = Services.getWidgetFactory().createMenuItem("Map Settings", Services.getResources().loadImage("menu_icon_settings.png"));
		}
		return settingsItem;
	}

	public final void helpMenuItemSelected()
	{
		WidgetFactory p = Services.getWidgetFactory();
		// The help form is built anew on each selection.
		FormScreen form = p.createForm("Map Key Usage");
		form.appendItem(p.createStringField("", "#: Center map on contact or location\n"));
		form.appendItem(p.createStringField("", "0: Toggle contact info\n"));
		form.appendItem(p.createStringField("", "1: Zoom In (Select)\n"));
		form.appendItem(p.createStringField("", "2: Pan Up\n"));
		form.appendItem(p.createStringField("", "3: Zoom Out\n"));
		form.appendItem(p.createStringField("", "4: Pan Left\n"));
		form.appendItem(p.createStringField("", "5: Zoom In (Apply)\n"));
		form.appendItem(p.createStringField("", "6: Pan Right\n"));
		form.appendItem(p.createStringField("", "8: Pan Down\n"));
		form.appendItem(p.createStringField("", "c: Cancel Zoom / Pan\n"));
		form.show();
	}

	public final void initObjects()
	{
		Services.getLogger().logTrace("MapPlugin.initObjects(): enter");
		
		lastPosition = new PositionState();
		
		WidgetFactory p = Services.getWidgetFactory();
		
		infobarArrowUp = Services.getResources().loadImage("map_infobar_arrow_up.png");
		infobarArrowDown = Services.getResources().loadImage("map_infobar_arrow_down.png");
		
		mobileContactIcon = Services.getResources().loadImage("map_marker_mobile_contact.png");
		stationaryContactIcon = Services.getResources().loadImage("map_marker_stationary_contact.png");
		// Loads the same image file as offlineContactIcon, so default and offline markers look
		// alike.
		defaultMarker = Services.getResources().loadImage("map_marker_offline_contact.png");
		offlineContactIcon = Services.getResources().loadImage("map_marker_offline_contact.png");
		
		locationAvailableIcon = Services.getResources().loadImage("map_infobar_location_available.png");
		locationUnavailableIcon = Services.getResources().loadImage("map_infobar_location_unavailable.png");
		
		mapScreen = p.createMapScreen("Map");
		mapScreen.setListener(this);
		mapScreen.setMapListener(this);
		mapScreen.setObserver(this);
		
        mapScreen.removeBackCommand();
	
		// Ids are given, but handleEvent() tells commands apart by label text only.
		mapScreen.addCommand(p.createCommand("Main Menu", 1));
		
		// The SXG75 gets this command twice
		if ( Services.getPlatformInfo().getPlatform().equals("SXG75"))
		{
			mapScreen.addCommand(p.createCommand("Main Menu", 1));
		}
		
		mapScreen.addCommand(p.createCommand("Add Location", 2));
		mapScreen.addCommand(p.createCommand("Set My Position", 3));
		mapScreen.addCommand(p.createCommand("Compose Message", 4));
		mapScreen.addCommand(p.createCommand("Map Settings", 5));
		
		// Markers take the view in their constructors, so the view must exist before any marker is
		// built.
		view = new MapControl( mapScreen );
		contactList = new LayerList(view);
		locationList = new LayerList(view);
		
		view.addLayer(contactList);
		view.addLayer(locationList);
		
		// Added as the first layer; onContacts() re-adds it first after clearing.
		myPosition = new ContactMarker( view );
		myPosition.markerIcon = defaultMarker;
		contactList.addLayer( myPosition );
		
		contacts = new ContactMarker[0];
		contactTimes = new long[0];
		locations = new LocationMarker[]{};
		// The map starts by following the own position.
		followTarget = "FOLLOW_ME";
		menuState = 0;
		displayMode = 0;
		
		// Each registration is skipped when that service is missing.
		if ( Services.getPositionSource() != null )
		{
			Services.getPositionSource().addListener(this);
		}
		if ( Services.getExchangeService() != null )
		{
			Services.getExchangeService().addExchangeListener(this);
		}
		if ( Services.getExchangeService() != null )
		{
			Services.getExchangeService().addLocationListener(this);
		}
		Services.getLogger().logTrace("MapPlugin.initObjects(): exit");
	}

	public final void initSettings()
	{
		Services.getLogger().logTrace("MapPlugin.initSettings(): enter");
		
		settings = new MapSettingsForm();
		
		try
		{
			// On a load failure the form keeps whatever state its constructor gave it, and
			// validate(false) still runs.
			settings.load();
		}
		catch( Exception e )
		{
			// Load errors are ignored
		}
		settings.validate(false);
		
		Services.getLogger().logTrace("MapPlugin.initSettings(): exit");
	}

	public final void initDependencies()
	{
	}


	public final void handleKey(KeyEvent theEvent)
	{
		int key = theEvent.keyCode;
		// The view's offset object is changed in place and then handed back through setOffset().
		Point mapOffset = view.offset;
		
		// Leaving the message state does not use up the key: menuState becomes 0, so the same key
		// is then handled as a plain map key below.
		if ( menuState == -1000 )
		{
			view.setInfoText("");
			menuState = 0;
		}
		
		if ( menuState == 0 ) // Basic key map: Nothing in menu
		{
			if ( Services.getKeyCodes().isUpKey( key ))
			{
				// Each arrow press pans by 10 units; the four branches differ only in axis and
				// sign.
				mapOffset.y -= 10;
				view.setOffset(mapOffset);
			}
			else if ( Services.getKeyCodes().isDownKey( key ))
			{
				mapOffset.y += 10;
				view.setOffset(mapOffset);
			}
			else if ( Services.getKeyCodes().isLeftKey( key ))
			{
				mapOffset.x -= 10;
				view.setOffset(mapOffset);
			}
			else if ( Services.getKeyCodes().isRightKey( key ))
			{
				mapOffset.x += 10;
				view.setOffset(mapOffset);
			}
			
			else if( Services.getKeyCodes().isCancelKey( key ))
			{
				// Cancel drops both the pan offset and any pending target zoom.
				mapOffset.x = 0;
				mapOffset.y = 0;
				view.setOffset(mapOffset);
				view.resetTargetZoom();
			}
			
			else if( Services.getKeyCodes().isFireKey(key ))
			{
				// Fire folds the pan offset into the center, then applies the target zoom.
				view.applyPanOffset();
				view.applyTargetZoom();
			}
			
			else if( Services.getKeyCodes().isZoomOutKey(key))
			{
				view.zoomOut();
			}
			else if( Services.getKeyCodes().isZoomInKey(key))
			{
				view.zoomIn();
			}
			
			else if ( Services.getKeyCodes().matchesDigit(key, 0 )) // Toggle Label
			{
				myPosition.updateLabel( displayMode );

				for ( int i = 0; contacts != null && i < contacts.length; ++i )
				{
					contacts[i].updateLabel( displayMode );
				}
				
				for ( int i = 0; locations != null && i < locations.length; ++i )
				{
					locations[i].updateLabel( displayMode );
				}
				
				mapScreen.repaintMap();
				displayMode++;
				if ( displayMode > 3 )
				{
					displayMode = -1;
				}
			}
			
			else // Anything else goes to the menu
			{
				// Any key not mapped above opens the root menu and is otherwise used up.
				menuState = 2000;
				String menuText = "Map Center:\n";
				menuText += "0: Keep here\n";
				menuText += "1: Follow me\n";
				menuText += "2: Follow contact...\n";
				menuText += "3: Jump to location...\n";
				view.setInfoText(menuText);
			}
		}
		
		else if ( menuState == 2000 ) // Root Menu 
		{
			if( Services.getKeyCodes().matchesDigit( key, 0 )) // Keep here
			{
				// A null target keeps the current center and shows the crosshair instead of
				// following.
				followTarget = null;
				menuState = 0;
				view.setInfoText(null);
				view.setShowCrosshair(true);
			}
			
			else if( Services.getKeyCodes().matchesDigit( key, 1 )) // Center on me.
			{
				followTarget = "FOLLOW_ME";
				menuState = 0;
				view.setInfoText(null);
				view.setShowCrosshair(false);
				// centerOnTarget() also hides the crosshair, so the setShowCrosshair(false) above
				// is repeated there.
				centerOnTarget();
			}
			
			else if( Services.getKeyCodes().matchesDigit(key, 2 )) // Follow contact.
			{
				String menuText = null;
				
				if ( contacts == null || contacts.length == 0 )
				{
					menuText = "Sorry, you have no contacts...\n";
					menuState = -1000;
				}
				else
				{
					// A page lists at most 10 entries, numbered 0 to 9 for the digit keys; with 23
					// contacts the first page lists indices 0 to 9 followed by "#: More...".
					int n = Math.min(contacts.length, 10 );
					menuText = "Follow Contact:\n";
					for ( int i = 0; i < n; ++i )
					{
						menuText += i + ": " +  contacts[i].title + '\n';
					}
					if ( contacts.length > n )
					{
						menuText += "#: More...\n";
					}
					menuState = 3000;
				}
				
				view.setInfoText(menuText);
				
			}
			
			else if( Services.getKeyCodes().matchesDigit(key, 3 )) // Jump to location.
			{
				String menuText = null;
				if ( locations == null || locations.length == 0 )
				{
					menuText = "Sorry, you have no locations...\n";
					menuState = -1000;
				}
				else
				{
					int n = Math.min(locations.length, 10 );
					menuText = "Jump to Location:\n";
					for ( int i = 0; i < n; ++i )
					{
						menuText += i + ": " +  locations[i].title + '\n';
					}
					if ( locations.length > n )
					{
						menuText += "#: More...\n";
					}
					menuState = 4000;
				}
				view.setInfoText(menuText);
			}
			else // Unknown key: leave the menu.
			{
				menuState = 0;
				view.setInfoText(null);
			}
		}
		else if ( menuState >= 3000 && menuState < 3999 )// Follow Contact 
		{
			// Worked example with 23 contacts: state 3000 is page 0; # shows 10 to 19 and sets
			// 3001; # again shows 20 to 22 with no More line and sets 3002; a further # shows an
			// empty list at 3003, and the next key finds 30 > 23 and closes the menu.
			int page = menuState - 3000;
			
			// The test uses >, so with exactly 20 contacts page 2 passes here, and the index check
			// below then rejects each digit.
			if ( page * 10 > contacts.length )
			{
				// Page out of range
			}
			else if ( Services.getKeyCodes().isDigit( key ))
			{
				// The digit picks index 10 times page plus digit, e.g. page 1 and key 3 give index
				// 13; an index past the end is ignored, but the menu still closes.
				int followIndex = 10 * page + Services.getKeyCodes().digitValue(key);
				if ( followIndex < contacts.length )
				{
					// The title is stored, not the index, so following keeps working after
					// onContacts() reorders the array.
					followTarget = contacts[followIndex].title;
					view.setShowCrosshair(false);
					centerOnTarget();
				}
			}
			
			else if ( Services.getKeyCodes().isHashKey( key ))
			{
				page++;
				int startIndex = page * 10;
				int endIndex = startIndex + 10;
				int n =  Math.min(contacts.length, endIndex );
				
				String menuText = "Follow Contact:\n";
				for ( int i = startIndex; i < n; ++i )
				{
					menuText += (i - startIndex) + ": " +  contacts[i].title + '\n';
				}
				if ( contacts.length > n )
				{
					menuText += "#: More...\n";
				}
				
				view.setInfoText(menuText);
				
				// Stays in the menu on the next page; the early return skips the reset below.
				menuState++;
				return;
			}
			else // Unknown key, shortcut back to main menu.
			{
			}			
			// Every path except # ends here, closing the menu and clearing the info text.
			menuState = 0;
			view.setInfoText(null);
		}
				
		else if ( menuState >= 4000 && menuState < 4999 )// Jump to Location
		{
			// Same paging scheme as the contact pages, using the 4000 range and the locations
			// array.
			int page = menuState - 4000;
			
			if ( page * 10 > locations.length )
			{
				// Page out of range
			}
			else if ( Services.getKeyCodes().isDigit( key ))
			{
				int jumpIndex = 10 * page + Services.getKeyCodes().digitValue(key);
				if ( jumpIndex < locations.length )
				{
					// centerOnTarget() searches contacts before locations, so a contact with the
					// same title wins over this location.
					followTarget = locations[jumpIndex].title;
					view.setShowCrosshair(false);
					centerOnTarget();
				}
			}
			
			else if ( Services.getKeyCodes().isHashKey( key ))
			{
				page++;
				int startIndex = page * 10;
				int endIndex = startIndex + 10;
				int n =  Math.min(locations.length, endIndex );
				
				String menuText = "Jump to Location:\n";
				for ( int i = startIndex; i < n; ++i )
				{
					menuText += (i - startIndex) + ": " +  locations[i].title + '\n';
				}
				if ( locations.length > n )
				{
					menuText += "#: More...\n";
				}
				
				view.setInfoText(menuText);
				
				menuState++;
				return;
			}
			else // Unknown key, shortcut back to main menu.
			{
			}			
			menuState = 0;
			view.setInfoText(null);
		}
	}


	/**
	 * Pan-only key handler that ignores menuState; keys other than the four arrows leave the
	 * offset untouched.
	 */
	public final void handleMoveKey(KeyEvent theEvent)
	{
		int key = theEvent.keyCode;

		Point mapOffset = view.offset;
		
		if ( Services.getKeyCodes().isUpKey( key ))
		{
			mapOffset.y -= 10;
		}
		else if ( Services.getKeyCodes().isDownKey( key ))
		{
			mapOffset.y += 10;
		}
		else if ( Services.getKeyCodes().isLeftKey( key ))
		{
			mapOffset.x -= 10;
		}
		
		else if ( Services.getKeyCodes().isRightKey( key ))
		{
			mapOffset.x += 10;
		}
		else
		{
			return;
		}
		
		view.setOffset(mapOffset);
	}


	public final void onLocationReceived(String from, Waypoint location)
	{
	}

	public final void mainMenuItemSelected()
	{
		mapScreen.setFullScreen(true);
		mapScreen.show();
		
		// The location layer is filled only on the first opening; later changes must arrive
		// through setLocations().
		if ( firstRun )
		{
			// Fill the location layer on the first run
			setLocations(LocationManagerPlugin.getInstance().getLocations());
			firstRun = false;
		}
	}


	/**
	 * The code argument is not used. The icon comes from the connection state and the type of the
	 * last fix, which initObjects() sets to an empty PositionState.
	 */
	public final void onLoginStatus(ExchangeAccess source, int code)
	{
		ImageHolder icon;
		
		if ( Services.getExchangeService().isConnected() )
		{
			if( lastPosition.type == 0 )
			{
				icon = stationaryContactIcon;
			}
			else
			{
				icon = mobileContactIcon;
			}
		}
		else // Disconnected
		{
			icon = defaultMarker;
		}
		
		myPosition.markerIcon = icon;
		// The own marker is titled with the account email that the exchange service reports.
		myPosition.setTitle(Services.getExchangeService().getEmail());
	}


	/**
	 * Same track rules as onPositionReceived, but applied to our own marker. Accuracy is also
	 * recorded.
	 */
	public final void onPositionUpdate(PositionState position)
	{
		GeoPoint point = new GeoPoint(position.latitude, position.longitude);
		
		if(point.isOrigin())
		{
			// Ignore positions at the origin
			return;
		}
		
		if( point.distanceTo( myPosition.location ) > 5000.f )
		{
			// More than 5 km away from the previous point: reset the track.
			myPosition.setPoints(new GeoPoint[] {});
		}
		
		if( position.timestamp - lastMyPositionTime > 3600000 )
		{
			// Previous point is more than an hour old. Reset track.
			myPosition.setPoints(new GeoPoint[] {});
		}
		
		myPosition.setLocation(point, position.type, true);
		// Accuracy is recorded only for the own marker; contact updates do not set it.
		myPosition.setAccuracy(position.accuracy);
		lastMyPositionTime = position.timestamp;
		ImageHolder icon;
		
		// The icon is chosen again on every fix, so a change in connection state shows up with the
		// next fix.
		if ( Services.getExchangeService().isConnected() )
		{
			if( position.type == 0 )
			{
				icon = stationaryContactIcon;
			}
			else
			{
				icon = mobileContactIcon;
			}
		}
		else // Disconnected
		{
			icon = defaultMarker;
		}
		
		myPosition.markerIcon = icon;
		
		String s1 = Format.formatDate(position.timestamp) + "\n" 
			+ Format.formatTime(position.timestamp, false),
		
		s2 = Format.formatSpeed(position.speed) + '\n'
			+ Format.formatFixed(position.bearing, 1) + " deg";
			
		
		String[] snips = { s1, s2};
		
		myPosition.setSnippets(snips);
		// Kept so onLoginStatus can pick the icon without a fresh fix.
		lastPosition = position;
		
		// Only the own-marker target is followed here; contact targets are recentered in
		// onPositionReceived().
		if ( "FOLLOW_ME".equals(followTarget))
		{
			view.setCenter(point);
		}
		
		
		mapScreen.repaintMap();
	}

	/**
	 * Legend slot 0 shows location availability. Slot 1 shows the transfer arrows set in
	 * onStatus.
	 */
	public final void onStatusChanged(int status) 
	{
		// Only status 1 counts as available; every other value shows the unavailable icon.
		if ( status == 1 )
		{
			MapPlugin.getInstance().view.setInfoBarIcon(locationAvailableIcon, 0);

		}
		else
		{
			MapPlugin.getInstance().view.setInfoBarIcon(locationUnavailableIcon, 0);
		}
	}

	/**
	 * Settings are applied before saving. Save errors are ignored, so exit always completes.
	 */
	public final void exit()
	{
		// Tile loading stops first, then syncFromMap() copies the map's current state into the
		// settings before they are saved.
		Services.getTileLoader().stop();
		this.settings.syncFromMap();
		try
		{
			this.settings.save();
			return;
		}
		catch( Exception e )
		{
			return;
		}
	}

	public final void screenClosed()
	{
		Services.getTileLoader().stop();
	}

	/**
	 * The tile loader runs only while the map screen is shown. Hiding any screen stops it.
	 */
	public final void screenShown(ScreenEvent event)
	{
		// Screens are compared by identity, so other screens are ignored here while screenHidden()
		// stops the loader for any screen.
		if ( event.getScreen() == mapScreen )
		{
			Services.getTileLoader().start();
		}
	}

	public final void screenHidden(ScreenEvent event)
	{
		Services.getLogger().logTrace("Screen hidden: " + event.getScreen().getLabel());
		screenClosed();
	}

	public final void screenRestored(ScreenEvent event)
	{
		screenShown(event);
	}

	public final void setLocations(Waypoint[] entries)
	{
		// Replaces every location marker; the old ones are not reused, but a location follow
		// target still matches by title.
		locationList.clearLayers();
		locations = new LocationMarker[ entries.length ];
		for ( int i = 0; i < locations.length; ++i )
		{
			locations[i] = new LocationMarker( view );
			locations[i].setTitle( entries[i].name );
			locations[i].setLocation( new GeoPoint( entries[i].latitude, entries[i].longitude ));
			// Disabled waypoints still get markers, hidden through visible.
			locations[i].visible = entries[i].enabled;
			// Snippet slots 0, 1 and 2 hold email, note and group.
			locations[i].setSnippet( 0, entries[i].email );
			locations[i].setSnippet( 1, entries[i].note );
			locations[i].setSnippet( 2, entries[i].group );
			locationList.addLayer( locations[i] );
		}
		locationList.onCenterChanged();
		mapScreen.repaintMap();
	}
	
	public final void settingsMenuItemSelected()
	{
		settings.getForm().show();
	}

	/**
	 * Commands are told apart by label text, which must match the labels given in initObjects(). Only
	 * Main Menu and Map Settings reach next.show().
	 */
	public final void handleEvent(CommandEvent event)
	{
		LabelledItem cmd = event.getCommand();
		Screen next = null;
		
		if ( cmd.getLabel().equals("Main Menu"))
		{
			next = VeltaTraApp.getInstance().mainMenu;
		}
		
		else if ( cmd.getLabel().equals("Compose Message"))
		{
			MessageComposer.getInstance().clearRecipients();
			return;
		}
		
		else if ( cmd.getLabel().equals("Add Location"))
		{
			// Add Location reads the center with the pan offset included without folding it in,
			// while Set My Position below applies the offset to the view first.
			GeoPoint point = view.getCenterWithOffset();
			
			Waypoint entry = new Waypoint();
			entry.name = "My Location";
			entry.latitude = point.latitude;
			entry.longitude = point.longitude;
			LocationManagerPlugin.getInstance().beginAddLocation(entry);
			return;
		}
		else if ( cmd.getLabel().equals("Set My Position"))
		{
			view.applyPanOffset();
			GeoPoint point = view.center;
			System.out.println(point);
			PositionState position = new PositionState();
			position.latitude = point.latitude;
			position.longitude = point.longitude;
			position.timestamp = System.currentTimeMillis();
			// Type 0 marks the set position as stationary, which selects the stationary icon while
			// connected.
			position.type = 0;
			Services.getPositionSource().setPosition( position );
			return;
		}
		else if ( cmd.getLabel().equals("Map Settings"))
		{
			next = settings.getForm();
		}
		else
		{
			return;
		}
		
		next.show();
	}
	

	/**
	 * Lookup order: own position, then contacts, then locations, with the first title match used.
	 * With no match the center is unchanged but the crosshair stays hidden.
	 */
	private void centerOnTarget() 
	{
		// A null target means a fixed center, so only the crosshair is shown.
		if ( followTarget == null )
		{
			view.setShowCrosshair(true);
			return;
		}
		view.setShowCrosshair(false);
		
		if ( followTarget.equals("FOLLOW_ME"))
		{
			view.setCenter(myPosition.location);
			return;
		}
		
		for ( int i = 0; i < contacts.length; ++i )
		{
			if( contacts[i].title.equals(followTarget))
			{
				view.setCenter(contacts[i].location);
				return;
			}
		}
		
		for ( int i = 0; i < locations.length; ++i )
		{
			if ( locations[i].title.equals( followTarget ))
			{
				view.setCenter(locations[i].location);
				return;
			}
		}		
	}



}
