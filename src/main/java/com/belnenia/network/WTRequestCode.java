/*
 * Shared result codes: 10000 is success, and the negative codes flag network failure or no server
 * data.
 */
package com.belnenia.network;

public class WTRequestCode {
	public static int CODE_SUCCESS = 10000;
	public static int CODE_REQUEST_SERVER_PERMISSIONS = 10001;
			
	public static int CODE_REQUEST_NETWORK_ERROR = -999;
	public static int CODE_REQUEST_SERVER_NODATA = -1;
}
