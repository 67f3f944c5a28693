/**
 * Logging hooks; all of them are no-ops.
 */
public class Log
{
	// Indicate the message log should be printed or not.
	public static int logLevel = 15;

	public static long[] timestamps = new long[31];

	/** Informative message.*/
	public static void logInfo(String message)
	{
	}

	/** Exception.*/
	public static void logException(Exception ex)
	{
	}

	/** Warning message.*/
	public static void logWarning(String message)
	{
	}

	/** Error message.*/
	public static void logError(String message)
	{
	}

	/** Message tied to a condition.*/
	public static void logAssert(boolean condition, String message)
	{
	}
}
