/*
 * Prints a message prefixed with its module in brackets, either to standard output or, followed by
 * the throwable's stack trace, to standard error.
 */
package com.garlevel.commonlogger;

public class NGUtil {
	public static void writeConsoleLog(Object oCaller, String sModule, String sMessage) {
		System.out.println("[" + sModule + "] " + sMessage);
	}

	public static void writeErrorLog(Object oCaller, String sModule, String sMessage, Throwable ex) {
		System.err.println("[" + sModule + "] " + sMessage);
		ex.printStackTrace();
	}
}
