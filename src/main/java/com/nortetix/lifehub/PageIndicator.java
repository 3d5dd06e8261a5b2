package com.nortetix.lifehub;

import android.support.v4.view.ViewPager;

    /**
     * A PageIndicator is responsible to show an visual indicator on the total views
     * number and the current visible view.
     * 
     */
    public interface PageIndicator extends ViewPager.OnPageChangeListener {

        /**
         * Bind the PageIndicator to a ViewPager.
         */
        public void setViewPager(ViewPager view);

        /**
         * Bind the PageIndicator to a ViewPager.
         *
         * @param view
         * @param initialPosition
         *            : The initial position to show in the ViewPager.
         */
        public void setViewPager(ViewPager view, int initialPosition);

        /**
         * <p>
         * Set the current page of both the ViewPager and indicator.
         * </p>
         */
        public void setCurrentItem(int item);

        /**
         * Set a page change listener which will receive forwarded events.
         * 
         * @param listener
         */
        public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

        /**
         * <p>
         * Notify the indicator that the fragment list has changed.
         * </p>
         */
        public void notifyDataSetChanged();
    }
