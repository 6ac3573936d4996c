package com.milavia.faceswitch;

/**
 * Wraps one packed int. Alpha is bits 24–31, red 16–23, green 8–15, blue 0–7.
 */
public final class Pixel 
{

	/** field that stores pixel information of argb info and alpha information */
	int argb;

	/** @return the alpha info of the pixel */
	public final int getAlpha() {
		// The mask removes sign extension. 0xFF000000 >> 24 is -1, and & 0xFF turns it into 255.
		return (argb >> 24) & 0xFF;
	}

	/**
	 * Constructor for the Pixel class
	 * @param rgb the integer value representing the color of the pixel in rgb format
	 */
	public Pixel(int rgb){
		argb = rgb;
	}
	/**
	 * gets the blue value of the pixel
	 * @return the blue information of the pixel
	 */
	private int getBlue() {
		return argb & 0xFF;
	}

	/**
	 * gets the green value of the pixel
	 * @return the green information of the pixel
	 */
	private int getGreen() {
		return (argb >> 8) & 0xFF;
	}
	/**
	 * gets the red value of the pixel
	 * @return the red information of the pixel
	 */
	private int getRed() {
		return (argb >> 16) & 0xFF;
	}
	/** Sets the alpha value of the pixel */
	public final void setAlpha(int alpha) {
		// Clamped to 0–255 so the shifted value fills exactly the top byte, which the mask has
		// just cleared.
		if (alpha < 0)
			alpha = 0;
		if (alpha > 255)
			alpha = 255;
		argb = (argb & 0x00FFFFFF) + (alpha << 24);
	}
	
	@Override
	public final String toString(){
		return "Pixel red="+getRed()+" green="+getGreen()+" blue="+
	getBlue();
	}

}
