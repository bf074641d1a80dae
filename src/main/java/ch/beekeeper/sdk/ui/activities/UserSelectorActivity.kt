/*
 * Hosts a UserSelectorFragment that takes an optional title and search string. IntentBuilder
 * writes these into the intent, and buildFragment reads them back. The user id, user name and
 * display name keys are public constants that this file never reads.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.UserSelectorFragment

class UserSelectorActivity : BaseFragmentActivity<UserSelectorFragment>() {
    companion object {
        private var EXTRA_TITLE = "${UserSelectorActivity::class.java.name}.title"
        const val EXTRA_USER_ID = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.id"
        const val EXTRA_USER_NAME = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name"
        const val EXTRA_DISPLAY_NAME = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name"
        const val EXTRA_SEARCH = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search"
        val transitionIn = R.anim.slide_in_bottom
    }

    override fun getTransitionOut(): Int {
        return R.anim.slide_out_bottom
    }

    override fun buildFragment(extras: Bundle): UserSelectorFragment {
        // Bundle.getString returns null for a key that was never set, so skipping title() or
        // search() passes null to the fragment.
        return UserSelectorFragment.newInstance(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_SEARCH));
    }

    class IntentBuilder(context: Context) {
        private val intent: Intent = Intent(context, UserSelectorActivity::class.java)

        fun title(title: String): IntentBuilder {
            // Each setter returns the builder so calls can be chained, and calling the same setter
            // twice keeps the last value.
            intent.putExtra(EXTRA_TITLE, title)
            return this
        }

        fun search(search: String): IntentBuilder {
            intent.putExtra(EXTRA_SEARCH, search)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }
}
