/*
 * Keeps a client session with a remote alarm panel over a TCP socket and mirrors the panel's
 * keypad display and state into public fields. rcRun opens the socket, sends a session handshake
 * and then loops reading bytes into buff; showECP splits them into frames headed by the ASCII tag
 * PRSM and decrypts them with the cipher set up by newAekey. Each frame then goes to parseECP
 * (display text, LEDs, arm state) or to handleCAL (command replies copied into cuff). Outgoing
 * keys and macros pass through sendMacro or SendKeyData into sendCmd, which frames, optionally
 * encrypts and writes them. Request-and-reply helpers rely on waitCal, which polls the gotCAL flag
 * that handleCAL sets from the reading loop. rcSched advances a tick counter on each call and uses
 * shared counters to drive startup, the inactivity shutdown and status refreshes.
 */
package com.caldeto.rcmobile.rcmobile;

import com.caldeto.rcmobile.utils.AEScrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

public class rcApplet {
	public static Socket inSocket = null;
    public String  StatusLine1  = "";
    public String  StatusLine2  = "";

    public String 	lblstat = "";

	public Vector 	evtlist = new Vector();
	public Vector 	znlist  = new Vector();
	String 			zstat  = "";
	
    public  String syspstate = "";
    public  String sysbstate = "";
	String lblconn="";
	String lblnewpgm = "";
	public  String lblsystate="";
    public  String syscomm = "";
	public  String lblcptn = "";
	public  String lblcurptn = "";
	public  String ptnstat   = "";
    public  int evtfilt = 1;

    //Arm Panel Status
    public  int lblarmstate = 0;
    String lblmode="";
    
    public Thread SendThread = null ; 

    OutputStream out0 = null;
    OutputStream out1 = null;
    InputStream in0 = null;
    InputStream in1 = null;
    Socket sock0 = null;
    Socket sock1 = null;

    public boolean connected = false;
    StringBuffer sout = new StringBuffer("");
    public rcMidlet rcm;
    /**
     * The read loop in rcRun checks this on every pass, so destroy can stop it from another thread
     * by clearing it; volatile makes that write visible to the loop.
     */
    public volatile boolean running;

	int dport;
	int cmdparm1,cmdparm2;
	String cmdstr1,cmdstr2;

    //Utility Constants
    static final int DOFF = 20;
	
    char curchar;
    boolean zfail3;
    byte zseq3;
    int cnum=0;
	boolean ffail;
	int    evread;

    String  thepassword  ;
	String  upassword;
	String oldpass;
	String passlbl;
	String pslbl;
	public String password = "";	
    
    static final int NUMEV = 10;
    
    static String mac,mloc,hloc;
    boolean imgtog;

    String[] znret;
    String trbret;

    Timer schd;
    String sid;
    int sessid,ecpaddr;
    static String dsrvport;
    String ecp;
    String slotname;
    int numrep;
    String hostname,sysver,sysware;
    public String host;

	int gprslimit,gprsuse;
    
	int 		numevents;
	boolean 		igsm = false;
	
	/**
	 * Static, so shared by all instances. parseECP overwrites CO from each display frame and reads
	 * power and batt when it decides the trouble indicator.
	 */
	static byte CO,online,other,comm,power,batt;
	
    public String lynxnum;
	public boolean lstay,llobat,lfire,lflt,linst,lchime,ltest;
	public boolean lbyp,lac,laway,lmsg,lalm,lco;
    public String lblkstat;
    public boolean lynxalm,lynxrdy;


    boolean phflip,gotCAL=false;
	byte[] emsg3,emsg31;

    public rcApplet() {
    	emsg3 = new byte[]{-2,0};
    	emsg31 = new byte[]{-2,1};
    }
    
	/**
	 * Any exception from initapp is swallowed, so init never fails.
	 */
	public void init() {
		try {
			initapp();
                } catch (Exception e) { }
        }

	/**
	 * Builds the request path from asproot, the page name and mac, stores it in rcm.cn and returns
	 * rcm.raw as text only when rcm.runtest(false) reports success; otherwise it returns an empty
	 * string.
	 */
	String rcGet(String aspage) {
		String aee="";
        rcm.cn = asproot+aspage+mac;
		if (rcm.runtest(false))
				aee = rcm.raw.toString();
		return aee;
	}
	
	/**
	 * Classifies the panel from the leading characters of the reply: "true" or "1" sets islynx,
	 * "0" sets kyponly, and a '3' in the second position sets igsm. For example "13..." gives
	 * islynx and igsm. ptnsplit is set only when the panel is neither lynx nor keypad-only.
	 */
	void rcInfo() {   
		String sp = rcGet("rcInfo.asp?mac=");
		islynx = (sp.startsWith("true") || sp.startsWith("1"));
		kyponly = (sp.startsWith("0"));
    	if (sp.length() > 1 && sp.charAt(1)=='3') igsm = true; else igsm = false;
		doGprs(sp);
		for (int i=0; i<8; i++) ptnavail[i] = false;
		if (!islynx && !kyponly) ptnsplit = true;
	}
	
	/**
	 * Reads the text between index 2 and the first '^', turns dashes into spaces and splits on
	 * spaces. For "1x10-50-a-b-2-3^" the fields are 10 50 a b 2 3, giving gprsuse 10, gprslimit
	 * 50, mptn 2 and apptn 3. A missing '^' or a non-numeric field throws, which zeroes gprsuse,
	 * gprslimit and apptn but leaves mptn as it was.
	 */
	void doGprs(String s) {
		
		try {
			int n = s.indexOf("^");
			String z = s.substring(2,n).replace('-',' ');
			String []r = parseReturn(z);
	    	gprsuse = Integer.parseInt(r[0]);
	    	gprslimit = Integer.parseInt(r[1]);			
	    	if (r.length > 4) {
	    		mptn = Integer.parseInt(r[4]);
	    		if (r.length > 5) apptn = Integer.parseInt(r[5]);
	    	}
		} catch (Exception e) {
			gprsuse = 0;
			gprslimit = 0;
			apptn = 0;
		}	
	}

