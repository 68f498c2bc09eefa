package com.velnenor.flix.debug;

import java.util.ArrayList;

/**
 * Small debug helper class for printing stuff to log.
 */
public class FlixDebug {

	/**
	 * Unused here; stands for a timing message that carries no text.
	 */
	private static final String NO_MESSAGE = "";

	/**
	 * One open timing section: its label plus wall-clock and thread-time start values.
	 */
	protected static class Timing {
		String message;
		long startTime;
		long startTimeThread;

		public Timing(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getStartTimeThread() {
			return startTimeThread;
		}
	} // Timing

	/**
	 * Shared and unsynchronized, like sBuf below, so these are meant for one thread at a time.
	 */
	private static ArrayList<Timing> sTimingStack = new ArrayList<Timing>();
	private static StringBuffer sBuf = new StringBuffer();
	private static boolean sLogTimingStartMessages = true;
	private static boolean sLogTimingCompleteStack = false;

	private FlixDebug() {
	}

	/**
	 * Print a stack trace to the log at Verbose level.
	 */
	public static void printStackTrace() {
		// Start index 1 skips the public overload's own frame, so the first printed line is the
		// caller.
		printStackTrace(null, 1, 0);
	}

	/**
	 * Print a stack trace to the log at Verbose level.
	 * 
	 * @param message A message to print to the log before the stack trace.
	 */
	public static void printStackTrace(String message) {
		printStackTrace(message, 1, 0);
	}

	/**
	 * Print a stack trace to the log at Verbose level.
	 * 
	 * @param stackTraceLength The number of lines to include in the stack trace. Pass zero (0) to
	 *            print entire stack trace.
	 */
	public static void printStackTrace(int stackTraceLength) {
		printStackTrace(null, 1, stackTraceLength);
	}

	/**
	 * Print a stack trace to the log at Verbose level.
	 * 
	 * @param stackTraceStart Index of first line to print. Pass zero (0) to start from first line
	 *            of stack trace.
	 * @param stackTraceLength The number of lines to include in the stack trace. Pass zero (0) to
	 *            print entire stack trace.
	 */
	public static void printStackTrace(int stackTraceStart, int stackTraceLength) {
		// A start of 0 still skips this helper's frame but includes the calling overload's frame.
		printStackTrace(null, stackTraceStart, stackTraceLength);
	}

	/**
	 * Print a stack trace to the log at Verbose level.
	 * 
	 * @param message A message to print to the log before the stack trace.
	 * @param stackTraceLength The number of lines to include in the stack trace. Pass zero (0) to
	 *            print entire stack trace.
	 */
	public static void printStackTrace(String message, int stackTraceLength) {
		printStackTrace(message, 1, stackTraceLength);
	}

	/**
	 * Print a stack trace to the log at Verbose level.
	 * 
	 * @param message A message to print to the log before the stack trace.
	 * @param stackTraceStart Index of first line to print. Pass zero (0) to start from first line
	 *            of stack trace.
	 * @param stackTraceLength The number of lines to include in the stack trace. Pass zero (0) to
	 *            print entire stack trace.
	 */
	public static void printStackTrace(String message, int stackTraceStart, int stackTraceLength) {
		// Skip the frame of this method itself
		int i = stackTraceStart + 1;
		if (message != null) {
			Logx.v("Thread " + Thread.currentThread().getName() + ": " + message);
		}
		// The exception is never thrown; it is created only to capture the current call stack.
		StackTraceElement[] trace = new Exception().getStackTrace();
		int stackTraceEnd;
		if (stackTraceLength > 0) {
			// Math.min keeps the end inside the trace, so a length past the real stack depth
			// prints to the bottom instead of overrunning the array.
			stackTraceEnd = Math.min(i + stackTraceLength, trace.length);
		} else {
			// A zero or negative length prints everything from the start index to the end of the
			// trace.
			stackTraceEnd = trace.length;
		}
		// With the default start of 1 plus the skip of this method, the callers' frames are
		// printed, not the printStackTrace overloads.
		for (; i < stackTraceEnd; i++) {
			Logx.v("\tat " + trace[i]);
		}
	}

	/**
	 * Passes a new exception to the default uncaught exception handler, without throwing it.
	 */
	public static void forceException(String message) {
		Exception e = new Exception("[" + Thread.currentThread().getName() + "] " + message);
		// The default handler is not checked for null, so this only works once one has been
		// installed; the handler may terminate the process.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
	}

	public static void setLogTimingStartMessages(boolean enabled) {
		sLogTimingStartMessages = enabled;
	}

	public static void setLogTimingCompleteStack(boolean enabled) {
		sLogTimingCompleteStack = enabled;
	}

	/**
	 * Paired form: timing(message) opens a section and timing() closes it.
	 */
	public static void timing(String message) {
		startTiming(message);
	}

	public static void timing() {
		stopTiming();
	}

	/**
	 * The timing methods are empty in this build, and the stop methods always return 0.
	 */
	public static void startTiming() {
	}

	public static void startTiming(String message) {
	}

	public static long stopTiming(String message) {
		return 0;
	}

	public static long stopTiming() {
		return 0;
	}

	public static void clearTimings() {
	}

	/**
	 * Builds the prefix for a timing log line, for example "load:   parse:   " when "load" is open
	 * and "parse" is added, or only "parse:   " without the full stack.
	 */
	private static String createMessageStackString(String message) {
		String msg;
		if (sLogTimingCompleteStack && !sTimingStack.isEmpty()) {
			// The buffer is reused across calls, so it must be cleared before appending.
			sBuf.setLength(0);

			int n = sTimingStack.size();
			for (int i = 0; i < n; i++) {
				sBuf.append(sTimingStack.get(i).message).append(":   ");
			}
			sBuf.append(message).append(":   ");
			msg = sBuf.toString();
		} else {
			msg = message + ":   ";
		}

		return msg;
	}
}
