package com.evrotia.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for the crash-report SDK. start() keeps the stack trace of each uncaught exception in
 * the app's files (crash.log), then hands the exception on to the handler that was there before.
 */
public class CrashReport implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	private Thread.UncaughtExceptionHandler mPrevious;

	public void start(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReport) {
			return;
		}
		mContext = context.getApplicationContext();
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(),
				"crash.log"), true))) {
			e.printStackTrace(writer);
		} catch (IOException ignored) {
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, e);
		}
	}
}
