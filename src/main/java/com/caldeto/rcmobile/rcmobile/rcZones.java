/*
 * Lets the user pick a zone from a spinner and sends a "6" command for it, or "6#" from the quick
 * button, through rcmid.docmd, then closes. The list comes from rcutil.rzne, read as code and name
 * pairs and shown as "code name". The selected spinner index is kept in zpick, and the send step
 * takes the code back out of the shown text.
 */
package com.caldeto.rcmobile.rcmobile;

import static com.caldeto.rcmobile.rcmobile.Glob.*;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.caldeto.rcmobile.R;

import java.util.ArrayList;

public class rcZones extends Activity {

	Button btnback;
	Button btnbyp;
	Button btnquick;
	ArrayList<String>zlist; //string list
	ArrayAdapter<String> zadapter;
	private ArrayAdapter<CharSequence> znlarray;
	public Spinner znpick;
	/**
	 * zpick stays -1 until the spinner reports a selection, and the send handler returns while it
	 * is negative.
	 */
	int zpick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.rczones);
		
		btnback = (Button) findViewById(R.id.btnkback);
		btnbyp = (Button) findViewById(R.id.btnbyp);
		btnquick=(Button) findViewById(R.id.btnquick);

		zlist = new ArrayList<String>();
		zpick=-1;
		zadapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,zlist);
		znpick = (Spinner) findViewById(R.id.znpick);
		znpick.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				zpick=arg2;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		znlarray = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item);
		znlarray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		znpick.setAdapter(znlarray);

		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		} );
		btnquick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				rcmid.docmd("6#");
				finish();
			}
		} );
		btnbyp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				int n;
				if (zpick<0) return;
			    n=zpick;
				if (n>=0) {
			      	String s=(String) znlarray.getItem(n);
			    	// The code is the text before the first space. With cal3 "7" becomes "007" and
			    	// sends "6007"; without it "7" becomes "07" and sends "607". Codes already
			    	// three digits long, or two without cal3, are sent unchanged.
			    	String ss=s.substring(0,s.indexOf(" "));
			    	if (rcmid.cal3) {  //3 digits
			    		if (ss.length()==1) ss="00"+ss;
			    		else if (ss.length()==2) ss="0"+ss;
			    	} else { 			//2 digits
			    		if (ss.length()==1) ss="0"+ss;
			    	}
					rcmid.docmd("6"+ss);
					finish();
			      	}
			}
		} );
		// rzne is filled by rcutil.getlists during session setup; null leaves the spinner empty.
		addStrings(rcutil.rzne);   //0-zone code,1-zone name
	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfigure) {
		super.onConfigurationChanged(newConfigure);
	}
	
	public void addStrings(String[] pz) {  // add to arrayAdapter from pz string
		String s;
		if (pz==null) return;
		// Entries are read in pairs, so {"5","Front","12","Back"} gives the rows "5 Front" and "12
		// Back".
		for (int i=0; i<pz.length; i+=2) {
			s=pz[i]+" "+pz[i+1];
			znlarray.add(s);
		}
		znpick.setSelection(0);
	}
		

}
