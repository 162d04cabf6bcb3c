/*
 * This activity lists the user's locations after login and connects to the one the user picks.
 * onCreate builds the form, publishes itself and fresh rcMidlet/rcUtil objects through Glob,
 * copies the login values into PreferencesService and asks LocationService for the locations. The
 * listener callbacks, or pnlsinit, fill parallel arrays indexed by panel position and post arg1
 * codes to the handler, which changes the views on the thread that created it. The Connect button
 * copies the chosen position's entries into Glob.rcmid and opens the video, rcSys or rcKeypad
 * activity. Other threads use showstat, showerr, showsys and showcam to reach the UI through the
 * same handler.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.location.service.ILocationRetrieverServiceListener;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.location.view.LocationActivity;
import com.caldeto.rcmobile.main.service.PreferencesService;
import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.service.base.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class rcConnect extends Activity implements ILocationRetrieverServiceListener{

	public rcSession _rsess=null;


	Thread _rcgo;

	RadioButton r1,r2;
	protected static RadioGroup radgrp;

	boolean iscam, iscampan;

	TextView lblcode, lblstat, lblsel;
	TextView txtcode;
	public Spinner pnlpick;

	/**
	 * ppick is the spinner position, and every per-panel array below is read at that index. It
	 * starts at 0, so with no spinner event the first panel is used.
	 */
	public int apptype,ppick=0;
	public Credentials credentials;
	private PreferencesService preferencesService;
	private LocationService locationService;
	public String[] guids;
	public Handler handler;
	public String errmsg,mac,pname;

	/**
	 * doneop is a pending completion code that updateArrays acts on and then resets to -1. It is
	 * static, so every instance of this class shares it.
	 */
	static int doneop, parm;

	public Intent vconn; // launches the location / video activity
	Intent iconn; // launches the keypad activity

	Button btnconn;
	Button btnexit;

	ProgressBar pcbar;

	public int etype=0;

	/**
	 * The arrays on these two lines are parallel: index k in each describes the same panel.
	 * receivedLocationsSuccessfully or pnlsinit replaces all of them together.
	 */
	public String[] ecps, cmacs, cguids, cnames;

	public String[] macs, mpins,pnames, icodes,dtypes;

	Thread rcdt;

	public Thread _rcact;

	ArrayList<String> plist;
	ArrayAdapter<String> padapter;

	private ArrayAdapter<CharSequence> pnlarray;

	boolean showpnls,badconn,inprog;
	public boolean okexit;

	Context mu;
	public Thread _rcschd;
	public rcSched _schd=null;

	/**
	 * -1 means no operation is pending, and doop only records a new one in that state.
	 */
	public int theop=-1;
	
	/**
	 * Counts calls to startSys that find no connection. It is reset when the user presses Connect.
	 */
	public int secs=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.rconn2);

		btnconn=(Button) findViewById(R.id.btnconn);
		// 4 is View.INVISIBLE. The controls stay hidden until the handler gets code 1 or 8, which
		// shows them with 0 (View.VISIBLE).
		btnconn.setVisibility(4);
		pcbar = (ProgressBar) findViewById(R.id.pcbar);

		txtcode = (EditText) findViewById(R.id.txtcode);

		txtcode.setInputType(0x00000003);
		txtcode.setTransformationMethod(PasswordTransformationMethod.getInstance());
		txtcode.setVisibility(4);

		lblstat = (TextView) findViewById(R.id.lblstat);

		lblstat.setText("");

		lblcode = (TextView) findViewById(R.id.lblcode);
		lblcode.setVisibility(4);

		lblsel = (TextView) findViewById(R.id.lblmyym);
		lblsel.setVisibility(4);

		Glob.context=this;
		mu=this;

		plist = new ArrayList<String>();
		padapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, plist);

		iconn= new Intent(this, rcKeypad.class);
		vconn= new Intent(this, LocationActivity.class);
		Glob.syconn = new Intent(this, rcSys.class);

		Glob.rcap = new rcApplet();
		Glob.rcap.rcm=Glob.rcmid;


		btnconn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Every entry is read at ppick, so the arrays must already be filled; until then
				// the button is invisible and disabled.
				secs=0;
				Glob.rcmid.txtcode = txtcode.getText().toString();
				Glob.rcmid.txtpin = rcLogin.gtxtpin;
				Glob.rcmid.mac = macs[ppick];
				mac = macs[ppick];
				Glob.rcmid.guid = guids[ppick];
				Glob.rcmid.ecp = ecps[ppick];
				Glob.rcmid.mpin = mpins[ppick];
				// A user-code entry starting with "0" sets iscode; a device type starting with "1"
				// marks a camera.
				Glob.rcmid.iscode = icodes[ppick].startsWith("0");
				Glob.rcmid.pname = pnames[ppick];
				iscam = dtypes[ppick].startsWith("1");
				
				Glob.locpos=ppick;

				// connvid opens the video activity itself when it returns true. In that case no
				// user code is needed.
				if (connvid())
				{
					// video activity already launched
				}
				else
				{
					// Only the length is checked. For example, "123" gives the error dialog and
					// "1234" proceeds.
					if (Glob.rcmid.txtcode.length() != 4) {
						AlertDialog.Builder ld = new AlertDialog.Builder(view.getContext());
						ld.setTitle("Error");
						ld.setMessage("4-Digit User Code");
						ld.setPositiveButton(android.R.string.ok, null);
						ld.show();

					} else {
						Glob.rcap.StatusLine1="";
						Glob.rcap.StatusLine2="";


						Glob.rcap.password=Glob.rcmid.txtcode;
						// For app type 1, a session and its thread are created here but not
						// started. dosys starts them later, so it depends on this branch having
						// run first.
						if (Glob.apptype==1) {

							Glob.pnltabEnabled=false;
							_rsess = new rcSession();
							_rcgo = new Thread(_rsess);

							Glob.rcap.ecpaddr=Integer.parseInt(ecps[ppick]);
							Glob.rcap.password=Glob.rcmid.txtcode;

							startActivity(Glob.syconn); //rcSys
						}
						else {
							startActivity(iconn); //rcKeypad
						}
						// Outside SNAP mode this screen closes once the next activity starts. In
						// SNAP mode it stays on the back stack.
						if (Glob.SNAP == false) {
							rcConnect.this.finish();
						}
					}
				}
			}
		});


		btnconn.setEnabled(false);

		radgrp = (RadioGroup) findViewById(R.id.radgroup);
		r1 = (RadioButton) findViewById(R.id.optkyp);
		r1.setChecked(true);
		r2 = (RadioButton) findViewById(R.id.optvid);
		radgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The code field only applies to the keypad choice, so selecting the video option
				// hides it.
				if (r2.isChecked()) {
					txtcode.setVisibility(4);
					lblcode.setVisibility(4);
				}
				else
				{
					txtcode.setVisibility(0);
					lblcode.setVisibility(0);
				}
			}

		});
		radgrp.setVisibility(4);


		pnlpick=(Spinner) findViewById(R.id.pnlpick);

		pnlpick.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ppick=position;
				radgrp.setVisibility(4);
				// Only SNAP mode changes the form per device. Type "3" offers the keypad/video
				// choice, and type "1" hides the code field because a camera needs no code.
				if (Glob.SNAP)
				{
					iscam = dtypes[position].startsWith("1");
					iscampan= dtypes[position].startsWith("3");

					if (iscampan) radgrp.setVisibility(0);


					txtcode.setVisibility(0);
					lblcode.setVisibility(0);
					if (iscam) {
						txtcode.setVisibility(4);
						lblcode.setVisibility(4);
					}
				}	//SNAP
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		pnlarray=new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item);
		pnlarray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pnlpick.setAdapter(pnlarray);
		pnlpick.setVisibility(4);

		inprog=true;
		badconn=false;

		Glob.rcmid= new rcMidlet();
		Glob.rcap.rcm=Glob.rcmid;
		Glob.rcutil=new rcUtil();
		Glob.rconn=this;

		okexit=false;

		SharedPreferences sharedPreferences = getSharedPreferences(
				"CaldeToPreferences", Context.MODE_PRIVATE);

		preferencesService = ServiceFactory.getPreferencesService();
		preferencesService.setSharedPreferences(sharedPreferences);
		// The saved PIN and location MAC are cleared before the current login's values are written
		// below.
		preferencesService.clearProperty(PreferencesService.PIN);
		preferencesService.clearProperty(PreferencesService.LOCATION_MAC);

		locationService=ServiceFactory.getLocationService();

		locationService.addLocationListener(this);

		preferencesService.setActivationCode(rcLogin.gtxtact);
		preferencesService.setPhoneNumber(rcLogin.gtxtpho);
		preferencesService.setPin(rcLogin.gtxtpin);

		Credentials credentials = preferencesService.getPreferences().getCredentials();
		credentials.setPin(rcLogin.gtxtpin);
		locationService.setCredentials(credentials);
		// The result arrives through receivedLocationsSuccessfully or receivedLocationsWithError
		// on this object, which was registered above.
		locationService.retrieveLocations(credentials);

		// Each message first hides the progress bar and locks the screen to portrait. Then arg1
		// selects the action: 8 restores ppick, 1 fills the list, 2 shows errmsg, 6 shows the
		// error dialog, 3 opens video, 4 refreshes the system screen, and 5 reports a lost link.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				pcbar.setEnabled(false);
				pcbar.setVisibility(4);
				setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

				if (msg.arg1 == 8) {
					btnconn.setVisibility(0);
					txtcode.setVisibility(0);
					lblcode.setVisibility(0);
					lblsel.setVisibility(0);
					pnlpick.setVisibility(0);
					
					// This branch shows the form again and keeps the current choice instead of
					// resetting to the first entry.
					iscampan= dtypes[ppick].startsWith("3");

					if (iscampan) radgrp.setVisibility(0);
					
					pnlpick.setSelection(ppick);
					
					lblstat.setText("");

				}

				else if (msg.arg1 == 1) {
					btnconn.setVisibility(0);
					txtcode.setVisibility(0);
					lblcode.setVisibility(0);
					lblsel.setVisibility(0);
					pnlpick.setVisibility(0);
					if (Glob.SNAP)
					{
						iscampan= dtypes.length > 0 && dtypes[0].startsWith("3");
						if (iscampan) radgrp.setVisibility(0);
					}
					// With no panel there is nothing to connect to.
					btnconn.setEnabled(pnames.length > 0);

					// preset panel list
					if (pnames.length != pnlarray.getCount()) {
						for (int j = 0; j < pnames.length; j++) {
							pnlarray.add(pnames[j]);

						}

						pnlpick.setSelection(0);
						lblstat.setText("");

					}
				} else if (msg.arg1 == 2) {
					lblstat.setText(errmsg);

				} else if (msg.arg1 == 6) {

					showerr(false);

				} else if (msg.arg1 == 3) {

					Glob.vdid=false;
					Glob.camstop=false;

					startActivity(vconn);

				} else if (msg.arg1 == 4) {
					Glob.rconn.startSys();
				}

				else if (msg.arg1 == 5) {
					mu = Glob.context;
					AlertDialog.Builder ad = new AlertDialog.Builder(mu);


					ad.setTitle("Network Error");
					ad.setMessage("Communication to Panel Stopped. Please Close or Disconnect.");
					ad.setPositiveButton("OK", null);
					ad.show();
				}

			}
		};


	}	//on create

	/**
	 * The session thread must have been created by the Connect handler for app type 1. Any
	 * exception, including one from starting a thread a second time, is discarded.
	 */
	public void dosys()
	{
		try	{

			_rcgo.start();

			// The rcSched runnable runs on its own thread next to the session thread.
			_schd=new rcSched();
			_rcschd = new Thread(_schd);
			_rcschd.start();

		} catch (Exception e) {}

	}



	/**
	 * Rebuilds every per-panel array at the size of the returned list. For example, 3 locations
	 * give arrays of length 3, with index j taken from locations.get(j).
	 */
	public void receivedLocationsSuccessfully(List<Location> locations) {
		int n = locations.size();

		macs = new String[n];
		guids = new String[n];
		ecps = new String[n];
		mpins = new String[n];
		icodes = new String[n];
		pnames = new String[n];
		dtypes = new String[n];

		for (int j=0; j < n; j++) {
			Location l= locations.get(j);

			macs[j]=l.getMac();
			guids[j]=l.getGuid();
			ecps[j]=l.getEcp();
			mpins[j]=l.getPin();
			icodes[j]=l.getUCode();
			pnames[j]=l.getLocationName();
			dtypes[j]=l.getLocationFunctionality();
		}

		//default to first, when there is one
		if (n > 0) {
		// With no locations, Glob.rcmid keeps its earlier values and showpnls becomes false.
		Glob.rcmid.mac=macs[0];
		Glob.rcmid.guid=guids[0];
		Glob.rcmid.ecp=ecps[0];
		Glob.rcmid.mpin=mpins[0];
		Glob.rcmid.iscode=icodes[0].startsWith("0");
		Glob.rcmid.pname=pnames[0];
		}

		Glob.rconn.showpnls=(n>0);
		// The login activity is closed only once locations have been received.
		Glob.rclog.finish();


        locationService.setCachedLocations(locations);

		// Code 1 makes the handler show the form and fill the spinner on its own thread.
		Message m=new Message();
		m.arg1=1;
		handler.sendMessage(m);

	}

	public void receivedLocationsWithError(
			SoapServiceResponse soapServiceResponse) {

		String resultData = soapServiceResponse.getResultData();
		// An empty or null result falls back to a generic authentication message from resources.
		if (null == resultData || "".equals(resultData)) {
			resultData =
			getString(com.caldeto.rcmobile.R.string.authentication_error_verify_connection);
		}

		// When both login fields hold these fixed values, an rcActivate runnable runs on a new
		// thread instead of showing the error.
		if (rcLogin.gtxtact.equals("11111111") && rcLogin.gtxtpho.equals("2222222222"))
		{
			rcActivate _ract = new rcActivate(); ;
			rcdt = new Thread(_ract);
			rcdt.start();
		}
		else
		{
			Log.e("CaldeTo", resultData);
			// etype 0 selects the "Invalid PIN" dialog, whose OK button closes this screen.
			Glob.rconn.etype=0;
			Glob.rconn.showerr(true);
		}
	}

	public void onConfigurationChanged(Configuration newConfigure)
	{
		super.onConfigurationChanged(newConfigure);
	}

	/**
	 * Returns true after opening the video activity, either for a camera device or, in SNAP mode,
	 * when the video option is checked. False tells the caller to continue with the keypad or
	 * system path.
	 */
	boolean connvid()
	{

		Glob.context=this;

		if (iscam)
		{

			getVid(Glob.rcmid.mac);
			return true;
		}	//real camera
		else
		{
			if (Glob.SNAP){


				if (r2.isChecked())
				{
					getVid(Glob.rcmid.mac);
					return true;
				}	//camera choice
				else
				{
					return false;
				} //keypad choice

			}
			else
				return false;
		}
	}	//check for video

	/**
	 * Can be called from any thread: the text is stored in errmsg and code 2 makes the handler
	 * show it.
	 */
	public void showstat(String cs)
	{
		errmsg=cs;
		Message m=new Message();
		m.arg1=2;
		handler.sendMessage(m);
	}		// shown on the status line via the handler

	/**
	 * With true, the call only posts code 6, and the handler calls back with false on its own
	 * thread. With false, the dialog is built from etype: 0 is an invalid PIN, 1 a network retry,
	 * 2 a camera error and 3 a connection error using errmsg. Any other value shows a dialog with
	 * no title.
	 */
	public void showerr(boolean bt)
	{
		if (bt)
		{
			Message m=new Message();
			m.arg1=6;
			handler.sendMessage(m);
			//called from some other thread
		}
		else
		{
			mu =Glob.context;
			AlertDialog.Builder ad = new AlertDialog.Builder(mu);
			if (etype==0)
			{
				ad.setTitle("Error");
				ad.setMessage("Invalid PIN");
				ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which2)
					{ Glob.rconn.finish();
					}
				});
			}
			if (etype==2)
			{
				ad.setTitle("Camera Error");
				ad.setMessage("Camera server not accessible.");
				ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which2)
					{
					}
				});
			}
			if (etype==3)
			{
				// The system screen's progress bar and status are cleared only when that screen
				// exists.
				if (Glob.rcsys != null)
					{
							Glob.rcsys.pbar.setEnabled(false);
							Glob.rcsys.pbar.setVisibility(4);
							Glob.rcsys.lblstat.setText("");
					}
				ad.setTitle("Connection Error");
				ad.setMessage(errmsg);

				ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which2)
					{
					}
				});
			}
			
			if (etype==1)
			{
				ad.setTitle("Network Error");
				ad.setMessage("Failed to launch application due to network error. Retry when you are in a mobile network or wi-fi area.");
				ad.setPositiveButton("Retry", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which2)
					{

						// Retry resets the progress flags and requests the locations again with
						// the stored credentials. The progress bar stays visible until the handler
						// receives the next message.
						inprog=true;
						okexit=false;
						badconn=false;

						Credentials credentials = preferencesService.getPreferences().getCredentials();
						locationService.retrieveLocations(credentials);
						pcbar.setEnabled(true);
						pcbar.setVisibility(0);
					}

				});
				ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which2) {
						Glob.rconn.finish();
					}

				});
			}
			ad.show();
			// Set after any dialog shown by this branch.
			Glob.rconn.okexit=true;
		}
	}

	/**
	 * true posts code 4, which runs startSys; false posts code 5, the lost-communication dialog.
	 */
	public void showsys(boolean b)
	{

		Message m=new Message();
		if (b==false) m.arg1=5;
		else m.arg1=4;
		handler.sendMessage(m);
	}

	public void getVid(String ym2)
	{
		Glob.vdid=false;
		Glob.camstop=false;

		startActivity(vconn);
	}


	/**
	 * panels holds six strings per panel, so n = ct/6. The first string of each group carries a
	 * 12-character MAC followed by the device type. With ct=12, n=2 and j takes 0 and 6, because
	 * the loop stops at j=12, which is not below 10.
	 */
	public void pnlsinit(int ct, String[] panels)
	{

		int j,k,n;
		n=ct/6;

		macs=new String[n];
		guids=new String[n];
		ecps=new String[n];
		mpins=new String[n];
		icodes=new String[n];
		pnames=new String[n];
		dtypes=new String[n];

		for (j=0,k=0; j < ct-2; j +=6, k++)
		{
			macs[k] = panels[j].substring(0,12);
			guids[k]=panels[j+1];
			ecps[k]=panels[j+2];
			mpins[k]=panels[j+3];
			icodes[k]=panels[j+4];
			pnames[k]=panels[j+5];

			dtypes[k]=panels[j].substring(12);
		}

		Message m=new Message();
		m.arg1=1;
		handler.sendMessage(m);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// The item's id is Menu.NONE, which is 0, so it matches case 0 below.
		menu.add(0, Menu.NONE, 0, "Exit");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem i)
	{
		switch (i.getItemId())
		{
		case 0:
			finish();

			break;


		default:
			break;
		}

		return false;
	}

	public void showcam() {
		Message m = new Message();
		m.arg1 = 3;
		handler.sendMessage(m);

	}  // uses the handler to launch the video activity




	/**
	 * Calls are ignored unless connected, and a new operation is recorded only while theop is -1.
	 * Ops 20 and 21 copy the parameter into evtfilt, op 30 into znptn, and every recorded op
	 * disables the panel tab.
	 */
	public void doop(int op, int parm0) {
		if (!Glob.rcap.connected) return;
		if (theop == -1) {
			theop = op;
			parm = parm0;
			
			if (op==20||op==21) Glob.rcap.evtfilt=parm;
			if (op==30) Glob.rcap.znptn=parm;
			Glob.pnltabEnabled=false;
		}
	}

	/**
	 * While not connected, each call only counts. On the 90th call the system screen's progress
	 * bar is hidden and the count restarts.
	 */
	public void startSys() {

		if (!Glob.rcap.connected) 
		{ 
			secs++;
			if (secs>=90)
			{
				Glob.rcsys.pbar.setVisibility(4);
				secs=0;
			}
			return; 
		}
		// Status is pushed only while the form is active and the applet is running. The first such
		// pass also ends the system screen's connect progress.
		if (Glob.frmactive && Glob.rcap.running) {

			if (Glob.rcsys.doconn) {
				Glob.rcsys.doconn=false;
				Glob.rcsys.showprog(false);
			}

			if (Glob.rcmid.islynx) {
				if (Glob.lnkey != null) {

					Glob.lnkey.showlynx();
				}
			} else if (Glob.rcmid.lynxclassic) {
				if (Glob.lckey != null) {

					Glob.lckey.txtstat1.setText(Glob.rcap.StatusLine1);
					Glob.lckey.txtstat2.setText(Glob.rcap.StatusLine2);
					// The colour value shown, or zero, draws the LED grey; any other value lights
					// it.
					if (Glob.rcmid.rdycol == 0x00bebebe || Glob.rcmid.rdycol==0) {Glob.lckey.rdyled.setBackgroundColor(0xFF888888);}
					else {Glob.lckey.rdyled.setBackgroundColor(0xFF00FF00);}
					if (Glob.rcmid.armcol == 0x00bebebe || Glob.rcmid.armcol==0) {Glob.lckey.awayled.setBackgroundColor(0xFF888888);}
					else {Glob.lckey.awayled.setBackgroundColor(0xFFFF0000);}
				}
			} else {
				if (Glob.pnlselect == 4 || Glob.rcmid.kyponly || Glob.rcap.kyponly) {
					// The keypad or its status view may not exist yet, and in that case this pass
					// is skipped.
					if (Glob.rckey==null) return;
					if (Glob.rckey.txtstat1==null) return;
					Glob.rckey.txtstat1.setText(Glob.rcap.StatusLine1);
					Glob.rckey.txtstat2.setText(Glob.rcap.StatusLine2);
					if (Glob.rcmid.rdycol == 0x00bebebe || Glob.rcmid.rdycol==0) {Glob.rckey.rdyled.setBackgroundColor(0xFF888888);}
					else {Glob.rckey.rdyled.setBackgroundColor(0xFF00FF00);}
					if (Glob.rcmid.armcol == 0x00bebebe || Glob.rcmid.armcol==0) {Glob.rckey.awayled.setBackgroundColor(0xFF888888);}
					else {Glob.rckey.awayled.setBackgroundColor(0xFFFF0000);}
				}
				int index = Glob.pnlselect;
				Glob.rconn.updateArrays();
			}
		}
	}

	/**
	 * Asks for garbage collection and otherwise ignores the uncaught throwable.
	 */
	class diehandle implements Thread.UncaughtExceptionHandler {
		public void uncaughtException(Thread t, Throwable e) {
			System.gc();
		}
	}

	public void updateArrays() {

		// Runs only while the form is active and a code is pending. Code 100 hides the system
		// screen's progress, and any code is then cleared to -1.
		if (doneop >= 0 && (Glob.frmactive))
		{
		try {
			switch (doneop) {

			case 100: Glob.rcsys.showprog(false); break;

			}
		} catch (Exception e) {
		}
		doneop = -1;
	}
	}
	
	/**
	 * lastpanel is one-based. For example, tab 2 stores 3 and requests op 40. Tab 0 also points
	 * Glob.context at the system screen, and tabs above 3 point it at the keypad.
	 */
	public void pnltab_SelectedIndexChanged(int pnlselect)
	{
		if (!Glob.rcap.connected) return;
			Glob.rcap.cleardead();
			Glob.rcap.lastpanel=pnlselect+1;
			Glob.pnlselect=pnlselect;
			if (pnlselect == 0) { doop(100,0); Glob.context=Glob.rcsys;  }
			else if (pnlselect == 1) { doop(30,1); }
			else if (pnlselect == 2) { doop(40,0); }
			else if (pnlselect == 3) { doop(20,1); }
			else {
				Glob.context=Glob.rckey;
			} 
	
		
	}


}
