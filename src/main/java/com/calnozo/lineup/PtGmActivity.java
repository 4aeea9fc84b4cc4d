/*
 * Shows a list of promoted apps from PromoAdapter over the user's chosen background tile. Tapping
 * an entry opens its store page, and clicks on the link row go to DeveloperLinkListener. The
 * orientation read in onCreate is stored and compared on each configuration change, so that a
 * rotation only recomputes the adapter's dimensions instead of rebuilding the screen.
 */
package com.calnozo.lineup;

import app.lineup.ui.DeveloperLinkListener;
import app.lineup.ui.PromoAdapter;
import app.lineup.util.UiUtils;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PtGmActivity extends Activity {
    /**
     * Last orientation applied to the adapter; onConfigurationChanged compares against it so that
     * changes other than rotation do nothing.
     */
    public int orientation;
    
    /* Opens the Play Store page of the clicked app */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes straight into the static PromoAdapter.items array, so
            // the list must show that array in the same order.
            String url = "http://play.google.com/store/apps/details?id=" + PromoAdapter.items[position].packageName;
            UiUtils.openUrl(PtGmActivity.this, url);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
        setContentView(R.layout.activity_ptgm);
        LineUp application = (LineUp) getApplication();
        View root = findViewById(R.id.root);                           // Background
        int themeId = application.settings.background;
        UiUtils.setBackgroundTile(this, root, themeId);
        ListView list = findViewById(R.id.pg_list);
        PromoAdapter adapt = new PromoAdapter(getResources(), orientation);
        list.setAdapter(adapt);
        list.setOnItemClickListener(itemClickListener);
        TextView text = root.findViewById(R.id.pg_listlnk);
        text.setText(R.string.pg_full);
        // The listener goes on the text's parent view, so a tap anywhere in the containing row
        // opens the developer link, not only a tap on the text.
        View host = (View) text.getParent();
        host.setOnClickListener(new DeveloperLinkListener(this));
    }
    
    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        int newOrientation = cfg.orientation;
        if (newOrientation == orientation)
            return;
        // Here when changing between portrait & landscape
        orientation = newOrientation;
        ListView rtList = findViewById(R.id.pg_list);
        PromoAdapter prAdapter = (PromoAdapter) rtList.getAdapter();
        // The adapter set in onCreate is reused and only recomputes its sizes for the new
        // orientation, so the cast relies on onCreate having installed a PromoAdapter.
        prAdapter.setDimensions(getResources(), newOrientation);
    }
}
