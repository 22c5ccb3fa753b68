/*
 * Checks unescapeHTML on text that mixes real entities with strings that only look like them. It
 * starts at index 6, so the first "&amp;" stays escaped.
 */
package org.gc.ar;

import static org.junit.Assert.assertEquals;

import org.gc.ar.activity.ArActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArSharedTest {

	@Test
	public void unescapeHtmlKeepsWhatIsNoEntity() {
		// Creating the activity makes its ArShared reachable through ArActivity.getCtx().
		Robolectric.buildActivity(ArActivity.class).create();
		assertEquals("x &amp; & <b> 'A & c; &egrave; &#2000000; &#x110000;",
				ArActivity.getCtx().unescapeHTML("x &amp; &amp; &lt;b&gt; &#39;&#x41; & c; &egrave; &#2000000; &#x110000;", 6));
	}
}
