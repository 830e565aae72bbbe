package com.doodlemobile.gamecenter;

import android.os.Build;

public class DVersionurl {
	public static String getUrl(String url){
		if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.HONEYCOMB){
			String[] s1=url.split("//");
			return "http://"+s1[1];
		}else{
			return url;	
		}
		
	}

}
