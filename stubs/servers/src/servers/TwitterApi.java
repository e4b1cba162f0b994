// Stand-in for Twitter's API as twitter4j reaches it (src/main/resources/twitter4j.properties points
// it here): HTTP on 127.0.0.1:8300. OAuth 1.0a request token, an authorize page that signs in the
// catalogue's account and redirects to the app's callback with a verifier, access token,
// 1.1/search/tweets.json (the stored tweets that match the query) and 1.1/statuses/update.json
// (stores the tweet and answers it). Tweets and accounts come from twitter.json.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Answers twitter4j's OAuth 1.0a steps and two REST calls from in-memory accounts and tweets,
 * unlike Twitter in several ways. No consumer key or oauth_signature is ever checked, so any
 * signature passes. The authorize page shows no sign-in form and at once redirects with a verifier
 * for the seeded signedIn account. statuses/update.json only needs an access token issued by this
 * server. search/tweets.json only splits q on OR and matches each term as a case-insensitive
 * substring, with no other operators. Every status reports zero retweets and favourites.
 */
public final class TwitterApi implements HttpHandler {

    private static final class Account {
        long id;
        String screenName, name;
    }

    private static final class Tweet {
        long id;
        Account user;
        String text, lang;
        Date createdAt;
    }

    private final Catalogue catalogue;
    private final String base;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Account signedIn;
    private final List<Tweet> tweets = new ArrayList<>();
    /** Request token: {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private long lastTweetId;

    TwitterApi(Catalogue catalogue, String base) throws IOException {
        this.catalogue = catalogue;
        this.base = base;
        JsonObject seed = catalogue.json("twitter.json").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account account = new Account();
            account.id = a.get("id").getAsLong();
            account.screenName = a.get("screen_name").getAsString();
            account.name = a.get("name").getAsString();
            accounts.put(account.screenName, account);
        }
        signedIn = accounts.get(seed.get("signedIn").getAsString());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.ROOT);
        for (JsonElement e : seed.getAsJsonArray("tweets")) {
            JsonObject t = e.getAsJsonObject();
            Tweet tweet = new Tweet();
            tweet.id = ++lastTweetId;
            tweet.user = accounts.get(t.get("user").getAsString());
            tweet.text = t.get("text").getAsString();
            tweet.lang = t.has("lang") ? t.get("lang").getAsString() : "es";
            try {
                tweet.createdAt = iso.parse(t.get("created_at").getAsString());
            } catch (java.text.ParseException ex) {
                throw new IOException(ex);
            }
            tweets.add(tweet);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = StandIns.params(exchange);
        Map<String, String> oauth = oauthHeader(exchange);
        switch (path) {
            case "/oauth/request_token": {
                String token = "rt-" + UUID.randomUUID();
                String callback = oauth.getOrDefault("oauth_callback", p.getOrDefault("oauth_callback", "oob"));
                requestTokens.put(token, new String[]{"rs-" + UUID.randomUUID(), callback, null});
                form(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token)[0]
                        + "&oauth_callback_confirmed=true");
                return;
            }
            case "/oauth/authorize":
            case "/oauth/authenticate": {
                String token = p.get("oauth_token");
                String[] pending = token == null ? null : requestTokens.get(token);
                if (pending == null) {
                    StandIns.send(exchange, 401, "text/html", "<html><body>Unknown request token</body></html>".getBytes());
                    return;
                }
                pending[2] = "v-" + UUID.randomUUID();
                String target = pending[1] + (pending[1].contains("?") ? "&" : "?") + "oauth_token=" + token
                        + "&oauth_verifier=" + pending[2];
                exchange.getResponseHeaders().set("Location", target);
                StandIns.send(exchange, 302, "text/html; charset=utf-8", ("<html><body>@" + signedIn.screenName
                        + " signed in: <a href=\"" + target + "\">back to the app</a></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/oauth/access_token": {
                String token = oauth.get("oauth_token");
                String verifier = oauth.getOrDefault("oauth_verifier", p.get("oauth_verifier"));
                String[] pending = token == null ? null : requestTokens.get(token);
                if (pending == null || pending[2] == null || !pending[2].equals(verifier)) {
                    form(exchange, 401, "Invalid request token or verifier");
                    return;
                }
                requestTokens.remove(token);
                String accessToken = signedIn.id + "-" + UUID.randomUUID();
                accessTokens.put(accessToken, signedIn);
                form(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=as-" + UUID.randomUUID()
                        + "&user_id=" + signedIn.id + "&screen_name=" + signedIn.screenName);
                return;
            }
            case "/1.1/search/tweets.json": {
                String query = p.getOrDefault("q", "");
                int count = Integer.parseInt(p.getOrDefault("count", "15"));
                JsonArray statuses = new JsonArray();
                for (int i = tweets.size() - 1; i >= 0 && statuses.size() < count; i--) {
                    Tweet tweet = tweets.get(i);
                    if (matches(tweet, query) && (!p.containsKey("lang") || p.get("lang").equals(tweet.lang))) {
                        statuses.add(status(tweet));
                    }
                }
                JsonObject metadata = new JsonObject();
                metadata.addProperty("completed_in", 0.001);
                metadata.addProperty("max_id", lastTweetId);
                metadata.addProperty("max_id_str", String.valueOf(lastTweetId));
                metadata.addProperty("query", query);
                metadata.addProperty("refresh_url", "?since_id=" + lastTweetId + "&q=" + query);
                metadata.addProperty("count", count);
                metadata.addProperty("since_id", 0);
                metadata.addProperty("since_id_str", "0");
                JsonObject reply = new JsonObject();
                reply.add("statuses", statuses);
                reply.add("search_metadata", metadata);
                StandIns.sendJson(exchange, 200, reply);
                return;
            }
            case "/1.1/statuses/update.json": {
                Account account = accessTokens.get(oauth.get("oauth_token"));
                String text = p.getOrDefault("status", "");
                if (account == null) {
                    StandIns.sendJson(exchange, 401, errors(89, "Invalid or expired token."));
                    return;
                }
                for (Tweet tweet : tweets) {
                    if (tweet.user == account && tweet.text.equals(text)) {
                        StandIns.sendJson(exchange, 403, errors(187, "Status is a duplicate."));
                        return;
                    }
                }
                if (text.isEmpty() || text.length() > 140) {
                    StandIns.sendJson(exchange, 403, errors(186, "Status is empty or over 140 characters."));
                    return;
                }
                Tweet tweet = new Tweet();
                tweet.id = ++lastTweetId;
                tweet.user = account;
                tweet.text = text;
                tweet.lang = "es";
                tweet.createdAt = new Date();
                tweets.add(tweet);
                StandIns.sendJson(exchange, 200, status(tweet));
                return;
            }
            default:
                if (path.startsWith("/avatars/")) {
                    byte[] avatar = catalogue.content("avatar.png");
                    StandIns.send(exchange, 200, "image/png", avatar);
                } else {
                    StandIns.sendJson(exchange, 404, errors(34, "Sorry, that page does not exist."));
                }
        }
    }

    /** A query of terms joined by OR: a tweet matches when its text holds one of them. */
    private static boolean matches(Tweet tweet, String query) {
        String text = tweet.text.toLowerCase(Locale.ROOT);
        for (String term : query.split("(?i)\\s+OR\\s+")) {
            String t = term.trim().toLowerCase(Locale.ROOT);
            if (!t.isEmpty() && text.contains(t)) return true;
        }
        return false;
    }

