/*
 * Shows the saved dream books three to a page in a ViewPager and lets the user open, add or delete
 * them. updateData, run from onStart and onResume, loads the list from the application's
 * DataManager into dreamBooks and installs a new adapter. Each page fragment reads dreamBooks and
 * deletingMode straight from this activity when it builds its view. deleteAction toggles a trash
 * mode that marks every book selected and turns its check mark into a delete button, and onPause
 * always leaves that mode. Tapping a cover starts DreamBookEditor with the book's index, and the
 * add action starts the template picker.
 */
package com.nortetix.lifehub.dreambook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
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
import com.nortetix.lifehub.WhatsHotFragment;
import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.DreamBook;
import com.nortetix.lifehub.data.Template;

import java.util.ArrayList;
import java.util.HashMap;

public class DreamBookActivity extends BarbieBaseActivity {

    /**
     * Bundle key under which getItem stores a page's position and the page fragment reads it back
     * in onCreate.
     */
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    /**
     * The pager widget that pages through the saved dream books.
     */
    ViewPager mPager;
    /**
     * Saved books in the order DataManager returns them. A book's index here is what pages slice
     * by and what is sent to the editor. It stays null until updateData or deleteDreambook loads
     * it.
     */
    ArrayList<DreamBook> dreamBooks;
    /**
     * True while trash mode is on. In that mode every book is marked selected so its check mark
     * shows, and tapping a check mark deletes that book.
     */
    boolean deletingMode = false;

    /**
     * Builds the screen but installs no pager adapter. That waits for updateData in onStart, so
     * the saved list is read fresh each time the activity becomes visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dreambook);

        TextView titleView = (TextView) findViewById(R.id.titleTextView);

        //Set up fonts
        Typeface tfH;
        // createFromAsset throws when the asset can't be loaded, so a missing font falls back to
        // sans serif instead of crashing. The null check below is a second fallback to the default
        // face.
        try {
            tfH = Typeface.createFromAsset(getAssets(), "NeutraBText-Book.otf");
        } catch (Exception e) {
            tfH = Typeface.SANS_SERIF;
        }

        if (tfH == null) {
            tfH = Typeface.DEFAULT;
        }
        titleView.setTypeface(tfH);

        DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();


        ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        Fragment f = new WhatsHotFragment();
        mFragments.add(f);

        // Look up the ViewPager.
        mPager = (ViewPager) findViewById(R.id.pager);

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

        setBackgroundMusic(R.raw.amb_barbie_theme);

        // Without any saved dream book, go straight to the template picker.
        if (dm.getSavedDreambooks() == null || dm.getSavedDreambooks().size() <= 0) {
            // addAction never reads its view argument, so passing null is allowed here.
            addAction(null);
        }
    }

    /**
     * Re-reads the saved list and replaces the pager adapter so every page is rebuilt from it.
     * When the list is null, any earlier adapter stays in place. Setting a new adapter also
     * returns the pager to its first page.
     */
    public void updateData() {
        DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();

        dreamBooks = dm.getSavedDreambooks();
        if (dreamBooks != null) {
            mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        }

    }


