/*
 * Holds one page of a dream book as Gson reads it: cells for the left and right sides plus static
 * and animated stickers. Every list stays null until the JSON or a setter supplies it, though the
 * add methods create their list on first use.
 */
package com.nortetix.lifehub.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class DreamBookPage {
	@Expose
	private ArrayList<DreamBookCell> leftCells;
	@Expose
	private ArrayList<DreamBookCell> rightCells;
	@Expose
	private ArrayList<Sticker> stickers;
	@Expose
	private ArrayList<AnimatedSticker> animations;
	
	public ArrayList<DreamBookCell> getLeftCells() {
		return leftCells;
	}
	public void setLeftCells(ArrayList<DreamBookCell> leftCells) {
		this.leftCells = leftCells;
	}
	public ArrayList<DreamBookCell> getRightCells() {
		return rightCells;
	}
	public void setRightCells(ArrayList<DreamBookCell> rightCells) {
		this.rightCells = rightCells;
	}
	public ArrayList<Sticker> getStickers() {
		return stickers;
	}
	public void setStickers(ArrayList<Sticker> stickers) {
		this.stickers = stickers;
	}
	/**
	 * Creates the list on first add, so a page read without stickers can still take one.
	 */
	public void addSticker(Sticker sticker) {
		if (this.stickers == null) {
			this.stickers = new ArrayList<Sticker>();
		}
		this.stickers.add(sticker);
	}
	public void addAnimation(AnimatedSticker sticker) {
		if (this.animations == null) {
			this.animations = new ArrayList<AnimatedSticker>();
		}
		this.animations.add(sticker);
	}
	public ArrayList<AnimatedSticker> getAnimations() {
		return this.animations;
	}
}
