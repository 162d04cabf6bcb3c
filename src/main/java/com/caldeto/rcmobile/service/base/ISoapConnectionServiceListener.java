package com.caldeto.rcmobile.service.base;

import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.utils.KSoapUtils;

public interface ISoapConnectionServiceListener
{
  public abstract void receivedResponseSuccessfully(KSoapUtils.SoapEnvelopeResponse soapenvelopeResponse, KSoapUtils.SoapEnvelopeRequest soapenvelopeRequest);

  public abstract void receivedResponseWithError(SoapServiceResponse soapserviceResponse, KSoapUtils.SoapEnvelopeRequest soapenvelopeRequest);
}
