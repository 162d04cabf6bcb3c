/*
 * Holds the connection and panel state shared across the app, reached as Glob.rcmid, with helpers
 * for status text, LED colours, hex conversion and AES setup. Status changes are posted to the
 * keypad screen by sending a Message with arg1 = 1 to Glob.rckey.khandler. Panel commands go out
 * through Glob.rcap, while dopcmd only buffers key characters in keyarray. runtest reads the body
 * at the URL in cn into raw over HTTP, and destroy calls it when still connected.
 */
package com.caldeto.rcmobile.rcmobile;

import android.os.Message;

import com.caldeto.rcmobile.utils.AEScrypt;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class rcMidlet {
    static final int DOFF = 20;
    public boolean sysok = true;
    boolean cal3 = false;
    boolean xVKYP = true;
    boolean xGPRS = true;
    String lynxnum;
    String guid, sid, ip;
    public String mac;
    int sessid;
    int ivect, nonce;
    public boolean datastart = false;
    String ecp;
    public int ecpaddr;
    int aestime;
    boolean lynxrdy;
    char curchar;
    public String pname; //panel name string
    boolean encrypted = true;
    boolean linst, laway, lstay; //instant, armaway, armstay
    boolean lchime, lbyp, lflt;
    boolean lalm, lfire, lmsg; //alarm, fire,trbl msg
    boolean lynxalm;
    boolean llobat, lac;
    boolean ltest; //test mode
    boolean lco; //carbon monoxide alarm
    int pstate = 0;
    int curpos = 0;
    int ptrb = 0;
    public String txtcode, txtpin, mpin; // cmd code, user PIN, macro PIN
    public String lblstat; // holds panel msg
    String ssessid;
    public String errmsg;
    public String host, cn; // host and connection strings
    boolean iscode, connected;
    boolean isdb = false;
    boolean isecp = false;
    int bw, cnum, errcnt;
    int secs = 0;
    int gowait, endwait;
    public int rdycol, armcol; //ready LED color, armed LED color
    int xmode = 0;
    int panictime = 0;
    /**
     * The volatile flags are read and written from more than one thread, so each write is seen at
     * once by other threads.
     */
    volatile boolean tran = true;
    boolean kyponly = false;
    boolean appdead = false;
    public volatile boolean running;
    public volatile boolean closed;
    int deadcnt = 0;
    boolean insys = false;
    boolean islynx = false;
    boolean lynxclassic = false;
    boolean phflip;
    /**
     * initAES uses the first 32 bytes of xcal as the PIN block and copies its encrypted form into
     * qcal.
     */
    byte[] xcal = new byte[128];
    byte[] qcal = new byte[32];
    int calx = 72;
    AEScrypt aes = null;
    AEScrypt taes = null;
    /**
     * Holds the keys buffered by dopcmd; only the first keycnt characters are meaningful.
     */
    char[] keyarray = new char[16];
    int keycnt = 0;
    /**
     * runtest clears raw and refills it with each response body.
     */
    public StringBuffer raw = new StringBuffer(1024);
    byte[] ddata = new byte[1024];
    public String statline1 = "Connecting";
    public String statline2 = "to Panel";

    public boolean sendCmd(int cmd, int n, int i) {
        return true;
    }
    private boolean checkECP(int ch, int pl) {
        return true;
    }
    boolean chkecp(byte b0, byte b1, byte b2, byte b3) {
        return true;
    }
    private void parseECP(int l) {
    }
    public int showECP(int r) {
        return 0;
    }

    /**
     * Once closed is set, no further status messages are posted.
     */
    void showstat(String msg) {
        if (!closed) {
            lblstat = msg;
            Message m = new Message();
            m.arg1 = 1;
            Glob.rckey.khandler.sendMessage(m);
        }
    }

    /**
     * Marks the app dead and clears the second status line. That update already posts one refresh,
     * and showstat posts another with msg.
     */
    void quitapp(String msg) {
        appdead = true;
        updateStatusLine1("App Stopped");
        updateStatusLine2("");
        showstat(msg);
    }

    /**
     * panelstate 1 means armed, 0 means ready, and any other value means neither; colours are
     * 0xRRGGBB. For example, an armed Lynx panel with lac false gets armcol 0x400000, a darker red
     * than the usual 0x800000, rdycol grey 0xBEBEBE, and lynxrdy true.
     */
    public void updLEDS(int panelstate, int trouble, boolean alm) {
        if(panelstate == 1) { // armed
            lynxalm = alm;
            if (islynx && !lac)
                armcol = 0x400000;
            else
                armcol = 0x800000;
        } else
            armcol = 0xBEBEBE;
        if(panelstate == 0) { //ready
            lynxalm = false;
            rdycol = 0x008000;
            lynxrdy = true;
            if (islynx && !lac)
                rdycol = 0x008080;
        } else {
            rdycol = 0xBEBEBE;
            lynxrdy = false;
        }
        // This sets lynxrdy back to true for the armed state, after the branch above cleared it,
        // so it is true for both ready and armed.
        if (panelstate == 1)
            lynxrdy = true;
    }

    /**
     * Only stores the text and posts nothing, so it appears at the next refresh sent by
     * updateStatusLine2 or showstat.
     */
    public void updateStatusLine1(String str) {
        statline1 = str;
    }
    public void updateStatusLine2(String str) {
        statline2 = str;
        Message m = new Message();
        m.arg1 = 1;
        Glob.rckey.khandler.sendMessage(m);
    }
    public void docmd(String mc) {
        Glob.rcap.docmd(mc);
    }
    /**
     * Buffers keys only when Glob.rconn.apptype is not 1. The array grows when a command is longer
     * than 16 characters but never shrinks, which is why keycnt is kept.
     */
    public void dopcmd(String mc) {
        if (Glob.rconn.apptype != 1) {
            keycnt = mc.length();
            if (keycnt > keyarray.length) keyarray = new char[keycnt];
            for (int i=0; i<mc.length(); i++)
                keyarray[i] = mc.charAt(i);
        }
    }
    /**
     * Forwards the key only when Glob.apptype is 1.
     */
    public void SendKeyData(char key) {
        if (Glob.apptype == 1)
            Glob.rcap.SendKeyData(key);
    }

    public void runMid() {
        closed = false;
    }
    void showErr(String msg) {
        connected = false;
        running = false;
    }

    /**
     * Posts the shutdown message before anything else. If still connected, it requests cn once
     * more through runtest(false).
     */
    public void destroy() {
        if(!closed)
            showstat("Shutting down");
        if(connected)
            runtest(false);
        running = false;
    }
    /**
     * Reads n bytes from 2n hex digits; "0aff" with n = 2 gives {0x0a, (byte) 0xff}. A shorter
     * string throws StringIndexOutOfBoundsException, and a non-hex pair throws
     * NumberFormatException.
     */
    void strToBin(String s, byte[] b, int n) {
        for (int i=0; i<n; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2*i, 2*i+2), 16);
    }

    /**
     * Masking with 0xff stops negative bytes from becoming "ffffffff", and single digits get a
     * leading zero. For example, {0x0a, (byte) 0xff} gives "0aff".
     */
    String hexString(int n, byte b[]) {
            String tstr = "";
            for (int i=0; i<n; i++) {
                int j = b[i] & 0xff;
                String s = Integer.toHexString(j);
                if (s.length() == 1)
                    s = "0" + s;
                tstr = tstr + s;
            }
            return tstr;
    }
    /**
     * Same conversion, but each byte is written as a Java literal with a trailing comma; {0x0a,
     * (byte) 0xff} gives "0x0a,0xff,".
     */
    String xString(int n, byte b[]) {
            String tstr = "";
            for (int i=0; i<n; i++) {
                int j = b[i] & 0xff;
                String s = Integer.toHexString(j);
                if (s.length() == 1)
                    s = "0" + s;
                tstr = tstr + "0x" + s + ",";
            }
            return tstr;
    }

    // AES key (placeholder)
    byte[] aek = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
    byte[] aekey = new byte[32];
    // PIN encryption key (placeholder)
    byte[] pkey = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };


    /**
     * Accepts only a 4-character PIN; anything else returns an empty string without touching any
     * cipher state.
     */
    String initAES(String tpin) {
        int i;
        byte[] bdata = new byte[32];
        byte[] p1key = new byte[32];
        // xcal gets the four PIN characters as bytes, followed by 28 zero bytes.
        if ((tpin != null) && (tpin.length() == 4)) {
            for (i=0; i<32; i++) {
                p1key[i] = (byte) i;
                if (i<4)
                    xcal[i] = (byte) tpin.charAt(i);
                else
                    xcal[i] = 0;
            }
            aes = new AEScrypt();
            Date d = new Date();

            // ivect and nonce take the low 32 bits of the current time in milliseconds.
            ivect = (int) d.getTime();
            nonce = ivect;
            for (i=0; i<32; i++) bdata[i] = (byte) 0;
            try {
                // The first cipher, built from pkey, only encrypts the PIN block. Errors from
                // setup and encryption are swallowed, so qcal can keep its earlier contents.
                aes.coreInit(pkey, 1, bdata);
            } catch (Exception e) {
            }
            try {
                aes.padEncrypt(xcal, 4, xcal);
                System.arraycopy(xcal, 0, qcal, 0, 32);
            } catch (Exception e) {
            }
            // A second cipher built from aek replaces the first and is kept as both aes and taes.
            aes = null;
            aes = new AEScrypt();
            try {
                aes.coreInit(aek, 1, bdata);
            } catch (Exception e) {}
            taes = aes;
            // Returns the first 16 bytes of the encrypted PIN block as 32 hex digits.
            return hexString(16,qcal);
        } else
            return "";
    }

    /**
     * Reverses the four bytes of an int; 0x11223344 becomes 0x44332211. The unsigned shift keeps
     * sign bits out of the low byte.
     */
    public static final int swab(final int i) {
        return (i>>>24) | (i<<24)
               | (i<<8 & 0x00ff0000) | (i>>8 & 0x0000ff00);
    }
    /**
     * Performs the same byte reversal as swab.
     */
    public static final int wswab(final int i) {
        return (i>>>24) | (i<<24)
               | (i<<8 & 0x00ff0000) | (i>>8 & 0x0000ff00);
    }
    /**
     * Swaps the two bytes of a short; 0x1234 becomes 0x3412. The final cast keeps only the low 16
     * bits, which drops any sign extension.
     */
    public static final short swabs(final short i) {
        return (short) (((i<<8)&(short)0xff00) + ((i>>8)&(short)(0x00ff)));
    }

    /**
     * Sends a GET to cn with an 8-second connect timeout and returns true only for HTTP 200 after
     * the whole body is in raw. Any exception returns false, and finally always disconnects.
     */
    public boolean runtest(boolean initial) {
        HttpURLConnection hcon = null;
        try {
            URL url = null;
            if (!initial)
                url = new URL(cn);
            URLConnection ucon = url.openConnection();
            hcon = (HttpURLConnection)ucon;
            hcon.setDoInput(true);
            hcon.setUseCaches(false);
            hcon.setAllowUserInteraction(false);
            hcon.setConnectTimeout(8000);
            hcon.connect();
            raw.setLength(0);
            int resp = hcon.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP.
            if (resp == -1) {
                hcon.disconnect();
                return false;
            }
            if (resp == HttpURLConnection.HTTP_OK) {
                InputStream in = hcon.getInputStream();
                int p = 0;
                int lgth;
                // Reads in chunks of up to 1024 bytes through ddata, and each chunk is decoded
                // with the platform default charset.
                while (-1 != (lgth = in.read(ddata))) {
                    raw.append(new String(ddata, 0, lgth));
                    p += lgth;
                }
                in.close();
                hcon.disconnect();
                return true;
            }
            return false;
        } catch (MalformedURLException mue) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (hcon != null) hcon.disconnect();
        }
    }
}
