/*
 * Holds a Builder subclass of AlertDialog.Builder whose overridden setters return this type, so a
 * chain keeps access to setHighlightedButton and applyStyle. create builds the framework dialog,
 * moves the item list below the message when both are given, and registers a show listener that
 * bolds the chosen button, because the dialog's buttons exist only once it is shown.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

/** The app's alert dialogs. */
public class FLAlertDialog {
    /** AlertDialog.Builder whose setters chain as this type, with one button shown highlighted. */
    public static class Builder extends AlertDialog.Builder {
        /**
         * A DialogInterface.BUTTON_* constant, or 0 for none; those constants are negative, so 0
         * never clashes with them.
         */
        private int highlightedButton;
        /**
         * create reads this flag to decide whether to move the list.
         */
        private boolean hasMessage;
        /** The context the dialog is built in. */
        public final Context context;

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        /** The button (DialogInterface.BUTTON_POSITIVE, ...) shown in bold once the dialog shows. */
        public Builder setHighlightedButton(int whichButton) {
            highlightedButton = whichButton;
            return this;
        }

        /**
         * These overrides change nothing but the return type, so a chain such as
         * setTitle(..).setHighlightedButton(..) compiles.
         */
        @Override
        public Builder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            super.setMessage(messageId);
            // A resource id counts as a message even if its text is empty.
            hasMessage = true;
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            // A null message clears the flag, e.g. setMessage("Hi") followed by setMessage(null)
            // leaves hasMessage false.
            hasMessage = message != null;
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNeutralButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNeutralButton(text, listener);
            return this;
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            super.setItems(items, listener);
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(adapter, checkedItem, listener);
            return this;
        }

        @Override
        public Builder setView(View view) {
            super.setView(view);
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            super.setOnDismissListener(listener);
            return this;
        }

        /**
         * The app's style for dialogs made with create() too: the positive button highlighted,
         * unless another one was chosen.
         */
        public Builder applyStyle() {
            // Only a value of 0 is replaced: a choice made earlier through setHighlightedButton is
            // kept, and one made later overrides the default.
            if (highlightedButton == 0) {
                highlightedButton = DialogInterface.BUTTON_POSITIVE;
            }
            return this;
        }

        @Override
        public AlertDialog create() {
            final AlertDialog dialog = super.create();
            // AlertDialog shows a message in place of its list: the list goes below the message.
            if (hasMessage && dialog.getListView() != null) {
                // The ListView built for the items is reused as the custom view, so the item click
                // handling attached to it is kept.
                dialog.setView(dialog.getListView());
            }
            // Copied into a final local, so later setHighlightedButton calls on the builder do not
            // change a dialog that has already been created.
            final int which = highlightedButton;
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // 0 means no highlight; any other value is passed to getButton as a BUTTON_*
                    // constant.
                    Button button = which == 0 ? null : dialog.getButton(which);
                    if (button != null) {
                        button.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            });
            return dialog;
        }
    }
}
