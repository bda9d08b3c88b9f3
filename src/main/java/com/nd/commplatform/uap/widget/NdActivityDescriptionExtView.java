/*
 * Holds a description text and a time label, and turns the description into a link opener. setDesc
 * shows the text, scans it with url_pattern and keeps each match in mUrls. Tapping the text opens
 * a single match directly, or opens a dialog listing all matches so the user can pick one. The
 * child views are looked up in onFinishInflate, so setDesc works only on a view inflated from a
 * layout that has the desc and time ids.
 */
package com.nd.commplatform.uap.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NdActivityDescriptionExtView extends RelativeLayout {

    public NdActivityDescriptionExtView(Context context) {
        super(context);
    }
    
    public NdActivityDescriptionExtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NdActivityDescriptionExtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Matches http or https, then one or more dotted labels and a last label, then an optional
     * path of word characters, slash, period, ?, %, & and =. A host with no dot is not matched,
     * and a colon or # ends the match.
     */
    private static final Pattern url_pattern = Pattern.compile("http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?");

    /**
     * Matched links from the last setDesc call, in text order; null when there were none.
     */
    private CharSequence[] mUrls;
    
    private void gotoUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getContext().startActivity(intent);
    }
    
    public TextView mTime;
    
    private NdTextView mDesc;

    private void init() {
        mDesc = (NdTextView)findViewById(AppResourceIds.Id.desc);
        mDesc.setTextColor(Color.BLACK);
        mDesc.setTextSize(15);
        mTime = (TextView)findViewById(AppResourceIds.Id.time);
    }
    
    /**
     * The listener reads mUrls at click time, so it always offers the links from the latest
     * setDesc call.
     */
    private void initUrlEvent() {
        mDesc.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // With exactly one link, the dialog is skipped. With two or more, the dialog lists
                // them in text order, and the chosen index maps back into mUrls.
                if (mUrls.length == 1) {
                    gotoUrl((String)mUrls[0]);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setItems(mUrls, new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int which) {
                            gotoUrl((String)mUrls[which]);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            
        });
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
    
    /**
     * Each call replaces both the links and the click handler. Text with no match clears the
     * listener, so taps on plain text do nothing.
     */
    public void setDesc(CharSequence desc) {
        mDesc.setText(desc);
        
        Matcher matcher = url_pattern.matcher(desc);
        // Starting capacity only; the list grows when there are more matches.
        List<String> list = new ArrayList<String>(2); 
        while (matcher.find()) {
            list.add(matcher.group());
        }
        
        int len = list.size();
        if (len > 0) {
            mUrls = new CharSequence[len];
            list.toArray(mUrls);
            initUrlEvent();
        }
        else {
            mUrls = null;
            mDesc.setOnClickListener(null);
        }
    }
    
}
