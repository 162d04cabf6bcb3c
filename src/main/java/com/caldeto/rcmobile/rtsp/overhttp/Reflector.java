/*
 * Tunnels RTSP over HTTP between a local player and a remote server. The constructor opens a GET
 * connection; its success opens a POST connection, and the POST's success opens the player
 * connection on the local port, which reports its URL to the listener. Player messages are
 * translated and sent over POST, while RTSP text from GET is translated and sent to the player.
 * Binary data from GET is split by a TCPInterleavedParser, and its packets go out over a
 * UdpConnection opened when the player sends SETUP. Every failure, including too little measured
 * bandwidth, goes to the listener.
 */
package com.caldeto.rcmobile.rtsp.overhttp;

import android.util.Log;

import com.caldeto.rcmobile.bandwidthbalance.service.BandwidthBalancingService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.rtsp.exception.PortNotFoundException;
import com.caldeto.rcmobile.rtsp.overhttp.connection.GetConnection;
import com.caldeto.rcmobile.rtsp.overhttp.connection.PlayerConnection;
import com.caldeto.rcmobile.rtsp.overhttp.connection.PostConnection;
import com.caldeto.rcmobile.rtsp.overhttp.connection.UdpConnection;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.IGetConnectionListenner;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.IPlayerConnectionListenner;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.IPostConnectionListenner;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.IReflectorListener;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.ITCPInterleavedParserListener;
import com.caldeto.rcmobile.rtsp.overhttp.packet.RTSPPacketIdentifier;
import com.caldeto.rcmobile.rtsp.overhttp.packet.TCPInterleavedParser;
import com.caldeto.rcmobile.rtsp.translator.GetToPlayerTranslator;
import com.caldeto.rcmobile.rtsp.translator.PlayerToPostTranslator;
import com.caldeto.rcmobile.service.base.ServiceFactory;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Reflector implements IGetConnectionListenner, IPlayerConnectionListenner,IPostConnectionListenner, ITCPInterleavedParserListener {

	private final static String TAG = "CaldeTo";

	private PlayerConnection playerConnection;
	private PostConnection postConnection;
	private GetConnection getConnection;
	private UdpConnection udpConnection;

	private IReflectorListener listener;

	/**
	 * The same cookie goes into both the GET and POST headers so the server can pair the two HTTP
	 * connections.
	 */
	private String session_cookie;
	private String address;
	/**
	 * These defaults are always overwritten by the constructor's port arguments.
	 */
	private int connectionPort = 8080;
	private int playerPort = 22222;
	private final String USER_AGENT = "Caldeto Android 1.0";
	private String localUrl = "";
	private TCPInterleavedParser parser = null;
	private Camera camera;

	/**
	 * A static list shared by all instances; anything added stays referenced until clearMemoryPool
	 * is called.
	 */
	private static List<Object> memoryPool = new ArrayList<Object>();

	public Reflector(String url , int local_port, int remote_port, Camera camera , IReflectorListener listener)
	{
		Log.e(TAG, "starting reflector");
		address = url;
		// The mask clears the sign bit, so the hex text has no minus sign and at most 16 digits;
		// right-padding fills it to 22 characters, e.g. 0x1a2b becomes "1a2b" followed by 18
		// zeros.
		session_cookie = StringUtils.rightPad(Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE), 22, '0');
		Log.i(TAG, "Reflector session cookie created");
		playerPort = local_port;
		connectionPort = remote_port;
		this.listener = listener;


		// Without a camera the request path can't be built, so no connection is started;
		// handleError needs a non-null listener here.
		if( camera != null )
			this.camera = camera;
		else {
			handleError("No camera was chosen");
			return;
		}

		try {
			startGetConnection();
		} catch (final Exception e) {
			e.printStackTrace();
			handleError(e.toString());
		}
	}

	public static void addObjectToMemoryPool(Object object)
	{
		memoryPool.add(object);
	}

	public static void clearMemoryPool()
	{
		memoryPool.clear();
	}

	/**
	 * The null checks let close run at any point in the connection chain, e.g. before the POST or
	 * player connection exists.
	 */
	public void close()
	{
		if (getConnection != null) 
			getConnection.close();

		if (postConnection != null)
			postConnection.close();

		if (playerConnection != null)
			playerConnection.close();

		if (udpConnection != null)
			udpConnection.close();

		if(parser != null)
			parser.close();
	}


	/**
	 * This is the first link of the chain; the GET connection's callbacks to this object start
	 * every later step.
	 */
	private void startGetConnection()
	{
		getConnection = new GetConnection();
		getConnection.setAddress(this.address);
		getConnection.setHeader(headerForGetConnection());
		getConnection.setPort(connectionPort);
		getConnection.setListenner(this);
		getConnection.start();
	}

	/**
	 * The request path comes from addressAttributes, so the camera must be set before this is
	 * called.
	 */
	private String headerForGetConnection()
	{
		//TODO Accept: application/x-rtsp-tunnelled (remove this?)
		return String.format("GET %s HTTP/1.0\r\n" + 
				"User-Agent: %s\r\n" +
				"x-sessioncookie: %s\r\n" +
				"Accept: application/x-rtsp-tunnelled\r\n" +
				"Pragma: no-cache\r\n" +
				"Cache-Control: no-cache\r\n" +
				"\r\n", addressAttributes(),USER_AGENT,session_cookie);

	}

	private String headerForPostConnection()
	{
		// The fixed large Content-Length keeps the POST body open while sendData streams messages
		// into it over time.
		return String.format("POST %s HTTP/1.0\r\n" + 
				"User-Agent: %s\r\n" +
				"x-sessioncookie: %s\r\n" +
				"Content-Type: application/x-rtsp-tunnelled\r\n" +
				"Pragma: no-cache\r\n" +
				"Cache-Control: no-cache\r\n" +
				"Content-Length: 32767\r\n" +
				"Expires: Sun, 9 Jan 1972 00:00:00 GMT\r\n" +
				"\r\n", addressAttributes(),USER_AGENT,session_cookie);

	}

	/**
	 * Builds the request path from the camera's RTSP_REMOTE streaming settings, e.g.
	 * "/img/video.sav?MAC=<mac>&resolution=<n>&quality_type=<n>&bitrate=<n>&framerate=<n>&GUID=<guid>";
	 * the values are concatenated without URL encoding.
	 */
	public String addressAttributes()
	{
		Camera.ConnectionType connectionType = Camera.ConnectionType.RTSP_REMOTE;
		int quality_type = camera.getStreamingQualityTypeForConnectionType(connectionType);
		int resolution = camera.getStreamingSizeForConnectionType(connectionType);
		int bitrate = camera.getStreamingBitRateForConnectionType(connectionType);
		int framerate = camera.getStreamingFramesPerSecondForConnectionType(connectionType);
		String attributes = "/img/video.sav?MAC="+camera.getMac()+"&resolution="+resolution+"&quality_type="+quality_type+"&bitrate="+bitrate+"&framerate="+framerate+"&GUID="+camera.getGuid() ;
		return attributes;
	}

	private boolean isRTSPMessage(String smth)
	{
		return smth.startsWith("RTSP");
	}

	private boolean isHTTPMessage(String smth)
	{
		return smth.startsWith("HTTP");
	}

	//-------------------------- Connection creation -------------------------

	private void startUdpConnectionAtPort(int localPort, int remotePort) {
		// A later SETUP replaces the connection of an earlier one, which is closed first.
		if (udpConnection != null)
			udpConnection.close();
		udpConnection = new UdpConnection(localPort,remotePort);
		udpConnection.start();
	}

	//-------------------------- Player interface inplementation -------------------------

	@Override
	public void playerConnectedToServer() {
	}

	@Override
	public void playerWaitingConnectionAtURL(String url) {

		// The stored URL is passed to the translators in both directions, so it must be set before
		// messages flow.
		localUrl = url;
		listener.reflectorIsReadyAtUrl(url);
	}

	@Override
	public void playerDidSendData(String data) 
	{
		//Generate port for receiving datagram packets
		RTSPPacketIdentifier identifier = new RTSPPacketIdentifier(data);
		// Only a SETUP message carries the client ports, so only a SETUP opens or replaces the UDP
		// connection.
		if(identifier.isSetup()) 
		{
			try {
				// The low and high ports are read only after findPort has run on this message.
				identifier.findPort();
				startUdpConnectionAtPort(identifier.getLowPort(), identifier.getHighPort());
			} catch (PortNotFoundException e) {
				e.printStackTrace();
				// Frames could not be forwarded without the ports, so the reflector fails.
				handleError(e.toString());
			}
		}
		//end generate port

		PlayerToPostTranslator translator = new PlayerToPostTranslator(data ,localUrl,this.addressAttributes(),address, connectionPort );
		Log.e(TAG,"Player sent this message: " + data);

		// One player message may become several POST messages, and each is sent in order.
		for (String translatedMessage : translator.translatedContent()) {
			postConnection.sendData(translatedMessage);
		}
	}

	//Generic Error handler
	@Override
	public void playerDidFailWithError(String details) {
		handleError(details);
	}

	//-------------------------- Get connection interface inplementation -------------------------

	@Override
	public void getConnectionConnectedSucessfully() 
	{
		// The POST connection is opened only after the GET succeeds, so the server sees the GET
		// with the cookie first.
		postConnection = new PostConnection();
		postConnection.setPort(connectionPort);
		postConnection.setAddress(address);
		postConnection.setHeader(headerForPostConnection());
		postConnection.setListenner(this);
		postConnection.start();
	}
	
	@Override
	public void getConnectionDidFailWithError(String details) {
		handleError(details);
	}

	@Override
	public void getConnectionDidReceiveData(String data) 
	{
		//TODO possible problem here is with hearbeat packets. Do I need to do anything with them?
		if (isRTSPMessage(data)) 
		{
			// Messages that don't start with "RTSP" are dropped; the rest are rewritten with the
			// local URL and camera MAC before going to the player.
			GetToPlayerTranslator translator = new GetToPlayerTranslator(data,localUrl,camera.getMac());
			playerConnection.sendData(translator.translatedContent());
			Log.e(TAG,"Server just sent this message: " + data);
		}
	}

	@Override
	public void getConnectionDidReadRawData(byte[] data) 
	{
		//Evaluates if it is a raw TCPInterleaved packet or an RTSP packet based on the 4 first bytes of the packed
		int length = data.length;
		// Only the first four bytes are used to tell the type, e.g. "RTSP/1.0 200 OK" gives
		// "RTSP"; a shorter chunk uses all its bytes.
		if( length > 4 )
			length = 4;
		String type = new String(data,0,length);

		// Interleaved binary frames start with '$', so they match neither prefix and go to the
		// parser.
		if(! isRTSPMessage(type) && ! isHTTPMessage(type) )
		{	
			//The packet is neither RTSP nor HTTP, so it goes to the TCPInterleavedParser
			if(parser == null)
			{
				// The parser is created and started once, on the first binary chunk, and is reused
				// for every later chunk.
				parser = new TCPInterleavedParser();
				parser.setListener(this);
				parser.start();
			}

			if(data!=null)
				parser.add(data);
		}
	}

	//-------------------------- Post connection interface inplementation -------------------------

	@Override
	public void postConnectionConnectedSucessfully() //Now that the post connection is succesful, opens the player connection.
	{
		// The player connection is opened last, after both HTTP legs are up, so player messages
		// always have a POST connection to go to.
		playerConnection = new PlayerConnection();
		playerConnection.setPort(playerPort);
		playerConnection.setListenner(this);
		playerConnection.start();	
	}

	@Override
	public void postConnectionDidFailWithError(String details) {
		handleError(details);
	}

	private String classInfo()
	{
		return getClass().getName();
	}

	/**
	 * The common failure path: it logs the error and reports it to the listener but closes
	 * nothing.
	 */
	private void handleError(String details) {
		Log.e(TAG, "Error occured: "+details + " in class " + classInfo());
		listener.reflectorDidFailWithError(details);
	}

	//TCPInterleaved

	@Override
	public void packetIsReady(ByteBuffer packet) {
		// The whole backing array of the packet buffer is sent, whatever its position or limit.
		udpConnection.sendData(packet.array());
	}

	@Override
	public void parserDidFinishWithError(String details) {
		handleError(details);
	}


	@Override
	public void measuredNewBandwidth(float bandwidth){
		// Each measurement is registered for this camera; if the service then reports too little
		// bandwidth for remote RTSP, every connection is closed before the listener is told.
		BandwidthBalancingService bandwidthBalancingService = ServiceFactory.getBandwidthBalancingService();
		bandwidthBalancingService.registerBandwidthForCamera(bandwidth, camera);

		if (!bandwidthBalancingService.hasEnoughtBandwidthForRemoteRtsp()) {
			close();

			if (listener != null) {
				listener.reflectorDidFailWithError("Bandwidth not enough for remote rtsp");
			}
		}
	}
}
