/*
 * Resolves names over HTTP against a DNS service: it first asks a bootstrap server for a preferred
 * server, then asks that server for each name. Every query carries a random check number, and its
 * reply is accepted only when the echoed headers agree with that number and with the body.
 */
package org.velreren.net.stack.okhttp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.velreren.net.HttpLog;

/**
 * A client that resolves a domain to an IP through an HTTPDNS server.
 */

public class HttpDnsResolver {
    private String bootstrapServer;

    private String domain;

    // The best server which can access fastly.
    private String preferredServer;

    private Random random;

    public HttpDnsResolver(String bootstrapServer, String domain) {
        this.bootstrapServer = bootstrapServer;
        this.domain = domain;
        preferredServer = null;
        random = new Random();
    }

    /**
     * Sends one GET, reads the whole body line by line with the line breaks dropped, then checks
     * the headers; a missing header skips its check. The text before the first ';' is returned, so
     * "A;B" gives "A".
     */
    private String queryServer(String urlToQuery) throws Exception {
        int verifyCode = random.nextInt(); // Generate the code to send.
        StringBuilder buf = new StringBuilder();
        HttpURLConnection urlConn = (HttpURLConnection)
                new URL(urlToQuery).openConnection();
        urlConn.setRequestProperty("Check-Number", Integer.toString(verifyCode));

        BufferedReader in = new BufferedReader(new InputStreamReader(urlConn
                .getInputStream()));
        String inputLine = "";
        while ((inputLine = in.readLine()) != null) {
            buf.append(inputLine);
        }
        in.close();
        String ret = buf.toString();

        Map<String, List<String>> headers = urlConn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Check-Number")) {
                // Only the first value of a repeated header is compared.
                String serverCode = entry.getValue().get(0);
                if (!serverCode.trim().equals(Integer.toString(verifyCode))) {
                    throw new Exception("Check-Number not match.");
                }
            } else if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Query-Result")) {
                String serverRet = entry.getValue().get(0);
                if (!ret.equals(serverRet)) {
                    throw new Exception("Query-Result not match");
                }
            }
        }

        return ret.split(";")[0];
    }

    public String resolve(String domain) throws Exception {
        String ret = null;
        // Null or empty names return null without any network traffic.
        if (domain == null || domain.length() == 0) {
            return null;
        }

        // The preferred server is found once per instance, for the domain given at construction,
        // and kept even if later queries fail; a failure here throws and leaves it null, so the
        // next call tries again.
        if (preferredServer == null) {
            preferredServer = queryServer(String.format("http://%s/d?dn=%s", bootstrapServer,
                    this.domain));
            if (HttpLog.DEBUG) {
                HttpLog.d("getDomainIp->preferServer: %s", preferredServer);
            }
        }
        ret = queryServer(String.format("http://%s/d?dn=%s",
                preferredServer, domain));
        if (HttpLog.DEBUG) {
            HttpLog.d("getDomainIp->result: %s", ret);
        }
        if (ret == null || ret.length() == 0) {
            return null;
        } else {
            return ret.split(";")[0];
        }
    }
}
