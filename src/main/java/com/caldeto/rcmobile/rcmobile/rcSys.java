/*
 * Activity that shows connection progress for one panel and hands off to a keypad screen. onCreate
 * registers itself in the globals rcsys and context, builds intents for three keypad screens and
 * shows the progress bar. It then starts the connection with rconn.dosys and creates handler. The
 * handler acts only on arg1 2, the time-out posted by rcSched, by showing the time-out text and
 * hiding the bar. showprog(false) ends progress and, for Lynx, classic or keypad-only panels,
 * opens the matching keypad and finishes this activity.
 */
package com.caldeto.rcmobile.rcmobile;

import static com.caldeto.rcmobile.rcmobile.Glob.*;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldeto.rcmobile.R;

public class rcSys extends Activity {

	public Handler handler;
	public TextView lblstat;
	public TextView lblss;
	public TextView lblss1;

	public TextView lblptnstat;
	public TextView lblpowstat;
	public TextView lblbatstat;
	public TextView lblsysstat;
	public TextView lblaa1;
	public TextView lblznstat;
	public TextView lblzz1;

	public ImageView imgsys;
	public ImageView imgpow;
	public ImageView imgbat;
	public TextView lblbtnsback;

	int ppick;
	int apick;
	public ImageView imgptn;

	Button btnback;
	Button btnarm;
	Button btndisarm;
	Button btnvideo;
	Button btngoto;
	Button btnarmall;
	Button btndisarmall;

	public ProgressBar pbar;
	public boolean aall,doconn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rcSched posts its time-out through rcsys.handler, so this instance must be registered
		// before the connection starts.
		rcsys = this;
		context = this;
		
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ppick=1;
		apick=1;
		setContentView(R.layout.rcsys2);
		
		lblstat = (TextView) findViewById(R.id.lblsstat);   //status display
		lblss = (TextView) findViewById(R.id.lblss); 
		pbar = (ProgressBar) findViewById(R.id.psbar);
		
		kconn = new Intent(this, rcKeypad.class);
		lckconn = new Intent(this, classicKeypad.class); 
		lnkconn= new Intent(this, lynxKeypad.class);
		
		doconn=false;
		showprog(true);
		setTitle(title+"System");
		lblss.setText(rcmid.pname);  //panel name

		btnback = (Button) findViewById(R.id.btnsback);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				doclose(false);
				finish();  ///switch back to caller context
			}
		} );
		frmactive = true; 
		lblstat.setText("Connecting...");
		// handler is assigned only after this call, so code that posts through rcsys.handler needs
		// it set by then.
		rconn.dosys();

		handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				// arg1 1 and 3 are accepted but change nothing, including the 3 that showerr
				// posts.
				if ((m.arg1 == 1)) {  ///normal status
				}   //m.arg1==1
				else if ((m.arg1 == 2)) {  //error
					lblstat.setText("Time-out. No Connection");
					pbar.setVisibility(View.INVISIBLE);
				}
				else if ((m.arg1 == 3)) {  //error
				}

			}  //handlemessage
		};   //handler
	}
	public void showerr() {  //show error
		Message m=new Message();
		m.arg1=3;
		handler.sendMessage(m);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfigure) {
		super.onConfigurationChanged(newConfigure);
	}
	void showarm(View v) {}
	void showgoto(View v) {}
	
	@Override
	public boolean onKeyUp(int kc,KeyEvent ke) {
		// 4 and 3 are the Android back and home key codes; returning true consumes them, so the
		// on-screen back button is the way out.
		if (kc == 4) return true;
		if (kc == 3) return true;
		return super.onKeyUp(kc,ke);
	}
	@Override
	public boolean onKeyDown(int kc,KeyEvent ke) {
		if (kc == 4) return true;
		if (kc == 3) return true;
		return super.onKeyDown(kc,ke);
	}

	@Override
	protected void onActivityResult(int rc, int resultCode,Intent data) {
		// Any return from a started activity finishes this one, whatever the result code.
		finish();
	}
	
	// MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Keypad-only panels get just an Exit item; every selection is consumed without action.
		if (!rcmid.kyponly)
			makemenu(menu);
		else
			menu.add(Menu.FIRST, Menu.FIRST, 0, "Exit");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
//PROGRESS ************************************************
	
	 public void showprog(boolean y) {
		pbar.setEnabled(y);
	
		if (y) pbar.setVisibility(View.VISIBLE);
		else {  //termination
			pbar.setVisibility(View.INVISIBLE);
			// rcap.kyponly alone passes this test, but then none of the three branches starts a
			// keypad and the activity still finishes. Classic is checked before Lynx, so it wins
			// when both flags are set.
			if ((rcmid.islynx)||(rcmid.lynxclassic)||(rcmid.kyponly)||(rcap.kyponly)) {
				if (rcmid.lynxclassic)
					this.startActivityIfNeeded(lckconn,-1);
				else if (rcmid.islynx)
					this.startActivityIfNeeded(lnkconn,-1);
				else if (rcmid.kyponly)
					this.startActivityIfNeeded(kconn,-1);
				
				finish();  //terminate 1st level
			}
		}
	
	 }
	 
}