	String decomma(String r) {
		return r.replace(',','.');
	}

//Panel State Parser.    
    public boolean setpnlstate(String sp)
    {   
    	boolean z = false;
        String []ss;
    	try {
	    		if (sp.length() == 0) {
	    			newp = 1;
	    			return false;
	    		}
	        	int nt = Glob.rcutil.countTokens(sp, ',');
	        	if (nt > 0) {
	    	        ss = new String[nt];
	    	        Glob.rcutil.getTokens(nt, ss, sp, ',');
	    			if (ss[0].compareTo("v1")==0) {
				    	dbseq = Integer.parseInt(ss[1]);
				    	if (ss[2].length() < 4) return false;
				    	sysware = ss[2];
				    	sysver = ss[3];
				    	// cal3 is chosen when element 1 of the split version text does not start
				    	// with "04.". Otherwise it is still chosen when the firmware name contains
				    	// "128" or "FA1660" past its first character.
				    	cal3 = !parseReturn(ss[3])[1].startsWith("04.",0);
				    	if (!cal3) cal3 = (sysware.indexOf("128",0) > 0 || sysware.indexOf("FA1660",0) > 0); 
				    	numptn  = Integer.parseInt(ss[4]);
						numptns = numptn;
						if (numptn==0 || numptn > 8) return false;
				    	
						v20 = (numptn==3);
				    	int k = 5;
				    	// k walks the token array. Each partition's count is read first, then that
				    	// many names, and each name is stored as element 0 of a three-string array
				    	// whose other two slots start empty.
				    	for (int i = 0; i<numptn; i++) {
				    		int e = (numptnzone[i] = Integer.parseInt(ss[k])); k++;
				    		zones[i] = new Vector(e);
				    		for (int j = 0; j<e; j++) {
				    			String[] v = new String[3]; v[0] = ss[k]; v[1] = v[2] = ""; k++;
				    			zones[i].addElement(v);
				    		}
				    	}
				    	z = (ss.length >= 5);
	    			}
	    		} 
    	} catch (Exception e) {
    		showstat("DB corrupted");
    		z = false;
    	}
    	return z;
    }

    int seq;
    public boolean sysok = true;
    boolean insys = false;

    public int numoutp;
	float gsmbcnt = 240;
   
    /**
     * Rereads the panel's sequence number with the reader matching cal3. A value different from
     * dbseq means the stored record no longer matches the panel, so the user is told to restart.
     */
    void chkseq() {
    	
    	if (cal3) getseq3();
    	else      getseq();
    	if (seq != dbseq) {
    		lblkstat = " Panel reprogrammed.  Please restart.";
    		showstat("New Sequence");
    	}
    }

    void showkstat(String s) {
    	lblkstat = s;
    }
    
    /**
     * With sgot true the protocol is already known, so only the matching reader runs, with one
     * retry. Otherwise it probes: the cal4 reader (with inseq raised only for that call), then the
     * cal3 reader, then both once more. A cal3 success sets cal3, and z turns false only when
     * every attempt fails.
     */
    boolean findseq(boolean sgot) {
    	boolean  z = true;
    	if (sgot) {
        	if (cal3) {
            	showstat("getting cal3 seq");
    			if (!getseq3()) {
    				showstat("Retrying get sequence.  Panel busy.");
    				if (!getseq3()) z = false;
    			}
        	} else {
            	showstat("getting cal4 seq");
    			if (!getseq() && !getseq()) z = false;
        	}        
        } else {
        	showstat("checking unknown seq");
        	inseq = true;
        	if (getseq()) {
    			inseq = false;
    		} else {
    			inseq=false;
    			if (getseq3()) {
    				cal3 = true;
    			} else {
    				inseq = true;
    				if (getseq()) {
    	    			inseq = false;
    				} else {
        				inseq = false;
    	    			if (getseq3()) {
    	    				cal3 = true;
    	    			} else z = false;
    				}
    			}
    	    }	
        }
    	return z;
    }
    
    /**
     * Keypad-only panels skip setup entirely. Two failed sequence searches demote the session to
     * keypad-only with sysok false. On success dbseq takes the value just read, so later chkseq
     * calls compare against it.
     */
    void sysstart() {
    	if (kyponly) {
    		sysok=false;
    	} else {
   			if (!findseq(true)) {
   				showstat("Retrying get sequence.  Panel busy");
   				if (!findseq(true)) {
   					sysok = false;
   					kyponly = true;
   				}
   			}
   			
   			showstat("Getting Status");
   			
   			if (sysok) {
   				evtfilt = 1;
	   			dbseq = seq;
	   			insys = true;
	   			getinstaller();
	   			if (!getstatus(true)) getstatus(true);
	   			enabbtns(false);
   			}
    	}
    }

	void syspart() {
    }

	/**
	 * instat stays true while getstatus runs, which keeps handleCAL from calling newptnstat3
	 * during the poll. A pending pgmstate flag triggers a sequence recheck before the buttons are
	 * re-enabled.
	 */
	boolean sysstat() {
	
		boolean ret = true;
    	startCmd(0);
    	if (!sysok) {
    		ret = false;
    	} else {
			instat = true;
    		getstatus(false);
			if (pgmstate) {
                pgmstate = false;
                chkseq();
				enabbtns(true);
			}
			    			
			stopCmd();
			instat = false;
			showstat("");
    	}
    	return ret;
	}
	
	boolean	dochkptn = false;
	
    public boolean sysptns(boolean upd) {
    	instat = false;

    	return true;
    }

	void evtinit() {
    }
	
	void moreevents() {
    }

	void znshow() {
    }
	
	boolean outpinit() {
		return true;
	}

	public String[]  userinfo = new String[60];
	int outplast=0;
	
    void updoutstate(int o) {
    }

    void updoutstate3(int o) {
    }

    void showOther() {
    }
    
    boolean getstatus(boolean dop) {
    	return false;
    }

    /**
     * Queries config index 51 (0x33) through cfgCal. On success it reads the sequence as text from
     * cuff offset 26; calint turns unreadable text into 0.
     */
    boolean getseq() {
    	showstat("Getting CAL4 seq. Please wait.");
        if (cfgCal((byte)51)) {
            seq = calint(calstring(26));
            return true;
        } else return false;
    }
    
    boolean getcode() {
        byte []amsg = new byte[15];
        amsg[1] = 107; amsg[2] = 10; amsg[3] = -117; amsg[4] = -11; amsg[5] = -20;
        amsg[6] = 52; amsg[7] = 49; amsg[8] = 52; amsg[9] = 48; amsg[10] = -11; amsg[11] = -20;
        amsg[12] = 48; amsg[13] = 48; amsg[14] = 50;
        sndCal(amsg,new byte[]{-2,1});
        return false;
    }
    
    boolean getinstaller() {
        return false;
    }
    
    int numptns = 0;
    boolean []ptnglob = new boolean[8];
    
    /**
     * On non-cal3 panels the installer code entered as the password is accepted without asking the
     * panel; every other case depends on getauth.
     */
    boolean    chkauth() {
    	if (!cal3 && installer.compareTo(password)==0) return true;
    	if (getauth()) return true;
       	showstat("Password Not Authorized");
    	return false;
    }
    
    boolean getauth() {
    	return false;
    }
    
    boolean getuse2(String pword) {
    	return false;    	
    }
    
    boolean allptn = true;

    boolean gethomeptn() {
    	return false;
    }
    
    boolean getcurptn() {
    	return true;
    }
    
	int curptn = 1,homeptn=1;
	public int numptn = 0;
	int viewptn=1;
	
	int znptn = 1,evptn=1,sysptn=1,useptn=1;
	int getpselect() {
		return curptn;
	}
	int getpnum(int n) {
		return curptn;
	}

