/*
 * Keeps the full-screen promotion current. connectServer posts an encrypted API name, the
 * installed package list and a version to a feature server, decrypts the JSON reply and stores the
 * first featured game in preferences when it differs from the stored one. DownFullScreenPic then
 * reads that game's image from the SD card or internal storage, or downloads and caches it, and
 * decodes it into a static Bitmap returned by getFullScreenPic. Both the image bytes and the
 * Bitmap are static, so they are shared by every instance.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.net.DFetchManager;
import com.doodlemobile.gamecenter.utils.DBase64;
import com.doodlemobile.gamecenter.utils.DDes;
import com.doodlemobile.gamecenter.utils.DFillPro;
import com.doodlemobile.gamecenter.utils.DGlobalParams;
import com.doodlemobile.gamecenter.utils.DGlobalPrefences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class DDownFullScreenImage {

	private Context mContext;
	/**
	 * Bytes of the current image, filled as a side effect of isImageExist or by a download.
	 */
	private static byte[] mImageArray = null;
	/**
	 * Null until an image is decoded, and reset by connectServer when the featured game changes.
	 */
	private static Bitmap pic = null;

	public DDownFullScreenImage(Context pContext) {
		mContext = pContext;
	}
	
	public Bitmap getFullScreenPic() {
		return pic;
	}
	
	/**
	 * Returns false for null arguments or on any exception. The result can be true while pic is
	 * null, because decodeByteArray returns null for bytes it cannot decode.
	 */
	public boolean DownFullScreenPic( Context context, String url )
	{
		boolean ret = false;
		
		if( context == null || url == null )
		{
			return ret;
		}
		try
		{
			mContext = context;
			if(!isImageExist(mContext, url))
			{
				mImageArray = DFetchManager.getImageFromNet(url);
				if( mImageArray != null && mImageArray.length > 0 )
				{
					String imageName = new String( DBase64.encode( url.getBytes() ) );
					if( DFillPro.SDCard.hasSDCard() )
					{
						DFillPro.SDCard.saveFile( imageName, mImageArray );
					}
					else
					{
						DFillPro.innerPhone.saveFile( imageName, mImageArray, mContext );
					}
				}
			}
			else
			{
				// Already in sdcard or files
				Log.i("dmplatform","FullScreen image is already in sdcard or files!");
			}
			// This branch covers both paths: bytes read from the cache by isImageExist and bytes
			// just downloaded.
			if( mImageArray != null )
			{
				pic = BitmapFactory.decodeByteArray(mImageArray, 0, mImageArray.length);
				
				Log.i("dmplatform","FullScreen image is decoded successfully!");
				ret = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * If the SD card has no usable file, this falls back to internal storage. A zero-length SD
	 * card file is deleted so the next call downloads the image again.
	 */
	public boolean isImageExist(Context context, String url)
	{
		mImageArray = null;
		String imageName = new String( DBase64.encode( url.getBytes() ) );
		if( DFillPro.SDCard.hasSDCard() )
		{
			mImageArray = DFillPro.SDCard.getFile(imageName);
			if( mImageArray != null && mImageArray.length == 0 )
			{
				DFillPro.SDCard.deleteFile( imageName );
				mImageArray = null;
			}
		}
		if( mImageArray == null )
		{
			mImageArray = DFillPro.innerPhone.getFile( imageName, context );
		}
		if( mImageArray == null || mImageArray.length <= 0 )
		{
			return false;
		}
		return true;
	}
	
	private static List<NameValuePair> getPostParams( Context context )
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>( 1 );

		// The API name is sent encrypted with DDes rather than as plain text.
		String api = DDes.getEncString( "DownloadScreenImageAPI" );
		params.add( new BasicNameValuePair( "api", api ) );

		String pi = DoodleMobileAnaylise.getInstalledAllDMPkgName()+"=";
		params.add( new BasicNameValuePair( "pi", pi ) );
		
		int ve = DoodleMobileAnaylise.getDMAppVersion();
		params.add( new BasicNameValuePair( "ve", ve+"" ) );
		
		return params;
	}
	
	/**
	 * Both the connect and read timeouts are 20 seconds. The method returns Client_SUCCESS only
	 * when the stored game was missing, incomplete or different; an unchanged game or any failure
	 * gives Client_ERROR.
	 */
	public static int connectServer( Context context )
	{		
		try
		{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					20000);
			HttpConnectionParams.setSoTimeout(httpParams,
					20000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost("http://feature.example:8080/feature_server_v3/featurescreen");
			HttpEntity entity = new UrlEncodedFormEntity(getPostParams(context),
					"utf-8"); 
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer();
			char[] buffer = new char[1024];
			int len;
			while ((len = reader.read(buffer)) != -1)
			{
				strBuffer.append(new String(buffer, 0, len));
			}
			reader.close();
			httpClient.getConnectionManager().shutdown();
			// A null decrypted string leaves jsonObject null, which throws below and ends in
			// Client_ERROR.
			String desc = DDes.getDesString(strBuffer.toString());
			JSONObject jsonObject = null;
			if( desc != null )
			{
				jsonObject = new JSONObject( desc );
			}
			
			if( ((Integer)jsonObject.get("code")) == DGlobalParams.Client_SUCCESS )
			{
				String featureArray = (String)jsonObject.get("msg");
				JSONArray featureJsonArray = new JSONArray(featureArray);
				// Only the first entry of the feature array is used.
				JSONObject fJson = (JSONObject)featureJsonArray.get(0);
				String marketUri = (String)fJson.get("marketuri");
				String uri = (String)fJson.get("featureuri");
				
				if(FullScreen.isLandscape()){
					// Only a trailing ".jpg" is rewritten, so "x/a.jpg" becomes "x/a_l.jpg"; other
					// extensions stay as they are.
					uri=uri.replaceAll("\\.jpg$", "_l.jpg");
				}
				
				DFullScreenGame newGame = new DFullScreenGame(marketUri,uri);
				DFullScreenGame oldGame = DGlobalPrefences.getFullScreenGame();
				// With no complete stored game, the new one is saved without clearing pic.
				if( oldGame == null || oldGame.getFullScreenImageURI()==null || oldGame.getMarketURI()==null )
				{
					DGlobalPrefences.setFullScreenGame( newGame );
					return DGlobalParams.Client_SUCCESS;
				}
				// Only a changed game counts as success
				if( oldGame == null || !oldGame.getMarketURI().equalsIgnoreCase(newGame.getMarketURI()) 
						|| !oldGame.getFullScreenImageURI().equalsIgnoreCase(newGame.getFullScreenImageURI()) )
				{
					// The URIs are compared case-insensitively. Clearing pic makes
					// getFullScreenPic return null until the new image is decoded.
					pic = null;
					DGlobalPrefences.setFullScreenGame( newGame );
					return DGlobalParams.Client_SUCCESS;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return DGlobalParams.Client_ERROR;
	}
}
