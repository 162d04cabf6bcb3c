/*
 * Callback contract for a location lookup: one method receives the parsed locations, the other
 * receives the failed service response.
 */
package com.caldeto.rcmobile.location.service;

import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;

import java.util.List;

public interface ILocationRetrieverServiceListener
{
    public void receivedLocationsSuccessfully(List<Location> response);

    public void receivedLocationsWithError(SoapServiceResponse response);
}
