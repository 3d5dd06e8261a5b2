package com.nortetix.lifehub;

/**
 * Static container class for holding a developer API key.
 */
public class DeveloperKey {

   /**
    * A compile-time constant, so classes using it may inline the value and need rebuilding after a
    * change.
    */
   public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
   
	
}
