/*
 * Classifies an RTSP request text by its leading method, PLAY or SETUP, and reads the client UDP
 * port pair from its Transport header. The constructor splits the text into lines. findPort must
 * run before getLowPort and getHighPort return anything but 0.
 */
package com.caldeto.rcmobile.rtsp.overhttp.packet;

import android.util.Log;

import com.caldeto.rcmobile.rtsp.exception.PortNotFoundException;

public class RTSPPacketIdentifier {
	int udpHighPort;
	int udpLowPort;
	String packet = "";
	String[] lines;
	
	public RTSPPacketIdentifier(String packet){
		this.packet = packet;
		lines = this.packet.split("\\r?\\n");
	}
	
	public boolean isPlay(){
		return packet.startsWith("PLAY");
	}
	
	public boolean isSetup(){
		return packet.startsWith("SETUP");
	}

	public int getHighPort(){
		return udpHighPort;
	}
	
	public int getLowPort(){
		return udpLowPort;
	}
	
	/**
	 * Only the first line starting with "Transport:" is examined; if there is none, nothing is
	 * thrown and both ports stay 0.
	 */
	public void findPort() throws PortNotFoundException{
		for (String line : lines){
			if (line.startsWith("Transport:")){
				getPortFromLine(line);
				break;
			}
		}
	}

	private void getPortFromLine(String line) throws PortNotFoundException {
		try {
			// If "client_port=" is absent, indexOf gives -1, substring throws and the catch below
			// runs; example: "Transport: RTP/AVP;client_port=5000-5001" yields low 5000 and high
			// 5001.
			line = line.substring(line.indexOf("client_port="));
			String clientPort = line.substring(line.indexOf("=") + 1, line.length());		
			String[] valuesString = clientPort.split("-");
			if (valuesString.length > 1){
				udpLowPort = Integer.parseInt(valuesString[0]);
				udpHighPort = Integer.parseInt(valuesString[1]);
			}
			else{
				udpLowPort = Integer.parseInt(valuesString[0]);
				udpHighPort = 0;
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
			Log.e("UDP CONNECTION PORT",ex.toString());
			// Both ports are reset to 0 before the exception, so no half-parsed value survives.
			udpHighPort = 0;
			udpLowPort = 0; 
			throw new PortNotFoundException();
		}
	}
}
