/*
 * Fills each row of an ad list from a list of Ad objects. Each row gets the name and description,
 * a points value that is hidden when it is "0", a call-to-action line chosen by ad type, and a
 * thumbnail read from the app's private files. A share button sends the ad's name and URL through
 * the system chooser. Row views are reused, so every visible field is set again on each bind.
 */
package com.briletro.citro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletro.citro.R;
import com.briletro.citro.ads2.Ad;

import java.io.File;
import java.util.ArrayList;

public class AdsListAdapter extends ArrayAdapter<Ad> {

    private Context                 context;
    private ArrayList<Ad>           ads;
    /**
     * These view fields refer only to the row bound most recently; getView looks them up again on
     * every call.
     */
    private TextView                typeText;
    private TextView                pointsText;
    private TextView                descText;
    private TextView                titleText;
    private ImageView               adImage;
    private TextView                pointsLabelText;

    /**
     * context must be an Activity, because rows are inflated through its layout inflater.
     */
    public AdsListAdapter(Context context, ArrayList<Ad> ads) {
        super(context, 0);
        this.context = context;
        this.ads = ads;
    }

    /**
     * The count comes from the list passed in, so adding to or removing from that list changes how
     * many rows there are.
     */
    public int getCount() {
        return this.ads.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.activity_earns_item, parent, false);
        }

        titleText = (TextView) convertView.findViewById(R.id.TitleAds);
        descText = (TextView) convertView.findViewById(R.id.DescAds);
        pointsText = (TextView) convertView.findViewById(R.id.ptsAds);
        typeText = (TextView) convertView.findViewById(R.id.typeAds);
        adImage = (ImageView) convertView.findViewById(R.id.ImageAds);
        pointsLabelText = (TextView) convertView.findViewById(R.id.ptsText);

        titleText.setText(this.ads.get(position).getName());
        descText.setText(this.ads.get(position).getDescription());

        // A click value of exactly "0" hides both the number and its label. INVISIBLE keeps their
        // space, so rows stay the same shape.
        if (this.ads.get(position).getClickVal().equals("0")) {
            pointsText.setVisibility(View.INVISIBLE);
            pointsLabelText.setVisibility(View.INVISIBLE);
        } else {
            // A recycled row may have been hidden for a zero-point ad.
            pointsText.setVisibility(View.VISIBLE);
            pointsLabelText.setVisibility(View.VISIBLE);
            pointsText.setText(this.ads.get(position).getClickVal());
        }

        // "App" and "Video" get their own text; any other type, including an unknown one, shows
        // the tap text.
        if (this.ads.get(position).getType().equals("App")) {
            typeText.setText("INSTALL & EARN");
        } else if (this.ads.get(position).getType().equals("Video")) {
            typeText.setText("WATCH & EARN");
        } else {
            typeText.setText("TAP & EARN");
        }

        // Thumbnails are found by ad id, so an aid of 42 reads ad_thumb42. If that file is missing
        // or can't be decoded, createFromPath gives null and the image is cleared.
        String thumbName = "ad_thumb" + this.ads.get(position).getAid();
        File thumbFile = this.context.getFileStreamPath(thumbName);
        adImage.setImageDrawable(Drawable.createFromPath(thumbFile.toString()));

        ImageView shareButton = (ImageView) convertView.findViewById(R.id.shareAds);
        // The listener captures position and reads the list when clicked, so it shares whatever ad
        // is at that index at that moment.
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, ads.get(position).getName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, ads.get(position).getUrl());

                context.startActivity(Intent.createChooser(shareIntent, "Share this Ads..."));
            }
        });

        return convertView;
    }
}
