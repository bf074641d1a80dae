/*
 * Hosts a UserDirectoryFragment that takes no arguments, so IntentBuilder adds no extras. The
 * screen slides out toward the bottom when it closes.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.UserDirectoryFragment

class UserDirectoryActivity : BaseFragmentActivity<UserDirectoryFragment>() {

    companion object {
        val transitionIn = R.anim.slide_in_bottom
    }

    override fun getTransitionOut(): Int {
        return R.anim.slide_out_bottom
    }

    override fun buildFragment(extras: Bundle): UserDirectoryFragment {
        // The extras are ignored, and every launch builds the same fragment.
        return UserDirectoryFragment.newInstance()
    }

    class IntentBuilder(context: Context) {
        private val intent: Intent = Intent(context, UserDirectoryActivity::class.java)

        fun build(): Intent {
            return intent
        }
    }
}
