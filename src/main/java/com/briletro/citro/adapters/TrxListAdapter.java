/*
 * Binds transaction items into list rows: name, redeem date and expiry as text, and the item's
 * image loaded from its URL by the shared ImageLoader. A row is reused when the list hands one
 * back, and all four views are set on every bind.
 */
package com.briletro.citro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletro.citro.R;
import com.briletro.citro.models.TrxItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrxListAdapter extends ArrayAdapter<TrxItem> {
    private Context             context;
    private ArrayList<TrxItem>  items;

    /**
     * These fields refer only to the row bound last; getView finds the views again on each call.
     */
    private TextView            nameText;
    private TextView            redeemDateText;
    private TextView            expiryText;
    private ImageView           itemImage;


    /**
     * context must be an Activity, because rows are inflated through its layout inflater.
     */
    public TrxListAdapter(Context context, ArrayList<TrxItem> items) {
        super(context, 0);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.activity_account_trx_list_item, null);
        }

        this.nameText = (TextView) convertView.findViewById(R.id.trxNamePointsText);
        this.redeemDateText = (TextView) convertView.findViewById(R.id.trxRedeemDateText);
        this.expiryText = (TextView) convertView.findViewById(R.id.trxExpiryDateText);
        this.itemImage = (ImageView) convertView.findViewById(R.id.trxItemImage);

        this.nameText.setText(this.items.get(position).getName());
        this.redeemDateText.setText(this.items.get(position).getRedeemDate());
        this.expiryText.setText(this.items.get(position).getExpiry());

        // The image loads asynchronously into the view. The ImageLoader singleton needs its
        // configuration set up before this runs.
        ImageLoader.getInstance().displayImage(this.items.get(position).getImageUrl(), this.itemImage);

        return convertView;
    }
}
