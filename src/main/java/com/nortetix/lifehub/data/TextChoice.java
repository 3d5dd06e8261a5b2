/*
 * Holds one text code offered as a choice; Gson reads it from JSON.
 */
package com.nortetix.lifehub.data;

import com.google.gson.annotations.Expose;

public class TextChoice {
	@Expose
	private String textCode;

	public String getTextCode() {
		return textCode;
	}

	public void setTextCode(String textCode) {
		this.textCode = textCode;
	}
}
