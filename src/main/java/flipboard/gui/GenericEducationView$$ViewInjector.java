/*
 * Fills a GenericEducationView's public view fields by looking up each id in the source, and reset
 * later clears them all. inject must run after the layout that holds these ids has been inflated.
 * findRequiredView fails when an id is missing, and the quoted string names the field in that
 * failure.
 */
package flipboard.gui;

import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.app.R;

/** Binds an education view's parts by id (as ButterKnife's generated injectors do). */
public class GenericEducationView$$ViewInjector implements ButterKnife.Injector<GenericEducationView> {
  public void inject(ButterKnife.Finder finder, final GenericEducationView target, Object source) {
    target.backgroundImage = (FLImageView) finder.findRequiredView(source, R.id.background_image, "field 'backgroundImage'");
    // illustrationFrame is typed as a plain View, so no cast is needed.
    target.illustrationFrame = finder.findRequiredView(source, R.id.illustration_frame, "field 'illustrationFrame'");
    target.illustrationImage = (ImageView) finder.findRequiredView(source, R.id.illustration_image, "field 'illustrationImage'");
    target.titleText = (FLTextView) finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.subtitleText = (FLTextView) finder.findRequiredView(source, R.id.subtitle_text, "field 'subtitleText'");
    target.actionButton = (FLButton) finder.findRequiredView(source, R.id.action_button, "field 'actionButton'");
  }

  /**
   * After reset every field is null again, so the target no longer holds its views and any later
   * read of them sees null.
   */
  public void reset(GenericEducationView target) {
    target.backgroundImage = null;
    target.illustrationFrame = null;
    target.illustrationImage = null;
    target.titleText = null;
    target.subtitleText = null;
    target.actionButton = null;
  }
}