	void newptnstat() {
    }

	void showarmstate(int ptn) {
    }
	
	void znbtnenab(boolean v) {
	}
	
	void usebtnenab(boolean v) {
	}

	public int lastpanel=1;
	
	String outpstr(String r, int i,int j, String k, int l) {
        return "1";
	}

	public void doDevice(int cmd,int dev) {
    }
	
	boolean getnumoutp3() {
		return false;
	}
	
	String getoutp3(int o) {
		return "";
	}
	
	boolean setoutput3(String o,String level) {
		return false;
	}
	
	String getoutplevel3(int o) {	
		return "";
	}
	
	int getnumevent3(int ptn) {
		return -1;
	}
	
	String getevent3(int ptn,int evt) {
		return "";
	}
	
	public boolean arm(boolean all,int armpick)   { 
		return false;
	}
	
	public boolean disarm(boolean all) { 
		return false;
	}
	
	boolean chime() {
		return false;
	}

	boolean gotoptn(int ptn,boolean gohome,boolean pre) {
		return false;
	}

	public boolean bypass(int znbyp) {
		return false;
	}
    
    boolean setoutput(String o,String level) {
		return false;
	}
	
	String getoutplevel(int o) {	
		return "";
	}
	
	int getnumevent(int prt) {
		return 0;
	}
	
	String getevent(int prt,int e) {
		return "";
	}
	
	void enabbtns(boolean v) {};
	
	void tellptn() {};
	
	void newpanelstat() {}

	void updptn(int ptn,String ps) {
		ptnstat = ps;
	}

	volatile boolean pgmstate=false;
	public boolean acstate=false,batstate=false;
	boolean trbstate=false,bypstate=false;
	public boolean fltstate=false;
	boolean rdystate=false;
	public int znsel=0;
	
	int batbounce=0,trbbounce=0,bypbounce=0,fltbounce=0;
    
    void zsnew(int z,int s) {
    }

    public boolean   chkevall;

    void initzslist() {
    	zstxt = "";
    	rdystate = false;
    }

    /**
     * Changing the partition label clears the remembered zone text and the ready flag, so the text
     * shown for the previous partition is not carried over.
     */
    void curptnsetText(String s) {
    	if (s.compareTo(lblcurptn) != 0) initzslist();
    	lblcurptn = s;
    }
    
    /**
     * Maps status bits to a zone code. l2 bit 32 gives 1, or 5 if l2 bit 2 is also set. Otherwise
     * l3 bit 2 gives 2, l2 bit 2 gives 3, l2 bit 16 clear gives 4, and anything else gives 0. l2
     * bit 64 adds 10, so l2 = 0x62 yields 5 + 10 = 15.
     */
    void updzslist(int z,byte l2,byte l3,byte l4) {
       	int zs=0;
        if ((l2 & 32) == 32){ zs = 1; if ((l2 & 2) == 2) zs=5; }
        else if ((l3&2)==2) zs=2;
        else if ((l2&2)==2) zs=3;
        else if ((l2&16)==0) zs=4;
       	if ((l2&64)==64) zs+=10;
        zsnew(z,zs);
    }
    
    void chkstate(byte l2,byte l3,byte l0,byte l4,String statline1,String statline2) {
    }
    
    int newp = 0;
    
    /**
     * Sums e bytes starting at buff[20], where e is 45 for type 0xf7, 42 for 0xfc and 0 for any
     * other type. The frame passes when the low byte of the sum is zero. The bytes are signed, but
     * masking with 0xff still gives the correct low byte. An unknown type sums nothing and
     * therefore passes.
     */
    private boolean checkECP(int n,int type) {
    	int sum = 0;
    	int e = 0;
    	if (type == 247) e = 45;
    	if (type == 252) e = 42;
		for (int i=0; i<e; i++) sum += buff[i+20];
		return (sum & 0xff) == 0;
   	}
    
	/**
	 * Tests bit ecpaddr of a 31-bit mask spread over four bytes, lowest bits in g0. For example,
	 * ecpaddr 10 tests bit 2 of g1. Addresses of 31 and above always return false.
	 */
	boolean chkecp(byte g0,byte g1,byte g2,byte g3) {
		
		if (ecpaddr < 8) {
			return (( g0 & ( 1<< ecpaddr)) != 0);
		} else if (ecpaddr < 16) {
			return (( g1 & ( 1<<(ecpaddr-8))) != 0);
		} else if (ecpaddr < 24) {
			return (( g2 & ( 1<<(ecpaddr-16))) != 0);
		} else if (ecpaddr < 31) {
			return (( g3 & ( 1<<(ecpaddr-24))) != 0);
		}
		return false;
	}
    
