package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AlertView library (not served): an action sheet on a platform AlertDialog.
 * It lists the destructive and the other buttons, then cancel; the listener gets the tapped
 * button's position among the first two groups, or CANCELPOSITION for cancel or a dismissal.
 */
public class AlertView {
    public static final int CANCELPOSITION = -1;

    public enum Style {
        ActionSheet, Alert
    }

    private final AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        final List<String> buttons = new ArrayList<>();
        if (destructive != null) {
            buttons.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            buttons.addAll(Arrays.asList(others));
        }
        final int count = buttons.size();
        if (cancel != null) {
            buttons.add(cancel);
        }
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(buttons.toArray(new String[0]), (dialog, which) ->
                        onItemClickListener.onItemClick(this, which < count ? which : CANCELPOSITION))
                .setOnCancelListener(dialog -> onItemClickListener.onItemClick(this, CANCELPOSITION));
    }

    public void show() {
        builder.show();
    }
}
