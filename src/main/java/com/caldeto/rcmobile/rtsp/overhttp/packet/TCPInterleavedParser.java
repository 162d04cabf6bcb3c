/*
 * Runs as a thread that drains byte chunks queued through add, rebuilds RTSP interleaved frames
 * from them and hands each channel-0 payload to the listener as a ByteBuffer. Parse state lives in
 * fields, so a frame split across chunks resumes where the previous chunk stopped. A timer thread
 * shares the byte counter: every 10 seconds it clears the Reflector memory pool and reports
 * average KB/s. setListener must be called before the first channel-0 frame completes, and close
 * ends the loop and cancels the timer.
 */
package com.caldeto.rcmobile.rtsp.overhttp.packet;

import android.util.Log;

import com.caldeto.rcmobile.rtsp.overhttp.Reflector;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.ITCPInterleavedParserListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TCPInterleavedParser extends Thread{
	private final static int PACKET_STARTER = 0;
	private final static int PACKET_TYPE = 1;
	private final static int PACKET_LENGTH = 2;
	private final static int PACKET_DATA = 3;
	private final static int BANDWIDTH_CALCULATION_TIMEOUT = 10*1000;
	private ArrayList<byte[]> packetsList = null;
	/**
	 * Index of the frame part being read, from PACKET_STARTER through PACKET_DATA.
	 */
	private int currentField = 0;
	private final static byte RTP_PACKET_IDENTIFIER = (byte)0;
	private boolean isPacketRelevant = false;
	private ByteBuffer buffer;
	/**
	 * remaining counts the bytes left in the current part, and packetSize accumulates the 16-bit
	 * payload length.
	 */
	private int remaining,packetSize;	
	private AtomicInteger rawDownloadedBytes = new AtomicInteger();
	private volatile Boolean shouldClose = new Boolean(false);
	private ITCPInterleavedParserListener listener = null;
	/**
	 * Byte counts of the starter, channel and length parts; the payload part uses packetSize
	 * instead.
	 */
	private int[] fieldSize = {1,1,2};
	private Timer bandwidthAverageTimer = null;
	
	public TCPInterleavedParser(){
		super();
		packetsList = new ArrayList<byte[]>();
		startBandwidthAverageTimer();
	}

	private void startBandwidthAverageTimer() {
		// Cancelling first keeps at most one timer pending.
		cancelAverageTimer();
		bandwidthAverageTimer = new Timer();
		bandwidthAverageTimer.schedule(new TimerTask() {

			public void run() {
				Log.w("dalvikvm","Clearing memory Pool");
				Reflector.clearMemoryPool();
				bandwidthCalculationTimeout();
			}
		}, BANDWIDTH_CALCULATION_TIMEOUT);
	}
	
	private void cancelAverageTimer(){
		if (bandwidthAverageTimer != null){
			bandwidthAverageTimer.cancel();
			bandwidthAverageTimer = null;
		}
	}
	
	/**
	 * The head chunk is removed under the lock but parsed outside it, so add is not blocked while
	 * a chunk is parsed.
	 */
	public void run(){
		while (shouldClose == false){
			if (!isListEmpty()){
				byte[] packet;
				synchronized (packetsList) {
					packet = packetsList.remove(0);
				}
				parsePacket(packet);
			}
		}
		cancelAverageTimer();
	}
	
	private boolean isListEmpty(){
		synchronized (packetsList) {
			return packetsList.isEmpty();
		}
	}
	
	public void setListener(ITCPInterleavedParserListener listener){
		this.listener = listener;
	}
	
	public void add(byte[] packet){
		synchronized (packetsList) {
			packetsList.add(packet);
		}
	}

	public void close(){
		synchronized (shouldClose) {
			shouldClose = true;
		}
	}
	
	private void parsePacket(byte[] packet){
		for (byte b : packet){
			try{
				boolean isPacketReady = parseByte(b);
				if (isPacketReady){
					if (isPacketRelevant){
						declarePacketAsReady();
						Thread.yield();
					}
					// The reset also happens for dropped frames, so the next expected byte is
					// again '$'.
					initializeVariables();
				}
			}
			catch (Exception ex){
				ex.printStackTrace();
				Log.e("DeInterleaver",ex.toString());
			}
		}
	}
	
	// Interleaved frame: '$', channel byte, 2-byte big-endian length, payload.
	// Returns true once the payload of the current frame is complete.
	private boolean parseByte(byte b) throws Exception{
		switch (currentField) {
		case PACKET_STARTER:
			if (b == '$'){
				stepToNextField();
			}
			else{
				// Stray bytes are skipped and the state stays here until a '$' brings the parser
				// back in step.
				Log.w("DeInterleaver","wrong start byte + "+b);
			}
			break;
		case PACKET_TYPE:
			isPacketRelevant = (b == RTP_PACKET_IDENTIFIER);
			stepToNextField();
			break;
		case PACKET_LENGTH:
			int unsignedByte;
			// Example: length bytes 0x05 then 0xDC; the first, read while remaining is 2, adds
			// 5*256=1280, and the second is -36 as a Java byte and becomes 220, giving 1500.
			if (b < 0){
				unsignedByte = b + 256;
			}
			else{
				unsignedByte = b;
			}
			if (remaining == fieldSize[PACKET_LENGTH])
				packetSize += unsignedByte*256;
			else
				packetSize += unsignedByte;

			remaining--;
			if (remaining == 0){
				buffer = ByteBuffer.allocate(packetSize);
				stepToNextField();
				// A frame of length 0 has no payload, so it is complete here.
				if (packetSize == 0)
					return true;
			}
			break;
		case PACKET_DATA:
			remaining--;
			if (isPacketRelevant == true)
				buffer.put(b);
			if (remaining == 0){
				return true;
			}
			break;
		default:
			throw new Exception("Invalid current Field");
		}
		return false;
	}


	private void declarePacketAsReady() {
		rawDownloadedBytes.addAndGet(buffer.capacity());
		// After the puts the buffer's position equals its capacity, and it is passed on without a
		// flip.
		listener.packetIsReady(buffer);
	}

	private void initializeVariables() {
		currentField = 0;
		packetSize = 0;
		buffer = null;
	}

	private void stepToNextField() {
		if (currentField > PACKET_DATA){
			declarePacketAsReady();
			initializeVariables();
		}
		currentField++;
		// Entering the payload state sets remaining to the decoded length.
		if (currentField == PACKET_DATA)
			remaining = packetSize;
		else
			remaining = fieldSize[currentField];
	}

	private void bandwidthCalculationTimeout() {
		// Read and cleared at once, so bytes that the parser thread counts meanwhile go into the
		// next window.
		int downloadedBytes = rawDownloadedBytes.getAndSet(0);
		if (listener != null){
			// Example: 512000 bytes over 10 s is 51200 bytes/s, and dividing by 1024 gives 50.0.
			float timeoutInSeconds = BANDWIDTH_CALCULATION_TIMEOUT/1000;
			float averageBandwidthInKbytes = (downloadedBytes/timeoutInSeconds)/1024;
			listener.measuredNewBandwidth(averageBandwidthInKbytes);
			// The timer is rescheduled only here, so if no listener is set at a timeout, reporting
			// stops.
			startBandwidthAverageTimer();
		}
	}	
}
