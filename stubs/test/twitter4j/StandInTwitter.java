// Stand-in for the Twitter service (api.twitter.com) behind twitter4j. twitter4j takes it as its HTTP
// client (system property twitter4j.http.httpClient, set for the tests in the pom) and it answers, in
// process, the two calls the app makes: the xAuth access token for a screen name and password, and the
// home timeline of a token it issued (newer than since_id, newest first, at most count). It knows only
// the accounts and tweets a test hands it.
package twitter4j;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInTwitter extends HttpClientBase {

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final List<String> tokens = new ArrayList<String>();
	/** Tweets as JSON, oldest first. */
	private static final List<JSONObject> tweets = new ArrayList<JSONObject>();

	public StandInTwitter(HttpClientConfiguration conf) {
		super(conf);
	}

	/** An account that can log in. */
	public static synchronized void addAccount(String screenName, String password) {
		passwords.put(screenName, password);
	}

	/** A new tweet on every home timeline; ids grow with time, as Twitter's do. */
	public static synchronized void addTweet(long id, String name, String text, Date createdAt) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		tweets.add(new JSONObject().put("id", id).put("text", text).put("created_at", format.format(createdAt))
				.put("user", new JSONObject().put("id", 1).put("name", name)));
	}

	@Override
	HttpResponse handleRequest(HttpRequest req) throws TwitterException {
		synchronized (StandInTwitter.class) {
			// parameters: a GET carries them in the query, a POST in its body
			String[] url = req.getURL().split("\\?", 2);
			Map<String, String> p = new HashMap<String, String>();
			for (HttpParameter param : url.length > 1 ? HttpParameter.decodeParameters(url[1]) : Arrays.asList(req.getParameters())) {
				p.put(param.getName(), param.getValue());
			}
			if (url[0].endsWith("/oauth/access_token") && "client_auth".equals(p.get("x_auth_mode"))) {
				String password = passwords.get(p.get("x_auth_username"));
				if (password == null || !password.equals(p.get("x_auth_password"))) {
					return answer(401, "Invalid user name or password");
				}
				String token = tokens.size() + "-" + p.get("x_auth_username");
				tokens.add(token);
				return answer(200, "oauth_token=" + token + "&oauth_token_secret=secret&screen_name="
						+ p.get("x_auth_username") + "&user_id=" + tokens.size());
			}
			if (url[0].endsWith("/statuses/home_timeline.json")) {
				String header = req.getAuthorization().getAuthorizationHeader(req);
				if (header == null || !tokens.contains(header.replaceAll(".*oauth_token=\"([^\"]*)\".*", "$1"))) {
					return answer(401, "Invalid or expired token");
				}
				long sinceId = p.containsKey("since_id") ? Long.parseLong(p.get("since_id")) : 0;
				int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20;
				JSONArray timeline = new JSONArray();
				for (int i = tweets.size() - 1; i >= 0 && timeline.length() < count; i--) {
					JSONObject tweet = new JSONObject(tweets.get(i).toString());
					if (tweet.getLong("id") > sinceId) {
						if ("extended".equals(p.get("tweet_mode"))) {
							tweet.put("full_text", tweet.remove("text"));
						}
						timeline.put(tweet);
					}
				}
				return answer(200, timeline.toString());
			}
			return answer(404, "Sorry, that page does not exist");
		}
	}

	private HttpResponse answer(int status, String body) throws TwitterException {
		HttpResponse res = new HttpResponse(CONF) {
			@Override
			public String getResponseHeader(String name) {
				return null;
			}

			@Override
			public Map<String, List<String>> getResponseHeaderFields() {
				return new HashMap<String, List<String>>();
			}

			@Override
			public void disconnect() {
			}
		};
		res.statusCode = status;
		res.responseAsString = body;
		if (status != 200) {
			throw new TwitterException(body, res);
		}
		return res;
	}
}
