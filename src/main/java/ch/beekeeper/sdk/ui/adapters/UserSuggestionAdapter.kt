/*
 * Suggests user profiles for text that starts with '@' and shows them between a header row and a
 * footer row. The header reports search progress or an empty result, and the footer offers a
 * search option. fetchSuggestions sends the query to the profiles API. getQueryString strips the
 * leading character that enableFilter requires. getSuggestionString turns each row into text: null
 * for the header, OPTION_SEARCH for the footer, and key and value for a user.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ch.beekeeper.sdk.core.model.Suggestion
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar

import com.bumptech.glide.RequestManager

import java.io.IOException

class UserSuggestionAdapter(
    context: Context,
    private val glide: RequestManager
) : HeaderFooterNetworkSuggestionAdapter<Suggestion>(context) {

    /**
     * getSuggestionString recognises the header and footer by identity, so these exact instances
     * must be the ones returned as items.
     */
    private val headerSuggestion = Suggestion()
    private val footerSuggestion = Suggestion()
    override val headerItem: Suggestion
        get() = headerSuggestion
    override val footerItem: Suggestion
        get() = footerSuggestion

    /**
     * Blocks on the network call; an IOException or a null body yields an empty list instead of an
     * error.
     */
    override fun fetchSuggestions(query: String): List<Suggestion> = try {
        client.profiles().getProfileSuggestions(query).execute().body() ?: emptyList()
    } catch (e: IOException) {
        emptyList()
    }

    public override fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.user_suggestion_item, parent, false)
        }

        // Obtain data associated with the record
        val suggestion = getItem(position)

        // convertView is reused when non-null, so each field must be set on every call or a
        // recycled row keeps old text.
        view!!.findViewById<TextView>(R.id.display_name).text = suggestion.value
        view.findViewById<TextView>(R.id.display_name_extension).text = suggestion.extension
        val avatar: String? = suggestion.avatar
        // The avatar is hidden when this suggestion has none, so a recycled view never shows an old one.
        val avatarView = view.findViewById<AvatarView>(R.id.beekeeper_user_suggestion_avatar)
        if (!avatar.isNullOrEmpty()) {
            avatarView.visibility = View.VISIBLE
            avatarView.setAvatarUrl(avatar, glide)
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space in the layout.
            avatarView.visibility = View.INVISIBLE
        }

        return view
    }

    override fun getHeaderView(convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.user_suggestion_header_item, parent, false)
        }

        // The progress bar is started or stopped on every bind, following isSearching.
        val searching = view!!.findViewById<View>(R.id.suggestion_searching) as ThemedSmoothProgressBar
        if (isSearching) {
            searching.progressiveStart()
        } else {
            searching.progressiveStop()
        }

        val noResults = view.findViewById<View>(R.id.suggestion_no_results)
        // The label shows only for a finished search with an empty list; while searching, or while
        // suggestions is still null, it stays hidden.
        noResults?.visibility = if (isSearching || suggestions == null) View.GONE else if (suggestions.isEmpty()) View.VISIBLE else View.GONE

        return view
    }

    override fun getFooterView(convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.user_suggestion_footer_item, parent, false)
        }

        return view!!
    }

    override fun enableFilter(text: CharSequence): Boolean {
        // Requires '@' plus at least one more character: '@a' passes, while '@' alone or 'a' does
        // not.
        return text.length > 1 && text[0] == '@'
    }

    override fun getQueryString(text: CharSequence): String {
        // Drops the first character, so '@anna' queries 'anna'. Empty text would make
        // subSequence(1, 0) throw.
        return text.subSequence(1, text.length).toString()
    }

    override fun getSuggestionString(item: Suggestion): String? {
        if (item === headerSuggestion) {
            return null
        }
        return if (item === footerSuggestion) {
            OPTION_SEARCH
        } else {
            // A user with key 12 and value Anna becomes '12|Anna'.
            item.key + "|" + item.value
        }
    }

    companion object {

        const val OPTION_SEARCH = "search"
    }
}
