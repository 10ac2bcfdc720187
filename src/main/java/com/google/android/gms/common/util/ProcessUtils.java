/*
 * Finds the current process name by reading /proc/<pid>/cmdline and caches both the pid and the
 * name in static fields. getMyProcessName() gets the pid from myPid(), then calls
 * readProcessName(), which opens the file through openReader() so the open is permitted under
 * StrictMode. A failure at any step ends as null.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

public class ProcessUtils {
	/**
	 * Stays 0 until myPid() first fills it.
	 */
	private static int myPid;
	private static String myProcessName;

	/**
	 * Opens a reader for the given file while disk reads are allowed on the current thread,
	 * restoring the previous thread policy afterwards.
	 */
	private static BufferedReader openReader(String file) throws FileNotFoundException {
		// allowThreadDiskReads returns the policy that was in force before it; the finally block
		// puts that policy back even when the open throws.
		StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();

		try {
			// Only opening the file is covered; the later readLine runs under the caller's own
			// policy.
			return new BufferedReader(new FileReader(file));
		} finally {
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * @return the name of the current process, or null if it cannot be determined. A found name
	 * is cached.
	 */
	@Nullable
	public static String getMyProcessName() {
		// Only a found name is kept, so a null result is retried on every call.
		if (myProcessName == null) {
			myProcessName = readProcessName(myPid());
		}

		return myProcessName;
	}

	/**
	 * Reads the command line of the given process ID, or null if it cannot be read.
	 */
	@Nullable
	private static String readProcessName(int pid) {
		// A pid of 0 or less means unknown.
		if (pid <= 0) {
			return null;
		}

		BufferedReader reader = null;

		try {
			// For pid 1234 this opens /proc/1234/cmdline.
			reader = openReader("/proc/" + pid + "/cmdline");
			// cmdline arguments are NUL-separated; trim removes trailing NULs because it strips
			// every char up to U+0020.
			return reader.readLine().trim();
		} catch (IOException e) {
			// unreadable; reported as unknown
		} finally {
			// Runs on every exit from the try, so the reader opened above is closed whether the
			// read succeeded or failed.
			IOUtils.closeQuietly(reader);
		}

		return null;
	}

	private static int myPid() {
		// 0 marks "not yet read", so myPid is called at most until it returns a nonzero value.
		if (myPid == 0) {
			myPid = android.os.Process.myPid();
		}

		return myPid;
	}
}