    /**
     * Runs after onStart on every return to the screen, so the adapter is installed twice when the
     * activity appears. The second call rebuilds the same pages from a fresh read of the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }


    @Override
    public void onStart() {
        super.onStart();
        updateData();
    }


    /**
     * Leaving the screen always switches trash mode off, so the user comes back to a list with no
     * check marks.
     */
    @Override
    public void onPause() {
        super.onPause();
        exitDeletingMode();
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

    /**
     * Opens the template picker for a result with request code 0. keepBackgroundMusic is set
     * first, as before every launch in this file.
     */
    public void addAction(View v) {

        Intent intent = new Intent(DreamBookActivity.this, DreamBookTemplatesActivity.class);
        keepBackgroundMusic = true;
        startActivityForResult(intent, 0);
    }

    /**
     * Toggles trash mode from the trash button. Each book's selected flag and the button's own
     * selected state follow the new mode, then the adapter is replaced so the pages redraw their
     * check marks. For example, turning the mode on marks all books selected and shows every check
     * mark.
     */
    public void deleteAction(View v) {

        deletingMode = !deletingMode;

        for (DreamBook d : dreamBooks) {
            d.setSelected(deletingMode);
        }
        v.setSelected(deletingMode);

        if (dreamBooks != null) {
            mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        }

    }

    /**
     * Forces trash mode off with the same steps as deleteAction. It looks up the trash button by
     * id because there is no clicked view to pass in.
     */
    public void exitDeletingMode() {
        deletingMode = false;

        for (DreamBook d : dreamBooks) {
            d.setSelected(deletingMode);
        }

        View v = findViewById(R.id.dreambook_trash_button);
        v.setSelected(deletingMode);

        if (dreamBooks != null) {
            mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        }

    }

    /**
     * Called from a page's check mark while in trash mode. It logs the deletion, removes the
     * book's file through DataManager, and reloads the list, since the old dreamBooks still holds
     * the deleted book.
     */
    private void deleteDreambook(DreamBook db) {

        AnalyticsManager.logEvent(db.getCode(), "DreambookUse", "Delete", db.getCode(), null);

        DataManager dm = ((BarbieLifeHubApplication) getApplicationContext()).dataManager();

        dm.deleteDreamBook(db.getFilename());

        dreamBooks = dm.getSavedDreambooks();

        // Freshly loaded books carry their stored selected flag, so the current mode is applied
        // again to keep check marks showing on the remaining books.
        for (DreamBook d : dreamBooks) {
            d.setSelected(deletingMode);
        }

        if (dreamBooks != null) {
            mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        }

    }

    /**
     * Rebuilds the pages in place. The current page is read before setAdapter, which moves the
     * pager back to its first page, and is restored afterwards. With fewer pages than before,
     * setCurrentItem clamps to the last page.
     */
    public void reloadItems() {
        if (dreamBooks != null) {

            int page = mPager.getCurrentItem();
            mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
            mPager.setCurrentItem(page);

        }

    }

    /**
     * A pager adapter that shows the saved dream books three per page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Creates a new page fragment for each position and passes only the page number. The
         * fragment fetches its books itself, so a copy recreated by the FragmentManager from its
         * saved arguments can build the same page.
         */
        @Override
        public Fragment getItem(int position) {
            ScreenSlidePageFragment pageFragment;
            pageFragment = new ScreenSlidePageFragment();

            Bundle arguments = new Bundle();
            arguments.putInt(DreamBookActivity.ARGUMENT_PAGE_NUMBER, position);
            pageFragment.setArguments(arguments);

            return pageFragment;
        }

        @Override
        public int getCount() {
            // Rounds the division by three up. For example, 7 books give 7 / 3 = 2 full pages, and
            // the remainder of 1 adds a third page holding book 6 alone. An empty list gives 0
            // pages.
            int count = dreamBooks.size() / 3;
            if (dreamBooks.size() % 3 != 0) count++;
            return count;
        }
    }

