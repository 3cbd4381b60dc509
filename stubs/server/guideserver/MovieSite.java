/*
 * Serves HTML pages built from parsed catalogue rows: page splits the path and, by its segments,
 * returns a search table, a title page with JSON-LD, an episode list, a thumbnail grid or a viewer
 * image, each wrapped by html as UTF-8 bytes, or the image bytes for a media path, and null when
 * no branch matches. title resolves both plain ids and episode ids to their catalogue row.
 */
package guideserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Part of the guide-server STAND-IN (see GuideServer): the movie-site pages, built from movies.txt
 * (title|id|kind|title|aka|year|rating|content rating|minutes|actors|stills|seasons x episodes), in
 * the shape the app's ProgramDataBuilder reads. Paths are relative to the site base (/movies):
 * /find?q=..., /title/&lt;id&gt;/, /title/&lt;id&gt;/episodes?season=n, /title/&lt;id&gt;/mediaindex,
 * /title/&lt;id&gt;/mediaviewer/rm&lt;n&gt;, /media/&lt;id&gt;-&lt;n&gt;.jpg. Episode ids are
 * &lt;series id&gt;s&lt;season&gt;e&lt;episode&gt;.
 */
class MovieSite {

	/** The page for this path, or null when there is none. */
	static byte[] page(List<String[]> titles, String path, String query, String base) throws IOException {
		String[] parts = path.split("/");
		if (path.equals("/find")) {
			return html(find(titles, GuideServer.normalize(GuideServer.decode(param(query, "q")))));
		}
		if (parts.length == 3 && parts[1].equals("media") && path.endsWith(".jpg")) {
			String[] t = title(titles, parts[2].substring(0, parts[2].lastIndexOf('-')));
			return t == null ? null : GuideServer.image(parts[2]);
		}
		if (parts.length < 3 || !parts[1].equals("title") || title(titles, parts[2]) == null) {
			return null;
		}
		String id = parts[2];
		String[] t = title(titles, id);
		if (parts.length == 3) {
			StringBuilder actors = new StringBuilder();
			for (String actor : t[9].split(", ")) {
				actors.append(actors.length() == 0 ? "" : ",").append("{\"@type\":\"Person\",\"name\":\"").append(actor).append("\"}");
			}
			return html("<script type=\"application/ld+json\">{\"@type\":\"" + (t[2].equals("movie") ? "Movie" : "TVSeries")
					+ "\",\"name\":\"" + t[3] + "\",\"actor\":[" + actors + "],\"aggregateRating\":{\"ratingValue\": \""
					+ t[6] + "\"}}</script>\n<h1>" + t[3] + " <span id=\"titleYear\">(<a href=\"/year/" + t[5]
					+ "/?ref_=tt_ov_inf\">" + t[5] + "</a>)</span></h1>\n<span itemprop=\"contentRating\">" + t[7]
					+ "</span>\n<time datetime=\"PT" + t[8] + "M\">" + t[8] + " min</time>");
		}
		if (parts[3].equals("episodes") && t[11].contains("x")) {
			int season = Integer.parseInt(param(query, "season").isEmpty() ? "1" : param(query, "season"));
			StringBuilder list = new StringBuilder();
			for (int e = 1; season <= Integer.parseInt(t[11].split("x")[0]) && e <= Integer.parseInt(t[11].split("x")[1]); e++) {
				list.append("<div class=\"list_item\"><a href=\"/title/").append(t[1]).append('s').append(season).append('e')
						.append(e).append("/\"><img src=\"/still.jpg\"></a> Episode ").append(e).append("</div>\n");
			}
			return html(list.toString());
		}
		if (parts[3].equals("mediaindex")) {
			StringBuilder grid = new StringBuilder("<div id=\"media_index_thumbnail_grid\">\n");
			for (int n = 1; n <= Integer.parseInt(t[10]); n++) {
				grid.append("<a href=\"/title/").append(id).append("/mediaviewer/rm").append(n).append("\"><img src=\"")
						.append(base).append("/media/").append(id).append('-').append(n).append(".jpg\"></a>\n");
			}
			return html(grid.append("</div>").toString());
		}
		if (parts.length == 5 && parts[3].equals("mediaviewer")) {
			String image = base + "/media/" + id + "-" + parts[4].substring(2) + ".jpg";
			return html("<img srcSet=\"" + image + "?w=400 400w, " + image + " 800w\">");
		}
		return null;
	}

	/** A catalogue entry by its id, or the series entry of an episode id. */
	private static String[] title(List<String[]> titles, String id) {
		for (String[] t : titles) {
			if (id.equals(t[1]) || id.matches(t[1] + "s\\d+e\\d+")) return t;
		}
		return null;
	}

	private static String find(List<String[]> titles, String q) {
		StringBuilder rows = new StringBuilder();
		for (String[] t : titles) {
			if (q.isEmpty() || !(GuideServer.normalize(t[3]).contains(q) || GuideServer.normalize(t[4]).contains(q))) continue;
			rows.append("<tr class=\"findResult\"><td class=\"result_text\"> <a href=\"/title/").append(t[1])
					.append("/?ref_=fn_tt_tt_1\" >").append(t[3]).append("</a> (").append(t[5]).append(")")
					.append(t[2].equals("series") ? " (TV Series)" : "").append(" <br/>aka <i>\"").append(t[4])
					.append("\"</i> </td></tr>\n");
		}
		if (rows.length() == 0) {
			return "<h1>No results found for \"" + q + "\"</h1>";
		}
		return "<table class=\"findList\">\n" + rows + "</table>";
	}

	private static String param(String query, String name) {
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		return "";
	}

	private static byte[] html(String body) {
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n" + body + "\n</body></html>\n")
				.getBytes(StandardCharsets.UTF_8);
	}
}
