package com.privovia.repository.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static file logger: nothing is written until openLogFile succeeds, so earlier calls, or calls
 * after a null directory, are dropped.
 */
public class Logger {

  private	static final DateFormat DATE_FORMAT =
	  new SimpleDateFormat("yyyyMMdd");

  private static final DateFormat LOG_DATE_FORMAT =
	  new SimpleDateFormat("yyyyMMddHHmmss");

  private static final String LOG_FILE_EXT = ".log";

  private static PrintStream ps 		= null;
  private static boolean     didOpen 	= false;
  private static boolean logStatus 		= true;

  // open the log file in the given log directory
  public static void openLogFile(String logDirectory, String appCode) {
	  // if log directory is not specified, then do nothing
	  if (logDirectory == null) {
		  return;
	  }

	  // check to see if the directory exists.
	  File logDir = new File(logDirectory);
	  // fail if the parameter is for a file, or the directory does
	  // not already exist and cannot be created
	  if (logDir.isFile() ||
	      (!logDir.exists() && !logDir.mkdirs())) {

		  System.err.println("Unable to create log directory "
		      + logDirectory);
		  // A path that names a file, or a directory that cannot be created, ends the process.
		  System.exit(1);
	  }

	  // ensure that directory exists before creating a PrintStream
	  if (logDir.isDirectory()) {
		  // One file per application code per day: code "IM" gives "IM" followed by eight yyyyMMdd
		  // digits and ".log".
		  File logFile =
			  new File(logDir, getLogFileName(appCode));

		  try {
			  // Appending keeps earlier lines when the file is reopened on the same day; autoflush
			  // writes every println at once.
			  ps = new PrintStream(new FileOutputStream(
			      logFile.getAbsolutePath(), true), true);
			  didOpen=true;
		  } catch (FileNotFoundException e) {
			  System.err.println("Unable to open log file "
			      + logFile.getAbsolutePath());
			  System.exit(1);
		  }
	  }
  } // end of openLogFile()

  public static void closeLogFile() {
	  // Fails with a NullPointerException if no log file was ever opened.
	  ps.close();
	  didOpen = false;
  }

  private static String getLogFileName(String appCode) {
	  return appCode
	      + DATE_FORMAT.format(new Date())
	      + LOG_FILE_EXT;
  }

  /**
   * Instance method, but it sets a static flag that affects every caller.
   */
  public void setLogAll()
  {
      // this method will set the log status
      // to true. This will enable logging for
      // inform messages also.
      logStatus = true;
  }

  public void setLogError()
  {
      // this method will set the log status
      // to false and will mean only critical
      // errors will get logged.
      logStatus = false;
  }

  /**
   * Always written once the file is open, whatever logStatus is; only logMessage checks that flag.
   */
  public static void logError(String errorCode, String msg) {
	  if (didOpen) {
		  ps.println(LOG_DATE_FORMAT.format(new Date())
	      + " " + errorCode + " " + msg);
	  }
  }

  public static void logAndThrow(String errorCode, String msg)
	  throws RepositoryManagerException {
	  logError(errorCode, msg);
	  throw(new RepositoryManagerException(msg));
  }

  /**
   * Exits even when no log file is open; the message still goes to stderr.
   */
  public static void logAndDie(String errorCode, String msg) {
	  logError(errorCode, msg);
	  System.err.println("Fatal error: " + msg);
	  System.exit(1);
  }

  public static void logMessage(String errorCode, String msg) {
	  if (didOpen) {
		  if (logStatus)
			  logError(errorCode, msg);
	  }
  }

}
