package com.cf88.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Region of an IP address. Loopback and private addresses are answered here; public ones are
 * looked up at the setting "ipRegionUrl" (system property, else config.properties): a URL in
 * which "{ip}" is replaced by the address (or the address is appended when there is no "{ip}"),
 * answering the region as plain UTF-8 text. Without the setting a public address gives "".
 */
public class AddressUtils {

    private static final String SETTING = "ipRegionUrl";
    private static final int TIMEOUT_MS = 3000;

    private AddressUtils() {
    }

    /**
     * @throws IllegalArgumentException when ip is no IPv4/IPv6 literal
     * @throws IOException when the lookup fails or answers other than 200
     */
    public static String getIPRegionCity(String ip) throws IOException {
        String address = ip == null ? "" : ip.trim();
        String octet = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
        if (!address.matches(octet + "(\\." + octet + "){3}") && !address.matches("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*")) {
            throw new IllegalArgumentException("not an IP address: " + ip);
        }
        InetAddress inet = InetAddress.getByName(address); // a literal, so no name lookup
        if (inet.isLoopbackAddress()) {
            return "本机";
        }
        if (inet.isSiteLocalAddress() || inet.isLinkLocalAddress() || inet.isAnyLocalAddress()) {
            return "局域网";
        }
        String template = setting();
        if (template == null || template.trim().isEmpty()) {
            return "";
        }
        String encoded = URLEncoder.encode(address, "UTF-8");
        String url = template.contains("{ip}") ? template.replace("{ip}", encoded) : template + encoded;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("ip region lookup answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String setting() throws IOException {
        String value = System.getProperty(SETTING);
        if (value != null) {
            return value;
        }
        InputStream in = AddressUtils.class.getClassLoader().getResourceAsStream("config.properties");
        if (in == null) {
            return null;
        }
        try {
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(SETTING);
        } finally {
            in.close();
        }
    }
}
