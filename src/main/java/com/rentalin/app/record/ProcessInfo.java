package com.rentalin.app.record;

import java.io.InputStream;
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
	 * Runs each command in turn, waiting for it to finish. It and processToVideo run one at a time,
	 * so a merge reads no segment while a conversion still writes it.
	 */
	public synchronized boolean processBuild(List<String[]> cmdArray) throws Exception {
		boolean ran = false;
		ProcessBuilder processBuilder = null;
		Process process = null;
		for (int i = 0; i < cmdArray.size(); i++) {
			processBuilder = new ProcessBuilder(cmdArray.get(i));
			processBuilder.redirectErrorStream(true);

			process = processBuilder.start();
			// The merged output is read to its end, so a command that writes more than the pipe
			// holds is not blocked; then blocks until each command exits in turn. Exit codes are
			// ignored, so true only means the list was non-empty.
			InputStream out = process.getInputStream();
			while (out.read(new byte[1024]) != -1) {
			}
			out.close();
			process.waitFor();
			ran = true;
		}
		return ran;
	}

	/**
	 * Runs the command, reading its merged output to the end, and returns when it has finished.
	 */
	public synchronized void processToVideo(String cmdArray[]) throws Exception {
		ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
		processBuilder.redirectErrorStream(true);
		Process process = processBuilder.start();
		InputStream out = process.getInputStream();
		while (out.read(new byte[1024]) != -1) {
		}
		out.close();
		process.waitFor();
	}
}
