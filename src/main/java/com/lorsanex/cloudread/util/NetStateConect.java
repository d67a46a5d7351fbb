/*
 * Network checks built on ConnectivityManager, plus one that probes reachability by running ping.
 * The methods apply different tests: most ask whether a network is available, while
 * getNetworkState asks whether it is connected. The two state methods also return differently
 * numbered codes.
 */
package com.lorsanex.cloudread.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateConect {
	
	/** 当前无网络连接 **/
	public static final int NETWORK_NOT_AVAILABLE = 0;
    /** 当前有移动网络连接 **/
	public static final int NETWORK_MOBILE_CONNECTED = 1;
    /** 当前有wifi连接 **/
	public static final int NETWORK_WIFI_CONNECTED = 2;

	/**
	 * 检查网络连接是否可用
	 * @param context
	 * @return 是否连接上
	 */
	public static final boolean hasNetWorkConection(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// Looks only at the active network; null means none is active.
		return networkInfo != null && networkInfo.isAvailable();
	}
	
	public static final boolean netAvailable() {
		Process p = null;
		try {
			// Sends one ping and waits at most one second for the reply from a fixed external
			// host. Only exit status 0 gives true, and any exception gives false. waitFor blocks
			// the calling thread until ping ends, and the process is destroyed in every case.
			p = Runtime.getRuntime().exec("ping -c 1 -i 0.2 -W 1 www.baidu.com");
			int status = p.waitFor();
			if (status == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (p != null) {
				p.destroy();
				p = null;
			}
		}
	}
	
	/**
	 * 返回当前的网络连接状态
	 * @param context
	 * @return int
	 * {@link NetStateConect#NETWORK_NOT_AVAILABLE}
	 * {@link NetStateConect#NETWORK_MOBILE_CONNECTED}
	 * {@link NetStateConect#NETWORK_WIFI_CONNECTED}
	 */
	public static int getNetworkState(Context context){
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		int connectState = NETWORK_NOT_AVAILABLE;
		// Wi-Fi wins when both are connected; isConnected is a stricter test than the isAvailable
		// used elsewhere here.
		if(wifiInfo!=null&&wifiInfo.isConnected()){
			connectState = NETWORK_WIFI_CONNECTED;
		}else if(mobileInfo!=null&&mobileInfo.isConnected()){
			connectState = NETWORK_MOBILE_CONNECTED;
		}
		return connectState;
	}
	
	public static final boolean hasWifiConnection(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    return networkInfo != null && networkInfo.isAvailable();
	}
	
	public static final boolean hasGPRSConnection(Context context) {
	    ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isAvailable();
    }
	
	/**
	 * 返回网络连接的类型
	 * @param context
	 * @return int
	 */
    public static final int  getNetworkConnectionType(Context context) {
        // Returns 1 for Wi-Fi, 0 for mobile and -1 for neither. These codes differ from the
        // NETWORK_ constants: here mobile is 0, the value NETWORK_NOT_AVAILABLE uses.
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetWorkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetWorkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiNetWorkInfo != null && wifiNetWorkInfo.isAvailable()) {
            return 1;
        } else if (mobileNetWorkInfo != null && mobileNetWorkInfo.isAvailable()) {
            return 0;
        }
        return -1;
    }
}
