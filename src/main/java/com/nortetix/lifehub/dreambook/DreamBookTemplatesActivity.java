/*
 * Lists the dream book templates two to a page and starts the editor on the one the user taps.
 * onCreate loads the templates from the application's DataManager once, and installs the pager
 * adapter only if the list is not null. Each page fragment then reads the activity's templates
 * field when it builds its view. Unlike the saved-books screen, the editor is started with
 * startActivity rather than for a result, and the template's position in the list is passed as
 * TPL_INDEX.
 */
package com.nortetix.lifehub.dreambook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.lifehub.BarbieBaseActivity;
import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.Template;

import java.util.ArrayList;

public class DreamBookTemplatesActivity extends BarbieBaseActivity {

    /**
     * Bundle key for a page's position, written by getItem and read back in the fragment's
     * onCreate.
     */
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    /**
     * The pager widget that pages through the dream book templates.
     */
    ViewPager mPager;
    /**
     * Loaded once in onCreate; nothing in this activity reloads it.
     */
    ArrayList<Template> templates;
    private MediaPlayer _musicPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dreambook_templates);

        DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();

        templates = dm.getDreamBookTemplates();
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);

        // With a null list the pager gets no adapter and stays empty, which also keeps getCount
        // from reading a null list.
        if (templates != null) {
            mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        }

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        //Set up fonts
        TextView titleView = (TextView) findViewById(R.id.titleTextView);
        // A failed asset load throws and falls back to sans serif, and a null result falls back to
        // the default face.
        Typeface tfH;
        try {
            tfH = Typeface.createFromAsset(getAssets(), "NeutraBText-Book.otf");
        } catch (Exception e) {
            tfH = Typeface.SANS_SERIF;
        }

        if (tfH == null) {
            tfH = Typeface.DEFAULT;
        }
        titleView.setTypeface(tfH);

        setBackgroundMusic(R.raw.amb_barbie_theme);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void closeAction(View v) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forces horizontal orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void addAction(View v) {

    }

    /**
     * A pager adapter that shows the templates two per page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Builds a fresh fragment for each position, carrying only its page number. A fragment
         * recreated by the FragmentManager can rebuild its view from that same argument.
         */
        @Override
        public Fragment getItem(int position) {
            ScreenSlidePageFragment pageFragment;
            pageFragment = new ScreenSlidePageFragment();

            Bundle arguments = new Bundle();
            arguments.putInt(DreamBookTemplatesActivity.ARGUMENT_PAGE_NUMBER, position);
            pageFragment.setArguments(arguments);

            return pageFragment;
        }

        @Override
        public int getCount() {
            // Rounds the division by two up. For example, 5 templates give 5 / 2 + 5 % 2 = 2 + 1 =
            // 3 pages, and the last page holds only template 4. An even count adds no extra page.
            return templates.size() / 2 + templates.size() % 2;
        }
    }

    /**
     * A fragment showing one page of up to two templates. Static, as the FragmentManager requires
     * of a fragment it shows; it reads the templates from the hosting activity.
     */
    public static class ScreenSlidePageFragment extends Fragment {
        /**
         * Zero-based page index. Page n covers templates 2n and 2n + 1.
         */
        int pageNumber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Get the page number this fragment represents
            this.pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);

        }

        /**
         * Fills the two slots from the activity's templates list. A slot whose index is past the
         * end of the list is made invisible but keeps its space, so a lone last template stays in
         * its usual place. A filled slot shows the template's title and preview and opens the
         * editor when the whole item is tapped.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate the layout holding two template items.
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_dreambook_template_item, container, false);
            // The cast assumes this fragment is only hosted by DreamBookTemplatesActivity.
            ArrayList<Template> templates = ((DreamBookTemplatesActivity) getActivity()).templates;

            Template tpl1 = null;
            Template tpl2 = null;

            // Example on page 2 of 5 templates: 5 > 4 fills slot one with template 4, and 5 > 5
            // fails, so slot two stays null.
            if (templates.size() > pageNumber * 2) {
                tpl1 = templates.get(pageNumber * 2);
            }
            if (templates.size() > pageNumber * 2 + 1) {
                tpl2 = templates.get(pageNumber * 2 + 1);
            }

            View item1 = rootView.findViewById(R.id.item1);
            TextView titleView1 = (TextView) item1.findViewById(R.id.title1);
            ImageView imageView1 = (ImageView) item1.findViewById(R.id.image1);


            View item2 = rootView.findViewById(R.id.item2);
            TextView titleView2 = (TextView) item2.findViewById(R.id.title2);
            ImageView imageView2 = (ImageView) item2.findViewById(R.id.image2);

            if (tpl1 == null) {
                item1.setVisibility(View.INVISIBLE);
            } else {
                item1.setVisibility(View.VISIBLE);
                titleView1.setText(tpl1.getTitle());
                imageView1.setImageBitmap(tpl1.getPreview());

                item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), DreamBookEditor.class);
                        Bundle b = new Bundle();
                        // TPL_INDEX is the template's position in the list, which is the page
                        // number times two plus the slot.
                        b.putInt("TPL_INDEX", pageNumber * 2);
                        intent.putExtras(b);
                        keepBackgroundMusic = true;
                        // Started with startActivity, so this picker stays below the editor and no
                        // result comes back here.
                        getActivity().startActivity(intent);


                    }
                });

            }

            if (tpl2 == null) {
                item2.setVisibility(View.INVISIBLE);
            } else {
                item2.setVisibility(View.VISIBLE);
                titleView2.setText(tpl2.getTitle());
                imageView2.setImageBitmap(tpl2.getPreview());

                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), DreamBookEditor.class);
                        Bundle b = new Bundle();
                        b.putInt("TPL_INDEX", pageNumber * 2 + 1);
                        intent.putExtras(b);
                        keepBackgroundMusic = true;
                        getActivity().startActivity(intent);


                    }
                });

            }


            //Set up fonts
            Typeface tfH;
            try {
                tfH = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NeutraBText-Bold.otf");
            } catch (Exception e) {
                tfH = Typeface.SANS_SERIF;
            }

            if (tfH == null) {
                tfH = Typeface.DEFAULT;
            }
            titleView1.setTypeface(tfH);
            titleView2.setTypeface(tfH);

            return rootView;
        }
    }
}
