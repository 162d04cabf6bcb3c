/*
 * Static fields shared by all of the app's screens: mode flags, the keypad activities, the
 * connection objects and the intents used to move between screens. Activities register themselves
 * here (classicKeypad sets lckey and context in onCreate) so that other code can reach them.
 * doclose tears a session down by clearing flags on rcmid, rcap, rconn and rcutil, closing rcap's
 * streams and socket, and finishing rconn when asked to.
 */
package com.caldeto.rcmobile.rcmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.caldeto.rcmobile.camera.view.CameraBrowserViewController;
import com.caldeto.rcmobile.camera.view.CameraPlayerViewController;

import java.io.IOException;

/////////////////////////////////////////////////////////
// Holds global variables that are used to share data
// between the app's forms.
/////////////////////////////////////////////////////////
public class Glob {
	public static boolean			DEBUG = false;
	public static boolean			TEST = false;
	public static boolean			SNAP = true;
	
	public static boolean			inprog = false;
	public static boolean			dosess = false;
	
	public static boolean			pnltabEnabled = false;
	public static int				pnlselect = 0;
	public static int               apptype = 1;
	public static boolean			PRO1 = false;
	public static boolean			kyponly = true;
	
	static boolean					frmactive = false;
	static String					title = "Total Connect - ";
	/**
	 * Six flags, all false until set elsewhere.
	 */
	public static boolean[]			gog = new boolean[6];
	public static CameraBrowserViewController cbv;
	public static CameraPlayerViewController cpv;
	/**
	 * Holds the activity that last stored itself here, which keeps that activity referenced after
	 * it finishes.
	 */
	public static Context context;
	
	public static Intent 			kconn;
	
	public static Intent			vconn;			// video conn
	public static Intent			lckconn;
	public static boolean			vdid = false;
	public static Intent 			lnkconn;
	public static Intent 			zconn;
	public static Intent 			dconn;
	public static Intent 			econn;
	public static Intent 			syconn;
	public static int				locpos;
	public static rcMidlet			rcmid;
	public static rcApplet			rcap;
	public static rcUtil			rcutil;
	public static rcConnect			rconn;
	public static rcLogin			rclog;
	public static rcZones			rczone;
	public static rcDevs			rcdev;
	public static rcPtns            rcptn;
	public static rcSys				rcsys;
	public static rcMacros			rcmac;
	public static boolean			camstop;
	public static boolean			playstop;
	
	public static rcKeypad			rckey;
	public static lynxKeypad		lnkey;
	public static classicKeypad		lckey;

	/**
	 * Adds no items, so a caller that relies on it gets an empty menu.
	 */
	public static void makemenu(Menu menu) {
	}
	
	/**
	 * bye true also finishes rconn; classicKeypad passes true from its menu and false from its
	 * back button.
	 */
	public static void doclose(boolean bye) {
		// The catch blocks swallow every exception, e.g. a NullPointerException when rcmid, rcap,
		// rconn or rcutil is not yet set, and each such exception silently skips every step after
		// it.
		try {
			try {
				Glob.rcmid.running = false;
				Glob.rcmid.closed = true;
				Glob.inprog = false;
				Glob.pnltabEnabled = false;
				Glob.rcmid.connected = false;
				Glob.rcap.running = false;
				Glob.rcap.connected = false;
				try {
					// All three closes share one try, so if in1.close throws, out1 and sock1 stay
					// open.
					Glob.rcap.in1.close();
					Glob.rcap.out1.close();
					Glob.rcap.sock1.close();
				} catch (IOException e) {
				}
				// Stops rconn's scheduler loop and zeroes its second counter.
				Glob.rconn._schd.running = false;
				Glob.rconn.secs = 0;
				Glob.frmactive = true;
				Glob.pnlselect = 0;
				// Drops rcutil's three references so the next session starts without them.
				Glob.rcutil.rdev = null;
				Glob.rcutil.rptn = null;
				Glob.rcutil.rzne = null;
				// A worker thread waits two seconds here; the UI thread, where the keypads call it
				// from a click handler, does not block.
				if (Looper.myLooper() != Looper.getMainLooper()) try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				if (bye) {
					Glob.rconn.finish();
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}

	}
}
