/*
 * Binds StreamPostEditorFragment's views, click handlers and resource values on construction, and
 * reverses that binding in unbind. The constructor looks up each required view in the source
 * through the Finder and stores it on the target. It also wires two debounced click listeners to
 * target methods and reads spacing and size values from Resources. unbind nulls the view fields,
 * detaches both listeners and clears target, so it works only once per instance.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.FlowLayout;
import ch.beekeeper.sdk.ui.customviews.LabelEditText;
import ch.beekeeper.sdk.ui.customviews.LabelsView;
import ch.beekeeper.sdk.ui.customviews.MentionEditText;
import ch.beekeeper.sdk.ui.customviews.PollView;

public class StreamPostEditorFragment_ViewBinding<T extends StreamPostEditorFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener, since the target has no field for this
   * view.
   */
  private View addMentionView;

  private View addLabelView;

  public StreamPostEditorFragment_ViewBinding(final T target, Finder finder, Object source,
                                              Resources res) {
    this.target = target;

    target.editTitle = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_addpost_title, "field 'editTitle'", MentionEditText.class);
    target.editText = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_addpost_text, "field 'editText'", MentionEditText.class);
    target.addPhotoButton = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_addpost_addpicture, "field 'addPhotoButton'", ImageView.class);
    target.addPollButton = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_addpost_addpoll, "field 'addPollButton'", ImageButton.class);
    // Bound as a plain View; the quoted string names the field in the error raised when a required
    // view is absent from the source.
    target.pollPreviewContainer = finder.findRequiredView(source, R.id.beekekeeper_stream_addpost_poll_preview_container, "field 'pollPreviewContainer'");
    target.pollPreview = finder.findRequiredViewAsType(source, R.id.beekekeeper_stream_addpost_poll_preview, "field 'pollPreview'", PollView.class);
    target.labelInput = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_label_input, "field 'labelInput'", LabelEditText.class);
    target.labels = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_addpost_labels, "field 'labels'", LabelsView.class);
    target.thumbnails = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_addpost_thumbnails, "field 'thumbnails'", FlowLayout.class);
    View view = finder.findRequiredView(source, R.id.beekeeper_stream_addpost_adduser, "method 'addMention'");
    addMentionView = view;
    // DebouncingOnClickListener drops clicks that follow in quick succession, so a fast double tap
    // reaches addMention once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addMention();
      }
    });
    view = finder.findRequiredView(source, R.id.beekeeper_stream_addpost_addlabel, "method 'addLabel'");
    addLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addLabel();
      }
    });

    target.horizontalLabelSpacing = res.getDimensionPixelSize(R.dimen.label_spacing_horizontal);
    target.verticalLabelSpacing = res.getDimensionPixelSize(R.dimen.label_spacing_vertical);
    // Read with getInteger rather than as a dimension, so the value is used as stored and is not
    // scaled by screen density.
    target.pictureSize = res.getInteger(R.integer.post_photo_compress_size_in_pixels);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editTitle = null;
    target.editText = null;
    target.addPhotoButton = null;
    target.addPollButton = null;
    target.pollPreviewContainer = null;
    target.pollPreview = null;
    target.labelInput = null;
    target.labels = null;
    target.thumbnails = null;

    // Removing the listeners drops the anonymous classes' captured reference to target, so these
    // views no longer keep the fragment reachable.
    addMentionView.setOnClickListener(null);
    addMentionView = null;
    addLabelView.setOnClickListener(null);
    addLabelView = null;

    this.target = null;
  }
}
