package com.altavex.command;

/**
 * One intermediate touch-move point of a graffiti stroke, in the sender's screen pixels.
 */
public class GraffitiPoint {

	private float x;
	private float y;

	public float getX()
	{
		return x;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public float getY()
	{
		return y;
	}

	public void setY(float y)
	{
		this.y = y;
	}

}
