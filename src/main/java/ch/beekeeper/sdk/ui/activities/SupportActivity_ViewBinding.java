/*
 * Connects SupportActivity to its layout. The constructor uses Finder to look up the version text
 * view and five buttons in source. It assigns the text view to the activity's field and wires each
 * button's click to one handler method on the activity. unbind reverses all of this and may run
 * only once.
 */
package ch.beekeeper.sdk.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

@SuppressWarnings("ALL")
public class SupportActivity_ViewBinding<T extends SupportActivity> implements Unbinder {
  protected T target;

  /**
   * Each of the five view fields keeps one button so unbind can remove that button's click
   * listener.
   */
  private View view2131689985;

  private View view2131689986;

  private View view2131689987;

  private View view2131689989;

  private View view2131689988;

  public SupportActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The required-view lookups fail when the id is absent from source; the description string
    // names the member in that error.
    target.versionNumber = finder.findRequiredViewAsType(source, R.id.version_number, "field 'versionNumber'", TextView.class);
    view = finder.findRequiredView(source, R.id.contact_button, "method 'openFeedbackOption'");
    view2131689985 = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly, so a double tap does not
    // run a handler twice or start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFeedbackOption();
      }
    });
    view = finder.findRequiredView(source, R.id.fairplay_rules_button, "method 'openFairplayRules'");
    view2131689986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFairplayRules();
      }
    });
    view = finder.findRequiredView(source, R.id.tos_button, "method 'openTermsOfService'");
    view2131689987 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTermsOfService();
      }
    });
    view = finder.findRequiredView(source, R.id.acknowledgements_button, "method 'openLicenses'");
    view2131689989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLicenses();
      }
    });
    view = finder.findRequiredView(source, R.id.privacy_policy_button, "method 'openPrivacyPolicy'");
    view2131689988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPrivacyPolicy();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.versionNumber = null;

    // Removing each listener drops the anonymous listener, which holds the target activity, from
    // the button.
    view2131689985.setOnClickListener(null);
    view2131689985 = null;
    view2131689986.setOnClickListener(null);
    view2131689986 = null;
    view2131689987.setOnClickListener(null);
    view2131689987 = null;
    view2131689989.setOnClickListener(null);
    view2131689989 = null;
    view2131689988.setOnClickListener(null);
    view2131689988 = null;

    // Cleared last; this null is what the guard at the top of unbind checks.
    this.target = null;
  }
}
