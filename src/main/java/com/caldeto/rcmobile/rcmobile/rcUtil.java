package com.caldeto.rcmobile.rcmobile;

import static com.caldeto.rcmobile.rcmobile.Glob.*;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

public class rcUtil {
	
	public String[] rzne=null;
	public String[] rdev=null;
	public String[] rptn=null;

	public Vector<String> mlist = new Vector<String>();

    public void orient(int c) {
    
    }

    /**
     * Each line is "mac$value"; the part before the first '$' goes to rcmac. A line without '$'
     * is kept in the list but gives rcmac nothing.
     */
    public void getItems(FileInputStream sr) {
    	mlist.clear();
		try {
			DataInputStream ds = new DataInputStream(sr);
			while (ds.available() > 0) {
				String r = ds.readLine();
				mlist.add(r);
				int n=r.indexOf('$');
				if (n >= 0) rcmac.addmac(r.substring(0,n));
			}
		} catch (IOException ioe) {
		} finally {
			IOUtils.closeQuietly(sr);
		}
    }
    
    /**
     * The keys of the function whose whole name is m: "ab" finds "ab$1" and returns "1", not "abc$2". No match
     * returns "".
     */
    public String getVal(String m) {
    	int z=findmacro(m);
    	String s;
    	if (z==-1) s="";else{
    		 s=mlist.get(z);
    		 int n=s.indexOf("$");
    		 s=s.substring(n+1);
    	}
    	return s;
    }
    
    public int findmacro(String m) {
    	int u = -1;
    	String s;
    	for (int i=0;i<mlist.size();i++) {
    		s=mlist.get(i);
    		if (s.startsWith(m + "$")) {
    			u=i;break;
    		}
    	}  
    	return u;
    }
  //TOKENS ************
    public int countTokens(String pl, char eol) {
    	int n = -1;
    	int ost = -1;
    	do {        //find # of tokens
    		n++;
    		ost = pl.indexOf(eol, ost + 1);
    	} while (ost > 0);
    	// One field with no separator at all is one token.
    	if (n > 0 || (ost < 0 && pl.length() > 0)) {
    		n++;
    	}
    	return n;
    }
    
  /**
   * Removes one leading t; an empty s throws.
   */
  public String strip(String s, char t) {
      int st = 0;
      char tk = s.charAt(st);
      if (tk == t)
      	s=s.substring(1);
      return s;
    }

    /**
     * ntok must come from countTokens on the same string. Empty fields are kept, so "a,,b" gives
     * "a", "", "b".
     */
    public void getTokens(int ntok, String[] s, String pl, char t) {
    	int st;
    	int ost = 0;
    	for (int nt = 0; nt < ntok - 1; nt++) {
    		st = pl.indexOf(t, ost);
    		s[nt] = pl.substring(ost, st);
    		ost = st + 1;
    	}                   //for ntok-1
    	s[ntok - 1] = pl.substring(ost);      
    }
    
    /**
     * Expects five '^' fields; any other count leaves rzne, rptn and rdev as they were. Type comes
     * from the first character: '1' Lynx, '5' classic, '0' keypad only. With iskyp that character
     * comes from field 4, and '3' also sets cal3.
     */
    public void  getlists(String sp, boolean iskyp) {
    	int nt;

		if (!iskyp) {
			rcmid.islynx=sp.startsWith("1");
			rcap.islynx=rcmid.islynx;
			rcmid.lynxclassic=sp.startsWith("5");
			rcmid.kyponly=sp.startsWith("0");
			rcap.kyponly=rcmid.kyponly;
		}

		nt=countTokens(sp,'^'); 
		if (nt==5) {  			//expect 5 tokens
    	 String[] ss = new String[5];
    	 getTokens(5, ss, sp, '^');
    	 if (iskyp) {
    		 rcmid.islynx=ss[4].startsWith("1");
    		 rcmid.lynxclassic=ss[4].startsWith("5");
    		 rcmid.cal3=ss[4].startsWith("3");
    	 } else {
			// Needed because countTokens returns 0 for a leading comma, which would drop the whole
			// list.
			for (int i=1;i<5;i++) {		//modify any leading commas for empty parameter field
				if (ss[i].startsWith(","))
					ss[i]=ss[i].substring(1);
			}
    	 }
    	 nt=countTokens(ss[1],',');  //# of zones
    	 if (nt > 0) {
    		 rzne = new String[nt];
    		 getTokens(nt, rzne, ss[1], ',');
    	 }
    	 nt=countTokens(ss[2],',');
    	 if (nt > 0) {
    		 rptn = new String[nt];
    		 getTokens(nt, rptn, ss[2], ',');
    	 }
    	 if (iskyp) {
    		 nt=countTokens(ss[3],',');  //# of devs
    		 if (nt > 0) {
    			 rdev = new String[nt];
    			 getTokens(nt, rdev, ss[3], ',');
    		 }
    	 } else {
    		 // Devices come from field 4 here but from field 3 with iskyp.
    		 nt=countTokens(ss[4],',');  //# of devs
    		 if (nt > 0) {
    			 rdev = new String[nt];
    			 getTokens(nt, rdev, ss[4], ',');
    		 }
    	 }

     }  //if expect 5 tokens
    }
}
