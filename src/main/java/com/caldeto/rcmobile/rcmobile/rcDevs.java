/*
 * Lists devices as "number name" rows built from Glob.rcutil.rdev and lets the user tap one; the
 * on or off button then sends a switch command for that device through Glob.rcmid and closes the
 * screen. onCreate fills dlist through addStrings, the list's click listener stores the tapped row
 * in dpick, and doDev reads dpick and dlist to build the command, whose format depends on
 * Glob.rcmid.cal3.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.caldeto.rcmobile.R;

import java.util.ArrayList;

public class rcDevs extends Activity {
	Button				btncancel;
	Button				btnon;
	Button				btnoff;
	ListView			lstdevs;
	/**
	 * Index of the last tapped row in dlist; it stays -1 until a row is tapped.
	 */
	int					dpick;
	ArrayAdapter<String>	dadapter;
	ArrayList<String>	dlist;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
      	setRequestedOrientation(1);
        setContentView(R.layout.rcdevs2);

        btncancel = (Button)findViewById(R.id.btndcan);
        btnon = (Button)findViewById(R.id.btnon);
        btnoff = (Button)findViewById(R.id.btnoff);
        lstdevs = (ListView)findViewById(R.id.lstdevs);

    	dlist = new ArrayList<String>();

		dpick = -1;
        // The adapter reads straight from dlist, so the rows that addStrings adds below are the
        // rows shown, and a list position is a dlist index.
        dadapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,dlist);
		lstdevs.setAdapter(dadapter);
		lstdevs.setBackgroundColor(Color.BLACK);
		lstdevs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstdevs.setFocusableInTouchMode(true);

		lstdevs.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				dpick = position;
			}
		});

        btncancel.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
				finish();
            }
        });

        btnon.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		doDev(true);
            }
        });

        btnoff.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		doDev(false);
            }
        });

        addStrings(Glob.rcutil.rdev);
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfigure) 
	{ 
		super.onConfigurationChanged(newConfigure); 
	} 

	void doDev(boolean chkon)
	{
		int dp;
		String snd;
		String dsend;
		
		// With no row tapped, a list of exactly one device picks row 0 by itself; with zero or
		// several rows nothing is sent and the screen stays open.
		if((dp = dpick) < 0)
		{
			if(dlist.size() != 1)
			{
				return;
			}
			dp = 0;
		}
		snd = dlist.get(dp);
		// The device number is the text before the first space, which addStrings puts between
		// number and name.
		dsend = snd.substring(0,snd.indexOf(" "));
		// With cal3, the number is padded to two digits after "#70" and followed by 1 for on or 0
		// for off, e.g. "5" on gives "#70051*00*" and "12" off gives "#70120*00*"; a "*00" command
		// follows after 3 s.
		if(Glob.rcmid.cal3)
		{
			if(dsend.length() == 1)
			{
				snd = "#700" + dsend + (chkon ? "1" : "0") + "*00*";
			}
			else
			{
				snd = "#70" + dsend + (chkon ? "1" : "0") + "*00*";
			}
			Glob.rcmid.docmd(snd);
			try
			{ 
				Thread.sleep(3000);
			} 
			catch(Exception e){}
			Glob.rcmid.dopcmd("*00");
		}
		else
		{
			if(dsend.length() == 1)
			{
				// Adding a char to a String concatenates, so "5" becomes "05", giving "#705" for
				// on or "#805" for off.
				dsend = '0' + dsend;
			}
			if(chkon)
			{
				snd = "#7" + dsend;
				Glob.rcmid.docmd(snd);
			}
			else
			{
				snd = "#8" + dsend;
				Glob.rcmid.docmd(snd);
			}
			try
			{ 
				Thread.sleep(1000);
			} 
			catch(Exception e){}
		}
		finish();
	}
	
    /**
     * msg holds number/name pairs; when the second-to-last entry starts with "100", the last pair
     * is a mask, not a device. E.g. {"1","Door","2","Lamp","100","10"} gives l=2 and bypass "10",
     * so only "1 Door" is listed.
     */
    public void addStrings(String[] msg)
    {
    	int i;
    	int j;
    	int l;
    	
        if(msg != null)
        {
            l = msg.length;
            l = l / 2;
            j = 0;
            
            String bypass = "";
            if(msg[msg.length - 2].startsWith("100"))
            {
                bypass = msg[msg.length -1];
                l--;
            }
            for(i = 0 ; i < l ; i++)
            {
        		boolean doadd = true;
        		// when the last pair starts with "100", its value is a per-device mask;
        		// devices whose mask digit is '0' are not listed
        		if(bypass.length() > 0)
        		{
	        		int dev = Integer.parseInt(msg[j]);
	        		// Device numbers are 1-based positions in the mask string.
	        		if(bypass.charAt(dev - 1) == '0')
	        		{
	        			doadd = false;
	        		}
        		}
        		if(doadd)
        		{
	            	dlist.add(new String(msg[j] + " " + msg[j + 1]));
            	}
                // j moves on by a whole pair even when the device was skipped, so numbers and
                // names stay aligned.
                j += 2;
            }
		}
	}
}
