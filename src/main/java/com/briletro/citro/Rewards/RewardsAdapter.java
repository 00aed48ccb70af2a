/*
 * Binds each PromoItem in the held list to a row of the rewards voucher list. getView reuses or
 * inflates a row, fills in the description and point text, and starts an asynchronous logo load
 * through the shared ImageLoader. The item count comes from the held list, not from ArrayAdapter's
 * own storage.
 */
package com.briletro.citro.Rewards;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletro.citro.R;
import com.briletro.citro.models.PromoItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RewardsAdapter extends ArrayAdapter<PromoItem>
{
	
	/* ----- Fields ----- */
    private Context context;
    private ArrayList<PromoItem> rewards = new ArrayList<PromoItem>();
    private TextView descriptionText, pointsText;
    private ImageView logoImage;
    
   
    public RewardsAdapter(Context context, ArrayList<PromoItem> rewards) 
    {
        // No list is passed to ArrayAdapter, so its internal storage stays empty, and getCount
        // reports the size of rewards instead.
        super(context, 0);
        this.context = context;
        this.rewards = rewards;
    }


    @Override
    public int getCount()
    {
    	return rewards.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	if (convertView == null)
    	{
    		// The context must be an Activity, because the cast supplies the layout inflater. A
    		// row is inflated only when the list has none to recycle.
    		convertView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.activity_rewards_voucher_item, parent, false);
     	}
        
         descriptionText = (TextView) convertView.findViewById(R.id.rwdShortDescText);
        
         pointsText = (TextView) convertView.findViewById(R.id.rwdPointsText);
 
         logoImage = (ImageView) convertView.findViewById(R.id.rewardsMerchantLogoImage);
 
         descriptionText.setText(rewards.get(position).getDescription());
         pointsText.setText(rewards.get(position).getDisplayPoints() + " points");
         // Clearing the drawable first stops a recycled row from showing the previous item's logo
         // while the new one loads.
         logoImage.setImageDrawable(null);
         ImageLoader.getInstance().displayImage(rewards.get(position).getLogo(), logoImage);
         
         return convertView;
    }
}
