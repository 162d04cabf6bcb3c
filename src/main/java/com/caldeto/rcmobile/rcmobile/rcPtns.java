/*
 * Lists areas from Glob.rcutil.rptn and sends a go-to command for the chosen one. The array is
 * read in pairs, and each pair is shown as one row. A tap only records the row index; Go then
 * sends the text before the first space, prefixed with '*', through Glob.rcmid.docmd and closes
 * the screen.
 */
package com.caldeto.rcmobile.rcmobile;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.caldeto.rcmobile.R;

import java.util.ArrayList;

public class rcPtns extends Activity {
    Button btncancel;
    Button btngoto;

    ListView lstptns;
    ArrayList<String> plist;
    ArrayAdapter<String> padapter;
    int ppick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.rcptns);

        btncancel = (Button) findViewById(R.id.btnpcan);
        btngoto = (Button) findViewById(R.id.btngoto);
	lstptns = (ListView) findViewById(R.id.lstptns);

        plist = new ArrayList<String>();
        padapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, plist);
        // -1 means no row is chosen, so Go does nothing until a row is tapped.
        ppick = -1;

        lstptns.setAdapter(padapter);
        lstptns.setBackgroundColor(0xff000000);
        lstptns.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lstptns.setFocusableInTouchMode(true);
        lstptns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                ppick = index;
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rcPtns.this.finish();
            }
        });
        btngoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rcPtns.this.doGoto();
            }
        });
        addStrings(Glob.rcutil.rptn);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfigure) {
        super.onConfigurationChanged(newConfigure);
    }


    void doGoto() {
        int n = ppick;
        if(n<0) return;
        String p = plist.get(n);
        // For example, the row "2 Garage" sends "*2". A row with no space is sent whole.
        int n1 = p.indexOf(" ");
        if(n1 != -1) p = p.substring(0, n1);
        Glob.rcmid.docmd("*"+p);
        this.finish();
    }

    /**
     * Joins each pair with a space, and an odd last element is dropped. For example, ["1",
     * "House", "2", "Garage", "9"] gives n = 4 and the rows "1 House" and "2 Garage". A null array
     * adds nothing.
     */
    public void addStrings(String[] list) {
        if(list == null)
            return;
        int n = list.length;
        if((n&1)==1) n--;
        for(int i=0;i<n;i+=2) {
            String item = list[i];
            if(i<(n-1))
                item = item + " " + list[i+1];
            plist.add(item);
        }
        padapter.notifyDataSetChanged();
    }
}
