package com.cf88.util.data;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Large text exports: written to a file page by page, then streamed as a download.
 *
 * File format: UTF-8, one row per line, fields separated by tabs; the first line holds the
 * column names. Tabs and line breaks inside values become spaces, null becomes empty.
 */
public class DownLoadLargeFile {

	private static final Logger log = LogManager.getLogger(DownLoadLargeFile.class);

	private static final String SEPARATOR = "\t";
	private static final String LINE = System.getProperty("line.separator", "\n");

	/**
	 * Columns chosen on the first page of each open writer, so later pages keep the same order
	 * even when a row lacks a (null) column.
	 */
	private static final Map<Writer, List<String>> COLUMNS = Collections
			.synchronizedMap(new WeakHashMap<Writer, List<String>>());

	/**
	 * Streams the file as an attachment named after it. Returns null once sent, or a message when
	 * the file cannot be read.
	 */
	public static Object read(String filePath, HttpServletResponse resp) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return "文件不存在";
		}
		try (InputStream in = Files.newInputStream(file.toPath())) {
			resp.setContentType("text/plain;charset=UTF-8");
			resp.setHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
			resp.setHeader("Content-Length", String.valueOf(file.length()));
			OutputStream out = resp.getOutputStream();
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
			return null;
		} catch (IOException e) {
			log.error("download " + filePath + " failed", e);
			return "文件下载失败";
		}
	}

	/**
	 * Creates the file (and its directories) through the callback. The content goes to a temporary
	 * file first and is moved into place only when the callback finishes, so a failed export
	 * leaves no partial file behind for a later download.
	 */
	public static void write(String filePath, WriteResult cb) throws IOException {
		File file = new File(filePath);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		boolean done = false;
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8));
		try {
			cb.write(writer);
			writer.flush();
			writer.close();
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			done = true;
		} finally {
			COLUMNS.remove(writer);
			if (!done) {
				try {
					writer.close();
				} catch (IOException e) {
					log.warn("close " + tmp + " failed", e);
				}
				if (tmp.exists() && !tmp.delete()) {
					log.warn("cannot delete {}", tmp);
				}
			}
		}
	}

	/**
	 * Writes the rows and returns how many were written. With first set the columns are taken
	 * from this page (all keys seen, in name order) and the header line is written; later pages
	 * use the same columns. A write failure throws UncheckedIOException.
	 */
	public static int queryToFile(Writer w, List<Map<String, Object>> rows, boolean first) {
		if (rows == null || rows.isEmpty()) {
			return 0;
		}
		List<String> columns = first ? null : COLUMNS.get(w);
		boolean header = false;
		if (columns == null) {
			TreeSet<String> names = new TreeSet<String>();
			for (Map<String, Object> row : rows) {
				if (row != null) {
					names.addAll(row.keySet());
				}
			}
			columns = new ArrayList<String>(names);
			COLUMNS.put(w, columns);
			header = first;
		}
		try {
			if (header) {
				w.write(join(columns, null));
				w.write(LINE);
			}
			int count = 0;
			for (Map<String, Object> row : rows) {
				if (row == null) {
					continue;
				}
				w.write(join(columns, row));
				w.write(LINE);
				count++;
			}
			return count;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The column names (row null) or the row's values, tab separated.
	 */
	private static String join(List<String> columns, Map<String, Object> row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sb.append(SEPARATOR);
			}
			Object value = row == null ? columns.get(i) : row.get(columns.get(i));
			if (value != null) {
				sb.append(value.toString().replace('\t', ' ').replace('\r', ' ').replace('\n', ' '));
			}
		}
		return sb.toString();
	}
}
