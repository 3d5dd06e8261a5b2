/*
 * Holds the news items of one list screen, split by section. setArrays fills static lists shared
 * by every instance, and topicSet picks which list the getters read: 0 freebies, 1 movies, 2
 * music, 3 ebooks, 4 apps, with any other value falling back to freebies. One instance is kept in
 * SharedInstance so activities can pass it along. setArrays must run before any row getter, and
 * setContext before a freebies title is read, since the lists and the context start null.
 */
package com.nortetix.lifehub;

import android.content.Context;

import com.nortetix.lifehub.data.News;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicList implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Read and written by getInstance and setInstance; a lazily made one has topicSet 0 and a null
	 * sample text.
	 */
	public static TopicList SharedInstance = null;
	
	public int topicSet;
    String mSampleTopicText = "Topic text goes here.";
    

    private static ArrayList<News> freebies;
    private static ArrayList<News> movies;
    private static ArrayList<News> ebooks;
    private static ArrayList<News> music;
    private static ArrayList<News> apps;
    protected static Context mContext;


    public TopicList( String topic, int currentSection ) {
    	mSampleTopicText = topic;
    	topicSet = currentSection;

    }


    public static TopicList getInstance() {  // Satisfy the need for a single shared instance of this model object, so that data can be passed between multiple activities, transparent to the caller.
	    if (SharedInstance == null) {
	    	SharedInstance = new TopicList(null, 0);   
	    }
	    return SharedInstance;
    }

    public static void setInstance(TopicList tlist) {  // Replaces the single shared instance.
    	SharedInstance = tlist;
    }
    public static void setContext(Context cont) {
		mContext = cont;
    }

    /**
     * Keeps the freebies list as given and sorts results into four new lists by exact,
     * case-sensitive article type; items of any other type are dropped. Each static field is
     * replaced only after its list is filled.
     */
    public static void setArrays(ArrayList<News> results, ArrayList<News> freebiess) {
    	// Allocate managed arrays for each section type.  
    	freebies = freebiess;
    	
    	ArrayList<News> ebooks = new ArrayList<News>();
    	ArrayList<News> movies = new ArrayList<News>();
    	ArrayList<News> music = new ArrayList<News>();
    	ArrayList<News> apps = new ArrayList<News>();
    	
    	for (News articleItem : results) {
    		if (articleItem.getArticleType().equals("ebooks"))      ebooks.add(articleItem);
    		else if (articleItem.getArticleType().equals("movies")) movies.add(articleItem);
    		else if (articleItem.getArticleType().equals("music"))  music.add(articleItem);
    		else if (articleItem.getArticleType().equals("apps"))   apps.add(articleItem);
    	}
    	TopicList.ebooks = ebooks;
    	TopicList.movies = movies;
    	TopicList.music = music;
    	TopicList.apps = apps;
    }
    
    /**
     * Returns 0 instead of failing when a list is still null, for example before setArrays has
     * run.
     */
    public int getNumTopics() {
    try { 
    	switch (topicSet) {
    	case 0:  return freebies.size(); 
    	case 1:  return movies.size();
    	case 2:  return music.size();
    	case 3:  return ebooks.size();
    	case 4:  return apps.size();
    	default:  return freebies.size(); 
    	}
    } catch (Exception e) {
    	return 0;
    	}
    }
    
    public String getFreebiesLocalizedTitle( int row ) {
    	String title = freebies.get(row).getTitle();
    	
    	// A freebie titled wallpaper, in any letter case, gets the localized string instead.
    	if( title.equalsIgnoreCase("wallpaper") ) {
    		title = mContext.getString( R.string.wallpaper );
    	}
    	
    	return title;
    }
    
    public String getTopicName() {
    	String topicName = "";
    	switch (topicSet) {
    	// Section 0 is named downloads rather than freebies; values outside 0 to 4 give an empty
    	// string.
    	case 0:  topicName = "downloads"; break;
    	case 1:  topicName = "movies"; break;
    	case 2:  topicName = "music"; break;
    	case 3:  topicName = "ebooks"; break;
    	case 4:  topicName = "apps"; break;
    	}
    	return topicName;
    }

    /**
     * Returns null when row is at or past the end of the chosen list; a negative row reaches get
     * and throws.
     */
    public String getTopicTitle(int row) {
    	String topicTitle = null; 
    	switch (topicSet) {
    	case 0:  if (row<freebies.size())
    		topicTitle = getFreebiesLocalizedTitle(row);
    		break;
    	case 1:  if (row<movies.size())
    		topicTitle = movies.get(row).getTitle();
    		break;
    	case 2:  if (row<music.size())
    		topicTitle = music.get(row).getTitle();
    		break;
    	case 3:  if (row<ebooks.size())
    		topicTitle = ebooks.get(row).getTitle();
    		break;
    	case 4:  if (row<apps.size())
    		topicTitle = apps.get(row).getTitle();
    		break;
    	// Unlike case 0, the fallback uses the raw title without localizing wallpaper.
    	default:  if (row<freebies.size())
    		topicTitle = freebies.get(row).getTitle();
    	}
    	
    	return topicTitle;
    }

    public String getTopicImage(int row) {
    	String topicText = null; 
    	switch (topicSet) {
    	case 0:  if (row<freebies.size())
    		topicText = freebies.get(row).getImageUrl();
        	break;
    	case 1:  if (row<movies.size())
    		topicText = movies.get(row).getImageUrl();
    		break;
    	case 2:  if (row<music.size())
    		topicText = music.get(row).getImageUrl();
    		break;
    	case 3:  if (row<ebooks.size())
    		topicText = ebooks.get(row).getImageUrl();
    		break;
    	case 4:  if (row<apps.size())
    		topicText = apps.get(row).getImageUrl();
    		break;
    	default: if (row<freebies.size())
    		topicText = freebies.get(row).getImageUrl();
    	}
    	
    	return topicText;
    }



    /**
     * Same lookup as getTopicTitle, but reading the item text.
     */
    public String getTopicText(int row) {
    	String topicText = null; 
    	switch (topicSet) {
    	case 0:  if (row<freebies.size())
    		topicText = freebies.get(row).getText();
        	break;
    	case 1:  if (row<movies.size())
    		topicText = movies.get(row).getText();
    		break;
    	case 2:  if (row<music.size())
    		topicText = music.get(row).getText();
    		break;
    	case 3:  if (row<ebooks.size())
    		topicText = ebooks.get(row).getText();
    		break;
    	case 4:  if (row<apps.size())
    		topicText = apps.get(row).getText();
    		break;
    	// For out-of-range sections this returns the sample text given to the constructor, not a
    	// freebie's text, as long as row is within the freebies list.
    	default: if (row<freebies.size())
    		topicText = mSampleTopicText; 
    	}
    	
    	return topicText;
    }

    /**
     * Returns the link URL of the row's item, with the same section choice and null-past-the-end
     * rule as the other getters.
     */
    public String getTopicContent(int row) {
    	String topicText = null; 
    	switch (topicSet) {
    	case 0:  if (row<freebies.size())
    		topicText = freebies.get(row).getLinkUrl();
        	break;
    	case 1:  if (row<movies.size())
    		topicText = movies.get(row).getLinkUrl();
    		break;
    	case 2:  if (row<music.size())
    		topicText = music.get(row).getLinkUrl();
    		break;
    	case 3:  if (row<ebooks.size())
    		topicText = ebooks.get(row).getLinkUrl();
    		break;
    	case 4:  if (row<apps.size())
    		topicText = apps.get(row).getLinkUrl();
    		break;
    	default: if (row<freebies.size())
    		topicText = freebies.get(row).getLinkUrl();
    	}
    	
    	return topicText;
    }

}
