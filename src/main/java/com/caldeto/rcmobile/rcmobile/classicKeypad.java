/*
 * Shows the classic keypad: each button sends one character to the panel through
 * Glob.rcmid.SendKeyData, and extra buttons open macros, video, or close the session. The activity
 * stores itself in Glob.lckey so code on other threads can post messages to khandler, which then
 * redraws the buttons or copies status text and LED states from Glob.rcmid. The system back key is
 * swallowed, so the screen is left only through the back button or the Exit menu item.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

///////////////////////////////////////////////////////////////
//
// This form is the classic keypad.
// 
///////////////////////////////////////////////////////////////
public class classicKeypad extends Activity {
    /**
     * Bound to their views in onCreate and used by the handler after that.
     */
    TextView            txtstat1;
    TextView            txtstat2;
    TextView            lblstat;
    TextView			lblname;
    Button				awayled;
    Button				rdyled;
    Button				btn1;
    Button				btn2;
    Button				btn3;
    Button				btn4;
    Button				btn5;
    Button				btn6;
    Button				btn7;
    Button				btn8;
    Button				btn9;
    Button				btn0;
    Button				btnpnd;
    Button				btnstar;
    ImageButton			btnfuncs;
    Button				btnoff;
    Button				btnaway;
    Button				btnstay;
    Button				btnaux;
    Button				btnvideo;
    Button				btnback;
    /**
     * Public so code that reaches this activity through Glob.lckey can post to it; the message's
     * arg1 chooses what is refreshed.
     */
    public Handler		khandler;
    Intent 				uconn;
    public Intent 		vconn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered before any view is set up, so code that reaches Glob.lckey can find this
        // instance as soon as onCreate starts.
        Glob.lckey = this;
        Glob.context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.rclynxclassic2);

        txtstat1 = (TextView)findViewById(R.id.lcstatline1);
        txtstat2 = (TextView)findViewById(R.id.lcstatline2);
        awayled = (Button)findViewById(R.id.lcawayled);
        rdyled = (Button)findViewById(R.id.lcrdyled);
        btn1 = (Button)findViewById(R.id.lcbtn1);
        btn2 = (Button)findViewById(R.id.lcbtn2);
        btn3 = (Button)findViewById(R.id.lcbtn3);
        btn4 = (Button)findViewById(R.id.lcbtn4);
        btn5 = (Button)findViewById(R.id.lcbtn5);
        btn6 = (Button)findViewById(R.id.lcbtn6);
        btn7 = (Button)findViewById(R.id.lcbtn7);
        btn8 = (Button)findViewById(R.id.lcbtn8);
        btn9 = (Button)findViewById(R.id.lcbtn9);
        btn0 = (Button)findViewById(R.id.lcbtn0);
        btnpnd = (Button)findViewById(R.id.lcbtnpnd);
        btnstar = (Button)findViewById(R.id.lcbtnstar);
        btnfuncs = (ImageButton)findViewById(R.id.lcbtnfunc);
        btnoff = (Button)findViewById(R.id.lcbtna);
        btnaway = (Button)findViewById(R.id.lcbtnb);
        btnstay = (Button)findViewById(R.id.lcbtnc);
        btnaux = (Button)findViewById(R.id.lcbtnd);
        lblstat = (TextView)findViewById(R.id.lclblstat);
        lblname = (TextView)findViewById(R.id.lclblname);
        // Needs Glob.rcmid already set; a null there throws before any listener is installed.
        lblname.setText(Glob.rcmid.pname);

        vconn = new Intent(this,LocationActivity.class);
        // Cleared so the handler does not hide the functions button until rcmid reports appdead
        // again.
        Glob.rcmid.appdead = false;
        btnfuncs.setEnabled(true);
        
        uconn = new Intent(this,rcMacros.class);
        btnfuncs.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// Macros open only while deadcnt is above zero, and the count is zeroed first, so
            	// a second tap does nothing until something else raises deadcnt again.
            	if (Glob.rcap.deadcnt > 0) {
	            	Glob.rcap.deadcnt = 0;
	                startActivity(uconn);
            	}
            }
        });
        btn1.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// Each digit key sends its own character, e.g. button 1 sends '1'.
            	Glob.rcmid.SendKeyData('1');            	
            }
        });	
        btn2.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('2');            	
            }
        });	
        btn3.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('3');            	
            }
        });	
        btn4.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('4');            	
            }
        });	
        btn5.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('5');            	
            }
        });	
        btn6.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('6');            	
            }
        });	
        btn7.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('7');            	
            }
        });	
        btn8.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('8');            	
            }
        });	
        btn9.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('9');            	
            }
        });	
        btn0.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('0');            	
            }
        });	
        btnpnd.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('#');            	
            }
        });	
        btnstar.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('*');            	
            }
        });	
        btnoff.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// The four lettered keys, off, away, stay and aux, send 'A', 'B', 'C' and 'D' in
            	// that order.
            	Glob.rcmid.SendKeyData('A');            	
            }
        });	
        btnaway.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('B');            	
            }
        });	
        btnstay.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('C');            	
            }
        });	
        btnaux.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.rcmid.SendKeyData('D');            	
            }
        });
        btnvideo = (Button)findViewById(R.id.btnlcvideo);
        btnvideo.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// The video screen opens only while rcap is running; vdid is cleared first so that
            	// screen starts with it false.
            	if (Glob.rcap.running) {
            		System.gc();
            		Glob.vdid = false;
            		startActivity(vconn);
            	}
            }
        });	
        // Hidden rather than removed, so the layout keeps the button's space when the panel has no
        // cameras.
        if (!Glob.rconn.iscampan)
        	btnvideo.setVisibility(Button.INVISIBLE);
      
        btnback = (Button)findViewById(R.id.btnlcback);
        // Closing with bye false keeps the connection activity alive.
        btnback.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	Glob.doclose(false);
            	// Finishes this screen after the session flags are reset; bye false keeps rconn
            	// running.
            	finish();
            }
        });	
        
        /////////////////////////////////////////////////
        // Setup the handler
        /////////////////////////////////////////////////
        khandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		// The code is read from arg1, not from what; 8 only redraws, and any other value
        		// refreshes the status.
        		int what = msg.arg1;
        		if (what == 8) {
        			// Only marks the views for redraw; no text or color changes here.
        			btn1.postInvalidate();
        			btn2.postInvalidate();
        			btn3.postInvalidate();
        			btn4.postInvalidate();
        			btn5.postInvalidate();
        			btn6.postInvalidate();
        			btn7.postInvalidate();
        			btn8.postInvalidate();
        			btn9.postInvalidate();
        			btn0.postInvalidate();
        			btnpnd.postInvalidate();
        			btnstar.postInvalidate();
        			btnfuncs.postInvalidate();
        			lblname.postInvalidate();
        		}
        		else {
        			// Copies rcmid's status strings as they stand at the time the message is
        			// handled.
        			txtstat1.setText(Glob.rcmid.statline1);
        			txtstat2.setText(Glob.rcmid.statline2);
        			lblstat.setText(Glob.rcmid.lblstat);
        			// Either of the two listed values means off and shows gray; any other, e.g.
        			// 0x0000FF00, lights the ready LED green.
        			if (Glob.rcmid.rdycol == 0x00BEBEBE || Glob.rcmid.rdycol == 0)
        				rdyled.setBackgroundColor(Color.GRAY);
        			else
        				rdyled.setBackgroundColor(Color.GREEN);
        			// Same test for the armed LED, which turns red instead of green.
        			if (Glob.rcmid.armcol == 0x00BEBEBE || Glob.rcmid.armcol == 0)
        				awayled.setBackgroundColor(Color.GRAY);
        			else
        				awayled.setBackgroundColor(Color.RED);
        			// Only enables the button; nothing in this handler disables it again.
        			if (Glob.rcmid.datastart)
        				btnfuncs.setEnabled(true);
        			// Once hidden, nothing in this class makes the button visible again.
        			if (Glob.rcmid.appdead)
        				btnfuncs.setVisibility(ImageButton.INVISIBLE);
        		}
        	}
        };

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Keypad-only mode gets a single Exit item with group 1 and id 1; otherwise makemenu adds
    	// none, yet true still shows the empty menu.
    	if (Glob.rcmid.kyponly) {
    		menu.add(1, 1, 0, "Exit");
    	}
    	else {
    		Glob.makemenu(menu);
    	}
    	
    	return true;
    }
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfigure){
        super.onConfigurationChanged(newConfigure);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Consuming the back key stops the system from closing the keypad, so the session ends
    	// only through the back button or the menu.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    		return true;
    	else
    		return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Runs for any menu item, since the item's id is not checked, and closes with bye true so
    	// rconn is finished as well.
    	Glob.doclose(true);
    	finish();
    	return true;

    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Back and Home releases are also consumed; every other key goes to the default handling.
    	if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME)
    		return super.onKeyUp(keyCode, event);
    	else
    		return true;
    }

}
