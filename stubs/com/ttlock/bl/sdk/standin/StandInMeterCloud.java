/*
 * Plain stand-in of the meter cloud (a server that commands meters), a small HTTP server on
 * 127.0.0.1. start(clientId, accessToken) binds a free port; hand getUrl() with the same clientId
 * and accessToken to ElectricMeterClient.configure. Each form posted to it:
 *   - with another clientId or accessToken is refused (meterCode 10003);
 *   - command GET_RANDOM_KEY: answers the meter command 01 (see StandInMeter), next EXECUTE;
 *   - command EXECUTE with the meter's randomResponse: answers the meter command that carries out the
 *     commandUsage with the posted values ("USAGE;name=value;..." signed with the random key), next FINISH;
 *   - command FINISH with the meter's executeResponse: finish when the meter carried it out, else
 *     refused (meterCode 2).
 * Every form it received is kept, in order.
 */
package com.ttlock.bl.sdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ttlock.bl.sdk.util.DigitUtil;
import com.ttlock.bl.sdk.util.GsonUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class StandInMeterCloud implements Closeable {
    private static final List<String> PROTOCOL_FIELDS = Arrays.asList("clientId", "accessToken", "mac",
            "command", "commandUsage", "randomResponse", "executeResponse");
    private final HttpServer server;
    private final String clientId;
    private final String accessToken;
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    private StandInMeterCloud(String clientId, String accessToken) throws IOException {
        this.clientId = clientId;
        this.accessToken = accessToken;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInMeterCloud start(String clientId, String accessToken) throws IOException {
        return new StandInMeterCloud(clientId, accessToken);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/electricMeterCommand/executeCommand";
    }

    public List<Map<String, String>> received() {
        return received;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        received.add(form);
        byte[] answer = GsonUtil.toJson(answer(form)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Map<String, Object> answer(Map<String, String> form) {
        if (!clientId.equals(form.get("clientId")) || !accessToken.equals(form.get("accessToken"))) {
            return refusal(10003, "invalid clientId or accessToken", "the credentials are not the ones this cloud issued");
        }
        String usage = form.get("commandUsage");
        String random = form.get("randomResponse");
        String executed = form.get("executeResponse");
        switch (String.valueOf(form.get("command"))) {
            case "GET_RANDOM_KEY":
                return command("01", "EXECUTE", usage);
            case "EXECUTE":
                if (random == null || !random.startsWith("01") || random.length() < 10) {
                    return refusal(1, "no random key", "the meter's randomResponse is missing");
                }
                StringJoiner text = new StringJoiner(";").add(usage);
                new TreeMap<>(form).forEach((name, value) -> {
                    if (!PROTOCOL_FIELDS.contains(name)) {
                        text.add(name + "=" + value);
                    }
                });
                String signed = "02" + random.substring(2, 10)
                        + DigitUtil.byteArrayToUpperHexString(text.toString().getBytes(StandardCharsets.UTF_8));
                return command(signed, "FINISH", usage);
            case "FINISH":
                if (executed != null && executed.startsWith("0200")) {
                    Map<String, Object> finish = new LinkedHashMap<>();
                    finish.put("success", true);
                    finish.put("finish", true);
                    return finish;
                }
                return refusal(2, "meter refused the command", "the meter did not carry out " + usage);
            default:
                return refusal(1, "unknown command", "command " + form.get("command") + " is not known");
        }
    }

    private static Map<String, Object> command(String commandStr, String nextCommand, String usage) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("commandStr", commandStr);
        answer.put("nextCommand", nextCommand);
        answer.put("nextCommandUsage", usage);
        return answer;
    }

    private static Map<String, Object> refusal(int meterCode, String meterMsgEn, String meterDetailInfo) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("meterCode", meterCode);
        answer.put("meterMsgEn", meterMsgEn);
        answer.put("meterDetailInfo", meterDetailInfo);
        return answer;
    }
}
