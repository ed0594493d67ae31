package com.obrono.gallery.Libraries.Material.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog with a title, a content view and up to two buttons, shown through DialogFragment.
 */
public class SimpleDialog {

    /**
     * Holds what the dialog shows. Override onPositiveActionClicked / onNegativeActionClicked to
     * act on the buttons; by default each dismisses the dialog.
     */
    public static class Builder {

        protected int mStyleId;
        protected CharSequence mTitle;
        protected View mContentView;
        protected CharSequence mPositiveAction;
        protected CharSequence mNegativeAction;

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder contentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder positiveAction(CharSequence action) {
            mPositiveAction = action;
            return this;
        }

        public Builder negativeAction(CharSequence action) {
            mNegativeAction = action;
            return this;
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        /**
         * Builds the dialog that the fragment shows, in the builder's style.
         */
        protected Dialog build(final DialogFragment fragment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), mStyleId);
            builder.setTitle(mTitle);
            if (mContentView != null) {
                // A builder shown again hands its view over from the dialog it was last in.
                if (mContentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                }
                builder.setView(mContentView);
            }
            if (mPositiveAction != null) {
                builder.setPositiveButton(mPositiveAction, null);
            }
            if (mNegativeAction != null) {
                builder.setNegativeButton(mNegativeAction, null);
            }
            final AlertDialog dialog = builder.create();
            // The buttons' listeners are set once they exist, so that a button runs only the
            // builder's callback and does not close the dialog by itself.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (mPositiveAction != null) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onPositiveActionClicked(fragment);
                            }
                        });
                    }
                    if (mNegativeAction != null) {
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onNegativeActionClicked(fragment);
                            }
                        });
                    }
                }
            });
            return dialog;
        }
    }
}
