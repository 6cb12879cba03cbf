/*
 * Lists the languages that the caller passes as a serialized ArrayList under the LANGUAGE extra,
 * in a vertical RecyclerView driven by AdapterLanguages. Both the back icon and the save label
 * only finish the activity.
 */
package com.galrinia.driverapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrinia.adapter.AdapterLanguages;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import java.util.ArrayList;
import com.galrinia.pojo.GetLanguagelist;

public class SelectLanguage extends AppCompatActivity {

    private RecyclerView listview;
    private SessionManager sessionManager;
    private AdapterLanguages adapter;
    private ProgressDialog mdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_langauge);
        // The cast expects the extra to be an ArrayList of GetLanguagelist; a missing extra yields
        // null, which is handled below.
        ArrayList<GetLanguagelist> languages = (ArrayList<GetLanguagelist>) getIntent().getSerializableExtra("LANGUAGE");
        sessionManager = new SessionManager(SelectLanguage.this);
        mdialog = Utility.GetProcessDialog(SelectLanguage.this);

        ImageView iv_go_back = (ImageView) findViewById(R.id.iv_go_back);
        TextView tv_save = (TextView) findViewById(R.id.tv_save);

        iv_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listview = (RecyclerView) findViewById(R.id.rv_langauage);
        // A null list is replaced by an empty one, so the adapter shows no rows instead of
        // receiving null.
        if (languages == null) {
            languages = new ArrayList<>();
        }
        adapter = new AdapterLanguages(languages, this);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(this);
        // Vertical is also LinearLayoutManager's default orientation; here it is set explicitly.
        layoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(layoutMgr);
        listview.setAdapter(adapter);
    }
}
