/*
 * Shows the house room screen in a window with no title bar and plays the interior ambience as its
 * background music through the base activity.
 */
package com.nortetix.lifehub;

import android.os.Bundle;
import android.view.Window;

public class HouseRoomActivity extends BarbieBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_room);
        setBackgroundMusic(R.raw.amb_interior_house);
    }
}
