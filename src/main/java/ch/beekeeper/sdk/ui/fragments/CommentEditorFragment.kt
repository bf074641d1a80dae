/*
 * Lets the user edit an existing comment's text, with @-mention suggestions, and save it through
 * CommentController. onCreate loads the comment using the id in the arguments and closes the
 * screen if none is found. onViewCreated then fills the editor and links mention searches to a
 * user picker activity, whose result inserts the chosen mention. Saving comes from the menu, or
 * from the discard dialog shown when Back is pressed with changed text. A successful save closes
 * the screen.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.util.EventSource
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.UserSelectorActivity
import ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter
import ch.beekeeper.sdk.ui.controllers.CommentController
import ch.beekeeper.sdk.ui.customviews.MentionEditText
import ch.beekeeper.sdk.ui.utils.MentionUtils
import ch.beekeeper.sdk.ui.utils.RestarterUtil
import ch.beekeeper.sdk.ui.utils.dialog.DialogBuilder

class CommentEditorFragment : BaseFragment() {

    var commentController: CommentController? = null

    var comment: Comment? = null

    var userSuggestionAdapter: UserSuggestionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        commentController = destroyer.own<CommentController>(CommentController(context))

        userSuggestionAdapter = UserSuggestionAdapter(context!!, glide)

        // Throws when no arguments were set; newInstance is what puts the id there.
        val commentId = arguments!!.getInt(ARG_COMMENT_ID)

        comment = commentController!!.getComment(commentId)

        // A missing comment ends the screen, and onViewCreated checks the same null so it skips
        // setup.
        if (comment == null) {
            finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateView(inflater, container, R.layout.edit_comment_fragment)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (comment == null) {
            return
        }

        requireView().findViewById<MentionEditText>(R.id.editText).setAdapter(userSuggestionAdapter)
        // Suggestions appear after one typed character.
        requireView().findViewById<MentionEditText>(R.id.editText).threshold = 1
        // Turns the stored text and mention details into editor text, with mentions shown in the
        // theme's link colour.
        requireView().findViewById<MentionEditText>(R.id.editText).setText(MentionUtils.getTextForEditor(comment!!.text, comment!!.mentionDetails, colors.link))
        requireView().findViewById<MentionEditText>(R.id.editText).requestFocus()

        // Each search request from the editor opens the user picker with the typed query. The
        // picked user comes back in onActivityResult under REQUEST_MENTION_IN_COMMENT.
        restarter.own(RestarterUtil.attach(requireView().findViewById<MentionEditText>(R.id.editText).searchRequests,
                EventSource.Observer { searchQuery ->
                    startActivityForResult(
                            UserSelectorActivity.IntentBuilder(context!!)
                                    .title(getString(R.string.title_mention_users))
                                    .search(searchQuery)
                                    .build(), REQUEST_MENTION_IN_COMMENT
                    )
                }))
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        inflateMenu(menu, R.menu.comment_editor_fragment)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menubtn_save_comment -> {
                saveComment()
                true
            }
            else -> false
        }
    }

    /**
     * Sends the edited text, and on success the screen closes. The same promise goes to
     * handleBlockingAction and to handleActionPromise, the latter with the save-failure message.
     */
    private fun saveComment() {
        commentController!!.editComment(comment!!.id, commentText)
                .done {
                    finish()
                }
                .let { promise ->
                    handleBlockingAction(promise)
                    handleActionPromise(promise, R.string.error_failed_save_comment)
                }
    }

    override fun handleBackPressed(): Boolean {

        // Compares the editor text, converted to its saving form, with the stored text. Any
        // difference shows the warning and consumes Back. Otherwise the cancel is tracked with
        // false and Back goes on as normal.
        return if (commentText != comment!!.text) {
            showEditCommentDiscardWarning()
            true
        } else {
            analytics.trackCommentEditingCanceled(comment!!.id, false)
            false
        }
    }

    /**
     * Read from the view on each access, so it works only while the view exists.
     */
    private val commentText: String
        get() = MentionUtils.getTextForSaving(requireView().findViewById<MentionEditText>(R.id.editText).text)

    private fun showEditCommentDiscardWarning() {
        // The first listener saves. The second tracks the cancel with true and closes without
        // saving.
        DialogBuilder.createDiscardWarning(context,
                DialogInterface.OnClickListener { dialog, which -> saveComment() },
                DialogInterface.OnClickListener { dialog, which ->
                    analytics.trackCommentEditingCanceled(comment!!.id, true)
                    finish()
                }
        ).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that are not OK are ignored. For a mention, the user name and display name go to
        // the editor together with the search text that started the pick.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_MENTION_IN_COMMENT -> {
                    val userName = data!!.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name")
                    val displayName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name")
                    val originalSearch = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search")

                    requireView().findViewById<MentionEditText>(R.id.editText).addMention(userName, displayName, originalSearch)
                }
            }
        }
    }


    companion object {
        private const val ARG_COMMENT_ID = "comment_id"

        /**
         * Matched in onActivityResult to tell mention results apart.
         */
        private const val REQUEST_MENTION_IN_COMMENT = 1

        fun newInstance(commentId: Int): CommentEditorFragment {
            val fragment = CommentEditorFragment()

            val bundle = Bundle()
            bundle.putInt(ARG_COMMENT_ID, commentId)
            fragment.arguments = bundle

            return fragment
        }
    }
}
