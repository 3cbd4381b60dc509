package app.errors;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.loader.AppConfig;

/**
 * Static text helpers: resource strings read through AppConfig.context, and the small
 * extraction rules the page readers use.
 *
 * decode(int[]) is NOT a decoder: it decodes nothing and returns null. The hidden strings
 * given to it stay hidden; a caller that needs the address one stands for reads a setting.
 */
public final class ErrorMessages {

	private ErrorMessages() {
	}

	/**
	 * The resource string of the given id.
	 */
	public static String get(int resId) {
		return AppConfig.context.getString(resId);
	}

	/**
	 * The message of an error id, which is a string resource id.
	 */
	public static String getMessage(int id) {
		return AppConfig.context.getString(id);
	}

	/**
	 * The resource string of the given id, formatted with the arguments.
	 */
	public static String format(int resId, Object... args) {
		return AppConfig.context.getString(resId, args);
	}

	/**
	 * Decodes nothing: this is no decoder. Always returns null.
	 */
	public static String decode(int[] values) {
		return null;
	}

	/**
	 * The text between the first open and the next close, or null when either is missing.
	 */
	public static String substringBetween(String text, String open, String close) {
		if (text == null) {
			return null;
		}
		int start = text.indexOf(open);
		if (start == -1) {
			return null;
		}
		start += open.length();
		int end = text.indexOf(close, start);
		if (end == -1) {
			return null;
		}
		return text.substring(start, end);
	}

	/**
	 * The text between the first start and the next end, or "" when either is missing.
	 */
	public static String extract(String text, String start, String end) {
		String found = substringBetween(text, start, end);
		return found == null ? "" : found;
	}

	/**
	 * Like extract, searching only after the first occurrence of after ("" when after is missing).
	 */
	public static String extractAfter(String text, String start, String end, String after) {
		if (text == null) {
			return "";
		}
		int from = text.indexOf(after);
		if (from == -1) {
			return "";
		}
		return extract(text.substring(from + after.length()), start, end);
	}

	/**
	 * Every text between a start and the end that follows it, in order.
	 */
	public static List<String> extractAll(String text, String start, String end) {
		List<String> list = new ArrayList<>();
		if (text == null) {
			return list;
		}
		int from = text.indexOf(start);
		while (from != -1) {
			from += start.length();
			int to = text.indexOf(end, from);
			if (to == -1) {
				break;
			}
			list.add(text.substring(from, to));
			from = text.indexOf(start, to + end.length());
		}
		return list;
	}

	/**
	 * Keeps only the digits ("PT120M" gives "120").
	 */
	public static String cleanNumber(String text) {
		return text == null ? "" : text.replaceAll("[^0-9]", "");
	}

	/**
	 * True when the text is one or more digits.
	 */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("[0-9]+");
	}

	/**
	 * Replaces every occurrence of target with replacement.
	 */
	public static String replaceText(String text, String target, String replacement) {
		return text.replace(target, replacement);
	}

	/**
	 * A search term in the form the suggestions are stored in: accents removed, lower case,
	 * runs of white space made one space, trimmed ("  Ação   Total " gives "acao total").
	 */
	public static String normalize(String text) {
		if (text == null) {
			return "";
		}
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
	}
}
