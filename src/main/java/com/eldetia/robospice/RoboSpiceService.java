package com.eldetia.robospice;

import android.app.Application;
import android.app.Notification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;

/**
 * The app's SpiceService: runs RoboSpiceManager's requests and keeps their answers (String[]) in
 * the app's cache folder, one file per cache key.
 */
public class RoboSpiceService extends SpiceService {

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(new AnswerPersister(application));
		return cacheManager;
	}

	/**
	 * No notification, so the service never runs in the foreground: the app has no icon for one,
	 * and Android refuses a foreground notification without one.
	 */
	@Override
	public Notification createDefaultNotification() {
		return null;
	}

	/**
	 * Writes each answer to the file of its key with Java serialization.
	 */
	private static class AnswerPersister extends InFileObjectPersister<String[]> {

		AnswerPersister(Application application) throws CacheCreationException {
			super(application, String[].class);
		}

		@Override
		protected String[] readCacheDataFromFile(File file) throws CacheLoadingException {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return (String[]) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new CacheLoadingException(e);
			}
		}

		@Override
		public String[] saveDataToCacheAndReturnData(String[] data, Object cacheKey) throws CacheSavingException {
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getCacheFile(cacheKey)));
				try {
					out.writeObject(data);
				} finally {
					out.close();
				}
				return data;
			} catch (Exception e) {
				throw new CacheSavingException(e);
			}
		}
	}
}
