/*
 * Runs the login screen: a splash image shows for 2 s, then the form for phone, activation code
 * and PIN appears and saved preferences load. A background Timer runs CmdTimer, which posts a
 * message to handler, the UI-thread Handler that swaps splash for form. getParams_2 fills the
 * fields from the private file "rsdb" and saveParams writes it back, keeping the PIN only when
 * "remember" is checked. A login whose fields have the right lengths is saved and starts
 * rcConnect; the clear button empties the fields and the saved login.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.main.service.PreferencesService;
import com.caldeto.rcmobile.service.base.ServiceFactory;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

public class rcLogin extends Activity 
{
	public TextView txtpho;
	public TextView txtact;
	public TextView txtpin;
	Button btnlogin;
	Button btnclr;
	ImageView splash;
	public CheckBox chkrem;
	private LinearLayout llogin;
	public TextView lblact;
	public TextView lblpho;
	/**
	 * Static copies of the last entered values; the login and clear buttons set them and
	 * saveParams writes them to "rsdb".
	 */
	public static String gtxtpho;
	public static String gtxtact;
	public static String gtxtpin;
	Timer timer = null;
	CmdTimer cmdtimer = null;
    Intent iconn;
	private LocationService locationService;
    private PreferencesService preferencesService;
/*
 * The message handler
 */
	public Handler handler;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Glob.rclog = this;
      	setRequestedOrientation(1);
        setContentView(R.layout.rclogin2);

        txtact = (EditText) findViewById(R.id.txtact);
        txtpho = (EditText) findViewById(R.id.txtpho);
        lblact = (TextView) findViewById(R.id.lblact);
        lblpho = (TextView) findViewById(R.id.lblpho);
        txtpin = (EditText) findViewById(R.id.txtpin);
        chkrem = (CheckBox) findViewById(R.id.chkrem);
        llogin = (LinearLayout) findViewById(R.id.llogin);
        // The form stays hidden behind the splash until handler shows it.
        llogin.setVisibility(View.INVISIBLE);
        // The PIN uses the phone keypad for input and is masked like a password.
        txtpin.setInputType(InputType.TYPE_CLASS_PHONE);
        txtpin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        setTitle(Glob.title + "Login");
		splash = (ImageView) findViewById(R.id.imagesplash);
        if (Glob.PRO1) {
        	splash.setImageDrawable(getResources().getDrawable(R.drawable.p1splash));
        }
        
        btnlogin = (Button)findViewById(R.id.btnlogin);
		iconn = new Intent(this,rcConnect.class);
		
		btnlogin.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		gtxtpho = txtpho.getText().toString();
				gtxtact = txtact.getText().toString();
				gtxtpin = txtpin.getText().toString();
				
				// Only lengths are checked: a 10-character phone, 8-character activation and
				// 4-character PIN.
				if(gtxtpho.length() == 10 && gtxtact.length() == 8 && gtxtpin.length() == 4)
				{
					saveParams(false);
					try
					{
						// Any exception from starting rcConnect is dropped, leaving the login
						// screen as it was.
						startActivity(iconn);
					}
					catch(Exception ex){}
				}
				else
				{
					AlertDialog.Builder ld = new AlertDialog.Builder(v.getContext());
					ld.setTitle("Error");
					// Each failing check replaces the message, so the last one wins: a 9-digit
					// phone with a 3-digit PIN shows "4-Digit PIN".
					if(gtxtpho.length() != 10)
					{
						ld.setMessage("10-Digit Phone");
					}
					if(gtxtact.length() != 8)
					{
						ld.setMessage("8-Digit Activation");
					}
					if(gtxtpin.length() != 4)
					{
						ld.setMessage("4-Digit PIN");
					}
					ld.setPositiveButton(android.R.string.ok, null);
					ld.show();
				}
            }
        });

        btnclr = (Button)findViewById(R.id.btnclr);
        btnclr.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v) 
        	{
				AlertDialog.Builder ld = new AlertDialog.Builder(v.getContext());
				ld.setTitle("Alert");
				ld.setMessage("OK to Clear?");
				ld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
			    	{
						// Shows again the fields that getParams_2 hid, empties them and the last
						// login's values, and saves with clr=true, which also empties "rcmacros",
						// so no login is left saved.
						txtact.setVisibility(View.VISIBLE);
						txtpho.setVisibility(View.VISIBLE);
						lblact.setVisibility(View.VISIBLE);
						lblpho.setVisibility(View.VISIBLE);
						txtact.setText("");
						txtpho.setText("");
						gtxtact = gtxtpho = gtxtpin = "";
						saveParams(true);
			        }
			    });
				ld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
			        }
			    });
				ld.show();
            }
        });

    	// Saved values are loaded before the timer starts; CmdTimer reaches handler through
    	// Glob.rclog, and the 2 s delay gives the assignment below time to run first.
    	getParams_2();
        timer = new Timer();
        cmdtimer = new CmdTimer();
		timer.schedule(cmdtimer,2000);

		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				//turn off splash screen
				splash.setVisibility(View.INVISIBLE);
				llogin.setVisibility(View.VISIBLE);
				//load saved preferences
				initSharedPreferencesService();
				// The splash task has run, so its timer thread can end.
				timer.cancel();
			}
		};
	}

	
	/**
	 * Gives the preferences service the private "CaldeToPreferences" store, then loads saved
	 * credentials and location and camera settings from it.
	 */
	private void initSharedPreferencesService() {
  		SharedPreferences sharedPreferences = this.getSharedPreferences("CaldeToPreferences",
				Context.MODE_PRIVATE);
  		preferencesService = ServiceFactory.getPreferencesService();
		preferencesService.setSharedPreferences(sharedPreferences);
		preferencesService.loadSavedCredentials();
		preferencesService.loadSavedLocationAndCameraConfigs();
  	}
	
	
  	@Override 
  	public void onConfigurationChanged(Configuration newConfigure) 
  	{ 
  		super.onConfigurationChanged(newConfigure); 
  	} 

  	@Override 
  	protected void onActivityResult (int requestCode,int resultCode,Intent data)
  	{
  		// This screen closes whenever any started activity returns a result.
  		finish();
  	}
  	
    /**
     * "rsdb" holds one line of 8 activation characters, 10 phone characters and, when remembered,
     * 4 PIN characters. E.g. a 22-character line splits at 8 and 18 and checks "remember", while
     * an 18-character line fills only activation and phone; a line under 18 characters, or a
     * missing file, loads nothing and leaves the fields visible.
     */
    public void getParams_2()
    {
        String s;
        FileInputStream sr = null;
       	try
        {
        	sr = openFileInput("rsdb");
			DataInputStream ds = new DataInputStream(sr);
			if(ds.available() > 0)
			{
				s = ds.readLine();
				if(s.length() < 18)	//act=8,phon=10
				{
					return;
				}
				txtact.setText(s.substring(0,8));
				if(s.length() == 22)
				{					
					txtpho.setText(s.substring(8,18));
					txtpin.setText(s.substring(18));
					chkrem.setChecked(true);
				}
				else
				{
					txtpho.setText(s.substring(8));
					chkrem.setChecked(false);
				}
				// Once a saved login is loaded, activation and phone are hidden so only the PIN is
				// asked for.
				txtact.setVisibility(View.INVISIBLE);
				txtpho.setVisibility(View.INVISIBLE);
				lblact.setVisibility(View.INVISIBLE);
				lblpho.setVisibility(View.INVISIBLE);
			}
			sr.close();
        }
        catch(IOException iex)
        {
        } 
        finally
        {
        	IOUtils.closeQuietly(sr);
        }
    }

    /**
     * With clr, "rcmacros" is emptied first; "rsdb" is always overwritten, with the PIN added only
     * when "remember" is checked, giving the 18- or 22-character line that getParams_2 expects.
     * After a clear the line is empty, so nothing loads next time.
     */
    void saveParams(boolean clr)
    {
        try
        {
			if(clr)
			{
				FileOutputStream soo = openFileOutput("rcmacros",0);
				PrintWriter bw = new PrintWriter(soo);
				String s = "";			
				bw.write(s);
				bw.close();
				soo.close();
			}
        }
        catch(IOException iex)
        {
        } 
		try
		{
			FileOutputStream so = openFileOutput("rsdb",0);
			PrintWriter bw = new PrintWriter(so);
			String s = gtxtact + gtxtpho + "\n";			
			if(chkrem.isChecked())
			{
				s = gtxtact + gtxtpho + gtxtpin + "\n";
			}
			bw.write(s);
			bw.close();
			so.close();
        }
        catch(IOException iex)
        {
        } 
	}

    @Override
   	public boolean onCreateOptionsMenu(Menu menu) 
    {
   		super.onCreateOptionsMenu(menu);
   		menu.add(0,0,0,"Exit");
   		return true;
   	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case 0:			//Exit
                finish();
        }
        // Returns false even after finishing for "Exit".
        return false;
    }

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the views to handler;
	 * handler ignores the value of arg1.
	 */
	class CmdTimer extends TimerTask
	{
		public void run()
		{
				Message m = new Message();
				m.arg1 = 2;
				Glob.rclog.handler.sendMessage(m);
		}
	}
}
