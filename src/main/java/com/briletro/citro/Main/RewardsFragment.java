/*
 * Shows rewards fetched through ApiRequest in a header grid under a parallax header, and opens a
 * confirmation screen for the tapped one. onCreateView builds the grid with a blank header and
 * restores any saved scroll offset. onActivityCreated shows a spinner, initialises SdkManager and
 * requests the rewards asynchronously. The callback rebuilds the rewards list as PromoItem
 * objects, priced with a multiplier read from AppLaunchPrefs, attaches a new adapter and hides the
 * spinner whether or not the request failed. A tap copies the chosen item's fields into a Bundle
 * for RewardsConfirmActivity.
 */
package com.briletro.citro.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.briletro.citro.R;
import com.briletro.citro.Rewards.RewardsAdapter;
import com.briletro.citro.Rewards.RewardsConfirmActivity;
import com.briletro.citro.ads.AppLaunchPrefs;
import com.briletro.citro.models.PromoItem;
import com.briletro.citro.parallaxanimation.HeaderGridView;
import com.briletro.citro.parallaxanimation.ParallaxFragment;
import com.briletro.net.ApiError;
import com.briletro.net.ApiRequest;
import com.briletro.net.BaseResponse;
import com.briletro.net.RequestCallback;
import com.briletro.net.Reward;
import com.briletro.net.RewardsResponse;
import com.briletro.net.SdkManager;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class RewardsFragment extends ParallaxFragment<Object> {
    RewardsAdapter adapter;
    private Context context;
    private ProgressBar progressBar;
    private HeaderGridView listView;
    /**
     * Created at declaration so the click handler and the callback can use it before any fetch
     * completes; each adapter made later shares this instance.
     */
    public ArrayList<PromoItem> rewards = new ArrayList<>();
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (HeaderGridView) getView().findViewById(R.id.scroll);
        progressBar = (ProgressBar) getView().findViewById(R.id.rewardsProgressBar);
        // Stays visible until the fetch callback runs, which hides it on success and on error
        // alike.
        progressBar.setVisibility(View.VISIBLE);
        // Read once here; the callback multiplies each reward's points by it.
        String multiplier = AppLaunchPrefs.getString(context,"_P2C_MULTIPLIER_");
        // SdkManager is set up before fetchRewards is called, each time the activity is created.
        SdkManager.getInstance().initialize(getActivity(), "YOUR_APP_KEY");
        SdkManager.getInstance().setDebug(false);
        ApiRequest.fetchRewards(new RequestCallback() {

            @Override
            public void onComplete(BaseResponse baseResponse, ApiError e) {
                if (e == null) {
                    List<Reward> fetchedRewards = ((RewardsResponse) baseResponse).getRewards();
                    Log.e("MainRewardsFragment", "Total reward available " + fetchedRewards.size());
                    // Cleared first so that a repeated fetch replaces the items instead of
                    // doubling them.
                    RewardsFragment.this.rewards.clear();
                    // Each Reward becomes a PromoItem whose display price is points times the
                    // multiplier, formatted to two decimals in the default locale: 500 points with
                    // a multiplier of 0.01 give "5.00".
                    for(Reward reward : fetchedRewards){
                        String voucher = "";
                        // Only ELECTRONIC rewards that have fields get a voucher field name; every
                        // other reward keeps the empty string.
                        Reward.VoucherType type = reward.getType();
                        if(type == Reward.VoucherType.ELECTRONIC){
                            if(reward.getFields() != null){
                                // the last field is the one kept
                                for (Reward.ApiParam param : reward.getFields()){
                                    voucher = param.getName();
                                }
                            }
                        }
                        // expiry is passed as epoch seconds
                        RewardsFragment.this.rewards.add(new PromoItem(reward.getImage(),reward.getLogo(),reward.getId(),reward.getName(),reward.getDescription(),
                                String.format( "%.2f", reward.getPoints() * Float.valueOf(multiplier)),
                                reward.getPoints(),type.toString(),voucher,String.valueOf(reward.getExpiry().getTime()).substring(0,10),reward.getTerms()));
                    }
                    // A new adapter is made on each successful fetch and bound to the grid.
                    adapter = new RewardsAdapter(context, RewardsFragment.this.rewards);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    // On error the earlier items stay in place and only the error is logged.
                    Log.e("MainRewardsFragment", "An error occured, code: " + e.getCode() + ", Class = " + String.valueOf(e.getClass()) + "; message: " + e.getMessage());
                }
                progressBar.setVisibility(View.GONE);
            }
        });

        // Registered at once, before the fetch returns, so it reads the rewards list at tap time.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header fills the first row of the grid
                int pos = position - 2;

                // After the offset, grid position 2 is rewards index 0; every field of that
                // PromoItem is copied into a Bundle that is sent as the rewardinfo extra.
                Intent i = new Intent(context, RewardsConfirmActivity.class);
                Bundle args = new Bundle();
                args.putString("id",RewardsFragment.this.rewards.get(pos).getId());
                args.putString("imageurl", RewardsFragment.this.rewards.get(pos).getImageUrl());
                args.putString("logo",RewardsFragment.this.rewards.get(pos).getLogo());
                args.putString("name",RewardsFragment.this.rewards.get(pos).getName());
                args.putString("desc",RewardsFragment.this.rewards.get(pos).getDescription());
                args.putInt("points",RewardsFragment.this.rewards.get(pos).getPoints());
                args.putString("type",RewardsFragment.this.rewards.get(pos).getType());
                args.putString("field",RewardsFragment.this.rewards.get(pos).getField());
                args.putString("expiry",RewardsFragment.this.rewards.get(pos).getExpiry());
                args.putStringArray("tos",RewardsFragment.this.rewards.get(pos).getTerms());


                i.putExtra("rewardinfo",args);
                startActivity(i);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_rewards_voucher,
                container, false);

        HeaderGridView scrollView = (HeaderGridView) v.findViewById(R.id.scroll);
        scrollView.setTouchInterceptionViewGroup((ViewGroup) v.findViewById(R.id.fragment_root));
        // A blank clickable header as tall as the flexible space keeps the grid content below the
        // parallax image; it is why click positions are offset.
        View dummyHeader = new View(getActivity());
        final int headerHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        dummyHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        dummyHeader.setClickable(true);
        scrollView.addHeaderView(dummyHeader);

        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);

            // Restoring the offset waits for layout, while the header background is placed at once
            // for that same offset.
            ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollY);
                }
            });
            updateHeaderPosition(scrollY, v);
        } else {
            updateHeaderPosition(0, v);
        }

        // Registers this fragment for the grid's scroll callbacks.
        scrollView.setScrollViewCallbacks(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void updateHeaderPosition(int scrollY, View v) {
        // The background sits at the header height minus the scroll, clamped at 0, so it reaches
        // the top once scrollY passes the header height; MainActivity gets the offset only while
        // the fragment is attached.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        ViewHelper.setTranslationY(v.findViewById(R.id.list_background), Math.max(0, headerHeight - scrollY));
        MainActivity mainActivity = (MainActivity) getActivity();
        HeaderGridView headerGridView = (HeaderGridView) v.findViewById(R.id.scroll);
        if (mainActivity != null) {
            mainActivity.onObservableScroll(scrollY, headerGridView);
        }
    }

}
