package sydalia.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.util.Date;
import java.util.StringTokenizer;

public class FormatUtils
{
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_RIGHT = 1;
	public static final int ALIGN_CENTER = 2;

	public static String decimalSeparator = ".";
	public static String thousandsSeparator = ",";
	public static boolean hideDecimals = false;

	public static void setFormatting (String decimal_separator, String thousands_separator, boolean no_decimals)
	{
		FormatUtils.thousandsSeparator = thousands_separator;
		FormatUtils.hideDecimals = no_decimals;
		FormatUtils.decimalSeparator = FormatUtils.hideDecimals
			? ""
			: decimal_separator;
	}

	public static Color parseColor (String str_color, Color defColor)
	{
		Color parsed_color = null;

		// Only parse when a color is specified
		if (str_color != null && str_color.length () > 0)
		{
			// Check for 0,0,0 notation otherwise expect a color name
			if (str_color.indexOf (',') > 0)
			{
				// Get RGB colors
				StringTokenizer color_components = new StringTokenizer (str_color, ", ", false);
				int red = -1, green = -1, blue = -1;
				// parse components
				try
				{
					red = color_components.hasMoreTokens () ? Integer.valueOf (color_components.nextToken ()).intValue () : -1;
					green = color_components.hasMoreTokens () ? Integer.valueOf (color_components.nextToken ()).intValue () : -1;
					blue = color_components.hasMoreTokens () ? Integer.valueOf (color_components.nextToken ()).intValue () : -1;
				}
				catch (Exception ex)
				{
					red = -1;
				}

				// make color
				if (red != -1 && green != -1 && blue != -1)
				{
					parsed_color = new Color (red, green, blue);
				}
				else
				if (red != -1)
				{
					parsed_color = new Color (red);
				}
			}
			else
			{
				// known colors
				Color colors[] = { Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.white, Color.yellow };

				// color name strings
				String color_names[] = { "black", "blue", "cyan", "darkGray", "gray", "green", "lightGray", "magenta", "orange", "pink", "red", "white", "yellow" };

				// try to find name in list
				for (int index = 0; index < color_names.length; index++)
				{
					if (str_color.equalsIgnoreCase (color_names[index]))
					{
						parsed_color = colors[index];
					}
				}
			}
		}

		return parsed_color != null ? parsed_color : defColor;
	}

	// Formats an amount with two rounded decimals, or as a whole number when decimals are hidden
	public static String formatAmount (double num)
	{
		String formatted = "";

		String sign = "";
		String digits = null;
		String decimals = null;
		int digits_length = 0;

		if (!hideDecimals)
		{
			// calc 2 digits decimal rounding
			long round2 = (long) Math.floor (num * 100);

			// round up when the third decimal digit is 5 or more
			long round3 = (long) Math.floor (num * 1000);
			round3 = (round3 - round2 * 10) >= 5 ? 1 : 0;

			// split into parts and add 0 for missing decimal digits
			digits = String.valueOf (Math.abs (round2 + round3));
			if (round2 + round3 < 0)
			{
				sign = "-";
			}
			digits_length = digits.length ();

			if (digits_length > 2)
			{
				decimals  = digits.substring (digits_length - 2);
				digits = digits.substring (0, digits_length - 2);
			}
			else
			{
				decimals = digits_length == 2 ? digits : "0" + digits;
				digits = "0"; // value < 1.00
			}
		}
		else
		{
			formatted = String.valueOf (Math.round (num));
			digits = formatted;
			decimals = "";
		}

		// recombine
		formatted = sign + digits + decimalSeparator + decimals;

		return formatted;
	}

	// Formats a Double amount, treating null as zero
	public static String formatAmountOrZero (Double amount)
	{
		return amount == null ? formatAmount (0.0) : formatAmount (amount);
	}

	// Alias of formatAmount
	public static String formatPrice (double price)
	{
		return formatAmount (price);
	}

	public static String padString (String str, int width, char pad_char, int alignment)
	{
		// forward
		return padStringWithMetrics (null, str, width, pad_char, alignment);
	}

	public static String padStringWithMetrics (FontMetrics font_metrics, String str, int width, char pad_char, int alignment)
	{
		// Do nothing for already ok sized strings
		if (str != null && str.length () == width)
		{
			return str;
		}

		// Truncate if too long
		if (str != null && str.length () > width)
		{
			return str.substring (0, width);
		}

		// setup data for formatting
		char pad_chars[] = new char[width];
		int str_length = str != null ? str.length () : 0;

		// init indexes: where the string starts and where the padding starts
		int str_start = 0;
		int pad_start = 0;

		if (alignment == ALIGN_LEFT)
		{
			str_start = 0;
			pad_start = str_length;
		}
		else
		if (alignment == ALIGN_CENTER)
		{
			str_start = (width - str_length) / 2;
			pad_start = str_start + str_length;
		}
		else
		{
			str_start = width - str_length;
			pad_start = 0;
		}

		// fill strings chars
		for (int i = 0, j = str_start; i < str_length; i++, j++)
		{
			pad_chars[j] = str.charAt (i);
		}

		// fill string with pad char, going on at the start after the end (centred strings)
		for (int i = 0, j = pad_start; i < width - str_length; i++, j++)
		{
			pad_chars[j % width] = pad_char;
		}

		// done
		return new String (pad_chars);
	}

	public static boolean isBlank (String str)
	{
		return str == null
			? true
			: str.trim ().length () == 0
			? true
			: false;
	}

	//
	// parsing
	//

	public static int parseInt (String value) throws NumberFormatException
	{
		return Integer.valueOf (value.trim ());
	}

	public static double parseDouble (String value) throws NumberFormatException
	{
		return Double.valueOf (value.trim ());
	}

	//
	// formatting
	//

	public static String formatDate (Date date)
	{
		if (date == null)
		{
			return "";
		}
		// make year, month and day digits
		int year = date.getYear () % 100;
		String formated_date = (year < 10 ? "0" + year : String.valueOf (year));
		int month = date.getMonth() + 1;
		formated_date += (month < 10 ? "0" + month : String.valueOf (month));
		int day = date.getDate ();
		formated_date += (day < 10 ? "0" + day : String.valueOf (day));

		return formated_date;
	}

	public static String formatTime (Date date)
	{
		if (date == null)
		{
			return "";
		}
		// make HHMMSS
		String format_time = "";
		int hours = date.getHours ();
		format_time += (hours < 10 ? "0" + hours : String.valueOf (hours));
		int minutes = date.getMinutes ();
		format_time += (minutes < 10 ? "0" + minutes : String.valueOf (minutes));
		int seconds = date.getSeconds ();
		format_time += (seconds < 10 ? "0" + seconds : String.valueOf (seconds));

		return format_time;
	}
}
