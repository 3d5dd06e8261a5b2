/*
 * Lets the user pick one text choice from a four-column grid and returns it to the caller. On
 * create it resolves a template from the "TPL_NAME" extra, falling back to the first dream book
 * template. It then builds the list from the data manager's shared text choices followed by that
 * template's dreambook choices. The grid rows and the click handler both turn a choice's text code
 * into display text through the dream book string map, with the template's localized strings laid
 * over it. A tap puts "text" and "textCode" into the result with RESULT_OK and finishes.
 */
package com.nortetix.lifehub.dreambook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nortetix.lifehub.BarbieBaseActivity;
import com.nortetix.lifehub.BarbieLifeHubApplication;
import com.nortetix.lifehub.R;
import com.nortetix.lifehub.data.DataManager;
import com.nortetix.lifehub.data.Template;
import com.nortetix.lifehub.data.TextChoice;

import java.util.ArrayList;
import java.util.HashMap;

public class QuotePickerActivity extends BarbieBaseActivity {
	Template template;
	ArrayList<TextChoice> quotes;
	GridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_quotes);
		Bundle b = getIntent().getExtras();
		DataManager dm = ((BarbieLifeHubApplication)getApplicationContext()).dataManager();
		if(b != null){
			// The template stays null when the extra is missing or names no known template; both
			// cases use the first template, and get(0) throws if there are no templates.
			if(b.containsKey("TPL_NAME")){
				template = dm.getDreamBookTemplateByName(b.getString("TPL_NAME"));
			}
			if(template == null){
				template = dm.getDreamBookTemplates().get(0);
			}
		}else{
			template = dm.getDreamBookTemplates().get(0);
		}
		
        TextView tv = (TextView) findViewById(R.id.titleTextView);
        Typeface font;
        // If the asset cannot be loaded the exception falls back to the sans-serif face, and a
        // null result falls back to the default face.
        try{
	        font = Typeface.createFromAsset(getAssets(), "NeutraBText-Book.otf");
        }catch(Exception e){
        	font = Typeface.SANS_SERIF;
        }
        if(font == null){
        	font = Typeface.DEFAULT;
        }
        tv.setTypeface(font);
        
        // Shared choices come first, so with 5 shared and 3 template choices, grid position 5 is
        // the template's first choice.
        quotes = new ArrayList<TextChoice>();
        quotes.addAll(dm.getTextChoices());
        quotes.addAll(template.getDreambook().getTextChoices());

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setNumColumns(4);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemListener);
   }

	public void closeAction(View v){
    	finish();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Each handled configuration change requests landscape again.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	OnItemClickListener itemListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long arg3) {
			DataManager dm = ((BarbieLifeHubApplication)getApplicationContext()).dataManager();
			HashMap<String, String> strings = dm.getDreamBookStringResources();
			// For a code present in both maps, the template's localized string wins.
			strings.putAll(template.getLocalizedStringResources(getApplicationContext()));
			String textCode = ((TextChoice)gridAdapter.getItem(position)).getTextCode();
			// A code with no entry gives null, which is still returned as the "text" extra.
			String text = strings.get(textCode);
			Intent data = new Intent();
			data.putExtra("text", text);
			data.putExtra("textCode", textCode);
			setResult(RESULT_OK, data);
			finish();
		}
		
	};
	
	BaseAdapter gridAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return quotes.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public TextChoice getItem(int position) {
			return (quotes.get(position));
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Only inflates when the grid offers no recycled row; otherwise the old row is
			// refilled.
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.view_quote_item, null);
			}
			
			TextView tv = (TextView) view.findViewById(R.id.title);
			DataManager dm = ((BarbieLifeHubApplication)getApplicationContext()).dataManager();
			// The same string map is rebuilt for every row drawn, exactly as the click handler
			// builds it.
			HashMap<String, String> strings = dm.getDreamBookStringResources();
			strings.putAll(template.getLocalizedStringResources(getApplicationContext()));
			String textCode = getItem(position).getTextCode();
			String text = strings.get(textCode);
			tv.setText(text);
			return view;
		}
	};
}
