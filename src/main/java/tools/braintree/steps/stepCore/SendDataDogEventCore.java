/*
 * Posts one event to the DataDog events HTTP API and checks the JSON reply. run merges the
 * caller's tags with a fixed default tag. It serializes title, text, tags and a jenkins source
 * type into a JSON body and posts it to the target url, which starts as the built-in events
 * endpoint and can be replaced through setUrl. Any failure, from transport errors to a reply whose
 * status field is not "ok", is rethrown as a RuntimeException. That exception carries the url with
 * its api_key value masked, the request body and the cause.
 */
package tools.braintree.steps.stepCore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import tools.braintree.steps.util.Utils;

public class SendDataDogEventCore {

    private static final String DATADOG_EVENTS_HOST_URL = "https://api.datadoghq.com/api/v1/events";
    private static final String DATADOG_API_KEY = "YOUR_DATADOG_API_KEY";
    final static String dataDogEventUrl = DATADOG_EVENTS_HOST_URL + "?api_key=" + DATADOG_API_KEY;
    final static List<String> defaultTags = Collections.singletonList("from:tools.braintree.steps");
    public final static String ERROR_MESSAGE_PREFIX = "There was an issue creating a DataDog event with the following details...";
    /**
     * Used by every call to run; the no-argument constructor supplies HttpClients.createDefault().
     */
    CloseableHttpClient client;
    Gson gson;

    /**
     * Target of the post; setUrl has effect only if called before run, since generateHttpPost
     * reads it then.
     */
    String url;

    public SendDataDogEventCore(CloseableHttpClient client) {
        this.client = client;
        gson = new Gson();
        this.url = dataDogEventUrl;
    }

    public SendDataDogEventCore() {
        this(HttpClients.createDefault());
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void run(String title, String text, List<String> providedTags) throws IOException {

        // With null tags only "from:tools.braintree.steps" is sent. For example, tags ["env:ci"]
        // are merged with that default by Utils.combineLists.
        List<String> tags = providedTags == null ? defaultTags : Utils.combineLists(defaultTags, providedTags);

        String body = postBody(title, text, tags);
        HttpPost httpPost = generateHttpPost(body);

        try {
            CloseableHttpResponse response = client.execute(httpPost);

            InputStream in = response.getEntity().getContent();
            // Whitespace is stripped from the whole reply before parsing, including spaces inside
            // string values, and this compacted text is what the error message quotes.
            String responseContent = IOUtils.toString(in, "UTF-8").replaceAll("\\s+","");
            JsonObject jsonObject = Utils.deserializeJson(responseContent);

            // If the reply has no status field, Gson's get returns null, so the resulting
            // NullPointerException is caught and reported below as well.
            if (!jsonObject.get("status").getAsString().equals("ok")) {
                throw new Exception(String.format("Response status is not ok. Got: %s", responseContent));
            }
        } catch(Exception ex) {
            // The status check throws inside the try, so a bad status and a transport failure both
            // end up in this one wrapped RuntimeException.
            throw new RuntimeException(
                String.join("\n",
                    ERROR_MESSAGE_PREFIX,
                    // the API key in the query string is masked so it never reaches the build log
                    String.format("Url: %s", this.url == null ? null : this.url.replaceAll("api_key=[^&]*", "api_key=***")),
                    String.format("Request body: %s", body),
                    String.format("Error: %s", ex.getMessage())
                )
            );
        }
    }

    private String postBody(String title, String text, List<String> tags) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("title", title);
        params.put("text", text);
        params.put("tags", tags);
        // Every event carries the jenkins source type whatever the step's arguments are.
        params.put("source_type_name", "jenkins");
        return gson.toJson(params);
    }

    private HttpPost generateHttpPost(String body) {
        HttpPost httpPost = new HttpPost(this.url);
        httpPost.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        // A StringEntity built with only a charset is typed text/plain, so this header declares
        // the body as JSON.
        httpPost.setHeader("Content-type", "application/json");
        return httpPost;
    }
}
