/*
 * Shows a yes/no or info message inside an overlay layout added to the activity's content, with no
 * system dialog. Construction inflates the overlay, adds it hidden and looks up its views.
 * `getInstance` keeps one dialog per activity. Each show method sets the text and click listeners,
 * then makes the overlay visible. In the info dialog, yes hides the overlay and finishes the
 * activity. In the choice dialog, yes hides it and runs the given task, while no finishes the
 * activity.
 */
package org.gc.near.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.gc.near.R;

public class CustomDialog {
    private static final String TAG = CustomDialog.class.getName();

    protected LinearLayout popUpLayout;

    protected TextView dialogText;

    protected TextView infoText;

    protected LinearLayout inflate;

    protected Activity _activity;

    private static CustomDialog instance;

    protected CustomDialog(
            Activity app) {
        this._activity = app;

        this.inflate = (LinearLayout) _activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
        // The layout must be added to the content before the `findViewById` calls below, since
        // they search the activity's views.
        this._activity.addContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        inflate.setVisibility(View.GONE);

        dialogYes = (ImageButton) _activity.findViewById(R.id.dialog_yes);
        dialogNo = (ImageButton) _activity.findViewById(R.id.dialog_no);
        dialogText = (TextView) _activity.findViewById(R.id.dialog_text);

    }

    protected ImageButton dialogYes;

    protected ImageButton dialogNo;

    /**
     * Keeps one dialog, made again when a different activity asks for it.
     */
    public static CustomDialog getInstance(
            Activity app) {
        // A new dialog is built when another activity asks, because the cached views belong to the
        // old activity.
        if(instance == null || instance._activity != app) {
            instance = new CustomDialog(app);
        }
        return instance;

    }

    public void showInfoDialog(
            String msg) {
        // The info dialog offers only the yes button.
        dialogNo.setVisibility(View.GONE);
        dialogText.setText(msg);
        dialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                inflate.setVisibility(View.GONE);
                _activity.finish();
            }
        });
        inflate.setVisibility(View.VISIBLE);
    }

    public void ShowChoiseDialog(
            String mgs,
            final Runnable r) {
        // Shows No again, since `showInfoDialog` may have hidden it on this shared instance.
        dialogNo.setVisibility(View.VISIBLE);
        dialogText.setText(mgs);
        // Listeners are replaced on each call, so only the latest task runs.
        dialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                inflate.setVisibility(View.GONE);
                r.run();
            }
        });
        dialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                _activity.finish();
            }
        });
        inflate.setVisibility(View.VISIBLE);

    }

    public void hide() {
        this.inflate.setVisibility(View.GONE);
    }
}
