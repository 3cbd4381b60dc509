package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The text rules the movie-page reader, the JSON paths and the search rely on.
 */
public class ErrorMessagesTest
{
	@Test
	public void extractTakesTheFirstSpanAndGivesEmptyWhenAMarkIsMissing()
	{
		String row = "<a href=\"/title/tt0133093/\">The Matrix</a> (1999)";
		assertEquals("tt0133093", ErrorMessages.extract(row, "/title/", "/"));
		assertEquals("The Matrix", ErrorMessages.extract(row, ">", "<"));
		assertEquals("", ErrorMessages.extract(row, "<i>", "</i>"));
		assertEquals("", ErrorMessages.extract(row, "(", "]"));
	}

	@Test
	public void extractAfterSearchesOnlyPastItsMark()
	{
		String html = "<span>(2001)</span><a>Title</a> (1999) \"ratingValue\": \"8,7\"";
		assertEquals("1999", ErrorMessages.extractAfter(html, "(", ")", "</a>"));
		assertEquals("8,7", ErrorMessages.extractAfter(html, " \"", "\"", "\"ratingValue\":"));
		assertEquals("", ErrorMessages.extractAfter(html, "(", ")", "titleYear"));
	}

	@Test
	public void extractAllListsEverySpanInOrder()
	{
		assertEquals(Arrays.asList("a", "b", ""), ErrorMessages.extractAll("<tr>a</tr><tr>b</tr><tr></tr><tr>c", "<tr>", "</tr>"));
		assertEquals(Collections.emptyList(), ErrorMessages.extractAll("", "<tr", "</tr>"));
	}

	@Test
	public void substringBetweenGivesNullWhenAbsent()
	{
		assertEquals("12", ErrorMessages.substringBetween("actor[12]", "[", "]"));
		assertNull(ErrorMessages.substringBetween("actor", "[", "]"));
	}

	@Test
	public void numbersAreCleanedAndChecked()
	{
		assertEquals("142", ErrorMessages.cleanNumber("PT142M"));
		assertTrue(ErrorMessages.isNumeric("2010"));
		assertFalse(ErrorMessages.isNumeric(""));
		assertFalse(ErrorMessages.isNumeric("?ref_=tt"));
	}

	@Test
	public void normalizeDropsAccentsCaseAndExtraSpaces()
	{
		assertEquals("acao na tv", ErrorMessages.normalize("  Ação   na TV "));
	}
}
