package com.eldetia.shop;

import android.content.Context;

import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

// SKELETON: to be written (issue 9)
public class IAPManager {
	private static IAPManager iapManager;
	public static IAPManager getInstance() { if (iapManager == null) iapManager = new IAPManager(); return iapManager; }
	public void initInstance(CoolAGuitarForTV activity, Context context) {}
	public void setPaymentInfo(String content, String sign, String signType) {}
}