    /**
     * ix is the offset four bytes before the 32 characters of display text, so callers pass DOFF+8
     * for 0xf7 frames and DOFF+5 for 0xfc frames. The status bytes l0 to l4 are always read from
     * DOFF+5 to DOFF+9.
     */
    private void parseECP(int ix) {
    
    	// If this session's address bit is absent, lynx panels just show a message while others
    	// get the next sendGorp step. Once the address is accepted, gorped becomes 4, which
    	// sendGorp never acts on.
    	if (!chkecp(buff[DOFF+1],buff[DOFF+2],buff[DOFF+3],buff[DOFF+4])) {
    		if (islynx) showkstat("Invalid ECP Address"); else sendGorp();
    		return;
    	} else gorped = 4;
    	
   		pstate = 4;
    	
        byte l0 = buff[DOFF+5],l1 = buff[DOFF+6],l2 = buff[DOFF+7],
        	 l3=buff[DOFF+8],l4=buff[DOFF+9];
        
        CO = buff[ix+38];
        
        // l4 equal to 1 turns the cursor on, and curpos is then read from DOFF+10 on every frame.
        if (l4==1 && !cursor) cursor = true;
        if (l4!=1 && cursor)  cursor = false;
        if (cursor) curpos = buff[DOFF+10];

//Set armstate        
       
        if ((l2&128)==0 && (l3&128)==0 && (l3&4)==0) {
        	if ((l2&16) != 0) pstate = 0;
        } else pstate = 1;

//Set Trouble        
        
        if ((l2&2)!=0 && (l3&64)==0 ) {
        	ptrb = 4;		//Count down trouble
        } else {
        	if (ptrb > 0) ptrb--;
        }

//Set Status Lines
        for (int x = ix+4; x < ix+4+32; x++) {
        	buff[x] = (byte)(buff[x] & 0x7f);    //Strip high bit
        	if (buff[x] < (byte)0x20) buff[x] = (byte)0x20;
        }
                
    	if (islynx) {
    		showlynx(l0,l1,l2,l3,buff[ix+37],buff[ix+38]);
    	} else {
            String s1 = new String(buff,ix+4,16);
            updateStatusLine1(s1);
            String s2 = new String(buff,ix+20,16);
            updateStatusLine2(s2);
            if (sysok) chkstate(l2,l3,l0,l4,s1,s2);
            
            // zstxt remembers the top line when it shows an armed message (on non-cal3 panels only
            // if it is not "DISARMED "). It also does so for a STAY display with l2 bits matching
            // 140 under mask 156, or when l2 masked by 76 is 64, l0 is 0 and l3 bit 64 is clear.
            if (s1.indexOf("ARMED ") >= 0 && (l2&2) == 0) {
            	if (cal3) zstxt  = s1;
                else if (s1.indexOf("DISARMED ") < 0) zstxt  = s1;
            } else if (((l2&156)==140)&&(s1.indexOf("STAY") >= 0) ) {
            	zstxt = s1;
            } else if (((l2&76)==64)&&(l0==0)&&((l3&64)==0)    ) {
            	//show last zone str	
            	zstxt = s1;
            }
    	}
		// b is the low three bits of l1; any nonzero value makes an armed partition report arm
		// state 1.
		int b = buff[DOFF+6]&7;
		boolean alm = (l3&2)==2;
    	// power or batt equal to 0x7f raises the trouble indicator only when no countdown is
    	// already running. Keypad-only panels then replace the result entirely: no AC, low battery
    	// or the trouble bit each set it to 1.
    	if (ptrb == 0 && ( power == (byte)0x7f || batt == (byte)0x7f)) ptrb = 1;
    	if (kyponly) {
    		ptrb = 0;
    		if (((l3&8)==0) || ((l2&64)==64)) ptrb = 1; //NO AC   or lobat
       		if ((l2&2)==2) ptrb = 1; 					//TRBLE
    	}
    	Glob.rcmid.pstate = pstate;
    	Glob.rcmid.updLEDS(pstate,ptrb,alm);
    	// Arm state codes: for pstate 1, b > 0 gives 1; with l2 bits 4 and 8 clear, 1 only while
    	// ptnstat contains "EXI" or "ENT"; with l2 bit 128, l3 bit 128 and l1 bit 16 all clear, 3;
    	// otherwise 2 once startup has left schedmode -1. pstate 0 gives 4, pstate 4 gives 5, and
    	// an alarm overrides everything with 6.
    	if (pstate==1) {
    		if (b > 0) lblarmstate = 1;
    		else if ((l2&12) == 0) {  //none		    
    			String s = ptnstat;     
           	    if (s.indexOf("EXI")>=0 || s.indexOf("ENT")>=0) lblarmstate = 1; 
    		} else if ((l2&128)==0 && (l3&128)==0 && (l1&16)==0) {
    			lblarmstate = 3;
    		} else {
                if (lblarmstate != 2 && schedmode != -1) lblarmstate=2;
    		} 
    	} else {
    		if (pstate==0) lblarmstate = 4; else lblarmstate=5;
    	}
    	if (alm) lblarmstate=6;
        return;
    }
    
    /**
     * l0 is rendered as two uppercase hex digits, masked so a negative byte still works (0x3A
     * gives "3A"). That number is used only when l2 bits 4 and 8 are clear and the trimmed text at
     * buff[32..47] is blank; otherwise the text itself is used. phflip is set when that text
     * starts with "PH".
     */
    void showlynx(byte l0,byte l1,byte l2,byte l3,byte l4 ,byte l5) {
    	String hex = "0123456789ABCDEF";
		String s = "" + hex.charAt((l0>>4)&0xf) + hex.charAt(l0&0xf);
        String s1 = new String(buff,32,16);
        s1 = s1.trim();
        phflip = false;
    	if ((l2&12) == 0 && s1.length()==0)
    		lynxnum = s;
    	else {
    		lynxnum = s1;
    		phflip = s1.startsWith("PH");
    	}
    	lstay   = (l2&128)!=0;
    	llobat  = (l2&64)!=0;
    	lfire   = (l2& 32)!=0;
    	lflt    = (l2& 2)!=0;
    	linst   = (l3&128)!=0;
    	lchime  = (l3&32 )!=0;
    	lbyp    = (l3&16)!=0;
    	lac     = (l3& 8)!=0;
    	laway   = (l3& 4)!=0;
    	ltest   = (l4&16)!=0;
    	lalm    = (l3& 2)!=0;
    	lco     = (l5&16)!=0; 
    	lmsg    = (l4&32)!=0;
    }
 
    /**
     * Runs only for non-cal3 panels with ecpaddr up to 6. It advances gorped from 0 to 1 and then
     * 1 to 2, sending one fixed five- or seven-byte message per call, and does nothing at any
     * other gorped value.
     */
    void sendGorp() {
    	if (ecpaddr > 6 || cal3) return;
		if (gorped==0) {
			byte amsg[] = new byte[]{0x48,(byte)0x6b,(byte)0xd,(byte)0x43,(byte)0x43};
			for (int i=0; i<5; i++) calmsg[i] =amsg[i];
			sendCmd(2,5,0);
			gorped++;
		} else if (gorped == 1) {
			byte[] cmsg = new byte[]{0x48,(byte)0x6b,(byte)0xe,(byte)0x45,(byte)0x43,(byte)0xf5,(byte) ('1')};
			for (int i=0; i<7; i++) calmsg[i] = cmsg[i];
			sendCmd(2,7,0);
			gorped++;
		}
    }

    /**
     * docmd prefixes the stored password; dopcmd below sends the text unchanged.
     */
    public void docmd(String cmd) {
    	sendMacro(password+cmd);
    }

    public void dopcmd(String cmd) {
    	sendMacro(cmd);
    }
    
    /**
     * Resetting deadcnt marks user activity for the inactivity shutdown in rcSched. v50 panels get
     * the whole string in one frame sent with iv -1. Others get one single-byte frame per
     * character with a 200 ms sleep before each, so the call blocks for about 200 ms per
     * character.
     */
    boolean sendMacro(String mac) {

		deadcnt=0;
		sndgsm();
    	byte[] cmsg = mac.getBytes();
    	if (v50) {
    		for (int i=0; i<mac.length(); i++) calmsg[i] = (byte) mac.charAt(i);
			sendCmd(0, mac.length(), -1);
			return true;
    	} else {
	    	for (int i=0; i<cmsg.length; i++) {
	    		try { Thread.sleep(200); } catch (InterruptedException ie) { }
	    		sendCmd(1,1,cmsg[i]);
	    	}
    	}

    	return true;
    }
    
    int ivect = 0;
    int dbseq = -1;
    
    byte[] xcal = new byte[128];
    byte[] request = new byte[128];

