/*
 * Shows a remote keypad screen whose buttons each send one character through
 * Glob.rcmid.SendKeyData. showlynx copies status flags and text from Glob.rcap and Glob.rcmid into
 * the indicator labels and the two LED buttons. khandler lets code holding Glob.lnkey ask for the
 * keypad to be redrawn. Back and home keys are swallowed, so the screen closes only through the
 * back button or a menu item; both call Glob.doclose and then finish.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.location.view.LocationActivity;

public class lynxKeypad extends Activity { 
	/**
	 * Created in onCreate, so it is null before that point; only messages with arg1 equal to 8
	 * have any effect.
	 */
	public Handler khandler;
    TextView lynxnum,lynxalm,lynxaway,lynxinst,lynxstay,lynxfire,lynxlb,lynxchime,lynxbyp,lynxac,lynxtest,lynxflt,lblstat,lblname;
    Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn0,btnpnd,btnstar,awayled,rdyled;
    Button btnoff, btnaway, btnstay, btnaux,btnvideo,btnback;
    ImageButton btnfuncs;
    
    /**
     * Launched by the video button, and only while Glob.rcap.running is true.
     */
    public Intent vconn;
    /**
     * Launched by the function button, gated by Glob.rcap.deadcnt.
     */
    Intent uconn;

    
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Publishes this instance through Glob so that code outside the activity can reach
        // showlynx and khandler.
        Glob.lnkey = this;
        Glob.context = this;
    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.rclynx2);

		lynxnum=(TextView)findViewById(R.id.lynxnum);
		lynxalm=(TextView)findViewById(R.id.lynxalm);
		lynxaway=(TextView)findViewById(R.id.lynxaway);
		lynxinst=(TextView)findViewById(R.id.lynxinst);
		lynxstay=(TextView)findViewById(R.id.lynxstay);
		lynxfire=(TextView)findViewById(R.id.lynxfire);
		lynxlb=(TextView)findViewById(R.id.lynxlb);
		lynxchime=(TextView)findViewById(R.id.lynxchime);
		lynxbyp=(TextView)findViewById(R.id.lynxbyp);
		lynxac=(TextView)findViewById(R.id.lynxac);
		lynxtest=(TextView)findViewById(R.id.lynxtest);
		lynxflt=(TextView)findViewById(R.id.lynxflt);
		
		awayled=(Button)findViewById(R.id.lnawayled);
		rdyled=(Button)findViewById(R.id.lnrdyled);
		btn1  = (Button)findViewById(R.id.lnbtn1);
		btn2  = (Button)findViewById(R.id.lnbtn2);
		btn3  = (Button)findViewById(R.id.lnbtn3);
		btn4  = (Button)findViewById(R.id.lnbtn4);
		btn5  = (Button)findViewById(R.id.lnbtn5);
		btn6  = (Button)findViewById(R.id.lnbtn6);
		btn7  = (Button)findViewById(R.id.lnbtn7);
		btn8  = (Button)findViewById(R.id.lnbtn8);
		btn9  = (Button)findViewById(R.id.lnbtn9);
		btn0  = (Button)findViewById(R.id.lnbtn0);
		btnpnd = (Button)findViewById(R.id.lnbtnpnd);
		btnstar = (Button)findViewById(R.id.lnbtnstar);
		
		btnfuncs = (ImageButton)findViewById(R.id.lnbtnfunc);
		
		btnoff  = (Button)findViewById(R.id.lnbtna); 
		btnaway  = (Button)findViewById(R.id.lnbtnb);
		btnstay  = (Button)findViewById(R.id.lnbtnc);
		btnaux  = (Button)findViewById(R.id.lnbtnd);
		
		lblstat=(TextView)findViewById(R.id.lnlblstat);
		lblname=(TextView)findViewById(R.id.lnlblname);
		// Glob.rcmid.pname must already be set; rcActivate sets it only when the reply has more
		// than five fields.
		lblname.setText(Glob.rcmid.pname);
		
 		vconn = new Intent(this, LocationActivity.class);	
		
		Glob.rcmid.appdead = false;

		btnfuncs.setEnabled(true);
		uconn = new Intent(this, rcMacros.class);
		
		btnfuncs.setOnClickListener(new OnClickListener() {@Override
		    public void onClick(View v) {
		    	// Opens the macros screen only when deadcnt is positive, then zeroes it, so later
		    	// taps do nothing until deadcnt is raised again.
		    	if (Glob.rcap.deadcnt>0) {
		    		Glob.rcap.deadcnt=0;
		    		startActivity(uconn);
		    	}    	
	        }	
		});
		
		// Each keypad button sends exactly one character per tap; nothing is buffered here.
		btn1.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('1');
		}
		});
		btn2.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('2');
		}
		});
		btn3.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('3');
		}
		});
		btn4.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('4');
		}
		});
		btn5.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('5');
		}
		});
		btn6.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('6');
		}
		});
		btn7.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('7');
		}
		});
		btn8.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('8');
		}
		});
		btn9.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('9');
		}
		});
		btn0.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('0');
		}
		});
		btnpnd.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData((char)35);
		}
		});
		btnstar.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('*');
		}
		});
		// The four mode buttons send the letters 'A' to 'D' rather than digits.
		btnoff.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('A');
		}
		});
		btnaway.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('B');
		}
		});
		btnstay.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('C');
		}
		});
		btnaux.setOnClickListener(new OnClickListener() { @Override
		public void onClick(View v) {
			Glob.rcmid.SendKeyData('D');
		}
		});
		
		btnvideo = (Button)findViewById(R.id.btnlvideo);
		btnvideo.setOnClickListener(new OnClickListener() {@Override
		    public void onClick(View v) {
			    	if (Glob.rcap.running) {
						// Glob.vdid is cleared before the location screen starts.
						System.gc();
						Glob.vdid=false;
						startActivity(vconn);
			    	}
	        }
	    });
		// INVISIBLE hides the button but keeps its space in the layout, so the other controls do
		// not shift.
		if (!Glob.rconn.iscampan) btnvideo.setVisibility(View.INVISIBLE);
		
		btnback = (Button)findViewById(R.id.btnlback);
		btnback.setOnClickListener(new OnClickListener() {@Override
		    public void onClick(View v) {
		    	// Passes false, unlike the menu path, which sets Glob.frmactive to false and
		    	// passes true.
		    	Glob.doclose(false);
		    	finish();
 	        }	
		});
		
		// The no-argument Handler binds to the looper of the thread running onCreate, so
		// handleMessage runs on the UI thread.
		khandler = new Handler() {
		     @Override
		     public void handleMessage(Message msg){
		         // Any other arg1 value is ignored. postInvalidate only schedules a redraw, so
		         // calling it here is harmless.
		         if (msg.arg1==8) {
		        	 lynxKeypad.this.btn1.postInvalidate();
		        	 lynxKeypad.this.btn2.postInvalidate();
		        	 lynxKeypad.this.btn3.postInvalidate();
		        	 lynxKeypad.this.btn4.postInvalidate();
		        	 lynxKeypad.this.btn5.postInvalidate();
		        	 lynxKeypad.this.btn6.postInvalidate();
		        	 lynxKeypad.this.btn7.postInvalidate();
		        	 lynxKeypad.this.btn8.postInvalidate();
		        	 lynxKeypad.this.btn9.postInvalidate();
		        	 lynxKeypad.this.btn0.postInvalidate();
		        	 lynxKeypad.this.btnpnd.postInvalidate();
		        	 lynxKeypad.this.btnstar.postInvalidate();
		        	 lynxKeypad.this.btnfuncs.postInvalidate();
		        	 lynxKeypad.this.lblname.postInvalidate();
		     	}		
		     }
		};

    }
    	
	/**
	 * Calls setText and setVisibility, so it must run on the UI thread. Each indicator is visible
	 * exactly when its Glob.rcap flag is true; for example, laway set to false hides lynxaway.
	 */
	public void showlynx() { 
		lynxnum.setText(Glob.rcap.lynxnum);
		lynxaway.setVisibility( Glob.rcap.laway ? View.VISIBLE : View.INVISIBLE);
		lynxalm.setVisibility(	Glob.rcap.lalm ? View.VISIBLE : View.INVISIBLE);
		lynxstay.setVisibility( Glob.rcap.lstay ? View.VISIBLE : View.INVISIBLE);
		lynxfire.setVisibility( Glob.rcap.lfire ? View.VISIBLE : View.INVISIBLE);
		lynxinst.setVisibility( Glob.rcap.linst ? View.VISIBLE : View.INVISIBLE);
		lynxchime.setVisibility(Glob.rcap.lchime ? View.VISIBLE : View.INVISIBLE);
		lynxtest.setVisibility( Glob.rcap.ltest ? View.VISIBLE : View.INVISIBLE);
		lynxlb.setVisibility(	Glob.rcap.llobat ? View.VISIBLE : View.INVISIBLE);
		lynxac.setVisibility(	Glob.rcap.lac ? View.VISIBLE : View.INVISIBLE);
		lynxbyp.setVisibility(	Glob.rcap.lbyp ? View.VISIBLE : View.INVISIBLE);
		lynxflt.setVisibility( Glob.rcap.lflt ? View.VISIBLE : View.INVISIBLE);
		lblstat.setText(Glob.rcap.lblstat);
        
		// The LED is green only when rdycol is nonzero and not 0xBEBEBE. An rdycol of 0 or
		// 0xBEBEBE shows gray.
		if (Glob.rcmid.rdycol!=0xBEBEBE && Glob.rcmid.rdycol!=0) 
			rdyled.setBackgroundColor(Color.GREEN);
		else 
			rdyled.setBackgroundColor(Color.GRAY);
		// Uses the same rule on armcol, but a match shows red.
		if (Glob.rcmid.armcol!=0xBEBEBE && Glob.rcmid.armcol!=0) 
			awayled.setBackgroundColor(Color.RED);
		else 
			awayled.setBackgroundColor(Color.GRAY);
	
	}
	
	public boolean onCreateOptionsMenu(Menu menu){    
		super.onCreateOptionsMenu(menu);
		// In keypad-only mode the menu has a single item with group 1 and id 1; otherwise
		// Glob.makemenu fills it.
		if (Glob.rcmid.kyponly) 
			menu.add(1,1,0, "Exit");
		else
			Glob.makemenu(menu);
		return true;
	}	
	
	/**
	 * No layout is rebuilt here; portrait is locked in onCreate.
	 */
	public void onConfigurationChanged(Configuration newConfigure){
		  super.onConfigurationChanged(newConfigure);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Returning true consumes the back key, so the system does not finish the activity.
	    if (keyCode==KeyEvent.KEYCODE_BACK) return true;
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The selected item is never inspected: every choice, including Exit, closes the session and
	 * finishes.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
    	Glob.frmactive = false;
    	Glob.doclose(true);
		finish();
	    return true;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if (keyCode==KeyEvent.KEYCODE_BACK) return true;
		// Home is consumed as well on key up; back is consumed on both down and up.
		if (keyCode==KeyEvent.KEYCODE_HOME) return true;
	    return super.onKeyUp(keyCode, event);
	}
	
}
