/*
 * Profile header showing the user's avatar and name, a following line with about-me text and,
 * unless the topic feed setting is on, a background picture from the cover section. updateProfile
 * fills the views from the account returned by user.getAccount. It runs once after inflation and
 * again whenever FlipboardManager reports FLIPBOARD_ACCOUNT_UPDATED while the view is attached.
 * The observer is created in onAttachedToWindow and removed and dropped in onDetachedFromWindow,
 * so updates stop once the view leaves the window. The action button opens the sign-in URI only
 * while hasFlipboardAccount() is false.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.Observer;

public class UserProfile extends RelativeLayout {
    FLImageView avatarImage;
    FLImageView backgroundImage;
    FLLabelTextView nameLabel;
    FLButton actionButton;
    FLTextView descriptionText;

    /**
     * Non-null only while the view is attached to the window.
     */
    private Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Object> accountObserver;

    public UserProfile(Context context) {
        super(context);
    }

    public UserProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarImage = (FLImageView) findViewById(R.id.avatar_image);
        descriptionText = (FLTextView) findViewById(R.id.description_text);
        nameLabel = (FLLabelTextView) findViewById(R.id.name_label);
        backgroundImage = (FLImageView) findViewById(R.id.background_image);
        actionButton = (FLButton) findViewById(R.id.user_profile_action_button);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user already has an account, tapping does nothing.
                if (!FlipboardManager.instance.user.hasFlipboardAccount()) {
                    // The cast requires the view to be inflated with a FlipboardActivity context.
                    FlipboardManager.instance.openUri((FlipboardActivity) v.getContext(),
                            Uri.parse("example://signin-open/?service=flipboard"), -1);
                }
            }
        });
        // Fills the views as soon as they are found, before any account update arrives.
        updateProfile();
    }

    final void updateProfile() {
        if (!FlipboardManager.instance.user.hasFlipboardAccount()) {
        } else {
            Account account = FlipboardManager.instance.user.getAccount("flipboard");
            // A null account leaves every view unchanged.
            if (account != null) {

                String name = account.getName();
                String description = Format.format(getResources().getString(R.string.following_username_following), account.userInfo.screenname);
                String aboutMe = account.userInfo.description;
                // The description is the formatted following line, then a space, then the
                // profile's about-me text, if it has one.
                StringBuffer buffer = new StringBuffer(description)
                        .append(" ")
                        .append(aboutMe != null ? aboutMe : "");

                // The avatar is replaced only when a profile image exists; otherwise the earlier
                // image stays.
                if (account.userInfo.getProfileImage() != null) {
                    avatarImage.setImage(account.userInfo.getProfileImage());
                }

                descriptionText.setText(buffer.toString());
                nameLabel.setText(name);

                // When the topic feed preference is on, no background picture is taken from the
                // cover section.
                boolean hasTopicFeed = FlipboardManager.instance.prefs.getBoolean("settings_topic_feed", false);
                if (!hasTopicFeed) {
                    // set to 40% of the screen area
                    int size = AndroidUtil.getDisplayWidth() * AndroidUtil.getDisplayHeight() * 4 / 10;
                    FeedItem coverItem = AndroidUtil.findItemWithImage(
                            FlipboardManager.instance.user.coverSection.items, size);
                    if (coverItem != null && coverItem.getImage() != null) {
                        backgroundImage.setImage(coverItem.getImage());
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // A new observer is made on each attach, matching its removal on detach.
        accountObserver = new Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Object>() {
            @Override
            public void notify(FlipboardManager sender, FlipboardManager.SectionsAndAccountMessage message, Object argument) {
                if (message == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED) {
                    // updateProfile touches views, so it is posted to the main thread.
                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProfile();
                        }
                    });
                }
            }
        };
        FlipboardManager.instance.addObserver(accountObserver);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The observer is unregistered before the field is cleared, so the same instance that was
        // added is the one removed.
        FlipboardManager.instance.removeObserver(accountObserver);
        accountObserver = null;
        super.onDetachedFromWindow();
    }

}