    /**
     * A fragment showing one page of up to three saved dream books. Static, as the FragmentManager
     * requires of a fragment it shows; it reads the books and the mode from the hosting activity.
     */
    public static class ScreenSlidePageFragment extends Fragment {
        /**
         * Zero-based page index. Page n covers books 3n, 3n + 1 and 3n + 2.
         */
        int pageNumber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Get the page number this fragment represents
            this.pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);

        }

        /**
         * Fills the page's three fixed slots from the activity's dreamBooks. A slot whose index is
         * past the end of the list is hidden. A filled slot shows its template's title and cover,
         * opens the editor when the image is tapped, and deletes its book when the check mark is
         * tapped in trash mode.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate the layout holding three dream book items.
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_my_dreambook_item, container, false);

            // The cast relies on this fragment only ever being hosted by DreamBookActivity.
            final DreamBookActivity activity = (DreamBookActivity) getActivity();
            ArrayList<DreamBook> dreamBooks = activity.dreamBooks;
            DataManager dm = ((BarbieLifeHubApplication) activity.getApplicationContext()).dataManager();

            DreamBook db1 = null;
            DreamBook db2 = null;
            DreamBook db3 = null;
            Template tpl1 = null;
            Template tpl2 = null;
            Template tpl3 = null;

            // Example for page 2 of 7 books: 7 > 6 fills slot one with book 6. The tests 7 > 7 and
            // 7 > 8 fail, so slots two and three stay null and are hidden.
            if (dreamBooks.size() > pageNumber * 3) {
                db1 = dreamBooks.get(pageNumber * 3);
                // Title and cover come from the template that matches the book's code, not from
                // the book itself.
                tpl1 = dm.getTemplateByCode(db1.getCode());
            }
            if (dreamBooks.size() > pageNumber * 3 + 1) {
                db2 = dreamBooks.get(pageNumber * 3 + 1);
                tpl2 = dm.getTemplateByCode(db2.getCode());
            }
            if (dreamBooks.size() > pageNumber * 3 + 2) {
                db3 = dreamBooks.get(pageNumber * 3 + 2);
                tpl3 = dm.getTemplateByCode(db3.getCode());
            }

            View item1 = rootView.findViewById(R.id.item1);
            TextView titleView1 = (TextView) item1.findViewById(R.id.title);
            ImageView imageView1 = (ImageView) item1.findViewById(R.id.image);
            ImageView checkedView1 = (ImageView) item1.findViewById(R.id.checkView);

            View item2 = rootView.findViewById(R.id.item2);
            TextView titleView2 = (TextView) item2.findViewById(R.id.title);
            ImageView imageView2 = (ImageView) item2.findViewById(R.id.image);
            ImageView checkedView2 = (ImageView) item2.findViewById(R.id.checkView);

            View item3 = rootView.findViewById(R.id.item3);
            TextView titleView3 = (TextView) item3.findViewById(R.id.title);
            ImageView imageView3 = (ImageView) item3.findViewById(R.id.image);
            ImageView checkedView3 = (ImageView) item3.findViewById(R.id.checkView);


            //Set up fonts
            Typeface tfH;
            try {
                tfH = Typeface.createFromAsset(activity.getAssets(), "fonts/NeutraBText-Bold.otf");
            } catch (Exception e) {
                tfH = Typeface.SANS_SERIF;
            }
            if (tfH == null) {
                tfH = Typeface.DEFAULT;
            }
            titleView1.setTypeface(tfH);
            titleView2.setTypeface(tfH);
            titleView3.setTypeface(tfH);

            // INVISIBLE rather than GONE keeps an empty slot's space, so the items on a partly
            // filled last page stay in their usual positions.
            if (db1 == null) {
                item1.setVisibility(View.INVISIBLE);
            } else {
                // Final copy so the click listeners can capture the book.
                final DreamBook fDb1 = db1;
                item1.setVisibility(View.VISIBLE);
                titleView1.setText(tpl1.getTitle());
                imageView1.setImageBitmap(tpl1.getCover());

                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        fDb1.getCode();
                        String category = "DreambookUse";
                        String event = "Template";
                        String subEvent = fDb1.getCode();
                        String value = "";
                        HashMap<String, String> params = new HashMap<String, String>();
                        if (category != null) {
                            params.put("st1", category);
                        }
                        if (event != null) {
                            params.put("st2", event);
                        }
                        if (subEvent != null) {
                            params.put("st3", subEvent);
                        }
                        if (value != null) {
                            params.put("v", value);
                        }

                        AnalyticsManager.logEvent(fDb1.getCode(), "DreambookUse", "Template", fDb1.getCode());

                        Intent intent = new Intent(getActivity(), DreamBookEditor.class);
                        Bundle b = new Bundle();
                        // DB_INDEX is the book's position in the list as loaded here, which is the
                        // page number times three plus the slot.
                        b.putInt("DB_INDEX", pageNumber * 3);
                        intent.putExtras(b);
                        keepBackgroundMusic = true;
                        // Started through the hosting activity with request code 0, the same code
                        // addAction uses.
                        getActivity().startActivityForResult(intent, 0);


                    }
                });

                checkedView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The check mark only deletes while trash mode is on; outside that mode a
                        // tap does nothing.
                        if (activity.deletingMode) {
                            activity.deleteDreambook(fDb1);
                        }
                    }
                });

                // The selected flag, set for all books by deleteAction, decides whether the check
                // mark shows.
                if (db1.isSelected()) {
                    checkedView1.setVisibility(View.VISIBLE);
                } else {
                    checkedView1.setVisibility(View.INVISIBLE);
                }

            }

            if (db2 == null) {
                item2.setVisibility(View.INVISIBLE);
            } else {
                final DreamBook fDb2 = db2;
                item2.setVisibility(View.VISIBLE);
                titleView2.setText(tpl2.getTitle());
                imageView2.setImageBitmap(tpl2.getCover());

                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnalyticsManager.logEvent(fDb2.getCode(), "DreambookUse", "Template", fDb2.getCode());

                        Intent intent = new Intent(getActivity(), DreamBookEditor.class);
                        Bundle b = new Bundle();
                        // Offset 1 within the page; slot three uses offset 2.
                        b.putInt("DB_INDEX", pageNumber * 3 + 1);
                        intent.putExtras(b);
                        keepBackgroundMusic = true;
                        getActivity().startActivityForResult(intent, 0);
                    }
                });

                checkedView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.deletingMode) {
                            activity.deleteDreambook(fDb2);
                        }
                    }
                });

                if (db2.isSelected()) {
                    checkedView2.setVisibility(View.VISIBLE);
                } else {
                    checkedView2.setVisibility(View.INVISIBLE);
                }

            }


            if (db3 == null) {
                item3.setVisibility(View.INVISIBLE);
            } else {
                final DreamBook fDb3 = db3;
                item3.setVisibility(View.VISIBLE);
                titleView3.setText(tpl3.getTitle());
                imageView3.setImageBitmap(tpl3.getCover());
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnalyticsManager.logEvent(fDb3.getCode(), "DreambookUse", "Template", fDb3.getCode());

                        Intent intent = new Intent(getActivity(), DreamBookEditor.class);
                        Bundle b = new Bundle();
                        b.putInt("DB_INDEX", pageNumber * 3 + 2);
                        intent.putExtras(b);
                        keepBackgroundMusic = true;
                        getActivity().startActivityForResult(intent, 0);
                    }
                });

                checkedView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.deletingMode) {
                            activity.deleteDreambook(fDb3);
                        }
                    }
                });

                if (db3.isSelected()) {
                    checkedView3.setVisibility(View.VISIBLE);
                } else {
                    checkedView3.setVisibility(View.INVISIBLE);
                }

            }


            return rootView;
        }
    }
}
