package com.eldetia.alipay;

/**
 * The device's IMEI, set by CoolAGuitarForTV when it starts.
 */
public class Products {
	public static String imei;
}
