/*
 * Holds the broadcast action names and extra keys shared by BasePushService and the code that
 * starts or reconfigures it. The start intent carries the Extra keys, and each Change broadcast
 * carries its matching Extra key with the new value.
 */
package com.calvonex.smart.sxbwg.m.push.common;

/**
 * 推送服务相关动作常量类
 */
@SuppressWarnings("WeakerAccess")
public final class Intents {

	/**
	 * 推送服务相关动作常量类
	 */
	public static final class Action {

		//更改设备号的动作
		public static final String CHANGE_DEVICE_NO = "com.calvonex.zwf.hdpush.CHANGE_DEVICE_NO";
		//更改服务器IP的动作
		public static final String CHANGE_SERVER_IP = "com.calvonex.zwf.hdpush.CHANGE_SERVER_IP";
		//更改服务器端口的动作
		public static final String CHANGE_SERVER_PORT = "com.calvonex.zwf.hdpush.CHANGE_SERVER_PORT";
	}

	/**
	 * 推送服务相关参数常量类
	 */
	public static final class Extra {

		//设备号参数以及key
		public static final String DEVICE_NO = "com.calvonex.zwf.hdpush.DEVICE_NO";

		//服务器IP参数以及key
		public static final String SERVER_IP = "com.calvonex.zwf.hdpush.SERVER_IP";

		//服务器端口参数以及key
		public static final String SERVER_PORT = "com.calvonex.zwf.hdpush.SERVER_PORT";
	}

	/**
	 * Private, so this holder of constants cannot be instantiated.
	 */
	private Intents() {
	}

}
