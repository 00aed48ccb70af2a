/*
 * Builds the voucher dialog from its arguments bundle: reward name, voucher code, image URL and
 * terms array, under the keys RewardsConfirmActivity fills before showing it. A DialogStatus of
 * "view" hides the status label, while any other value, such as "Success", leaves it visible. The
 * terms become a bulleted HTML list, and the DONE button does nothing beyond closing the dialog.
 */
package com.briletro.citro.Rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletro.citro.R;
import com.briletro.citro.models.PromoItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RewardsDialogFragment extends DialogFragment
{
	
    /* ----- Fields ----- */
	private TextView rewardNameText, voucherCodeText, tocText, statusText;
	private ImageView logoImage;
    private Context context;
    private View dialogView;
    private ArrayList<PromoItem> rewards = new ArrayList<PromoItem>();
    
   
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = getActivity();
    }

    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        Bundle args = getArguments();
        
        dialogView = inflater.inflate(R.layout.activity_citro_rewards_success_dialog, null);
        
       // Arguments must be set and must carry DialogStatus, because equals is called directly on
       // its value.
       if(args.getString("DialogStatus").equals("view"))
       {
        statusText = (TextView) dialogView.findViewById(R.id.textView6);
        statusText.setVisibility(View.INVISIBLE);
       }

        rewardNameText = (TextView) dialogView.findViewById(R.id.errorMsgText);
        voucherCodeText = (TextView) dialogView.findViewById(R.id.rewardsVoucherCodeText);
        tocText = (TextView) dialogView.findViewById(R.id.tocText);
        logoImage = (ImageView) dialogView.findViewById(R.id.rewardsMerchantLogoImage);
        
        rewardNameText.setText(args.getString("rewardsName"));
        voucherCodeText.setText(args.getString("rewardsVoucherCode"));
        // The image URL fills the logo view asynchronously through the shared ImageLoader.
        ImageLoader.getInstance().displayImage(args.getString("rewardsImageURL"), logoImage);
        String[] terms = args.getStringArray("rewardsTerms");
        
    	String termsText = "Terms of use:<br>";
        // The rewardsTerms array must be present. Each entry adds one bullet line, and an empty
        // array leaves only the heading.
        for (int i = 0; i < terms.length; i++)
        {
        	termsText += "&#8226; " + terms[i] + "<br>";
        }
        tocText.setText(Html.fromHtml(termsText));
        
        builder.setView(dialogView).setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which)
                   {
                   }

               });

        return builder.create();
    }

}
