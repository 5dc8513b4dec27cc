package com.rentalin.app.record;

import java.util.List;

public class ProcessInfo {
	private static ProcessInfo processInfo;

	/**
	 * The new instance is never stored, so each call returns a fresh ProcessInfo.
	 */
	public static ProcessInfo getInstance() {
		if (processInfo == null)
			return new ProcessInfo();
		else
			return processInfo;
	}

	/**
	 * Runs each command in turn, waiting for it to finish.
	 */
	public boolean processBuild(List<String[]> cmdArray) throws Exception {
		boolean bo = false;
		ProcessBuilder processBuilder = null;
		Process process = null;
		for (int i = 0; i < cmdArray.size(); i++) {
			processBuilder = new ProcessBuilder(cmdArray.get(i));
			processBuilder.redirectErrorStream(true);

			process = processBuilder.start();
			// Blocks until each command exits in turn. Exit codes are ignored, so true only means
			// the list was non-empty.
			process.waitFor();
			bo = true;
		}
		return bo;
	}

	/**
	 * Starts the command and returns at once, without waiting for it to finish.
	 */
	public void processToVideo(String cmdArray[]) throws Exception {
		ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
		processBuilder.redirectErrorStream(true);
		Process process = processBuilder.start();
	}
}
