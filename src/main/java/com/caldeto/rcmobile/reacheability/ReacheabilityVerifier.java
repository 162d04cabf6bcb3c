package com.caldeto.rcmobile.reacheability;

import android.util.Log;

import com.caldeto.rcmobile.utils.StringUtilsExt;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

/**
 * Check the presence of a resource at a certain URL. It can inform the listener when the resource is reachable with a certain MAC.
 * From the point of view this class it is not important to have a camera. It can be anything providing a status url.
 *
 */
public class ReacheabilityVerifier implements IURLService
{
	private IReacheabilityVerifierListener listener;
	private IURLService urlService;
	private String macToCheck;
	private String resource;
	private volatile String response;
	private boolean timedOut;

	private static final boolean ALLOWS_LOCAL_CONNECTIONS = true;
	private static final int TIMEOUT = 1000;

	public ReacheabilityVerifier() 
	{
		// By default the verifier fetches the resource itself through its own getContent.
		urlService = this;
	}
	
	/**
	 * Allows injecting another URL service, e.g. a mock in unit testing
	 * @param urlService : service used to fetch the content of the resource
	 */
	public ReacheabilityVerifier(IURLService urlService) 
	{
		this.urlService = urlService;
	}

	public void verifyReachabilityOfResource(String toCheck, String mac)
	{
		// Cleared first so a response left over from a previous check cannot stop the timeout from
		// firing.
		response = null;
		timedOut = false;
		macToCheck = mac;
		urlService.getContent(toCheck);
		// The fetch runs on its own thread, so it races this timer; after 1000 ms a time-out is
		// reported only if response is still null, and a response after that is dropped.
		startTimeout();
	}

	private void startTimeout()
	{
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				timeout();
			}
		}, TIMEOUT);
	}

	private synchronized void timeout()
	{
		Log.i("CaldeTo", "timeout in Reachability Verifier");
		if (response == null) 
		{
			timedOut = true;
			listener.verifierDidTimeOut();
		}
	}

	public synchronized void notifyResponse()
	{
		Log.i("CaldeTo", String.format("Reachability gotResponse from url with: %s" , response));
		if (timedOut)
		{
			return;
		}
		// A response that lacks the MAC reports as a time-out, not as a separate failure.
		boolean success = (response != null && contentContainsMacToCheck(response));
		if (success) 
		{
			listener.verifierDidReachResourceSuccessfully();
		}
		else 
		{
			listener.verifierDidTimeOut();
		}

	}

	@Override
	public String getContent(String URL) 
	{
		resource = URL;

		// thread because of: android.os.NetworkOnMainThreadException
		new Thread (new Runnable() {
			@Override
			public void run() {
				InputStream streamOfData = null;
				try {
					URL url = new URL(resource);
					URLConnection urlConnection = url.openConnection();
					// Connect and read each get the same 1000 ms as the verifier's timer.
					urlConnection.setReadTimeout(TIMEOUT);
					urlConnection.setConnectTimeout(TIMEOUT);
					streamOfData = urlConnection.getInputStream();
					response = StringUtilsExt.inputStreamToString(streamOfData);
					notifyResponse();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				finally {
					IOUtils.closeQuietly(streamOfData);
				}
			}
		}).start();

		// Returns before the fetch thread finishes, so this is not the fetched content.
		return response;
	}

	private boolean contentContainsMacToCheck(String content) 
	{
		// Colons are stripped from the content only, so "MAC=00:1A:2B:3C:4D:5E" matches a
		// macToCheck of "001a2b3c4d5e", ignoring case.
		String strippedContent =  content.replace(":", "");
		return StringUtilsExt.containsIgnoreCase(strippedContent , "mac="+macToCheck);
	}
	
	public void addReacheabilityVerifierListener(IReacheabilityVerifierListener listener)
	{
		this.listener = listener;
	}
	
	public void setResponse(String string)
	{
		this.response = string;
	}
	
	public void setMacToCheck(String string)
	{
		this.macToCheck = string;
	}
}
