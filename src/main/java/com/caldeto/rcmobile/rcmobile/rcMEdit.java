/*
 * Edits the shared list of user functions, where each entry in Glob.rcutil.mlist is a line of the
 * form name$keys. Save and Delete update that list, then the menu rows in the rcMacros activity
 * through Glob.rcmac, then the private file rcmacros, and finally confirm with an alert. The name
 * field is the lookup key passed to findmacro, and an empty name makes both buttons do nothing.
 * Cancel just finishes the activity.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldeto.rcmobile.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class rcMEdit extends Activity {
    TextView txtname;
    TextView txtkeys;
    TextView lblstat;

    Button btnsave;
    Button btndel;
    Button btncancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.rcmedit2);

        txtname = (EditText) findViewById(R.id.txtname);
        txtkeys = (EditText) findViewById(R.id.txtkeys);
        lblstat = (TextView) findViewById(R.id.lblmstat);
        btnsave = (Button) findViewById(R.id.btnsave);
        btndel = (Button) findViewById(R.id.btndel);
        btncancel = (Button) findViewById(R.id.btnecan);
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rcMEdit.this.finish();
            }
        });
        btnsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {btnsave_Click(v);}
        });
        btndel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {btndel_Click(v);}
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfigure) {
        super.onConfigurationChanged(newConfigure);
        // Asks each widget to redraw after a configuration change, since the activity handles the
        // change itself instead of being recreated.
        txtname.postInvalidate();
        txtkeys.postInvalidate();
        lblstat.postInvalidate();
        btnsave.postInvalidate();
        btndel.postInvalidate();
        btncancel.postInvalidate();
    }

    /**
     * Rewrites the rcmacros file from scratch with one mlist entry per line, so the file mirrors
     * the in-memory list after every save or delete. Mode 0 is private mode, which replaces the
     * old contents. An IOException leaves its message in the status label.
     */
    void updFile() {
        try {
            FileOutputStream ox = openFileOutput("rcmacros", 0);
            PrintWriter od = new PrintWriter(ox);
            for(int i=0; i< Glob.rcutil.mlist.size(); i++) {
                String mtrim = Glob.rcutil.mlist.get(i) + "\n";
                od.write(mtrim);
            }
            od.flush();
            ox.flush();
            od.close();
            ox.close();
        } catch (IOException e) {
            lblstat.setText(e.getMessage());
        }
    }

    /**
     * The OK button has an empty handler, so it only dismisses the alert.
     */
    private void showAlert(String alertmsg, View v) {
        AlertDialog.Builder ld = new AlertDialog.Builder(v.getContext());
        ld.setTitle("Alert");
        ld.setMessage(alertmsg);
        ld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ld.show();
    }

    void btnsave_Click(View v) {
        String mname = txtname.getText().toString();
        if(mname.length()==0)
            return;
        // findmacro returns -1 when no entry has this name, otherwise the entry's index.
        int mi = Glob.rcutil.findmacro(mname);
        // For the name "Lights" and the keys "1234", the stored line is "Lights$1234".
        String macline = mname+"$"+txtkeys.getText().toString();
        // An existing entry is replaced in place, and its menu row keeps the same name, so
        // rcMacros is not told.
        if(mi != -1)
            Glob.rcutil.mlist.set(mi, macline);
        else {
            Glob.rcutil.mlist.add(macline);
            // The menu row shows only the text before the first '$', which is the name part of the
            // new line.
            int di = macline.indexOf('$');
            String newmac = macline.substring(0, di);
            Glob.rcmac.addmac(newmac);
        }
        updFile();
        showAlert("Function Saved", v);
    }

    private void btndel_Click(View v) {
        String mname = txtname.getText().toString();
        if(mname.length()==0)
            return;
        int mi = Glob.rcutil.findmacro(txtname.getText().toString());
        if(mi != -1) {
            // The same index is passed to delmac, which adds the count of fixed menu rows, so
            // mlist and the menu rows must stay in the same order.
            Glob.rcutil.mlist.remove(mi);
            Glob.rcmac.delmac(mi);
            updFile();
            showAlert("Function Deleted", v);
        }
    }

}
