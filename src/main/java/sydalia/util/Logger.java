/*
 * Static logging facility shared by the whole program: each message goes to logStream with a
 * "YYMMDD HHMMSS" timestamp and the current thread name. Message texts can be looked up in the
 * MESSAGE group of configDb. Nothing is written until logStream is set.
 */
package sydalia.util;

import java.io.PrintStream;
import java.util.Date;

import sydalia.io.MessageBundle;

public class Logger
{
	// Log facility
	public static int logLevel = 0;

	public static PrintStream logStream = null;

	public static MessageBundle configDb = null;

	public static String getMessage (String id)
	{
		return configDb != null ? configDb.getString ("MESSAGE", id, id) : id;
	}

	public static void log (int level, String message)
	{
		// Level 0 is logged whatever logLevel is; with logLevel 2, levels 1 and 2 print and level
		// 3 does not.
		if (level == 0 || level <= logLevel)
		{
			if (logStream != null && message != null)
			{
				Thread thread = Thread.currentThread ();

				Date now = new Date ();
				String log_ts = FormatUtils.formatDate (now) + " " + FormatUtils.formatTime (now);
				if (thread != null)
				{
					logStream.println (log_ts + " " + Thread.currentThread ().getName () + " -> " + message);
				}
				else
				{
					logStream.println (log_ts + " NULL ->" + message);
				}
				logStream.flush ();
			}
		}
	}
}
