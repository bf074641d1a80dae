/*
 * Searchable directory list of profiles with an alphabet index, built on the shared profiles base.
 */
package ch.beekeeper.sdk.ui.fragments

class UserDirectoryFragment : BaseProfilesFragment() {

    companion object {

        fun newInstance() = UserDirectoryFragment()
    }

    override fun setupAdapter() {
        adapter.showAlphabet(true)

    }

    override fun isSearchable(): Boolean {
        return true
    }

    override fun shouldUpdate(): Boolean {
        // Also refreshes when exactly one item is held, even if the base check says no.
        return super.shouldUpdate() || items.count == 1
    }
}
