/*
 * Fills a bookstore grid cell for each topic and launches the topic when its button is tapped.
 * getView picks an image source: names containing "local" are read from the assets, and others are
 * handed to the Universal Image Loader. The absolute topic index is stored in each child view's
 * tag for the click handler. A local item's asset is copied to wallpaper.png in the app's external
 * files directory and opened with an image viewer. Any other item goes to
 * DigitalDownloadsActivity, which asks for the child lock before opening its URL.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.lifehub.analytics.AnalyticsManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GridBooksAdapter extends GridAdapter {
	public static final int AGE_GATE = 48;

	public GridBooksAdapter(Context context, TopicList tlist, int imageOffset, int imageCount) {
		super(context, tlist, imageOffset, imageCount);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = convertView;
		
		int i = 0;
		int numTopics = mTopicList.getNumTopics();

		if ( cellView == null ) {
			LayoutInflater li = ((Activity)mContext).getLayoutInflater();
			int layoutID = R.layout.view_bookstore_grid_item;
			// Only inflated when no recycled view is offered; a reused cell is rebound in full
			// below, including tags and the click listener.
			cellView = li.inflate(layoutID, null);
		}
		
		if ( cellView != null ) {
			// Clamps the absolute index into 0..numTopics−1. For example, offset 6 and position 5
			// with 10 topics gives 11, which is lowered to 9.
			i = (position + mImageOffset < 0)?0:(position + mImageOffset);
			if ( i >= numTopics ) i = numTopics-1;

			// setup the image 
			final ImageView imageView = (ImageView)cellView.findViewById(R.id.image);

			if ( imageView != null ) {
				Resources res = mContext.getResources();
				int imagePadding = res.getDimensionPixelSize(R.dimen.grid_image_padding);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundResource(R.color.background_grid1_cell);
				imageView.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);
				imageView.setTag(new Integer(i));
				
				// local images are read from the assets, others are loaded by URL
				if (mTopicList.getTopicImage(i).toLowerCase().contains("local")){
					imageView.setImageBitmap(getBitmapFromAssets(mTopicList.getTopicImage(i)));
				}else{
				
					ImageLoader imageLoader = ImageLoader.getInstance();
		        	imageLoader.displayImage(mTopicList.getTopicImage(i), imageView);	
					
				}
				
			}
			
			// setup the title label
			final TextView titleView = (TextView)cellView.findViewById(R.id.title);
			if ( titleView != null ) {
				titleView.setText(mTopicList.getTopicTitle(i).toUpperCase());
				titleView.setTag(new Integer(i));
			}
			
			// setup the Subtitle label
			final TextView subTitleView = (TextView)cellView.findViewById(R.id.subTitle);
			if ( subTitleView != null ) {
				subTitleView.setText(mTopicList.getTopicText(i).toUpperCase());
				subTitleView.setTag(new Integer(i));
			}
			
			// setup the image button
			final ImageButton imageButton = (ImageButton)cellView.findViewById(R.id.imageButton);
			if ( imageButton != null ) {
				imageButton.setTag(new Integer(i));
				imageButton.setImageResource(R.drawable.btn_more_download);
				
				final int indx = i;
				imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						/*************ANALYTICS***/
						 AnalyticsManager.logEvent("DownloadsOpened",
								 "DownloadsUse", 
								 mTopicList.getTopicName(),
								 mTopicList.getTopicTitle(indx).toUpperCase());
						
						
						// Reads the index back from the tag set during binding, so a recycled cell
						// always uses the topic it currently shows.
						int index = Integer.valueOf(v.getTag().toString());
						
						//THIS BOOK IS LIST ITEM
						  if (mTopicList.getTopicImage(index).toLowerCase().contains("local")){
							    AssetManager assetManager = mContext.getAssets();

							    InputStream in = null;
							    OutputStream out = null;
							    File outFile = null;
							    try {
							      
							    	in = assetManager.open(mTopicList.getTopicContent(index));
							      // The same file name is used every time, so each copy overwrites
							      // the previous one.
							      outFile = new File(mContext.getExternalFilesDir(null), "wallpaper.png");
							      out = new FileOutputStream(outFile);
							      copyFile(in, out);
							      in.close();
							      in = null;
							      out.flush();
							      out.close();
							      out = null;
							    } catch(IOException e) {
							        Log.e("tag", "Failed to copy asset file: wallpaper.png", e);
							        // Clearing outFile marks the copy as failed for the check
							        // below.
							        outFile = null;
							    } finally {
							        try {
							            if (in != null) in.close();
							            if (out != null) out.close();
							        } catch(IOException e) {
							        }
							    }  
							    
							    // outFile is null when the copy failed, so no viewer opens a partial
							    // or stale copy.
							    if (outFile == null){
							    	 Log.d("myLogs", "ERROR FILE");
							    	 return;
							    }
							    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							    intent.setDataAndType(Uri.fromFile(outFile),"image/*");
							    
							    
							    mContext.startActivity(intent);
							    
							    Log.d("myLogs", "open intent");
							   
						 }else{
							
							 Intent intentOld = new Intent(mContext,DigitalDownloadsActivity.class);
						     // The topic's content string is passed as the URL to open.
						     intentOld.putExtra("url", mTopicList.getTopicContent(indx));
						     mContext.startActivity(intentOld);
						 
						 }
					}
				});
			}
			
		    Typeface typeface = null;
		    try {
		        typeface = Typeface.createFromAsset (mContext.getAssets() ,  "fonts/NeutraBText-Bold.otf");
		    }catch (Exception e){
		        typeface = Typeface.SANS_SERIF;
		    }
		      if (typeface == null) {
		          typeface = Typeface.DEFAULT;
		          }
		    
			titleView.setTypeface(typeface);
		    // Clears the subtitle set above, so the cell shows no subtitle text.
		    subTitleView.setText("");
		}
		return cellView;
	}
	 /**
	  * Copies in 1024-byte chunks until read returns −1. It leaves both streams open; the caller
	  * closes them.
	  */
	 private void copyFile(InputStream in, OutputStream out) throws IOException {
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
		  }
	 
	 /**
	  * Returns null if the asset cannot be opened or decoded; the caller then shows no image.
	  */
	 public Bitmap getBitmapFromAssets(String fileName){
			AssetManager am = mContext.getAssets();
			Bitmap bitmap = null;
			try
			{
				InputStream istr = am.open(fileName);
				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
			}
			catch (IOException ex)
			{

			}
			return bitmap;
		}

		/**
		 * An alternative loader: the download runs off the UI thread, and the bitmap is set on the
		 * ImageView back on the UI thread.
		 */
		public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
		    
		    ImageView imageView = null;   
		           
		    @Override
		    protected Bitmap doInBackground(ImageView... imageViews) {
		        this.imageView = imageViews[0];
		        // The topic is found through the index stored in the view's tag, so getView must
		        // set the tag before this task runs.
		        int index = Integer.valueOf(imageView.getTag().toString());
		        return download_Image(mTopicList.getTopicImage(index));
		    }

		    @Override
		    protected void onPostExecute(Bitmap result) {
		         
		         imageView.setImageBitmap(result);
		    }

		    /**
		     * Returns null on any failure (bad URL, connection error or undecodable data), and
		     * onPostExecute then clears the image.
		     */
		    private Bitmap download_Image(String url) {

		        Bitmap bmp =null;
		        try{
		            URL ulrn = new URL(url);
		            HttpURLConnection con = (HttpURLConnection)ulrn.openConnection();
		            InputStream is = con.getInputStream();
		            bmp = BitmapFactory.decodeStream(is);
		            
		        }
		        catch(Exception e){}        
		        return bmp;
		    }
		}
}
