/*
 * Session holder for the location screens: it keeps the credentials, the last fetched location
 * list and the chosen location, and hands retrieval requests to one LocationRetrieverService.
 * Fetched results are not stored here automatically; a listener has to call setCachedLocations.
 */
package com.caldeto.rcmobile.location.service;

import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationService
{
	
	private Credentials credentials;
	/**
	 * Starts as an empty list, so size-based callers see zero items before any fetch.
	 */
	private List<Location> cachedLocations = new ArrayList<Location>();
	private Location selectedLocation;
	private LocationRetrieverService locationRetrieverService = new LocationRetrieverService();
	
	
	/**
	 * Uses the credentials passed in, not the stored field.
	 */
	public void retrieveLocations(Credentials credentials)
	{
		locationRetrieverService.retrieveLocationsForCredentials(credentials);
	}
	
	public void setCachedLocations(List<Location> cachedLocations)
	{
		this.cachedLocations = cachedLocations;
	}
	
	public List<Location> getCachedLocations()
	{
		return cachedLocations;
	}

	public void addLocationListener(ILocationRetrieverServiceListener listener)
	{
		locationRetrieverService.addLocationListener(listener);
	}
	
	public void setSelectedLocation(Location selectedLocation)
	{
		this.selectedLocation = selectedLocation;
	}
	
	public Location getSelectedLocation()
	{
		return selectedLocation;
	}
	
	public void setCredentials(Credentials credentials)
	{
		this.credentials = credentials;
	}
	
	public Credentials getCredentials()
	{
		return credentials;
	}
	
	/**
	 * True as soon as credentials are set, whatever they contain.
	 */
	public boolean isLoggedIn()
	{
		return credentials != null;
	}
}
