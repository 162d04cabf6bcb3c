/*
 * Sends an activation request built from the login fields and reads a comma-separated reply into
 * Glob.rcmid and the panel list. Failures set Glob.rconn.etype and call showerr. Only the path
 * that returns no error sets Glob.rconn.okexit.
 */
package com.caldeto.rcmobile.rcmobile;

class rcActivate implements Runnable {
	public void run() {	
	   	String tusr,tpn;

		tusr= rcLogin.gtxtact;
		tpn= rcLogin.gtxtpin;
		
		// The PIN is replaced by the value initAES returns before it is put into the request.
		tpn = Glob.rcmid.initAES(tpn);
		
		String trc=rcLogin.gtxtpho;

		// The three parts are joined with no separators.
		String msg =tusr+trc+tpn+"&vid=1";
		
		if (Glob.DEBUG || Glob.TEST) 
			Glob.rcmid.cn =  "http://10.10.92.140/totalconnect//updatehostinfo.aspx?pwd=" +msg;
		else 
			Glob.rcmid.cn =  "https://services.panelhost.example/rcmobile/updatehostinfo.aspx?pwd=" +msg;
	
		// A false result from runtest reports error type 1.
		if (Glob.rcmid.runtest(false)) {
			try { 
				Glob.rconn.errmsg="reading params";
				String ts = Glob.rcmid.raw.toString();
				
				// A reply that begins with a carriage return reports error type 0.
				if (ts.startsWith("\r")) {
					// not found?
					Glob.rconn.etype=0;
					Glob.rconn.showerr(true);
					return;
				}
				
				int tokenCount = Glob.rcutil.countTokens(ts,',');
				
				if (tokenCount>0) {
					String[] toks;
					toks = new String[tokenCount];
					Glob.rcutil.getTokens(tokenCount,toks,ts,',');
					Glob.rcmid.mac=toks[0];
					Glob.rcmid.guid=toks[1];
					Glob.rcmid.ecp=toks[2];
					Glob.rcmid.mpin=toks[3];
					Glob.rcmid.iscode = toks[4].startsWith("0");
					if (tokenCount>5) Glob.rcmid.pname=toks[5];
					// Receives tokenCount-1 and the whole array. More than ten fields turns on the
					// panel list.
					Glob.rconn.pnlsinit(tokenCount-1, toks);
					Glob.rconn.showpnls = tokenCount>10;
					Glob.rclog.finish();
				}
			}
			catch (Exception x) {
 				Glob.rconn.etype=1;
 				Glob.rconn.showerr(true);
 				return;
				}
				
		} else {
			Glob.rconn.etype=1;
			Glob.rconn.showerr(true);
			return;
		}
		Glob.rconn.okexit=true;
	}
}
