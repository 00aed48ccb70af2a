/*
 * Inflates one ad page and fills its image. The image comes from a file path passed as an
 * argument, or from the placeholder drawable when no path was given.
 */
package com.briletro.citro;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briletro.citro.adapters.FragmentTabsAdapter;

/**
 * One page of the lock screen's ad pager: the ad image file named by the "path_image" argument,
 * or a plain placeholder when there is none.
 */
public class AdsParallaxFragment extends Fragment {

    private FragmentTabsAdapter adapter;

    public void setAdapter(FragmentTabsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads_parallax, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // A fragment with no arguments at all is handled the same way as a missing path.
        String path = getArguments() == null ? null : getArguments().getString("path_image");
        if (path == null) {
            image.setImageResource(R.drawable.ad_placeholder);
        } else {
            // The whole file is decoded on the main thread. When the file cannot be decoded,
            // decodeFile returns null and the image is left empty.
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        return view;
    }
}
