/*
 * Holds one particle's state: position, size, rotation, remaining lifetime and the per-second
 * rates that change them. Init resets all of it and marks the flake active, so the owner can reuse
 * one object for many spawns. updateState then advances it by a time step until its lifetime runs
 * out. Position and size are kept as floats and read back truncated to ints.
 */
package com.nortetix.lifehub.effect;

import android.graphics.Point;

public class Flake {

	private float x, y;
	private Point position;
	private float size;
	private float rotation;
	private float lifetime;
	private float rotationSpeed;
	private float sizeSpeed;
	/**
	 * Heading in radians; updateState moves the flake along its cosine and sine.
	 */
	private float direction;
	private float speed;
	private boolean active;
	/**
	 * Remaining spawns, or -1 for endless; the owning view decrements it.
	 */
	private int cycles;

	public Flake(Point position, int size, float rotation, float lifetime, float sizeSpeed, float rotationSpeed,
			float direction, float speed, int cycles) {
		active = false;
		Init(position, size, rotation, lifetime, sizeSpeed, rotationSpeed, direction, speed, cycles);
	}

	public void Init(Point position, int size, float rotation, float lifetime, float sizeSpeed, float rotationSpeed,
			float direction, float speed, int cycles) {
		this.position = position;

		this.x = position.x;
		this.y = position.y;
		this.size = size;
		this.rotation = rotation;
		this.lifetime = lifetime;
		this.sizeSpeed = sizeSpeed;
		this.rotationSpeed = rotationSpeed;
		this.direction = direction;
		this.speed = speed;
		this.active = true;
		// A zero count leaves the current value, so a respawned flake keeps its remaining cycles.
		if (cycles != 0) {
			this.cycles = cycles;
		}
	}

	public int getSize() {
		return (int) size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/**
	 * Subtracts the step from lifetime and deactivates at zero or below without moving. Otherwise
	 * it turns, grows and moves by each rate times secs, then clamps size. For size 15, sizeSpeed
	 * 2, secs 1 and maxSize 16, size ends at 16, not 17.
	 */
	public void updateState(float secs, int minSize, int maxSize) {
		lifetime -= secs;
		if (lifetime <= 0) {
			active = false;
		} else {
			rotation += rotationSpeed * secs;
			size += sizeSpeed * secs;
			if (size > maxSize) {
				size = maxSize;
			}
			if (size < minSize) {
				size = minSize;
			}

			x += Math.cos(direction) * speed * secs;
			y += Math.sin(direction) * speed * secs;
		}
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getX() {
		return (int) x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return (int) y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getCycles() {
		return cycles;
	}

	public void setCycles(int cycles) {
		this.cycles = cycles;
	}

}
