package com.doodlemobile.gamecenter;

import android.os.Build;

public class DVersionurl {
	public static String getUrl(String url){
		String version = Build.VERSION.SDK;
		Integer itVersion = new Integer(version);
		if(itVersion>=11){
			String[] s1=url.split("//");
			 String url2="http://"+s1[1];
			return url2;
		}else{
			return url;	
		}
		
	}

}
