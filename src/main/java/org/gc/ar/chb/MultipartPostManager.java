package org.gc.ar.chb;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts a message with its photo as multipart/form-data and returns the server's answer.
 */
public class MultipartPostManager {

	private static final String TAG = MultipartPostManager.class.getName();

	public static final String POST_URL = "http://m.appserver.example/poi_xmasballs_post.php";

	/**
	 * Sends the fields as text parts and the JPEG as the "image" part; returns the body of the
	 * answer, the id of the new message.
	 */
	public String postMultipart(Activity activity, byte[] image, HashMap<String, String> fields) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
		for (Map.Entry<String, String> field : fields.entrySet()) {
			builder.addTextBody(field.getKey(), field.getValue() != null ? field.getValue() : "", text);
		}
		builder.addBinaryBody("image", image, ContentType.create("image/jpeg"), "photo.jpg");

		HttpPost post = new HttpPost(POST_URL);
		post.setEntity(builder.build());
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			Log.d(TAG, "postMultipart response[" + body + "]");
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
