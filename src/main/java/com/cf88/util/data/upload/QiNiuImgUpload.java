package com.cf88.util.data.upload;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

/**
 * Image upload to Qiniu object storage over plain http.
 *
 * Settings come from the classpath file config.properties: qiniu.upHost (upload host, with or
 * without "http://"), qiniu.domain (public download domain), qiniu.accessKey, qiniu.secretKey and
 * qiniu.bucket. A system property of the same name overrides the file.
 */
public class QiNiuImgUpload {

	private static final Logger log = LogManager.getLogger(QiNiuImgUpload.class);

	private static final String PREFIX = "qiniu.";

	private static final Properties SETTINGS = load();

	private final String upHost;
	private final String domain;
	private final String accessKey;
	private final String secretKey;
	private final String bucket;

	/**
	 * @param online true for the production storage (both use the same settings)
	 */
	public QiNiuImgUpload(boolean online) {
		this.upHost = setting("upHost");
		this.domain = setting("domain");
		this.accessKey = setting("accessKey");
		this.secretKey = setting("secretKey");
		this.bucket = setting("bucket");
	}

	/**
	 * Uploads the bytes under key. Returns the storage reply (statusCode 200 when stored); a
	 * rejected or failed upload throws QiniuException.
	 */
	public Response upload(byte[] data, String key) throws QiniuException {
		String host = StringUtils.removeEnd(upHost.replaceFirst("^(?i)https?://", ""), "/");
		Region region = new Region.Builder().srcUpHost(host).accUpHost(host).build();
		Configuration cfg = new Configuration(region);
		cfg.useHttpsDomains = false;
		// One attempt: the SDK's host retry mangles a host that carries a port ("[host:port]") and
		// throws IllegalArgumentException instead of QiniuException.
		cfg.retryMax = 0;
		String token = Auth.create(accessKey, secretKey).uploadToken(bucket);
		return new UploadManager(cfg).put(data, key, token);
	}

	/**
	 * Public download base ending in "/", so that getUrl() + key is the file's URL; "" when the
	 * domain is not set.
	 */
	public String getUrl() {
		if (StringUtils.isBlank(domain)) {
			return "";
		}
		String url = domain.matches("^(?i)https?://.*") ? domain : "http://" + domain;
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * A system property of the same name overrides the file, as for the other settings.
	 */
	private static String setting(String name) {
		return System.getProperty(PREFIX + name, SETTINGS.getProperty(PREFIX + name));
	}

	private static Properties load() {
		Properties props = new Properties();
		try (InputStream in = QiNiuImgUpload.class.getClassLoader().getResourceAsStream("config.properties")) {
			if (in != null) {
				props.load(in);
			} else {
				log.warn("config.properties not found on the classpath");
			}
		} catch (IOException e) {
			log.error("config.properties unreadable", e);
		}
		return props;
	}
}
