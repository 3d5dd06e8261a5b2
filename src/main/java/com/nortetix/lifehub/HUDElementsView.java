/*
 * Builds a shared overlay of navigation buttons, panels and sound controls that is inflated into
 * whichever Activity hosts it. setupViews finds every child view, then picks a layout from the
 * host's exact class: the main menu gets a collapsible menu, the web screen gets its title bar,
 * and other screens get back and mute buttons. It then wires clicks that start activities, toggle
 * the volume flag kept in the application's DataManager, or dismiss the welcome panel. update
 * keeps the icons and profile picture in line with that stored state, and updateWifi disables the
 * buttons that need a network while offline. The context must be an Activity, because it is cast
 * to one in several places.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.dreambook.DreamBookActivity;
import com.nortetix.lifehub.mlh.MyLifeHubActivity;
import com.nortetix.lifehub.sound.SoundManager;

import java.io.File;

public class HUDElementsView extends FrameLayout {
    ImageButton barbieBtn;
    ImageButton whatsHotBtn;
    ImageButton helpBtn;
    ImageButton backBtn;
    ImageButton soundBtn;
    ImageButton menuBtn;
    ImageButton menuBtn1;
    ImageButton menuBtn2;
    ImageButton menuBtn3;

    ImageButton locatorBtn;
    ImageButton volumeBtn;

    ImageButton locatorBtn1;
    ImageButton locatorBtn2;
    ImageButton locatorBtn3;

    ImageButton privacyBtn;
    ImageButton soundMuteBtn;
    ImageView userImage;

    LinearLayout menuLayout;
    FrameLayout menuBtnFrame;

    Button webBackBtn;
    TextView welcomText;
    TextView welcomSubtext;

    TextView webTitle;
    View profilePanel;
    View webViewPanel;
    View locatorPanel;
    View newsView;
    View wifiView;

    View welcomePanel;

    /**
     * Set from the context in setupViews and read by updateWifi and the section buttons to tell
     * which screen hosts this view.
     */
    Activity thisActivity;
    private EditorToolsListener listener;

    public HUDElementsView(Context context) {
        super(context);
        // In the layout editor preview nothing is inflated and all view fields stay null. At run
        // time a context that is not an Activity fails on this cast with a ClassCastException.
        if (!isInEditMode()) {
            ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_hud_elements, this, true);
            setupViews();
        }
    }

    /**
     * Same inflate-then-setup sequence as the single-argument constructor; used when the view is
     * declared in XML.
     */
    public HUDElementsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_hud_elements, this, true);
            setupViews();
        }
    }

    public HUDElementsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_hud_elements, this, true);
            setupViews();
        }
    }

    /**
     * Brings both sound icons in line with the stored volume flag and the profile picture in line
     * with userpic.jpg, then refreshes the offline state. It relies on thisActivity already being
     * set.
     */
    public void update() {
        BarbieLifeHubApplication app = (BarbieLifeHubApplication) getContext().getApplicationContext();
        DataManager dm = app.dataManager();
        // Both icons read the same stored flag, so they show the same state after each update.
        volumeBtn.setImageResource(dm.isVolumeOn() ? R.drawable.btn_menu_volume : R.drawable.btn_menu_volume_mute);
        soundBtn.setImageResource(dm.isVolumeOn() ? R.drawable.btn_menu_sound_on : R.drawable.btn_menu_sound_off);
        // findViewById returns null when the inflated layout has no muteButton, so every use of
        // soundMuteBtn is guarded.
        if (soundMuteBtn != null) {
            soundMuteBtn.setSelected(!dm.isVolumeOn());
        }
        Bitmap b = readUserImage();
        // readUserImage returns null when external storage is unavailable or userpic.jpg is
        // missing or cannot be decoded; the bundled sample picture is shown instead.
        if (b == null) {
            userImage.setImageResource(R.drawable.sample_profile1);
        } else {
            userImage.setImageBitmap(b);
        }
        updateWifi();
    }

    /**
     * Online hides the prompt and enables the four network-dependent buttons; offline disables
     * them. It dereferences thisActivity, so it must not run before setupViews assigns it.
     */
    public void updateWifi() {
        if (isOnline()) {
            wifiView.setVisibility(View.GONE);
            menuBtn2.setEnabled(true);
            menuBtn3.setEnabled(true);
            barbieBtn.setEnabled(true);
            whatsHotBtn.setEnabled(true);
        } else {
            // Exact class comparison: a subclass of MainMenuActivity2 does not count, so the
            // offline prompt appears only on that one screen.
            if (MainMenuActivity2.class.equals(thisActivity.getClass())) {
                wifiView.setVisibility(View.VISIBLE);
            } else {
                wifiView.setVisibility(View.GONE);
            }
            menuBtn2.setEnabled(false);
            menuBtn3.setEnabled(false);
            barbieBtn.setEnabled(false);
            whatsHotBtn.setEnabled(false);
        }
    }

    /**
     * Collapses the locator panel and clears the locator button's selected state so the two stay
     * consistent.
     */
    public void close() {
        locatorBtn.setSelected(false);
        locatorPanel.setVisibility(View.GONE);
    }

    private void setupViews() {
        wifiView = findViewById(R.id.wifiPromptView);

        backBtn = (ImageButton) findViewById(R.id.backButton);
        soundMuteBtn = (ImageButton) findViewById(R.id.muteButton);
        locatorBtn = (ImageButton) findViewById(R.id.locatorButton);

        locatorBtn1 = (ImageButton) findViewById(R.id.locatorBtn1);
        locatorBtn2 = (ImageButton) findViewById(R.id.locatorBtn2);
        locatorBtn3 = (ImageButton) findViewById(R.id.locatorBtn3);

        helpBtn = (ImageButton) findViewById(R.id.helpBtn);
        volumeBtn = (ImageButton) findViewById(R.id.volumeBtn);
        profilePanel = findViewById(R.id.profileBar);
        locatorPanel = findViewById(R.id.locatorPanel);
        userImage = (ImageView) findViewById(R.id.userImage);
        newsView = findViewById(R.id.news);

        menuLayout = (LinearLayout)findViewById(R.id.menuLayout);

        privacyBtn = (ImageButton) findViewById(R.id.privacyBtn);
        soundBtn = (ImageButton) findViewById(R.id.soundBtn);
        barbieBtn = (ImageButton) findViewById(R.id.barbieButton);
        whatsHotBtn = (ImageButton) findViewById(R.id.whatsHotBtn);
        menuBtn = (ImageButton) findViewById(R.id.menuBtn);
        menuBtn1 = (ImageButton) findViewById(R.id.menuBtn1);
        menuBtn2 = (ImageButton) findViewById(R.id.menuBtn2);
        menuBtn3 = (ImageButton) findViewById(R.id.menuBtn3);
        webBackBtn = (Button) findViewById(R.id.webViewBackBtn);
        webTitle = (TextView) findViewById(R.id.webViewTitle);
        welcomePanel = findViewById(R.id.welcomeView);
        welcomText = (TextView) findViewById(R.id.welcomeText);
        welcomSubtext = (TextView) findViewById(R.id.welcomeSubTextView);
        webViewPanel = findViewById(R.id.webViewBar);

        // Turns off the system click sound for these buttons; several of their handlers play their
        // own effect through SoundManager instead.
        backBtn.setSoundEffectsEnabled(false);
        locatorBtn.setSoundEffectsEnabled(false);

        locatorBtn1.setSoundEffectsEnabled(false);
        locatorBtn2.setSoundEffectsEnabled(false);
        locatorBtn3.setSoundEffectsEnabled(false);

        helpBtn.setSoundEffectsEnabled(false);
        privacyBtn.setSoundEffectsEnabled(false);
        barbieBtn.setSoundEffectsEnabled(false);
        whatsHotBtn.setSoundEffectsEnabled(false);
        menuBtn.setSoundEffectsEnabled(false);

        menuBtn1.setSoundEffectsEnabled(false);
        menuBtn2.setSoundEffectsEnabled(false);
        menuBtn3.setSoundEffectsEnabled(false);

        TextView titleView = (TextView) findViewById(R.id.wifiPromptText);
        Typeface typeface;
        // createFromAsset throws when the asset cannot be loaded, which falls back to SANS_SERIF;
        // the null check below covers a null result as well.
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "NeutraBText-Book.otf");
        } catch (Exception e) {
            typeface = Typeface.SANS_SERIF;
        }
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        titleView.setTypeface(typeface);

        Typeface boldTypeface;
        try {
            boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "NeutraBText-Bold.otf");
        } catch (Exception e) {
            boldTypeface = Typeface.SANS_SERIF;
        }
        if (boldTypeface == null) {
            boldTypeface = Typeface.DEFAULT;
        }
        welcomText.setTypeface(boldTypeface);
        welcomSubtext.setTypeface(boldTypeface);

        // Must be assigned before update() runs at the end of this method, since updateWifi reads
        // it.
        thisActivity = (Activity)getContext();
        // On the main menu the menu starts expanded: menuBtn is marked selected, so its first
        // click takes the collapse branch of its listener. The bottom margin of 100 is in pixels.
        if (MainMenuActivity2.class.equals(thisActivity.getClass())) {
            backBtn.setVisibility(View.GONE);
            if (soundMuteBtn != null) {
                soundMuteBtn.setVisibility(View.GONE);
            }
            menuLayout.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
            menuLayout.requestLayout();

            menuBtn.setVisibility(View.VISIBLE);
            menuBtn.setSelected(true);
            layoutParams = (ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams();
            layoutParams.bottomMargin = 100;
            menuBtn.requestLayout();
        } else {
            backBtn.setVisibility(View.VISIBLE);
            // The web screen shows its title bar and keeps the mute button's space but hides it
            // (INVISIBLE); every other non-menu screen shows the mute button and keeps the web
            // bar's space.
            if (WebActivity.class.equals(thisActivity.getClass())) {
                webViewPanel.setVisibility(View.VISIBLE);
                if (soundMuteBtn != null) {
                    soundMuteBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                webViewPanel.setVisibility(View.INVISIBLE);
                if (soundMuteBtn != null) {
                    soundMuteBtn.setVisibility(View.VISIBLE);
                }
            }
            menuLayout.setVisibility(View.GONE);
            menuBtn.setVisibility(View.GONE);
        }

        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state records whether the menu is open. Each click flips
                // it, plays the matching sound and starts 300 ms animations on both the button and
                // the menu.
                if (!v.isSelected()) {
                    SoundManager.playSound(R.raw.sfx_menu_open);
                    menuBtn.setSelected(true);
                    MenuAnimation openAnimation = new MenuAnimation(menuBtn, 100);
                    openAnimation.setDuration(300);
                    menuBtn.startAnimation(openAnimation);
                    MenuAnimation anim = new MenuAnimation(menuLayout, 0);
                    anim.setDuration(300);
                    menuLayout.startAnimation(anim);
                    // Made visible immediately so the opening animation can be seen. On close,
                    // hiding waits for onAnimationEnd so the slide-out plays first.
                    menuLayout.setVisibility(View.VISIBLE);
                } else {
                    SoundManager.playSound(R.raw.sfx_menu_collapse);
                    menuBtn.setSelected(false);
                    MenuAnimation closeAnimation = new MenuAnimation(menuBtn, 0);
                    closeAnimation.setDuration(300);
                    menuBtn.startAnimation(closeAnimation);
                    MenuAnimation anim = new MenuAnimation(menuLayout, -100);
                    anim.setDuration(300);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            menuLayout.setVisibility(View.GONE);
                        }
                    });
                    menuLayout.startAnimation(anim);
                }
            }
        });

        profilePanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile screen with a plain startActivity, unlike the other buttons,
                // which use startActivityForResult with request code 0.
                Intent intent = new Intent(getContext(), MyLifeHubActivity.class);
                getContext().startActivity(intent);
            }
        });

        whatsHotBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("WhatsHot", "Gameplay", "Areas", "WhatsHot");
                Intent intent = new Intent(getContext(), WhatsNewActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, 0);
            }
        });

        barbieBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("BarbieSite", "Gameplay", "Areas", "BarbieSite");
                // The "goto" extra tells WebActivity which page to open; the privacy button below
                // uses the same mechanism with a different value.
                Bundle b = new Bundle();
                b.putString("goto", "barbie");
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtras(b);
                ((Activity) getContext()).startActivityForResult(intent, 0);
            }
        });

        privacyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("goto", "privacy");
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtras(b);
                ((Activity) getContext()).startActivityForResult(intent, 0);
            }
        });

        menuBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("Dreambook", "Gameplay", "Areas", "Dreambook");
                SoundManager.playSound(R.raw.sfx_menu_click);
                // When the host is a MainMenuActivity or a subclass of it, the section is opened
                // through the host's own method rather than a new activity. The other two section
                // buttons follow the same pattern.
                if (thisActivity instanceof MainMenuActivity) {
                    ((MainMenuActivity)thisActivity).openDreamBook();
                } else {
                    Intent intent = new Intent(getContext(), DreamBookActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, 0);
                }
            }
        });

        menuBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("Videos", "Gameplay", "Areas", "Videos");
                SoundManager.playSound(R.raw.sfx_menu_click);
                if (thisActivity instanceof MainMenuActivity) {
                    ((MainMenuActivity)thisActivity).openMovieTheater();
                } else {
                    Intent intent = new Intent(getContext(), MovieTheaterActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, 0);
                }
            }
        });

        menuBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.logEvent("News", "Gameplay", "Areas", "News");
                SoundManager.playSound(R.raw.sfx_menu_click);
                if (thisActivity instanceof MainMenuActivity) {
                    ((MainMenuActivity)thisActivity).openBooksShop();
                } else {
                    Intent intent = new Intent(getContext(), BookShopActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, 0);
                }
            }
        });

        // Both back buttons simply finish the host activity, returning to whatever started it.
        webBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        helpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Flips the persisted volume flag. Turning it off stops every playing sound and, when the
        // host is the base activity type, its background music. Turning it on restarts only the
        // background music; sound effects are not replayed.
        soundBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BarbieLifeHubApplication app = ((BarbieLifeHubApplication) getContext().getApplicationContext());
                DataManager dm = app.dataManager();
                if (dm.isVolumeOn()) {
                    dm.setVolumeOn(false);
                    soundBtn.setImageResource(R.drawable.btn_menu_sound_off);
                    SoundManager.stopAllSounds();
                    if (getContext() instanceof BarbieBaseActivity) {
                        ((BarbieBaseActivity)getContext()).stopBackgroundMusic();
                    }
                } else {
                    dm.setVolumeOn(true);
                    soundBtn.setImageResource(R.drawable.btn_menu_sound_on);
                    if (getContext() instanceof BarbieBaseActivity) {
                        ((BarbieBaseActivity)getContext()).startBackgroundMusic();
                    }
                }
                // Keeps the mute button's selected state (selected means muted) in step with the
                // flag that was just changed.
                if (soundMuteBtn != null) {
                    soundMuteBtn.setSelected(!dm.isVolumeOn());
                }
            }
        });

        if (soundMuteBtn != null) {
            // Mirrors the sound button's toggle logic, with the mute button's selected state as
            // the indicator. It then redraws soundBtn's icon so both controls agree.
            soundMuteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BarbieLifeHubApplication app = ((BarbieLifeHubApplication) getContext().getApplicationContext());
                    DataManager dm = app.dataManager();
                    if (dm.isVolumeOn()) {
                        dm.setVolumeOn(false);
                        if (soundMuteBtn != null) {
                            soundMuteBtn.setSelected(true);
                        }
                        SoundManager.stopAllSounds();
                        if (getContext() instanceof BarbieBaseActivity) {
                            ((BarbieBaseActivity)getContext()).stopBackgroundMusic();
                        }
                    } else {
                        dm.setVolumeOn(true);
                        if (soundMuteBtn != null) {
                            soundMuteBtn.setSelected(false);
                        }
                        if (getContext() instanceof BarbieBaseActivity) {
                            ((BarbieBaseActivity)getContext()).startBackgroundMusic();
                        }
                    }
                    soundBtn.setImageResource(dm.isVolumeOn() ? R.drawable.btn_menu_sound_on : R.drawable.btn_menu_sound_off);
                }
            });
        }

        // Dismissing the welcome panel clears the first-launch flag in DataManager as well as
        // hiding the panel.
        welcomePanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BarbieLifeHubApplication app = ((BarbieLifeHubApplication) getContext().getApplicationContext());
                DataManager dm = app.dataManager();
                dm.setFirstLaunch(false);
                v.setVisibility(View.GONE);
            }
        });

        // Runs last, after every field has been looked up and thisActivity set, so update and
        // updateWifi find non-null views.
        update();
    }

    /**
     * Only changes visibility; the first-launch flag is cleared only when the user taps the panel.
     */
    public void showWelcomeView() {
        welcomePanel.setVisibility(View.VISIBLE);
    }

    public void hideWelcomeView() {
        welcomePanel.setVisibility(View.GONE);
    }

    /**
     * Reports true only when an active network exists and is connected; no network at all yields
     * null and false. Reading the active network requires the ACCESS_NETWORK_STATE permission.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads userpic.jpg from the app-specific external files directory, decoded as 32-bit
     * ARGB_8888. It returns null when that directory is unavailable or when decodeFile cannot read
     * the file.
     */
    public Bitmap readUserImage() {

        // External storage may be unavailable
        File dir = getContext().getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        String path = dir.toString();

        File file = new File(path, "userpic.jpg");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);

        if (bitmap == null) {
            return null;
        }

        return bitmap;

    }

    public EditorToolsListener getListener() {
        return listener;
    }

    public void setListener(EditorToolsListener listener) {
        this.listener = listener;
    }
}