    private JsonObject status(Tweet tweet) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject user = new JsonObject();
        user.addProperty("id", tweet.user.id);
        user.addProperty("id_str", String.valueOf(tweet.user.id));
        user.addProperty("name", tweet.user.name);
        user.addProperty("screen_name", tweet.user.screenName);
        user.addProperty("profile_image_url", base + "avatars/" + tweet.user.screenName + "_normal.png");
        user.addProperty("profile_image_url_https", base + "avatars/" + tweet.user.screenName + "_normal.png");
        user.addProperty("created_at", format.format(new Date(0)));
        user.addProperty("lang", "es");
        JsonObject status = new JsonObject();
        status.addProperty("created_at", format.format(tweet.createdAt));
        status.addProperty("id", tweet.id);
        status.addProperty("id_str", String.valueOf(tweet.id));
        status.addProperty("text", tweet.text);
        status.addProperty("source", "web");
        status.addProperty("truncated", false);
        status.addProperty("lang", tweet.lang);
        status.addProperty("retweet_count", 0);
        status.addProperty("favorite_count", 0);
        status.add("user", user);
        return status;
    }

    private static JsonObject errors(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject reply = new JsonObject();
        reply.add("errors", errors);
        return reply;
    }

    private static void form(HttpExchange exchange, int status, String body) throws IOException {
        StandIns.send(exchange, status, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The oauth_* fields of an "Authorization: OAuth k="v", ..." header. */
    private static Map<String, String> oauthHeader(HttpExchange exchange) {
        Map<String, String> fields = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) return fields;
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            fields.put(part.substring(0, eq).trim(), StandIns.decode(part.substring(eq + 1).trim().replaceAll("^\"|\"$", "")));
        }
        return fields;
    }
}
