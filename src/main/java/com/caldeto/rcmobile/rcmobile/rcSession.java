/*
 * Loads the panel's setup in three requests through rcmid and then opens the data connection. Each
 * step sets rcmid.cn, calls runtest and reads rcmid.raw. A failed request sets errmsg with etype
 * 3, shows the error and stops, while a failed read of raw stops silently. Step 1 passes the panel
 * state to rcap.setpnlstate, step 2 hands the lists to rcutil.getlists, and step 3 reads session
 * id, host, port and key for rcap.rcRun.
 */
package com.caldeto.rcmobile.rcmobile;

import static com.caldeto.rcmobile.rcmobile.Glob.*;

class rcSession implements Runnable {

	@Override
	public void run() {
		String cn;
		String ts;
		String cs="services.panel-host.example";
		// TEST or DEBUG switch the host only for steps 1 and 2; step 3 builds its own URLs.
		if ((TEST)||(DEBUG)) cs="10.10.92.140";

		//1. load pnlmap
		if (TEST) cn="http://" + cs + "/totalconnect/rcGet.asp?mac="+rconn.mac;	//integration server
		else cn="https://" + cs + "/rcmobile/rcGet.asp?mac="+rconn.mac;   //production server
		rcmid.cn=cn;
		if (!rcmid.runtest(false)) {
			rconn.errmsg="Failed loading Data";
			rconn.etype=3;
			rconn.showerr(true);
			return;
		}
		try {
			ts = rcmid.raw.toString();
		} catch (Exception e) {
			return;
		}
		// If setpnlstate rejects the state, keypad-only mode is set in rcmid, rcap and the global
		// flag.
		if (!rcap.setpnlstate(ts)) {
			rcmid.kyponly=true;
			rcap.kyponly=true;
			kyponly=true;
		}
		rcmid.cal3=rcap.cal3;  //set cal3 from panel state
		//2. load info
		if (TEST) cn="http://" + cs + "/totalconnect/rcInfo.asp?mac="+rconn.mac;									//integration server 
		else cn="https://" + cs + "/rcmobile/rcInfo.asp?mac="+rconn.mac;	//production server
		rcmid.cn=cn;
		if (!rcmid.runtest(false)) {
			rconn.errmsg="Failed loading Info";
			rconn.etype=3;
			rconn.showerr(true);
			return;
		}
		try {
			ts = rcmid.raw.toString();
		} catch (Exception e) {
			return;
		}
		rcutil.getlists(ts, false);
		// getlists sets rcmid.kyponly and rcap.kyponly only from a leading '0' in the reply, so
		// this puts back a keypad-only result from step 1.
		if (kyponly) {                  			//set kyponly if found
			rcmid.kyponly=true;
			rcap.kyponly=true;
		}
		//3. load host/port/sessid
		if (DEBUG) cn="http://10.10.92.140/totalconnect/vkypd.aspx?imac="+rconn.mac;								//debug server
		else if (TEST) cn="http://10.10.92.140/totalconnect/vkypd.aspx?imac="+rconn.mac;
		else cn="https://services.panel-host.example/rcmobile/vkypd.aspx?imac="+rconn.mac; //production server
		rcmid.cn=cn;
		if (!rcmid.runtest(false)) {
			rconn.errmsg="Failed imac";
			rconn.etype=3;
			rconn.showerr(true);
			return;
		}

		try {
			ts = rcmid.raw.toString();
		} catch (Exception e) {
			return;
		}
		int nt=rcutil.countTokens(ts,',');
		String[] ss1=new String[nt];
		// "7,host,80,key" counts as four fields; fewer than four ends the method with no error
		// shown.
		if ((ss1.length >= 4)) {   //test for data session
			rcutil.getTokens(nt,ss1,ts,',');     //0-session,1-dhost,2-dport,3-aekey
			int sessid=Integer.parseInt(ss1[0]);
			String dhost=ss1[1];
			int dport=Integer.parseInt(ss1[2]);
			if (TEST) dhost="dataservertest.panel-host.example";
			// Only the first 64 characters of the fourth field become the key.
			rcap.newAekey(ss1[3].substring(0,64));
			try {
				// A failed connect only sets errmsg; nothing here calls showerr.
				if (!rcap.rcRun(dhost,dport,sessid))
					rconn.errmsg="Failed Data Server Connect";
			} catch (Exception ex) { rconn.errmsg="Failed Data Server Connect"; }

		}  //if (ss1.length >= 4)

	}
}