    /**
     * Header layout: bytes 0-3 "PRSM", 4-7 the frame type with the least significant byte first
     * (forced to 1 when iv is -1), byte 9 a mode flag, and 12-15 the payload size. The payload
     * starts at 20. ivect is bumped on every call, so encrypted frames carry distinct counters.
     */
    public boolean sendCmd(int stype,int size,int iv) {

    	int len = size+20;
    	int i;
    	ivect++;
    	
        request[0] = (byte)'P';
        request[1] = (byte)'R';
        request[2] = (byte)'S';
        request[3] = (byte)'M';

        byte[] bb = ntoh(stype);
        if (iv==-1) bb = ntoh(1);
        request[4] = bb[0];
        request[5] = bb[1];
        request[6] = bb[2];
        request[7] = bb[3];

        request[8]  =0;
        
        //Set Mode
        if (xmode == 2) {
        	request[9] = (byte)(xGPRS?0:1);
        }
        else request[9] = 0;
        
		request[10]=0;
        request[11]=0;
        bb = ntoh(size);
        request[12] = bb[0];
        request[13] = bb[1];
        request[14] = bb[2];
        request[15] = bb[3];
        int t = size;
        
        // When encrypted, the 4-byte ivect counter is placed before the payload and size+4 bytes
        // are padded and encrypted, with the result written from offset 16. Byte 14 becomes 0x80
        // plus the growth t - size, which showECP reads back with buff[14]&31. If padEncrypt
        // returns 16 for a one-byte payload, byte 14 is 0x8f and 36 bytes are written.
        if (encrypted ) {
            if (stype == 1) calmsg[0] = (byte)iv;
            bb = ntoh(ivect);
        	xcal[0] = bb[0];
        	xcal[1] = bb[1];
        	xcal[2] = bb[2];
        	xcal[3] = bb[3];
        	for (i=4; i<t+4; i++) xcal[i] = calmsg[i-4];
        	try { t = aes.padEncrypt(xcal,size+4,xcal);  	} catch (Exception e) { }
        	for (i=0; i<t; i++)	request[i+16] = xcal[i]; 
	        bb = ntoh(t);
	        request[12] = bb[0];
	        request[13] = bb[1];
	        request[14] = (byte)(0x80|(byte)((byte)(t-size)));
	        request[15] = bb[3];
	        len = t+20;
        } else {
	        	// Unencrypted types above 1 copy size bytes from calmsg. Types 0 and 1 copy calmsg
	        	// only for a macro (iv -1) and otherwise send iv itself as the single data byte.
	        	if (stype > 1) for (i=0; i<t; i++) request[i+20] = calmsg[i];
	        	else {
	        		if (iv==-1) for (i=0; i<t; i++) request[i+20] = calmsg[i];
                    else request[20] = (byte)iv;   							 	 //write data
	        	}
	    }
        try {
        	out1.write(request,0,len);
            out1.flush();
        	// gsmbcnt accumulates each written frame length plus 80.
        	gsmbcnt+=len+80;
            return true;
        } catch (IOException ioe) {
            updateStatusLine2(ioe.getMessage());
			String s = "CONNECTION LOST"; showstat(s);
    		enabbtns(false);
        }
        return false;
    }
        
    void toglbtns(boolean b) {};
    
    void outpbtns() {
    }
//UI Methods

    void seepan(int p) {
    }   
 	
    void selpan(int ptn) {
    }

    void passdlg () {
    }

    public void cleardead() {
    	deadcnt = 0;
    }
   
    int curcmd=0;
	
    void startCmd(int cmd) {
    	schedcmd = cmd;
    	enabbtns(false);
    }
    
    void stopCmd() {
    	schedcmd = 0;
    	enabbtns(true);
    }

    /**
     * The first call fixes a deadline of schedcnt + wait. The call that finds schedcnt at or past
     * that deadline returns true and clears it; with wait 5 at tick 10, calls return true from
     * tick 15.
     */
    boolean waitSched(int wait) {
    	boolean z = false;
    	if (schedwait == 0) schedwait = schedcnt + wait;
    	if (schedcnt >= schedwait) {
    		schedwait = 0;
    		z = true;
    	}
    	return z;
    }

    /**
     * Unlike waitSched, this compares with ==, so it returns true only when called on exactly the
     * deadline tick.
     */
    boolean waitCmd(int wait) {
    	boolean z = false;
    	if (cmdwait == 0) cmdwait = schedcnt + wait;
    	if (cmdwait == schedcnt) {
    		cmdwait = 0;
    		z = true;
    	}
    	return z;
    }
    
	String installer="",lastev = ""; 
	void dook() { }
    
	public void initapp() {
    	
    	// Address 1 means chkecp tests bit 1 of the first mask byte.
    	ecpaddr = 1;
	}

    /**
     * Two lowercase hex digits per byte from b[roff] on; {0x0a, 0xff} gives "0aff".
     */
    private String hexString(int rnum,int roff,byte[]b) {
    	String hex = "";
    	for(int i=0;i<rnum;i++){
    		String digits = Integer.toHexString(b[roff+i]&0xff);
    		if (digits.length()==1) digits = "0" + digits;
    		hex = hex + digits;
    	}
    	return hex;       	
    }
    
    private void showRaw(int rnum) {
        if (buff[20]==(byte)0xf7) {
	        String hex = hexString(rnum,0,buff);
	        updateStatusLine1(hex.substring(0,31));
	        updateStatusLine2(hex.substring(32,rnum*2));
        }
    }

    
    public void showstat(String s) {
    	lblstat = s;
    }

    public void  updateStatusLine1(String newStatus)
    {
        // A null newStatus is ignored, so the line keeps its previous text.
        if (StatusLine1 != null & newStatus != null) StatusLine1 = newStatus;
    }

    public void  updateStatusLine2(String newStatus)
    {
        if (StatusLine2 != null & newStatus != null) StatusLine2 = newStatus;
    }   	

    /**
     * The char is cast to int and ends up as the single data byte, so only its low 8 bits are
     * sent.
     */
    public void SendKeyData(char keydata)
    {
		deadcnt=0;
		sndgsm();
        sendCmd(1,1,keydata);
    }

//Network Utilities
    private byte[] htonl(int x)
    {
        byte[] res = new byte[4];
        for (int i = 0; i<4; i++)
        {
            res[i] = (byte) (x >>> 24);
            x <<= 8;
        }
        return res;
    }

    private String inetoa(int x)
    {
        int x4,x3,x2,x1;
        x4 = (x >> 24) & 0xff;
        x3 = (x >> 16) & 0xff;
        x2 = (x >> 8)  & 0xff;
        x1 = x & 0xff;
        return x1+"."+x2+"."+x3+"."+x4;
    }

    /**
     * Least significant byte first: 7 gives {7,0,0,0}. sendCmd and rcRun build every multi-byte
     * header field with it.
     */
    private byte[] ntoh(int x)
    {
        byte[] res = new byte[4];
        res[3] = (byte) (x >>> 24);
        res[2] = (byte) (x >>> 16);
        res[1] = (byte) (x >>> 8);
        res[0] = (byte) (x );
        return res;
    }

	static int[] armstate = new int[8];
	static int[] armsub = new int[8];
	static int[] armmod1 = new int[8];
	static int[] armmod2 = new int[8];
    int calx = 104;

