/*
 * Shows keyboard names from one string array and, on a tap, opens the link at the same position in
 * a second array with a VIEW intent. The back arrow and the system back key both go through
 * onBackPressed, which finishes the screen only when the ad manager reports that it showed no ad.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;

/**
 * Lists more keyboards; a tap on a row opens its store link.
 */
public class MoreKeyboards extends Activity {

    ImageView backButton;
    ListView keyboardsList;
    String[] keyboardLinks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_keyboards);
        // Makes sure a manager instance exists, since onBackPressed does nothing at all while
        // getInstance returns null.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }
        // Read by list position: a tap on row 1 opens element 1 of this array, so it must stay in
        // the same order as more_keyboards_names.
        keyboardLinks = getResources().getStringArray(R.array.more_keyboards_links);

        backButton = (ImageView) findViewById(R.id.main_settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        keyboardsList = (ListView) findViewById(R.id.more_keyboards_list);
        keyboardsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.more_keyboards_names)));
        keyboardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any failure to open the link, such as no app handling it, is swallowed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(keyboardLinks[position])));
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When showAd returns true the screen is left open here.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.OtherBack))) {
            finish();
        }
    }
}
