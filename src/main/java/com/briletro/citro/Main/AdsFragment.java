/*
 * Shows a list of ads in a header grid under a parallax header, and opens a tapped ad in
 * LauncherActivity. onAttach keeps the context. onCreateView inflates the layout, loads every ad
 * from AdRepository into the ads list and adds a blank header row. onActivityCreated then binds
 * that same list to the adapter and the click handler. setUserVisibleHint later appends only ads
 * whose ids are not held yet, so the list grows in place and the adapter only needs notifying.
 * Scroll offsets reach MainActivity through updateHeaderPosition.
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
import android.widget.Toast;

import com.briletro.citro.LockScreen.LauncherActivity;
import com.briletro.citro.R;
import com.briletro.citro.ads.ConnectivityCheck;
import com.briletro.citro.adapters.AdsListAdapter;
import com.briletro.citro.ads2.Ad;
import com.briletro.citro.ads2.AdRepository;
import com.briletro.citro.parallaxanimation.HeaderGridView;
import com.briletro.citro.parallaxanimation.ParallaxFragment;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class AdsFragment extends ParallaxFragment<Object> {
    /**
     * Holds the same list instance as ads, so additions to ads appear after notifyDataSetChanged.
     */
    AdsListAdapter adapter;
    private Context context;
    private HeaderGridView listView;
    /**
     * Created in onCreateView and null until then, which setUserVisibleHint checks before touching
     * it.
     */
    public ArrayList<Ad> ads;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateView, which runs after onAttach and needs it for
        // AdRepository.getInstance.
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (HeaderGridView) getView().findViewById(R.id.scroll);

        // ads is non-null here because onCreateView, which fills it, runs before
        // onActivityCreated.
        adapter = new AdsListAdapter(context, ads);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first position belongs to the header view
                int pos = position - 1;
                // Without a connection nothing is launched and only a toast is shown.
                if (ConnectivityCheck.isConnected(context)){
                    Intent intent = new Intent(getActivity(), LauncherActivity.class);
                    // The ad's url, id and click value go as string extras; from this screen
                    // StartTime is always 0 and Mode always CPC.
                    intent.putExtra("url", ads.get(pos).getUrl());
                    intent.putExtra("Mode", "CPC");
                    intent.putExtra("AdsId", String.valueOf(ads.get(pos).getAid()));
                    intent.putExtra("StartTime", 0L);
                    intent.putExtra("ClickValue", String.valueOf(ads.get(pos).getClickVal()));
                    startActivity(intent);
                }
                else
                    Toast.makeText(context,"No internet connection detected. Please ensure your device has internet connection.", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_earns,
                container, false);
        ads = new ArrayList<Ad>();
        AdRepository adRepository = AdRepository.getInstance(context);
        // An empty exclusion list asks the repository for all ads.
        ads.addAll(adRepository.getAdsExcluding(new ArrayList<Integer>()));
        HeaderGridView scrollView = (HeaderGridView) v.findViewById(R.id.scroll);
        scrollView.setTouchInterceptionViewGroup((ViewGroup) v.findViewById(R.id.fragment_root));
        // A blank header as tall as the flexible space keeps the first grid row below the parallax
        // image; it takes grid position 0, which the click handler offsets.
        View dummyHeader = new View(getActivity());
        final int headerHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        dummyHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        dummyHeader.setClickable(true);
        scrollView.addHeaderView(dummyHeader);

        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);

            // The scroll waits for layout, since the grid cannot scroll before it is measured; the
            // header is placed at once so it already matches the restored offset.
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

        scrollView.setScrollViewCallbacks(this);
        return v;
    }


    @Override
    protected void updateHeaderPosition(int scrollY, View v) {
        // Moves the background down by the header height minus the scroll, never below 0: with a
        // 300px header, scrollY 100 gives 200 and scrollY 400 gives 0. The offset is passed on to
        // MainActivity only while the fragment is attached.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        ViewHelper.setTranslationY(v.findViewById(R.id.list_background), Math.max(0, headerHeight - scrollY));
        MainActivity mainActivity = (MainActivity) getActivity();
        HeaderGridView headerGridView = (HeaderGridView) v.findViewById(R.id.scroll);
        if (mainActivity != null) {
            mainActivity.onObservableScroll(scrollY, headerGridView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, the ids already held are passed to getAdsExcluding so
        // only new ads are appended. Before the view is made there is no list yet; onCreateView
        // loads the ads then.
        if (isVisibleToUser && ads != null) {
            AdRepository adRepository = AdRepository.getInstance(context);
            // An empty list loads everything, the same way onCreateView does.
            if (ads.size() < 1) {
                ads.addAll(adRepository.getAdsExcluding(new ArrayList<Integer>()));
            } else {
                // load only the ads that are not in the list yet
                ArrayList<Integer> loadedIds = new ArrayList<>();
                for (Ad ad: ads){
                    loadedIds.add(ad.getId());
                }
                ads.addAll(adRepository.getAdsExcluding(loadedIds));
                Log.e("jumlah ads ",String.valueOf(ads.size()));
            }
            // The adapter shares this list, so notifying it is enough to show the appended ads.
            adapter.notifyDataSetChanged();
        }

    }
}