    int dlgtype = 0;
    boolean passOK = false;

    /**
     * calmsg stages the payload for sendCmd. buff is the receive buffer that showECP decrypts and
     * parses in place. cuff holds command replies shifted by 4 (cuff[i+16] = buff[i+20]). tcal is
     * decrypt scratch space, so frames longer than 128 bytes are rejected.
     */
    byte[] calmsg = new byte[64];
    public byte[] buff  = new byte[1024];
	AEScrypt aes = null;
    byte[] aekey= new byte[32];
	byte[] cuff= new byte[1024];
    byte[] tcal= new byte[128];
    boolean encrypted = true;

    /**
     * Trouble countdown for the LED; see parseECP.
     */
    int ptrb=0;
    boolean armoid = false;
    boolean locked = false;

    /**
     * 0 disarmed, 1 armed, 4 undecided, as set by parseECP and pushed to Glob.rcmid.
     */
    int pstate=0;
    int moo = 0;

    boolean cursor = false;
    int curpos = 0;
    String zstxt = "";
    String DEBUGIP = "10.10.110.25";

    /**
     * schedmode: -1 startup, 0 normal running, 2 requests one status refresh, 100 after giving up
     * on the connection.
     */
    int schedmode = -1,schedcmd=0, cmdwait=0,schedcnt=0, schedwait=0;
    int gsmwait = 0,znwait = 0,ptnwait = 0;
    boolean v50 = false;

    boolean calstart = false,evtstart = false,znstart = false,outpstart = false;
    boolean cal3 = false,cal34 = false;
    int gorped = 0;
    boolean ptnsplit = false;
    boolean incal = false;
    boolean instat = false,inseq = false;
    int hometick = 0;
    boolean[] ptnavail = new boolean[8];
    boolean isinstaller = false,inbeep = false;
    public int[] numptnzone = new int[8];
    public Vector[] zones = new Vector[8];
    int[] outpidx = new int[96];
    byte[] zonetype = new byte[256];
    boolean[] chimed = new boolean[8];
    boolean zal3 = false,zbyp3 = false,lsound = false;
    int[] isasnd = new int[9];
    boolean isapple = false;
    String[] cols = {"Zone","Type","Status","Description"};
   
    /**
     * cnum becomes the reply length plus 16 so calstring can index cuff directly. Only replies
     * whose address mask in cuff[18..21] includes ecpaddr are acted on.
     */
    void handleCAL(int rnum) {
    	cnum = rnum;
    	for (int i=0; i<cnum; i++) cuff[i+16] = buff[i+20];
    	cnum +=16;

        if (gotCAL && cal3 && cuff[25] == 0x66) {
        	
        }
        if (chkecp(cuff[18],cuff[19],cuff[20],cuff[21])) {

        	// Partition and panel status notices are handled immediately. Any other code except
        	// 0x6b and 0x62 sets gotCAL, which releases a pending waitCal; on cal3 panels this
        	// includes the 0xa1-0xa8 notices.
        	if (cuff[24] == 0x63 && !cal3) { newptnstat(); }
        	else {
        		if (cuff[24] > (byte)0xa0 && cuff[24] < (byte)0xa9 && cal3 && !instat && (cuff[25] == 0x63)) newptnstat3();
        	
        		if (cuff[24] == 0x6C && !cal3) newpanelstat();
        		else
	        	if (cuff[24] !=0x6b && cuff[24] != 0x62 )
				  gotCAL = true;
        	}
        }
    }

    /**
     * Copies idx into a fixed ten-byte query. Index 0x33 expects the reply pattern {-2,-2,3}; any
     * other index expects {-2,-2,-20,3}. In both, the final 3 is the checkCal mode.
     */
    private boolean  cfgCal(byte idx)
    {
        byte []   msg = new byte[]{0x48,0x6b,(byte) 11,0x45,0x43,(byte) 0xf5,0x00,(byte)0xfb,0x43,0x6c};
        msg[6] = idx;
        return sndCal(msg,(idx==0x33)?(new byte[]{-2,-2,3}):(new byte[]{-2,-2,-20,3}));
    }
    
    /**
     * All elements of e except the last are compared to cuff[24] onward, and the last is a mode
     * for the byte after them. Mode 1 requires an ASCII digit, 2 a signed value of at most 32, 3 a
     * value below 128, and 4 rejects 0xec followed by a byte of 64 or more. Mode 5 also lets bytes
     * 0xa0-0xa8 match any expected byte. Codes 0xfd or 0xfc at cuff[24] pass at once.
     */
    boolean checkCal(byte[] e) {
 		boolean ret = true;
 		int n = e.length-1;
 		if (cuff[24] == (byte)0xfd || cuff[24] == (byte)0xfc) return true;
 		for (int i=0; i<n; i++) 
	    	if (cuff[24+i] != e[i] && !(e[n]==5 && (cuff[24+i]>=(byte)0xa0 && cuff[24+i] < (byte)0xa9))) return false;
	    if (e[n] != 0) {
	    	if (e[n] == 1) {
	    		if (cuff[n+24] < '0') return false;
	    		if (cuff[n+24] > '9') return false;
	    	}
	    	if (e[n] == 2 && (cuff[n+24]> 32))  		return false;
	    	if (e[n] == 3 && ((cuff[n+24] & 0xff) >= 128)) 		return false;
	    	if (e[n] == 4 && (cuff[n+24]==(byte)0xec)	&& cuff[n+25] >= 64) return false;
	    }
	    return ret;
    }
    
    /**
     * gotCAL is cleared first, so a reply that arrives before this call is ignored. The loop then
     * polls every 50 ms for up to tm rounds (40 rounds is about 2 s) and returns the checkCal
     * verdict, or false on timeout.
     */
    boolean waitCal(int tm,byte[]emsg) {
    	boolean ret = false;
    	int lcnt = 0;
  		gotCAL = false; 
   		while (lcnt < tm) {
   			try {
      			if (!gotCAL) { Thread.sleep(50); lcnt++; continue; }
  				ret = checkCal(emsg);
   			} catch (InterruptedException e) { continue; }
   			break;
   		}
	    return ret;
    }
    
    /**
     * Takes cuff from i up to two bytes before cnum and turns NULs into spaces. Out-of-range
     * bounds give an empty string.
     */
    String calstring(int i) {
    	String s = "";
		try {
			s  = new String(cuff,i,cnum-i-2).replace('\0',' ');
		} 
		catch (IndexOutOfBoundsException ioobe) { if (DEBUG) showstat("parse return string error"); }
		return s;
    }

    /**
     * Unparseable text, including text padded with spaces from calstring, gives 0.
     */
    int calint(String s) {
    	int k = 0;
    	try { k = Integer.parseInt(s);  } catch (NumberFormatException e) { 
	    	if (DEBUG) showstat("parse return int error");
    	}
    	return k;
    }
    
