/*
 * Hosts a CommentEditorFragment for the comment id that IntentBuilder puts in the intent, and
 * slides the screen out toward the bottom when it closes.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.CommentEditorFragment

class CommentEditorActivity : BaseFragmentActivity<CommentEditorFragment>() {
    companion object {
        private val EXTRA_COMMENT_ID = "${CommentEditorActivity::class.java.name}.comment_id"
        val transitionIn = R.anim.slide_in_bottom
    }

    override fun getTransitionOut(): Int {
        return R.anim.slide_out_bottom
    }

    override fun buildFragment(extras: Bundle): CommentEditorFragment? {
        // Without the id extra this returns null rather than letting Bundle.getInt fall back to 0,
        // so no fragment is built for a made-up id.
        return if (!extras.containsKey(EXTRA_COMMENT_ID)) null else CommentEditorFragment.newInstance(extras.getInt(EXTRA_COMMENT_ID))

    }

    override fun getHomeIconType(): Int {
        return 1
    }

    class IntentBuilder(context: Context, commentId: Int) {
        private val intent: Intent = Intent(context, CommentEditorActivity::class.java)

        init {
            intent.putExtra(EXTRA_COMMENT_ID, commentId)
        }

        fun build(): Intent {
            return intent
        }
    }
}
