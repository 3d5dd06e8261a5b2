/*
 * Collects a name on the welcome screen, saves it to private preferences under username when
 * beginAction runs, and then opens the main menu.
 */
package com.nortetix.lifehub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class WelcomeActivity extends BarbieBaseActivity {
   
    private EditText nameField;
    private EditText birthdayField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        
        nameField = (EditText) findViewById(R.id.nameField);
        birthdayField = (EditText) findViewById(R.id.birthdayField);
        setBackgroundMusic(R.raw.amb_profile_gate);
    }
    
    public void beginAction(View v) {
        SharedPreferences settings = getSharedPreferences("BARBIE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", nameField.getText().toString() );
        
        // commit writes synchronously, so the name is stored before the menu starts.
        editor.commit();
        
        // This activity stays on the back stack, since nothing finishes it.
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each configuration change asks for landscape again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);        
    }
}
