/*
 * Holds one queued local notification: its time, title, message, class name and icon resource
 * name. Instances are stored in a file by Java serialization, and setData fills one from a JSON
 * object with matching keys.
 */
package com.evvenor.notification;

import java.io.Serializable;

import org.json.JSONObject;

public class Notif implements Serializable{

	/**
	 * Serialized lists in the stored queue file carry this value, so changing it stops an existing
	 * file from being read back.
	 */
	private static final long serialVersionUID = 1L;

	public double NotificationTime;

	public String Title, Message;

	public String unityClassName;

	public String iconResource;

	public Notif(double notificationTime, String title, String message, String unitClassName, String iconResourceName){
		this.NotificationTime = notificationTime;
		this.Title = title;
		this.Message = message;
		this.unityClassName = unitClassName;
		this.iconResource = iconResourceName;
	}

	@Override
	public String toString() {
		try{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("time", this.NotificationTime);
			jsonObj.put("title", this.Title);
			jsonObj.put("message", this.Message);
			jsonObj.put("unityClassName", this.unityClassName);
			jsonObj.put("iconResource", this.iconResource);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return super.toString();
	}

	/**
	 * Sets the fields in order from the keys time, title, message, unityClassName and
	 * iconResource. Bad JSON or a missing key is printed, and any fields read before it keep their
	 * new values.
	 */
	public void setData(String data){
		try{
			JSONObject obj = new JSONObject(data);
			NotificationTime = obj.getDouble("time");
			Title = obj.getString("title");
			Message = obj.getString("message");
			unityClassName = obj.getString("unityClassName");
			iconResource = obj.getString("iconResource");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
