/*
 * Holds one image source string with a getter and setter.
 */
package com.quariren.mckn.main;

/**
 * One banner image.
 */
public class AdvInfo {

	private String imagesrc;

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}
}
