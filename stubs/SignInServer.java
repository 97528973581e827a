/*
 * A stand-in for the sign-in server that DS_clubCode talks to, which can't be had: not the real server.
 * It keeps its users in memory and answers only what the screen sends and reads:
 * log in (GET), register (command=ADDUSER), forgot password (logInId and days) and reset (command=RESETUSER).
 * Start it with: java stubs/SignInServer.java [port]   (the port defaults to the one the app's config uses on localhost)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInServer {

    public static final int DEFAULT_PORT = 8765;

    private static class User {
        String name;
        String email;
        String password;
        String clubcode;
        String guid = UUID.randomUUID().toString();
    }

    private final HttpServer server;
    private final Map<String, User> usersByEmail = new HashMap<>();
    private String pendingResetEmail = null;

    public SignInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new SignInServer(port);
        System.out.println("SignInServer: listening on localhost:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String command = params.getOrDefault("command", "");
        String answer;
        if (exchange.getRequestMethod().equals("GET")) {
            answer = logIn(params);
        } else if (command.equals("ADDUSER")) {
            answer = addUser(params);
        } else if (command.equals("RESETUSER")) {
            answer = resetUser(params);
        } else {
            answer = forgotPassword(params);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // a known user with that password, and that club code when one is sent
    private String logIn(Map<String, String> params) {
        User user = usersByEmail.get(params.get("logInId"));
        boolean valid = user != null && user.password.equals(params.get("logInPassword"))
                && (!params.containsKey("clubcodePassword") || user.clubcode.equals(params.get("clubcodePassword")));
        if (!valid) {
            return "{\"result\":{\"status\":\"invalid\"}}";
        }
        return "{\"result\":{\"status\":\"valid\",\"userGuid\":\"" + user.guid + "\",\"userDisplayName\":\""
                + user.name + "\",\"userEmail\":\"" + user.email + "\"}}";
    }

    private String addUser(Map<String, String> params) {
        User user = new User();
        user.name = params.getOrDefault("newUserDisplayName", "");
        user.email = params.getOrDefault("newUserEmailAddress", "");
        user.password = params.getOrDefault("newUserPassword", "");
        user.clubcode = params.getOrDefault("newUserClubcode", "");
        if (usersByEmail.containsKey(user.email)) {
            return "{\"result\":\"failure\",\"reason\":\"duplicateEmail\"}";
        }
        for (User known : usersByEmail.values()) {
            if (known.name.equalsIgnoreCase(user.name)) {
                return "{\"result\":\"failure\",\"reason\":\"duplicateName\"}";
            }
        }
        usersByEmail.put(user.email, user);
        return "{\"result\":\"success\"}";
    }

    private String forgotPassword(Map<String, String> params) {
        String email = params.get("logInId");
        if (!usersByEmail.containsKey(email)) {
            return "{\"result\":\"failed\"}";
        }
        pendingResetEmail = email;
        return "{\"result\":\"valid\"}";
    }

    // with the address: its password and club code; without it: the password of the user whose reset is pending
    private String resetUser(Map<String, String> params) {
        String email = params.getOrDefault("newUserEmailAddress", pendingResetEmail);
        if (pendingResetEmail == null || !pendingResetEmail.equals(email)) {
            return "{\"result\":\"failed\"}";
        }
        User user = usersByEmail.get(email);
        user.password = params.getOrDefault("newUserPassword", "");
        if (params.containsKey("newUserEmailAddress")) {
            user.clubcode = params.getOrDefault("newUserClubcode", "");
        }
        pendingResetEmail = null;
        return "{\"result\":\"valid\"}";
    }
}
