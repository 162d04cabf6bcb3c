/*
 * Contract for sending a SOAP envelope request to an action, either synchronously (returning the
 * response) or asynchronously, with a connection listener registered.
 */
package com.caldeto.rcmobile.service.base;

import com.caldeto.rcmobile.utils.KSoapUtils;

public interface ISoapConnectionService
{
  void addConnectionListener(ISoapConnectionServiceListener listener);

  KSoapUtils.SoapEnvelopeResponse call(KSoapUtils.SoapEnvelopeRequest envelopeRequest, String soapAction);

  void callAsync(KSoapUtils.SoapEnvelopeRequest envelopeRequest, String soapAction);
}
