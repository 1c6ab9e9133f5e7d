// Stand-in for the app's quiz server, which can't be had here. Plain Java on the JDK's own HTTP server, on
// port 80 of this machine (stubs/hosts points the app's hosts at it). Start it from the project's root:
//     java stubs/QuizServer.java
// /fibarules/question_json.php serves the app's bundled bank (src/main/assets/questions.json, in its
// order); with questions= (question IDs) and answers= (1 for yes, 0 for no) it also scores that test
// against the bank and prints the score. /fibarules/questionSurvey.php?Correct=1|0&qID=N keeps, per qID,
// how many answers came and how many were correct, and prints that tally.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuizServer {
    public static void main(String[] args) throws IOException {
        String bank = Files.readString(Path.of("src/main/assets/questions.json"));
        Map<String, String> answerOf = new HashMap<>();
        Matcher quiz = Pattern.compile("\\{[^{}]*\\}").matcher(bank);
        while (quiz.find()) {
            answerOf.put(field(quiz.group(), "questionID"), field(quiz.group(), "questionAnswer"));
        }
        Map<String, int[]> tally = new HashMap<>();

        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/fibarules/question_json.php", exchange -> {
            Map<String, String> query = query(exchange);
            if (query.containsKey("questions") && query.containsKey("answers")) {
                String[] ids = query.get("questions").split(",");
                String[] answers = query.get("answers").split(",");
                int correct = 0;
                for (int i = 0; i < ids.length && i < answers.length; i++) {
                    String given = answers[i].equals("1") ? "Y" : answers[i].equals("0") ? "N" : "";
                    if (given.equals(answerOf.get(ids[i]))) {
                        correct++;
                    }
                }
                System.out.println("Score: " + correct + " of " + ids.length + " correct");
            }
            reply(exchange, bank);
        });
        server.createContext("/fibarules/questionSurvey.php", exchange -> {
            Map<String, String> query = query(exchange);
            int[] counts = tally.computeIfAbsent(query.get("qID"), id -> new int[2]);
            counts[0]++;
            if ("1".equals(query.get("Correct"))) {
                counts[1]++;
            }
            String line = "qID " + query.get("qID") + ": " + counts[0] + " answers, " + counts[1] + " correct";
            System.out.println(line);
            reply(exchange, line);
        });
        server.start();
        System.out.println("Quiz server stand-in on port 80");
    }

    static String field(String object, String name) {
        Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(object);
        return value.find() ? value.group(1).trim() : null;
    }

    static Map<String, String> query(HttpExchange exchange) {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                query.put(parts[0], parts[1]);
            }
        }
        return query;
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
