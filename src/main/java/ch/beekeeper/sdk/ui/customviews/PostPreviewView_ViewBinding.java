/*
 * Extends the PostView binding. The constructor lets super bind every base field and the translate
 * click handler, then looks up the five preview views by id; each lookup throws if its view is
 * missing. unbind runs the base unbind first, which fails on a second call and clears the stored
 * target.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.widget.TextView;

import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class PostPreviewView_ViewBinding<T extends PostPreviewView> extends PostView_ViewBinding<T> {
  public PostPreviewView_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.statusView = finder.findRequiredView(source, R.id.post_status_panel, "field 'statusView'");
    target.truncatedText = finder.findRequiredViewAsType(source, R.id.stream_post_text_truncated, "field 'truncatedText'", TruncatingTextView.class);
    target.footerInfos = finder.findRequiredView(source, R.id.stream_post_footer_infos, "field 'footerInfos'");
    target.likeCounter = finder.findRequiredViewAsType(source, R.id.stream_post_counter_likes, "field 'likeCounter'", TextView.class);
    target.commentCounter = finder.findRequiredViewAsType(source, R.id.stream_post_counter_comments, "field 'commentCounter'", TextView.class);
  }

  @Override public void unbind() {
    // Read before super.unbind, because that call sets this.target to null.
    T target = this.target;

    super.unbind();

    target.statusView = null;
    target.truncatedText = null;
    target.footerInfos = null;
    target.likeCounter = null;
    target.commentCounter = null;
  }
}
