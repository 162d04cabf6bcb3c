/*
 * Shows the phone keypad for the connected panel: each digit, '#' and '*' button passes its
 * character to Glob.rcmid.SendKeyData. onCreate publishes the activity through Glob.rckey and
 * Glob.context, sets up the intents for the macros screen and the video (location) screen, and
 * marks the session active through Glob.inprog and Glob.frmactive. The options menu either closes
 * the app or opens another screen, reports the chosen item to Glob.rconn and then finishes this
 * one. khandler lets code on any thread ask for the keypad views to be redrawn, and a process-wide
 * handler for uncaught exceptions is installed on each creation.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.location.view.LocationActivity;

public class rcKeypad extends Activity 
{
	Button btn1;
	Button btn2;
	Button btn3;
	Button btn4;
	Button btn5;
	Button btn6;
	Button btn7;
	Button btn8;
	Button btn9;
	Button btn0;
	Button btnpnd;
	Button btnstar;
	Button btnback;
    ImageButton btnfuncs;
    Button btnvideo;	
    ImageView p1img;
	Intent uconn;
	public Intent vconn;
	public TextView lblname;
	public TextView lblstat;
	Button awayled;
	Button rdyled;
	public TextView txtstat1;
	public TextView txtstat2;
		
    public Handler khandler;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Glob.rckey = this;
        Glob.context = this;
      	// 1 is the portrait value of the requested-orientation setting.
      	setRequestedOrientation(1);
        setContentView(R.layout.rckey2);
        p1img = (ImageView) findViewById(R.id.p1image);
        if (!Glob.PRO1) {
        	p1img.setVisibility(ImageView.INVISIBLE);
        }
        // Replaces the process-wide default handler for every thread; diehandle passes on only an
        // exception of the UI thread, to the handler that was in place before.
        Thread.setDefaultUncaughtExceptionHandler(new diehandle());//install the last ditch handler

        txtstat1 = (TextView) findViewById(R.id.statline1);
        txtstat2 = (TextView) findViewById(R.id.statline2);
        // With cal3, both status lines use bold monospace type.
        if(Glob.rcap.cal3)
        {
        	txtstat1.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        	txtstat2.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        }
        awayled = (Button) findViewById(R.id.awayled);
        rdyled = (Button) findViewById(R.id.rdyled);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);
        btn0 = (Button) findViewById(R.id.btn0);
        btnpnd = (Button) findViewById(R.id.btnpnd);
        btnstar = (Button) findViewById(R.id.btnstar);
        btnfuncs = (ImageButton)findViewById(R.id.btnfunc);
        lblname = (TextView) findViewById(R.id.lblname);

        lblname.setText(Glob.rcmid.pname);
        
        // The video button starts this shared intent, not the vconn field of this class.
        Glob.vconn = new Intent(this,LocationActivity.class);
        Glob.rcmid.appdead = false;
		btnfuncs.setEnabled(true);
		uconn = new Intent(this,rcMacros.class);
		
        btnfuncs.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
				// deadcnt works as a gate: a tap opens the macros screen only while it is above
				// zero and sets it back to 0, so later taps do nothing until it is raised again.
				if(Glob.rcap.deadcnt > 0)
				{
					Glob.rcap.deadcnt = 0;
					startActivity(uconn);
				}
			}
		});

        btn1.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('1');
            }
        });

        btn2.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('2');
            }
        });

        btn3.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('3');
            }
        });

        btn4.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('4');
            }
        });

        btn5.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('5');
            }
        });

        btn6.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('6');
            }
        });

        btn7.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('7');
            }
        });

        btn8.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('8');
            }
        });

        btn9.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('9');
            }
        });

        btn0.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('0');
            }
        });

        btnpnd.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('#');
            }
        });
        
        btnstar.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		Glob.rcmid.SendKeyData('*');
            }
        });

		btnvideo = (Button)findViewById(R.id.btnkvideo);
    	btnvideo.setOnClickListener(new Button.OnClickListener()
    	{
        	public void onClick(View v)
        	{
				// Video opens only while Glob.rcap.running is set; Glob.vdid is cleared before the
				// screen starts.
				if(Glob.rcap.running)
				{
					System.gc();
	                Glob.vdid = false;
					startActivity(Glob.vconn);
				}
			}
		});
		// Without iscampan, the video button is hidden but keeps its listener.
		if(!Glob.rconn.iscampan)
		{
			btnvideo.setVisibility(Button.INVISIBLE);
		}
		
		btnback = (Button)findViewById(R.id.btnkback);
		btnback.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
            	// Closes the session with doclose(false) before this screen ends.
            	Glob.doclose(false);
            	finish();
            }
        });

        // Created in onCreate, so it is bound to the UI thread's looper; the message's content is
        // ignored and any message just asks the keypad views to redraw, which postInvalidate
        // allows from any thread.
        khandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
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
		        if (!Glob.PRO1) {
		        	p1img.postInvalidate();
		        }
			}
		};
        Glob.inprog = true;
        Glob.frmactive = true;
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		// In keypad-only mode the menu holds a single "Exit" item with id 1; otherwise
		// Glob.makemenu fills it.
		if(Glob.rcmid.kyponly)
		{
			menu.add(1, 1, 0, "Exit");
		}
		else
		{
			Glob.makemenu(menu);
		}
		return true;
	}

    @Override 
    public void onConfigurationChanged(Configuration newConfigure) 
    { 
    	super.onConfigurationChanged(newConfigure); 
		Message m = new Message();
    	m.arg1 = 8;
		khandler.sendMessage(m);
    } 

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// frmactive is cleared for every item and set again only by case 4.
    	Glob.frmactive = false;
    	if(Glob.rcmid.kyponly)
    	{
    		// In keypad-only mode every item closes through doclose(true) and then still reaches
    		// the pnltab call and finish below.
    		Glob.doclose(true);
    	}
    	else
    	{
	        switch (item.getItemId()) 
	        {
	            case 0:
		            // A negative request code means no result is asked for; the activity starts
		            // only if it is not already the one on top.
		            startActivityIfNeeded(Glob.syconn,-1);
	                break;

	            case 1:
	            	startActivityIfNeeded(Glob.zconn,-1);
	                break;

	            case 2:
	            	startActivityIfNeeded(Glob.dconn,-1);
	                break;

	            case 3:
	            	startActivityIfNeeded(Glob.econn,-1);
	                break;

	            case 4:
					// Item 4 keeps this screen open and skips the pnltab call and finish.
					Glob.frmactive = true;
	            	return true;

	            case 5:
					Glob.doclose(true);
					break;
	        }
    	}
        // Every other item, including unmatched ids, is reported to Glob.rconn by its id, and the
        // keypad then finishes.
        Glob.rconn.pnltab_SelectedIndexChanged(item.getItemId());
		finish();
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event)
    {
    	// Codes 4 and 3 are the Back and Home keys; both down and up are consumed so Back does not
    	// close the keypad, which is left through the back button or the menu.
    	if(keyCode != 4 && keyCode != 3)
    	{
    		return super.onKeyUp(keyCode,event);
    	}
    	return true;
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	if(keyCode != 4 && keyCode != 3)
    	{
    		return super.onKeyDown(keyCode,event);
    	}
    	return true;
    }

    /**
     * Last-resort handler: runs a gc and sleeps 1 s on the failing thread, then drops the exception
     * of a worker thread. One of the UI thread, which cannot go on, goes to the handler that was in
     * place before, which reports it and ends the app.
     */
    class diehandle implements Thread.UncaughtExceptionHandler
    {
    	final Thread.UncaughtExceptionHandler last = Thread.getDefaultUncaughtExceptionHandler();
    	/**
    	 * A handler from an earlier onCreate is unwrapped to the one it forwards to, so creating
    	 * the activity again does not chain one diehandle behind another.
    	 */
    	final Thread.UncaughtExceptionHandler next = last instanceof diehandle ? ((diehandle) last).next : last;

    	public void uncaughtException(Thread t,Throwable e)
    	{
    		System.gc();
			try
			{ 
				Thread.sleep(1000); 
			}catch(InterruptedException ie){}
			if (t == Looper.getMainLooper().getThread() && next != null)
				next.uncaughtException(t, e);
    	}
     }
}
