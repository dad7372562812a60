package com.cf88.util.data;

import java.io.Writer;

/**
 * Fills a file that {@link DownLoadLargeFile#write(String, WriteResult)} has opened.
 */
public interface WriteResult {

	void write(Writer writer);
}
