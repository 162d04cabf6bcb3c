/*
 * Callbacks for the outcome of a SOAP call: the response on success, or an error response, each
 * paired with the request that produced it.
 */
package com.caldeto.rcmobile.service.base;

import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.utils.KSoapUtils;

public interface ISoapConnectionServiceListener
{
  void receivedResponseSuccessfully(KSoapUtils.SoapEnvelopeResponse envelopeResponse, KSoapUtils.SoapEnvelopeRequest envelopeRequest);

  void receivedResponseWithError(SoapServiceResponse serviceResponse, KSoapUtils.SoapEnvelopeRequest envelopeRequest);
}
