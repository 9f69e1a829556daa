package com.eldetia.qiniu.manager;

import android.content.Context;

// SKELETON: to be written (issue 7)
public class QiniuManager {
	public static void initInstance(Context context) {}
	public static void uploadFile(String filePath, String upToken, String key, String mimeType) {}
}
