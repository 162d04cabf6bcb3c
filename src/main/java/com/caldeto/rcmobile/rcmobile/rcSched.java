/*
 * Runs a once-a-second loop on its own thread that either carries out a pending panel operation or
 * polls the panel, and stops after 90 unconnected seconds or when rcap stops running. runAct turns
 * the code in rconn.theop into a call on rcap, then records it in rcConnect.doneop and clears
 * theop to -1. Lynx, classic and keypad-only panels skip runAct and call rcap.rcSched(true) on
 * every pass.
 */
package com.caldeto.rcmobile.rcmobile;

import static com.caldeto.rcmobile.rcmobile.Glob.*;

import android.os.Message;

class rcSched implements Runnable {

	int timeconn=0;
	public boolean running=true;

	public rcSched() {	}

	/**
	 * Codes 0–4 pass false and 10–14 pass true; the units digit picks disarm (0) or arm mode 0–3,
	 * so 12 gives arm(true,1). Codes below 20 get a status refresh afterwards, and unknown codes
	 * do nothing but are still cleared.
	 */
	public void runAct() {

			try {
				switch (rconn.theop) {
				case 0:
					rcap.disarm(false);
					break;
				case 1:
					rcap.arm(false,0);
					break;
				case 2:
					rcap.arm(false,1);
					break;
				case 3:
					rcap.arm(false,2);
					break;
				case 4:
					rcap.arm(false,3);
					break;
					
				case 10:
					rcap.disarm(true);
					break;
				case 11:
					rcap.arm(true,0);
					break;
				case 12:
					rcap.arm(true,1);
					break;
				case 13:
					rcap.arm(true,2);
					break;
				case 14:
					rcap.arm(true,3);
					break;
					
				case 20:  //get events
					rcap.evtinit();
					break;
				case 21:  //more events
					rcap.moreevents();
					break;
					
				case 40:  //init outputs
					rcap.outpinit();
					break;
				case 41:  //get output values
				case 50:  //get summary status
					rcap.sysstat();
					break;
				case 60:  //chime onoff
					rcap.chime();
					break;
					
				case 100:
					rcap.sysstat();
					break; 
					
				default:
					break;
				}
				if (rconn.theop<20)
					rcap.sysstat();
			} catch(Exception ez) {
				// The clearing below still runs after this catch, so a failed operation is not
				// retried on the next tick.
				rconn.showsys(false);
			}

		dosess=true;
		// doneop is written before theop goes to -1, so the finished code stays readable once the
		// pending slot is free.
		rcConnect.doneop=rconn.theop;
		rconn.theop=-1;  //done with operation
		pnltabEnabled=true;  //enable tabs
	}
	
	@Override
	public void run() {
		try {
		rcap.schedmode=-1;
		rcap.schedcnt=0;
		timeconn=0;  //init connect time
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) { }

			if (!rcap.connected) {
				timeconn++;  //inc timeout counter
				// timeconn is reset only when run starts, so unconnected seconds add up across
				// drops; on the 90th, arg1=2 makes rcsys show the time-out text.
				if (timeconn==90) {  //trip after 90 seconds
					running=false;
					Message m=new Message();
					m.arg1=2;  //error time-out
					rcsys.handler.sendMessage(m);
					doclose(false);
					return;
				}
			} else {  //in connected state
				if (!rcap.running) {
					rconn.showsys(false);
					running=false;
					// running is already false, so continue skips this pass's work and the loop
					// exits.
					continue; //terminate schedmode
				}
	 	 	}
			if ((rcmid.islynx)||(rcmid.lynxclassic)||(rcmid.kyponly))
				rcap.rcSched(true);
			else {
				if (rconn.theop!=-1) {
					runAct(); 
				} else rcap.rcSched(false);
			}
			dosess=true;
			rconn.showsys(true);
		}   //while
		}
		catch (Exception xxx) {String m=xxx.getMessage(); rconn.showsys(false);}
	}

}