    /**
     * s must be non-empty because of charAt(0). One leading space is dropped, and if the tokenizer
     * finds no tokens the string itself is returned as a single element.
     */
    String[]  parseReturn(String s)
    {
    	if (s.charAt(0)==' ') s = s.substring(1);
    	int nt = Glob.rcutil.countTokens(s, ' ');
    	if (nt==0) {
    		return (new String[] { s });
    	}
    	String[] ss = new String[nt];
    	Glob.rcutil.getTokens(nt, ss, s, ' ');
    	return ss;
    }
    
    /**
     * In wireless mode without GPRS, xmode becomes 3 and gsmwait is loaded with 10 ticks, which
     * rcSched counts down.
     */
    void  sndgsm() {
        if (xmode > 1 && !xGPRS) {
    		lblkstat = "GSM Xmit";
    		xmode = 3;
    	    gsmwait = 10;
    	}
    }
    
    boolean sndCal(byte[]cmsg,byte[] emsg) {
        return true;
    }
    
    void updstate(byte l2,byte l3,byte l0,byte l4) {}
     
    public void calerr(String es) { }
    
    public String calerrstr = "";

    public void start() { }
//Socket Reader    

    public boolean rcRun(String dhost,int port,int sessid) {
    	dport = port;
    	int ncnt;
		
		try {
				sock1 = new Socket(dhost,dport);
					
				out1 = sock1.getOutputStream();
				in1  = sock1.getInputStream();

                byte[] b = new byte[8];
                byte[] s = ntoh(sessid);
                byte[] dd=ntoh(7);
                
                for (int i=0; i<4; i++)  { b[i] = dd[i]; b[i+4] = s[i]; };
                out1.write(b);
                out1.flush();
        } catch (IOException ioe) {
        	IOUtils.closeQuietly(sock1);
        	return false;
        }
		
		// With no data, each idle pass sleeps 50 ms. 2000 passes (about 100 s) are allowed before
		// the first data arrives and 400 passes (about 20 s) after any read, after which the loop
		// ends.
		ncnt = 2000;
		running = true;
		connected = false;
		try {
			while (running) {
				try {
					int rn = in1.available();
					if (rn == 0) {    //No data, check connection state
						Thread.sleep(50);
						if (--ncnt == 0) rn = -1; else continue; //timeout, bail
					}

					if (rn < 0) {
						running=false;
						continue;
					}

					ncnt = 400;
					// showECP returns how many bytes one frame used. The remainder is moved to the
					// start of buff and parsed again, so one read can carry several frames.
					int readLen = in1.read(buff,0,Math.min(rn,buff.length));
					if (readLen > 0 ) {
						int rn1 = showECP(readLen);
						readLen -= rn1;
						while (readLen > 0) {
							for (int i=0; i<readLen;i++) buff[i]=buff[i+rn1];
							rn1 = showECP(readLen);
							readLen -= rn1;
						}
						// The first data received marks the session connected, sends "00" and sets
						// Glob.rcsys.doconn.
						if (!connected) {
							connected = true;
							sendMacro("00");    //clear 
							Glob.rcsys.doconn = true;
						}
						
					} else {
						running = false;
						continue;
					}

				} catch (Exception e) {
					running = false;
				}
			}
		} catch (Exception e) {
			running = false;
		}
		finally {
			try {in1.close(); out1.close(); sock1.close(); } catch (Exception e) {}
		}

        return true;
    }
    
    /**
     * Reads a full 20-byte header, takes the total length from byte 8 (low) and byte 9 (high),
     * then reads the rest into buff from offset 20. For bytes 8-9 of 0x40, 0x00 the length is 64
     * and 44 more bytes are read. Returns -1 on end of stream, -3 when more than 1000 bytes remain
     * or on an IOException, and 0 when the count does not add up, including lengths below 20.
     */
    int readPacket(){
    	int need, ntor,got;
    	int rn;
		int len = 0;

    	try {
	    	got=0;
	    	need = 20;
	    	ntor = need;
	    	do {
	    		rn = in1.read(buff, got,ntor);
	    		if (rn <= 0) return -1;
	    		got +=rn;
	    		ntor -= rn;
	    	} while (got < need);
	    	int a = buff[9]& 0xff;
	    	int b = buff[8]& 0xff;
	    	len = b+(a<<8);
	    	need = len-20;
	    	got  = 0;
	    	while(need>0) {
	    		if (need > 1000) return -3;
	    		ntor = need;
	    		rn = in1.read(buff,got+20,ntor);
	    		if (rn <= 0) return -1;
				got +=rn;
	            need -=rn;
	    	}
	    	if (got+20 != len) len = 0;
    	} catch (IOException ioe) { len = -3; }
    	
        return len;	
    }

    /**
     * Clearing running ends rcRun's loop; closing the socket makes a blocked read fail, so the
     * loop exits at once.
     */
    public void destroy() {
    	running = false;
    	try {
    		sock1.close();
    	} catch (Exception e) {
    	} finally {
    		SendThread = null;
    	}
    }
    
    /**
     * Data that does not start with "PRSM" is treated as fully consumed. Otherwise the frame is
     * taken to span buff[12] + 16 bytes (buff[12] = 48 gives 64), and that length is returned. A
     * non-positive length, or one too large for tcal, returns rnum.
     */
    public int showECP(int rnum)    {
    	int nb;
        
        int anum = rnum;     
        
        if (!(buff[0]==(byte)'P' && buff[1] == (byte)'R' && buff[2] == (byte)'S' && buff[3] == (byte)'M')) return anum;

        nb = buff[12];
        nb -= 4;
        anum = nb+DOFF;
        if (anum <= 0 || nb+4 > tcal.length) return rnum;
        int pad = buff[14]&31;
    	try {
    		if (anum >= 0) {

		    			// Decrypts nb+4 bytes from offset 16 and copies back nb - pad + 4 of them.
		    			// This restores the sender's counter at 16-19 and the payload from 20.
		    			if (encrypted) { 
		    				for (int j=0; j < nb+4; j++) tcal[j] = buff[j+16];
		    				try { aes.padDecrypt(tcal,nb+4,tcal); } catch (Exception e) { }
		    				int t = nb-pad;
		    				for (int k=0; k< t +4; k++) buff[k+16] = tcal[k];
		    			}
	    			
		    			// Only the first frame decides the link mode: byte 8 equal to 1 selects
		    			// wireless (xmode 2) and sends "00000"; anything else selects xmode 1.
		    			if (xmode == 0) {
		    				if (buff[8]==1) {
		    					lblmode="Wireless";
		    					sendMacro("00000");
		    					xmode =2;
		    				} else xmode = 1;
		
		    			}
		    			
		    	        // 0xf2 frames are command replies, while 0xf7 and 0xfc are display frames
		    	        // that must pass checkECP before parseECP. zstat keeps the hex of
		    	        // everything after the first 16 bytes.
		    	        if (buff[DOFF] == (byte)0xf2) {
		    	        	handleCAL(nb-pad);
		    	        	String s = hexString(rnum,0,buff).substring(32); 
		    	        	zstat = s;
		    	        } else if  (buff[DOFF] == (byte)0xf0) { 
		    	        	String s = hexString(rnum,0,buff).substring(32); 
		    	        	
		    	        } else if  (buff[DOFF] == (byte)0xf7) {
		    	        	if (checkECP(anum-pad,0xf7)) parseECP(DOFF+8);
		    	        } else if  (buff[DOFF] == (byte)0xfc) {
		    	        	if (checkECP(anum-pad,0xfc)) parseECP(DOFF+5); 
		    	        } 
    		}
    	} catch (Exception e) {  }
		
		return anum;
    }

