/*
 * Shows the main command menu: rows 0–2 are arming commands, rows 3–5 open other screens, row 6 is
 * a header that opens the function editor, and later rows are user functions. onCreate registers
 * this activity as Glob.rcmac so rcMEdit can add or remove rows, and then hands the rcmacros file
 * to Glob.rcutil.getItems. Arming rows ask for confirmation before sending a panel code through
 * Glob.rcap, while user-function rows send their stored keys and close the menu. Returning from
 * any screen other than the editor also closes the menu.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldeto.rcmobile.R;

import java.io.FileInputStream;
import java.util.Vector;

public class rcMacros extends Activity {
    ListView lstmacros;
    macListAdapter madapter;
    Button btncancel;

    Intent iedit;
    Intent idev;
    Intent iptn;
    Intent izone;
    Intent iconn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.rcmacro2);
        // Registered before the adapter is created, so addmac and delmac must not run until
        // onCreate has built madapter; the file is read only at the end of onCreate.
        Glob.rcmac = this;
        Glob.rcap.cleardead();

        btncancel = (Button) findViewById(R.id.btnmcan);
        lstmacros = (ListView) findViewById(R.id.lstmacros);
        madapter = new macListAdapter(this);
        iedit = new Intent(this, rcMEdit.class);
        idev = new Intent(this, rcDevs.class);
        iptn = new Intent(this, rcPtns.class);
        izone = new Intent(this, rcZones.class);

        lstmacros.setAdapter(madapter);
        lstmacros.setBackgroundColor(0xFF800000);
        lstmacros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each index is checked on its own, and each row index matches at most one branch.
            public void onItemClick(AdapterView parent, View v,	int index, long id) {
                if (index == 6)
                    startActivityForResult(iedit, 0);
                if (index == 3)
                    startActivityForResult(izone, 1);
                if (index == 4) {
                    // On Lynx panels, Device Control and Goto Area only show a "Not supported"
                    // alert.
                    if(Glob.rcmid.islynx || Glob.rcmid.lynxclassic) {
                        AlertDialog.Builder ld = new AlertDialog.Builder(parent.getContext());
                        ld.setTitle("Error");
                        ld.setMessage("Not supported");
                        ld.setPositiveButton(android.R.string.ok, null);
                        ld.show();
                    } else
                        startActivityForResult(idev, 2);
                }
                if (index == 5) {
                    if(Glob.rcmid.islynx || Glob.rcmid.lynxclassic) {
                        AlertDialog.Builder ld = new AlertDialog.Builder(parent.getContext());
                        ld.setTitle("Error");
                        ld.setMessage("Not supported");
                        ld.setPositiveButton(android.R.string.ok, null);
                        ld.show();
                    } else
                        startActivityForResult(iptn, 3);
                }
                // The codes passed on are "2" for Arm Away, "3" for Arm Stay and "1" for Disarm.
                if(index == 0)
                    testOK("Arm Away?", "2", v);
                if(index == 1)
                    testOK("Arm Stay?", "3", v);
                if(index == 2)
                    testOK("Disarm?", "1", v);
                // Rows above 6 are user functions. getVal turns the row's text into the command to
                // send; an empty result sends nothing, but the menu still closes.
                if (index > 6) {
                    String maccom = Glob.rcutil.getVal(madapter.mlist.elementAt(index));
                    if(maccom.length() > 0)
                        Glob.rcap.dopcmd(maccom);
                    finish();
                }
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { finish(); }
        });

        // A missing or unreadable file is ignored, so the menu keeps only the rows already in the
        // adapter.
        try {
            FileInputStream ix = openFileInput("rcmacros");
            Glob.rcutil.getItems(ix);
        } catch (Exception e) {}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfigure) {
        super.onConfigurationChanged(newConfigure);
        lstmacros.postInvalidate();
    }

    /**
     * The command n is sent only when OK is pressed, and the menu then closes. Cancel leaves the
     * menu open.
     */
    void testOK(String phrs, String n, View v) {
        AlertDialog.Builder ld = new AlertDialog.Builder(v.getContext());
        ld.setTitle("Alert");
        ld.setMessage("OK to "+phrs);
        ld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Glob.rcap.docmd(n);
                rcMacros.this.finish();
            }
        });
        ld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ld.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the editor, and returning from it keeps the menu open so changed rows
        // stay visible. Any other screen closes the menu, whatever its result.
        if (requestCode == 0)
            ;
        else
            finish();
    }

    public void addmac(String name) {
        madapter.addItem(name);
    }

    /**
     * i is an index into Glob.rcutil.mlist, and adding 7 skips the fixed rows. For example,
     * deleting the first user function (i = 0) removes row 7.
     */
    public void delmac(int i) {
        madapter.mlist.remove(i+7);
        madapter.notifyDataSetChanged();
    }

    /**
     * Uses the same offset of 7 as delmac to rename a user-function row in place.
     */
    public void updmac(int i, String name) {
        madapter.mlist.set(i+7, name);
        madapter.notifyDataSetChanged();
    }

    /**
     * Keeps the row texts in mlist, with the seven fixed rows added first so that user functions
     * start at index 7.
     */
    private class macListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public Vector<String> mlist;
        private Context mContext;

        public macListAdapter(Context context) {
            mlist = new Vector<String>();
            mInflater = LayoutInflater.from(context);
            mContext = context;
            addItem("Arm Away");
            addItem("Arm Stay");
            addItem("Disarm");
            addItem("Bypass Zone");
            addItem("Device Control");
            addItem("Goto Area");
            addItem("---My Functions---");
        }

        public void addItem(String newmac) {
            mlist.add(newmac);
            notifyDataSetChanged();
        }

        public int getCount() {
            return mlist.size();
        }

        /**
         * Returns the position rather than the text, so the click handler reads mlist directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and any recycled view passed in is ignored.
            convertView = mInflater.inflate(R.layout.mlist, null, true);
            TextView t  = (TextView)convertView.findViewById(R.id.label);
            t.setText(mlist.elementAt(position));
            ImageView i = (ImageView) convertView.findViewById(R.id.licon);
            // Only rows 0–5 get an icon; the header and user-function rows keep whatever the mlist
            // layout sets.
            if (position == 0)
                i.setImageResource(R.drawable.paway);
            else if (position == 1)
                i.setImageResource(R.drawable.pstay);
            else if (position == 2)
                i.setImageResource(R.drawable.pdisarm);
            else if (position == 3)
                i.setImageResource(R.drawable.zbyp);
            else if (position == 4)
                i.setImageResource(R.drawable.oup);
            else if (position == 5)
                i.setImageResource(R.drawable.on);
            return convertView;
        }
    }

}
