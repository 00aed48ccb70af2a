/*
 * Shows apps as a checkable list backed by AppItem objects, and writes each box's state back into
 * its item so that countChecked and getApp reflect the user's picks. Labels and icons are fetched
 * from the PackageManager each time a row is bound. Row views are reused through a ViewHolder kept
 * in the row's tag.
 */
package com.briletro.citro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletro.citro.R;
import com.briletro.citro.models.AppItem;

import java.util.ArrayList;

public class AppChooserAdapter extends ArrayAdapter {

    private Context                 context;
    private ArrayList<AppItem>      apps = new ArrayList<AppItem>();

    /**
     * Holds a row's child views so that a reused row skips findViewById.
     */
    static class ViewHolder {
        protected TextView          label;
        protected CheckBox          checkBox;
        protected ImageView         icon;
    }

    public AppChooserAdapter(Context context, ArrayList<AppItem> apps) {
        super(context, 0);

        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    public AppItem getApp(int position) {
        return this.apps.get(position);
    }

    @Override
    public Object getItem(int position) {

        return getApp(position);
    }

    /**
     * Walks every item, so three ticked out of five gives 3; an empty list gives 0.
     */
    public int countChecked() {

        int checked = 0;

        for (int i=0;i<this.apps.size();i++) {

            if (this.apps.get(i).getChecked()) {

                checked++;
            }
        }

        return checked;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        PackageManager packageManager = this.context.getPackageManager();
        ViewHolder viewHolder;

        ApplicationInfo applicationInfo = null;

        try {

            applicationInfo = packageManager.getApplicationInfo(this.apps.get(position).packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A package removed since the list was made keeps its listed label and gets the default icon.
        String label = applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) : this.apps.get(position).getLabel();

        // Labels longer than 35 characters are cut to their first 35 plus "...", so a 40-character
        // name is shown as 38 characters.
        if (label.length() > 35) {

            label = label.substring(0, 35) + "...";
        }

        if (convertView == null) {

            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.appchooser_list_item, null);

            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.appIconImage);
            viewHolder.label = (TextView) convertView.findViewById(R.id.myinterestText);

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.appCheckbox);
            // Each row view has one listener. It finds its item through the position stored in the
            // checkbox tag, which changes whenever the row is reused, and any failure inside it is
            // only logged.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    try {

                        int checkedPosition = (Integer) buttonView.getTag();

                        apps.get(checkedPosition).setChecked(buttonView.isChecked());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.myinterestText, viewHolder.label);
            convertView.setTag(R.id.appCheckbox, viewHolder.checkBox);
            convertView.setTag(R.id.appIconImage, viewHolder.icon);

            viewHolder.checkBox.setChecked(this.apps.get(position).getChecked());
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The tag must be set before setChecked. The change listener fires on setChecked and reads
        // the tag, so this order makes it write the item's own state back to that item rather than
        // into the item this row showed before.
        viewHolder.checkBox.setTag(position);
        viewHolder.label.setText(label);
        viewHolder.checkBox.setChecked(this.apps.get(position).getChecked());
        viewHolder.icon.setImageDrawable(applicationInfo != null ? packageManager.getApplicationIcon(applicationInfo) : packageManager.getDefaultActivityIcon());

        return convertView;
    }

    /**
     * Returns the package name stored in the item, not one looked up from the PackageManager.
     */
    public String getPackageName(int index) {

        return this.apps.get(index).packageName;
    }
}
