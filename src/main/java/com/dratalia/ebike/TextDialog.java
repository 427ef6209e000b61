/*
 * Builds a modal dialog with a background image, a title, a message, a close icon and a next
 * button. Builder collects the settings. build then inflates layout_text_dialog, fills its views
 * and wires the clicks: close only dismisses, while next calls the NextListener and then
 * dismisses. Back presses and outside touches cannot cancel the dialog, and the builder has no
 * setters to change that.
 */
package com.dratalia.ebike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adds no behaviour of its own; show only delegates to Dialog.
 */
public class TextDialog extends Dialog {


    public TextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
    }

    public static class Builder {

        private Context context;
        private NextListener listener;
        private String title;
        private String message;
        /**
         * Default button label, replaced by setNextText; a null or empty value keeps whatever text
         * the layout defines.
         */
        private String nextText = "下一步";
        /**
         * build passes this value straight to getDrawable, so a valid drawable id must be set with
         * setBackgroundRes before build is called.
         */
        private int backgroundRes = -1;
        /**
         * These two flags stay false because no setter changes them; the dialog closes only
         * through its buttons.
         */
        private boolean canceledOnTouchOutside = false;
        private boolean cancelable = false;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The listener runs before the dismiss; with no listener set, the button only closes the
         * dialog.
         */
        private void onNextClick(TextDialog dialog, View v) {
            if (listener != null) {
                listener.onNext();
            }
            dialog.dismiss();
        }

        private static void onCloseClick(TextDialog dialog, View v) {
            dialog.dismiss();
        }

        public Builder setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public Builder setNextListener(NextListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TextDialog build() {
            // The context is cast to Activity, so the Builder must be created with an Activity or
            // build throws ClassCastException.
            LayoutInflater inflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the Image_Dialog style as its theme.
            final TextDialog dialog = new TextDialog(context, R.style.Image_Dialog);
            View layout = inflater.inflate(R.layout.layout_text_dialog, null);

            ImageView bg = layout.findViewById(R.id.ivBg);
            bg.setBackground(context.getDrawable(backgroundRes));

            ImageView close = layout.findViewById(R.id.ivClose);
            close.setOnClickListener(v -> onCloseClick(dialog, v));

            TextView tvTitle = layout.findViewById(R.id.tvTitle);
            // A null or empty title keeps the layout's default text; the message below follows the
            // same rule.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }

            TextView tvMsg = layout.findViewById(R.id.tvMsg);
            if (!TextUtils.isEmpty(message)) {
                tvMsg.setText(message);
            }

            Button btnNext = layout.findViewById(R.id.btnNext);
            if (!TextUtils.isEmpty(nextText)) {
                btnNext.setText(nextText);
            }
            btnNext.setOnClickListener(v -> onNextClick(dialog, v));

            dialog.addContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Both flags are false, so only the close icon and the next button dismiss the dialog.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNextText(String nextText) {
            this.nextText = nextText;
            return this;
        }
    }
}
