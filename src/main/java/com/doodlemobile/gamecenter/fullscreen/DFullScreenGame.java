/*
 * Pairs a full-screen game's market URI with its image URI; toString renders both as a JSON object
 * under KEY_IMAGEURI and KEY_MARKETURI.
 */
package com.doodlemobile.gamecenter.fullscreen;

import java.io.Serializable;

import org.json.JSONObject;

public class DFullScreenGame implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public static final String KEY_IMAGEURI = "fullscreengame_imageuri";
	public static final String KEY_MARKETURI = "fullscreengame_marketuri";
	
	private String mImageURI = null;
	private String mMarketURI = null;
	
	/**
	 * The argument must be non-null; both fields are copied.
	 */
	public DFullScreenGame( DFullScreenGame game )
	{
		mImageURI = game.mImageURI;
		mMarketURI = game.mMarketURI;
	}
	
	/**
	 * Note the argument order: market URI first, then image URI.
	 */
	public DFullScreenGame( String marketURI, String ImageURI )
	{
		mMarketURI = marketURI;
		mImageURI = ImageURI;
	}
	
	public void setFullScreenMarketURI( String marketURI )
	{
		mMarketURI = marketURI;
	}
	
	public String getMarketURI()
	{
		return mMarketURI;
	}
	
	public void setImageURI( String ImageURI )
	{
		mImageURI = ImageURI;
	}
	
	public String getFullScreenImageURI()
	{
		return mImageURI;
	}
	
	/**
	 * JSONObject.put with a null value drops the key, so a null URI is simply absent from the
	 * output.
	 */
	public String toString()
	{
		JSONObject jsonObject = null;
		
		try
		{
			jsonObject = new JSONObject();
			jsonObject.put( KEY_IMAGEURI, mImageURI );
			jsonObject.put( KEY_MARKETURI, mMarketURI );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
