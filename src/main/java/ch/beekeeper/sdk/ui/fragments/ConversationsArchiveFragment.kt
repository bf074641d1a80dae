/*
 * Conversation list variant that shows archived conversations. It supplies the archive data, its
 * own layout and title, and in bulk-selection mode shows unarchive instead of archive.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.Menu
import android.view.View
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.ui.R

class ConversationsArchiveFragment : ConversationsFragment() {

    /**
     * Only the unarchive action is offered, since this list holds archived conversations.
     */
    override fun onBulkActionToolbarEnabled(menu: Menu) {
        menu.findItem(R.id.menubtn_archive).isVisible = false
        menu.findItem(R.id.menubtn_unarchive).isVisible = true
    }

    /**
     * Uses the controller's archived conversations as this list's data.
     */
    override fun createItems(): ListData<Conversation> = conversationController.conversationsInArchive

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.title_archive)
    }

    override fun getLayoutResource() = R.layout.conversation_archive_fragment

    companion object {
        fun newInstance(): ConversationsArchiveFragment {
            return ConversationsArchiveFragment()
        }
    }

}
