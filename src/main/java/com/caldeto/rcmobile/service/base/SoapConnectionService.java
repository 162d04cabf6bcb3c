/*
 * Sends SOAP requests through KSoapUtils and reports each outcome to a single registered listener.
 * callAsync starts a new SoapThread for each request, and that thread carries the request and its
 * action. The service itself is the thread's Runnable: run reads the request and action back from
 * the current thread and then does the same work as call.
 */
package com.caldeto.rcmobile.service.base;

import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.utils.KSoapUtils;

public class SoapConnectionService
    implements ISoapConnectionService, Runnable
{
  private class SoapThread extends Thread
  {

    public KSoapUtils.SoapEnvelopeRequest getEnvelopeRequest()
    {
      return envelopeRequest;
    }

    public String getSoapAction()
    {
      return soapAction;
    }

    private KSoapUtils.SoapEnvelopeRequest envelopeRequest;
    private String soapAction;

    public SoapThread(Runnable runnable, KSoapUtils.SoapEnvelopeRequest envelopeRequest, String soapAction)
    {
      super(runnable);
      this.envelopeRequest = envelopeRequest;
      this.soapAction = soapAction;
    }
  }

  public void callAsync(KSoapUtils.SoapEnvelopeRequest envelopeRequest, String soapAction)
  {
    new SoapThread(this, envelopeRequest, soapAction).start();
  }

  public KSoapUtils.SoapEnvelopeResponse call(KSoapUtils.SoapEnvelopeRequest envelopeRequest, String soapAction)
  {
    KSoapUtils.SoapEnvelopeResponse envelopeResponse = null;
    try
    {
      envelopeResponse = KSoapUtils.call(envelopeRequest, soapAction);
      // The listener is invoked on the calling thread, which for callAsync is the background
      // SoapThread. addConnectionListener must have been called beforehand.
      connectionListener.receivedResponseSuccessfully(envelopeResponse, envelopeRequest);
    }
    catch (Exception e)
    {
      // Any exception, including one thrown by the success callback, is reported with code -1 and
      // an empty message, and null is returned.
      connectionListener.receivedResponseWithError(new SoapServiceResponse(-1, ""), envelopeRequest);
    }
    return envelopeResponse;
  }

  public void run()
  {
    // The cast only succeeds when run executes on a SoapThread, as started by callAsync.
    SoapThread soapThread = (SoapThread)Thread.currentThread();
    call(soapThread.getEnvelopeRequest(), soapThread.getSoapAction());
  }

  public void addConnectionListener(ISoapConnectionServiceListener listener)
  {
    // Replaces any earlier listener; only one is held at a time.
    connectionListener = listener;
  }

  private ISoapConnectionServiceListener connectionListener;

}
