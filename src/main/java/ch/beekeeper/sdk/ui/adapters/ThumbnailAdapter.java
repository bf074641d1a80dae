/*
 * Shows one thumbnail view per medium wrapper of a post draft in a flow layout and reports
 * thumbnail clicks through a single event source. A draft listener, owned by a Restarter,
 * refreshes the layout on each draft change and switches a repeating task on or off. That task
 * keeps calling dataChanged while any medium is pending. start resumes the listener and
 * re-evaluates the task, stop cancels the task and pauses the listener, and destroy releases the
 * task.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.MediumWrapper;
import ch.beekeeper.sdk.core.model.PostDraft;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.core.util.Restarter;
import ch.beekeeper.sdk.ui.customviews.ComposerThumbnailView;
import ch.beekeeper.sdk.ui.utils.RepeatingTask;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import com.bumptech.glide.RequestManager;

public class ThumbnailAdapter extends FlowLayoutAdapter implements Restartable, Destroyable {

    private static final int PROGRESS_UPDATE_INTERVAL = 50;

    /**
     * One event source is shared by every thumbnail view this adapter creates, so subscribers via
     * getClickEventSource hear clicks from all of them.
     */
    private final EventSource<MediumWrapper> clickEventSource = new EventSource<>();
    private final Restarter restarter = new Restarter();
    private final SingleItemData<PostDraft> postDraft;

    private Context context;
    private RequestManager glide;

    private RepeatingTask updateProgress;

    public ThumbnailAdapter(Context context, RequestManager glide, SingleItemData<PostDraft> postDraft) {
        this.context = context;
        this.glide = glide;
        this.postDraft = postDraft;

        // The listener is owned by the restarter, so it follows start and stop. On each draft
        // change the task state is updated first, then the layout is refreshed.
        restarter.own(RestarterUtil.attach(postDraft, new DataChangedListener() {
            @Override
            public void dataChanged() {
                updateProgressTaskState();
                ThumbnailAdapter.this.dataChanged();
            }
        }));
    }

    /**
     * Only views created after this call get the new context; views built earlier keep the one
     * they were given.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View getItemView(View convertView, ViewGroup parent, int position) {
        // A passed-in view is reused as a ComposerThumbnailView, and a new one is made only when
        // none is given.
        ComposerThumbnailView view = (ComposerThumbnailView) convertView;
        if (view == null) {
            view = new ComposerThumbnailView(context, glide, clickEventSource);
        }
        // Expects the draft to have an item and position to be below getCount().
        view.setMedium(postDraft.getItem().getMediumWrappers().get(position));
        return view;
    }

    @Override
    public int getCount() {
        // Reports zero thumbnails while the draft holds no item.
        return postDraft.hasItem() ? postDraft.getItem().getMediumWrappers().size() : 0;
    }

    public EventSource<MediumWrapper> getClickEventSource() {
        return clickEventSource;
    }

    @Override
    public void start() {
        restarter.start();
        updateProgressTaskState();
    }

    @Override
    public void stop() {
        // getUpdateProgressTask creates the task on demand, so stop also works when start was
        // never called.
        getUpdateProgressTask().cancel();
        restarter.stop();
    }

    @Override
    public void destroy() {
        // Destroys the task only if it was ever created; the restarter is left as it is.
        if (updateProgress != null) {
            updateProgress.destroy();
        }
    }

    private void updateProgressTaskState() {
        // Runs the task only while some medium is pending. For example, three media with one
        // pending turn it on. It turns off only on a later draft change or start, because the task
        // itself only calls dataChanged.
        getUpdateProgressTask().toggle(hasProcessingMedia());
    }

    private RepeatingTask getUpdateProgressTask() {
        if (updateProgress == null) {
            updateProgress = new RepeatingTask(new Runnable() {
                @Override
                public void run() {
                    ThumbnailAdapter.this.dataChanged();
                }
            }, PROGRESS_UPDATE_INTERVAL);
        }
        return updateProgress;
    }

    private boolean hasProcessingMedia() {
        if (postDraft.hasItem()) {
            for (MediumWrapper medium : postDraft.getItem().getMediumWrappers()) {
                // Wrappers without a medium are skipped, so they never keep the task running.
                if (medium.hasMedium() && medium.getMedium().isPending()) {
                    return true;
                }
            }
        }
        return false;
    }

}