    /**
     * Decodes num bytes from 2*num hex characters; "0aff" gives {0x0a, (byte)0xff}. Too short or
     * non-hex input throws.
     */
    void strToBin(String s,byte[]btab,int num) {
    	for (int i=0; i<num; i++) {
	    	int n = i*2;
	    	btab[i] = (byte) Integer.parseInt(s.substring(n,n+2),16);
    	}
    }
    
    /**
     * Expects 64 hex characters for the 32-byte key and must run before sendCmd or showECP handle
     * encrypted frames, since both use aes. ivect is seeded from the clock, so frame counters
     * differ between sessions. Initialisation errors are ignored.
     */
    public void newAekey(String b) {
		byte[] iv = new byte[32];
		strToBin(b, aekey,32);
		
		aes = new AEScrypt();

		Date d = new Date();
	    ivect = (int) d.getTime();
	    
		for (int i=0; i<32; i++) iv[i] = 0;
		try {
			aes.coreInit(aekey,1,iv); 
		} catch (Exception e) {
		}
	}

    boolean setindex(int ix,byte[] amsg) {
    	return false;
    }

    String cfgCal3(int idx) {
    	byte[] msg = new byte[]{0,107,11,69,108};
    	return "";
    }

    boolean getseq3() {
    	return false;
    }

    boolean gethomeptn3() {
    	return false;
    }

    String getptname3(int ptn) {
    	return "";
    }

    void newptnstat3() {
    }

    void testptnstat() {
    }

    boolean getzonestat3(int ptn,byte typ) {
    	return false;
    }

    String getzone3(int ptn,int zn) {
    	return "";
    }

    /**
     * False exactly for the two codes (0xfd, 0xfc) that checkCal accepts without comparison, so
     * callers can tell them apart from a real answer.
     */
    boolean chkvalid() {
    	return !(cuff[24] == (byte)0xfd || cuff[24] == (byte)0xfc);
    }

    boolean getinfo(int ptn,String uname) {
    	return false;
    }

    public String getname(String pword) {
    	return "";
    }

    boolean getinfo3(int ptn,String uname) {
    	return false;
    }

    void wait3(int msec) {
    	try { Thread.sleep(msec); } catch (InterruptedException e) { }
    }

    boolean arm3(boolean all,int armpick) {
    	return true;
    }

    boolean disarm3(boolean all) {
    	return true;
    }

    boolean chime3(boolean pre) {
    	sendMacro(password+"9");
    	return false;
    }

    int getselect() {
    	return curptn;
    }

    void setselect(int ptn) {
    }

    String getpnlinfo() {
    	return rcGet("rcGet.asp?mac=");
    }

    /**
     * When no home partition is found, it switches to the first available of the eight and points
     * curptn, evptn and znptn at it before the status refresh. Non-cal3 panels not in
     * all-partition mode then receive installer + "*" + curptn.
     */
    void sysgo() {
    	if (!sysok) return;
    	if (!gethomeptn()) {
    		for (int i=0; i<8; i++) {
    			if (ptnavail[i]) {
    				gotoptn(i+1,true,false);
    				curptn = evptn = znptn = i+1;
    				break;
    			}
    		}
    	}
    	sysstat();
    	if (!pro1) showstat("System done");
    	if (!cal3 && !allptn) sendMacro(installer+"*"+curptn);
    }

    /**
     * schedcnt advances on every call, even when the session is not running. In startup mode, 40
     * ticks without a connection close the socket and park the scheduler in mode 100, which no
     * branch handles. Keypad-only sessions go straight to mode 0.
     */
    void rcSched(boolean kyponly) {
    	schedcnt++;
    	if (!running) return;
    	if (schedmode == -1) {
    		if (!connected) {
    			if (schedcnt >= 40) {
    				try { sock1.close(); } catch (Exception e) { }
    				schedmode = 100;
    			}
    			return;
    		}
    		if (kyponly) {
    			schedmode = 0;
    			return;
    		}
    		selpan(1);
    		if (sysok) {
    			if (!sysptns(false)) sysptns(false);
    			toglbtns(true);
    			enabbtns(true);
    			showstat("System done");
    			schedmode = 0;
    			return;
    		}
    	}
    	if (schedmode == 0) {
    		// deadcnt counts ticks without user activity and is reset by sendMacro, SendKeyData
    		// and cleardead. At 300 the socket is closed and deadcnt is set to -1, so the shutdown
    		// does not repeat on the next tick.
    		deadcnt++;
    		statcnt++;
    		imgtog = !imgtog;
    		if (statcnt % 120 != 0) {
    			int i = statcnt % 20;
    		}
    		if (deadcnt == 200 || deadcnt == 400) {
    			System.gc();
    			Runtime.getRuntime().gc();
    		}
    		//No activity, stop the app
    		if (deadcnt == 300) {
    			try { sock1.close(); } catch (Exception e) { }
    			toglbtns(false);
    			enabbtns(false);
    			StatusLine1 = "App Stopped.";
    			StatusLine2 = "No Activity.";
    			showstat("App Stopped. No Activity");
    			deadcnt = -1;
    		}
    	}
    	if (znwait > 0) znwait--;
    	// Mode 2 runs one status refresh, retried once if it fails, and returns to mode 0.
    	if (schedmode == 2) {
    		schedmode = 0;
    		if (!sysstat()) sysstat();
    	}
    	if (gsmwait > 0) gsmwait--;
    }

    boolean DEBUG = false;

    int deadcnt,statcnt;
	
	boolean USEMACROS = true;

	int moog = 0;

	int  eNUMEV=10;

	String  asproot;

	/**
	 * kyponly is true until rcInfo classifies the panel, so sysstart does nothing before that.
	 */
	boolean islynx =false,kyponly=true;

	boolean xGPRS=true,xVKYP = true;
	/**
	 * 0 until the first frame; then 1 for a wired link or 2 for wireless, and 3 once sndgsm has
	 * sent over GSM.
	 */
	int xmode = 0;
	int didbyp3;
	boolean v20 = false;
	byte isco = 0;
	boolean pro1 = false,pro2=false;
	int mptn = 1,apptn = -1;
	
}
