package com.caldeto.rcmobile.service.base;

import com.caldeto.rcmobile.utils.KSoapUtils;

public interface ISoapConnectionService
{
  public abstract void addConnectionListener(ISoapConnectionServiceListener listener);

  public abstract KSoapUtils.SoapEnvelopeResponse call(KSoapUtils.SoapEnvelopeRequest envelopeRequest, String soapAction);

  public abstract void callAsync(KSoapUtils.SoapEnvelopeRequest envelopeRequest, String soapAction);
}
