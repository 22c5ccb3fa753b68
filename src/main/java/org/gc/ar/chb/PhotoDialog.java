/*
 * Shows one photo message full screen from the show_foto layout. Callers reach the layout and its
 * text view through getInflate and getText. The share button passes the message id and author,
 * captured at construction, to XmasDialog.shareMessage, and the close button dismisses the dialog.
 */
package org.gc.ar.chb;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.gc.ar.activity.ArActivity;

/**
 * Full screen dialog of a photo message: the picture as background, its text, share and close.
 */
public class PhotoDialog extends Dialog {

	private RelativeLayout inflate;
	private TextView text;

	public static PhotoDialog getInstance(ArActivity activity, int messageId, String author) {
		return new PhotoDialog(activity, messageId, author);
	}

	protected PhotoDialog(final ArActivity activity, final int messageId, final String author) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflate = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.show_foto, null);
		setContentView(inflate);
		text = (TextView) inflate.findViewById(R.id.show_photo_text);

		inflate.findViewById(R.id.show_foto_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XmasDialog.shareMessage(activity, messageId, author);
			}
		});
		inflate.findViewById(R.id.show_foto_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public TextView getText() {
		return text;
	}

	public RelativeLayout getInflate() {
		return inflate;
	}
}
