package Utilities;

/**
 * Console logging of the GUI's runs.
 */
public class Logging
{
	public enum LogLevel { DEBUGGING_LOG }

	public static void println(String text, LogLevel level)
	{
		// Every level prints to standard output; the level is never checked.
		System.out.println(text);
	}
}
