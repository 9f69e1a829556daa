package com.eldetia.alipay;

// SKELETON: to be written (issue 9)
public class Products {
	public static String imei;
}
