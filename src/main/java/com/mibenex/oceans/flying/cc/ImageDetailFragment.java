/*
 * A pager page that holds one image URI in its arguments. The URI is read back in onCreate and the
 * view is inflated in onCreateView. Only in onActivityCreated, when both exist, is the image
 * loaded through the host's shared loader, with the host as click listener.
 */
package com.mibenex.oceans.flying.cc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibenex.oceans.flying.R;

/**
 * One page of ImageDetailActivity's pager: the picture at the URI, loaded through the activity's
 * image loader. A tap goes to the activity's onClick.
 */
public class ImageDetailFragment extends Fragment {

    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private String imageUrl;
    private ImageView imageView;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        // Kept in the arguments so that the URI survives when the system recreates the fragment.
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) view.findViewById(R.id.detail_fragment_image);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Under any other host the page stays empty and ignores taps.
        if (getActivity() instanceof ImageDetailActivity) {
            ImageDetailActivity activity = (ImageDetailActivity) getActivity();
            activity.getImageLoader().loadImage(imageUrl, imageView);
            imageView.setOnClickListener(activity);
        }
    }
}
