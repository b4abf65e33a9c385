/*
 * Holds the view transform and position, plus a focal distance derived from screen width and view
 * angle that projectPoint uses to map camera points to pixels.
 */
package com.tornelin.qualevel.mixare.render;

/**
 * Pinhole camera looking along -z. transform turns world vectors into camera vectors, lco is the
 * camera position.
 */
public class Camera {
	public static float DEFAULT_VIEW_ANGLE = (float) Math.toRadians(45);

	public Matrix transform = new Matrix();
	public MixVector lco = new MixVector();

	private int width, height;
	/** distance from the eye to the screen plane, in pixels */
	private float dist;

	public Camera(int width, int height, boolean init) {
		this.width = width;
		this.height = height;
		// Without init, transform stays the all-zero matrix that a new Matrix starts with.
		if (init) {
			transform.toIdentity();
			lco.set(0, 0, 0);
		}
		setViewAngle(DEFAULT_VIEW_ANGLE);
	}

	/** @param viewAngle horizontal view angle in radians */
	public void setViewAngle(float viewAngle) {
		// Example: width 480 and 45 degrees give 240 / tan(22.5°) ≈ 579.4 pixels.
		dist = (width / 2f) / (float) Math.tan(viewAngle / 2);
	}

	/** Projects a camera vector onto the screen; out.z keeps the depth (visible when below -1). */
	public void projectPoint(MixVector org, MixVector out, float addX, float addY) {
		// Example with dist 579.4 on a 480-wide screen: (1, 0, -10) lands at x = 57.9 + 240 ≈
		// 297.9.
		out.x = dist * org.x / -org.z + addX + width / 2f;
		out.y = -(dist * org.y / -org.z) + addY + height / 2f;
		out.z = org.z;
	}
}
