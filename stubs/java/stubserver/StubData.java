/*
 * Part of the stand-in for the community back end that cannot be had (see StubServer): reads the
 * server's data file, keeps its rows in memory, and writes JSON and HTML text.
 *
 * The data file (stubs/data/server-data.txt) holds one row a line: "table|key=value|key=value".
 * Blank lines and lines starting with "#" are skipped; "\n" in a value is a line break. A value of a
 * key ending in "time" may be relative to the moment the file is read: "-3d", "-2h30m", "-45m" or
 * "+30d" (units d, h, m, s); it becomes "yyyy-MM-dd HH:mm:ss", so ages shown by the app stay real.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StubData {
	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final Pattern RELATIVE = Pattern.compile("([+-])((?:\\d+[dhms])+)");
	private static final Pattern PART = Pattern.compile("(\\d+)([dhms])");

	final File dir;
	final File files;
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

	/** Reads the data directory: the system property "hxwy.data", else stubs/data here. */
	StubData() {
		dir = new File(System.getProperty("hxwy.data", "stubs/data"));
		files = new File(dir, "files");
		File file = new File(dir, "server-data.txt");
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read the stub server's data " + file.getAbsolutePath(), e);
		}
		long now = System.currentTimeMillis();
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq <= 0) {
					throw new IllegalArgumentException("bad field \"" + parts[i] + "\" in: " + line);
				}
				String key = parts[i].substring(0, eq);
				String value = parts[i].substring(eq + 1).replace("\\n", "\n");
				if (key.toLowerCase().endsWith("time")) {
					value = resolveTime(value, now);
				}
				row.put(key, value);
			}
			rows(parts[0]).add(row);
		}
	}

	/** The rows of a table, in file order (a live list; an unknown table is empty). */
	List<Map<String, String>> rows(String table) {
		List<Map<String, String>> list = tables.get(table);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			tables.put(table, list);
		}
		return list;
	}

	/** The rows of a table belonging to one community (field "org"). */
	List<Map<String, String>> rows(String table, String org) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			if (org.equals(row.get("org"))) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row of a table whose field has the value, or null. */
	Map<String, String> find(String table, String key, String value) {
		for (Map<String, String> row : rows(table)) {
			if (value != null && value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	static String resolveTime(String value, long now) {
		Matcher m = RELATIVE.matcher(value);
		if (!m.matches()) {
			return value;
		}
		long ms = 0;
		Matcher p = PART.matcher(m.group(2));
		while (p.find()) {
			long n = Long.parseLong(p.group(1));
			char unit = p.group(2).charAt(0);
			ms += n * (unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : unit == 'm' ? 60000L : 1000L);
		}
		return format(m.group(1).equals("-") ? now - ms : now + ms);
	}

	static String format(long millis) {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(millis));
	}

	/** The time in milliseconds, or -1 when the text is empty or no time. */
	static long millis(String time) {
		if (time == null || time.trim().isEmpty()) {
			return -1;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT);
			f.setLenient(false);
			return f.parse(time.trim()).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	/** Whether an item's time is after the last time seen; an empty (or unreadable) "seen" means never. */
	static boolean newer(String itemTime, String seen) {
		long since = millis(seen);
		return since < 0 || millis(itemTime) > since;
	}

	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void writeJson(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(sb, e.getKey());
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<Object>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(sb, o);
			}
			sb.append(']');
		} else {
			String s = value.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	static String html(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
