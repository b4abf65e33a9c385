/*
 * A changeable 2D point that can be shifted by an offset and measured against other coordinates by
 * straight-line distance.
 */
package com.tornelin.qualevel.mixare.gui;

public class ScreenLine {
	private float mX, mY;
	
	public ScreenLine(float pX, float pY) {
		setXY(pX, pY);
	}
	
	public ScreenLine() {
		setXY(0,0);
	}
	
	public void add(float pX, float pY){
		mX+=pX;
		mY+=pY;
	}
	
	public float getDistance(float pX, float pY){
		// Euclidean distance: from (0,0) to (3,4) the result is 5.
		return (float)Math.sqrt(Math.pow((mX-pX), 2)+Math.pow((mY-pY), 2));
	}
	
	public float getX(){
		return mX;
	}
	
	public float getY(){
		return mY;
	}
	
	public void setX(float pX){
		mX=pX;
	}
	
	public void setXY(float pX, float pY){
		mX=pX;
		mY=pY;
	}
	
	public void setY(float pY){
		mY=pY;
	}
}
