/*
 * Shows one News item as a page: title, text, callout header, and an image loaded by ImageLoader.
 * The item travels in the fragment arguments, so newInstance must run, then setItem, before
 * onCreateView reads it back. A tap on the image either opens the dream book screens, for items
 * whose type is sectionLink, or starts a video player with an id pulled from the item's link.
 */
package com.nortetix.lifehub;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.News;
import com.nortetix.lifehub.dreambook.DreamBookActivity;
import com.nortetix.lifehub.dreambook.DreamBookTemplatesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhatsHotFragment extends Fragment {

    /**
     * Gives the fragment an empty argument Bundle, which setItem needs before it can store the
     * item.
     */
    static WhatsHotFragment newInstance(int page) {
        // Instantiate a new fragment.
        WhatsHotFragment pageFragment = new WhatsHotFragment();

        Bundle args = new Bundle();
        pageFragment.setArguments(args);

        return pageFragment;
    }


    /**
     * setItem must be called before onCreateView. The item is kept in the arguments too, so a page
     * that Android restores shows it again.
     */
    News item;
    public void setItem(News newItem) {
        item = newItem;
        getArguments().putSerializable("item", newItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_hot, null);
        // Reading from the arguments rather than the field lets a restored fragment, whose field
        // is null, show the same item.
        item = (News) getArguments().getSerializable("item");

        TextView titleText = (TextView) (view.findViewById(R.id.titleText));
        titleText.setText(item.getTitle());
        TextView descriptionText = (TextView) (view.findViewById(R.id.descriptionText));
        descriptionText.setText(item.getText());
        TextView headerTextView = (TextView) (view.findViewById(R.id.headerTextView));
        headerTextView.setText(item.getCalloutText());


        Typeface theFont1, theFont2;
        // A missing or unreadable font asset makes createFromAsset throw, so each face falls back
        // to sans-serif, and a null result falls back to the default face.
        try {
            theFont1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NeutraBText-Bold.otf");
        } catch (Exception e) {
            theFont1 = Typeface.SANS_SERIF;
        }
        if (theFont1 == null) theFont1 = Typeface.DEFAULT;
        try {
            theFont2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NeutraBText-Book.otf");
        } catch (Exception e) {
            theFont2 = Typeface.SANS_SERIF;
        }
        if (theFont2 == null) theFont2 = Typeface.DEFAULT;

        // The bold face goes on the header, the book face on the title and description.
        headerTextView.setTypeface(theFont1);
        titleText.setTypeface(theFont2);
        descriptionText.setTypeface(theFont2);


        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView videoImage = (ImageView) view.findViewById(R.id.videoImage);
        ImageView videoPreviewIc = (ImageView) view.findViewById(R.id.videoIc);
        imageLoader.displayImage(item.getImageUrl(), videoImage);

        // The type test ignores case, and a null type takes the video branch.
        if ("sectionLink".equalsIgnoreCase(item.getWhatsHotType()) ) {
            videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.logEvent("WhatsHotLinkOpened", "WhatsHotUse", "Link", item.getTitle());
                    DataManager dataManager = ((BarbieLifeHubApplication) getActivity().getApplicationContext()).dataManager();
                    Intent intent = null;
                    // With no saved dream books the user starts from templates; otherwise the
                    // dream book screen opens. The host activity is then finished.
                    if (dataManager.getSavedDreambooks().isEmpty()) {
                        intent = new Intent(getActivity(), DreamBookTemplatesActivity.class);

                    } else {
                        intent = new Intent(getActivity(), DreamBookActivity.class);
                    }

                    getActivity().startActivity(intent);
                    getActivity().finish();

                }
            });
            // The play icon shows only on video items.
            videoPreviewIc.setVisibility(View.INVISIBLE);

        } else {
            videoPreviewIc.setVisibility(View.VISIBLE);

            videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnalyticsManager.logEvent("WhatsHotLinkOpened", "WhatsHotUse", "Video", item.getTitle());
                    Intent videoPlayerIntent = new Intent(getActivity(), YouTubePlayerActivity.class);
                    Bundle args = new Bundle();

                    // The lookbehind keeps only what follows watch?v=, /videos/ or embed/, up to
                    // the first #, & or ?; for example, a link ending in watch?v=abc123&t=5 yields
                    // abc123.
                    String regex = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
                    Pattern compiledPattern = Pattern.compile(regex);
                    Matcher matcher = compiledPattern.matcher(item.getLinkUrl());
                    String vId = "";
                    // With no match the player still starts, with an empty video id.
                    if (matcher.find()) {
                        vId = matcher.group();
                    }

                    args.putString("title", item.getTitle());
                    args.putString("videoId", vId);
                    videoPlayerIntent.putExtras(args);
                    // Unlike the link branch, the host activity stays open behind the player.
                    getActivity().startActivity(videoPlayerIntent);
                }
            });
        }

        return view;
    }
}
