/*
 * Binds a list of profiles to RecyclerView rows, each showing an avatar, a display name, an
 * extension, an optional checkbox and an optional letter header. Selection and disabled state live
 * in two sets of user names kept apart from the list data. A change to either set redraws every
 * row through notifyDataSetChanged, and each bind reads both sets again. The letter header comes
 * from getTextToShowInBubble, which also feeds the fast scroller's bubble. Clicks go from the view
 * holder to the listener given to setOnItemClickListener, and colors comes from injection in the
 * constructor, before any holder is built.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.customviews.AvatarView;
import ch.beekeeper.sdk.ui.customviews.FastScroller;
import ch.beekeeper.sdk.ui.customviews.TintableCheckBox;

import com.bumptech.glide.RequestManager;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class ProfileAdapter extends ListDataAdapter<Profile> implements FastScroller.BubbleTextGetter,
        FastScroller.Alphabetical {

    private static final float INACTIVE_ALPHA = 0.5f;
    /**
     * Alpha for rows of disabled users, applied to the name, extension, avatar and checkbox.
     * Enabled rows are reset to 1 because holders are recycled between users.
     */
    private static final float DISABLED_ALPHA = 0.3f;

    @Inject
    BeekeeperColors colors;

    /**
     * Keyed by Profile.getName(), not the display name; a row's checkbox is checked when its name
     * is in this set.
     */
    private final Set<String> selectedUsers = new HashSet<>();
    /**
     * Names whose rows are dimmed and made unclickable. A name absent from the set counts as
     * enabled, so every user starts enabled.
     */
    private final Set<String> disabledUsers = new HashSet<>();

    private final RequestManager glide;

    private OnItemClickListener<Profile> onItemClickListener;
    private boolean showAlphabet;
    private boolean showCheckboxes;

    public ProfileAdapter(Context context, RequestManager glide) {
        // Fills the injected colors field. This must happen before any ViewHolder is created,
        // because the holder constructor reads colors.
        ApplicationGraphUtils.inject(context, this);
        this.glide = glide;
    }

    public void setOnItemClickListener(OnItemClickListener<Profile> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void showAlphabet(boolean showAlphabet) {
        this.showAlphabet = showAlphabet;
    }

    @Override
    public boolean isAlphabetShown() {
        return showAlphabet;
    }

    public void showCheckboxes(boolean showCheckboxes) {
        this.showCheckboxes = showCheckboxes;
    }

    /**
     * Returns a new array of the selected names in HashSet iteration order, which need not match
     * the list order.
     */
    public String[] getSelectedUsers() {
        return selectedUsers.toArray(new String[selectedUsers.size()]);
    }

    public boolean isUserSelected(String userName) {
        return selectedUsers.contains(userName);
    }

    /**
     * Adding a name already present or removing one that is absent leaves the set unchanged but
     * still redraws every row.
     */
    public void setUserSelected(String userName, boolean selected) {
        if (selected) {
            selectedUsers.add(userName);
        } else {
            selectedUsers.remove(userName);
        }
        notifyDataSetChanged();
    }

    /**
     * The inverse of selection: enabling removes the name from disabledUsers and disabling adds
     * it, then every row is redrawn.
     */
    public void setUserEnabled(String userName, boolean enabled) {
        if (enabled) {
            disabledUsers.remove(userName);
        } else {
            disabledUsers.add(userName);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        ViewHolder holder = (ViewHolder) itemHolder;
        Profile user = getItemAt(position);
        // A header shows on row 0 and on each row whose first letter differs from the row above.
        // For example, Anna, alex and Bob give headers "A" at position 0 and "B" at position 2,
        // because letters are upper-cased before comparing.
        if (showAlphabet && (position == 0 || !getTextToShowInBubble(position).equals(getTextToShowInBubble(position - 1)))) {
            holder.alphabet.setText(getTextToShowInBubble(position));
            holder.alphabet.setVisibility(View.VISIBLE);
            holder.alphabetDivider.setVisibility(View.VISIBLE);
        } else {
            // With the alphabet on, a row without a header keeps the header's space (INVISIBLE) so
            // names stay aligned; with it off, the header takes no space (GONE).
            holder.alphabet.setVisibility(showAlphabet ? View.INVISIBLE : View.GONE);
            holder.alphabetDivider.setVisibility(View.GONE);
        }

        if (showCheckboxes) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.displayName.setText(user.getDisplayName());
        holder.displayNameExtension.setText(user.getDisplayNameExtension());
        holder.avatar.setAvatarUrl(user.getAvatar(), glide);
        // The checked state is set on every bind from selectedUsers, since a reused holder may
        // still show the previous user's state.
        holder.checkBox.setChecked(selectedUsers.contains(user.getName()));

        // Both branches set all four alphas and clickability, so a recycled holder never keeps a
        // disabled look from another user.
        if (disabledUsers.contains(user.getName())) {
            holder.itemView.setClickable(false);
            holder.displayName.setAlpha(DISABLED_ALPHA);
            holder.displayNameExtension.setAlpha(DISABLED_ALPHA);
            holder.avatar.setAlpha(DISABLED_ALPHA);
            holder.checkBox.setAlpha(DISABLED_ALPHA);
        } else {
            holder.itemView.setClickable(true);
            holder.displayName.setAlpha(1f);
            holder.displayNameExtension.setAlpha(1f);
            holder.avatar.setAlpha(1f);
            holder.checkBox.setAlpha(1f);
        }
    }

    @Override
    public String getTextToShowInBubble(int positionWithoutHeader) {
        // An empty list returns "" without reading any item.
        if (getCount() == 0) {
            return "";
        } else {
            // Out-of-range positions are clamped to the list. With 5 items, -1 reads item 0 and 7
            // reads item 4.
            if (positionWithoutHeader < 0) {
                positionWithoutHeader = 0;
            } else if (positionWithoutHeader >= getCount()) {
                positionWithoutHeader = getCount() - 1;
            }

            Profile item = getItemAt(positionWithoutHeader);
            // Returns "" for a missing or invalid profile or an empty display name. Otherwise it
            // returns the first character, upper-cased, so "émile" gives "É".
            return item == null || !item.isValid() || item.getDisplayName().isEmpty() ? "" : Character.toString(item.getDisplayName().charAt(0)).toUpperCase();
        }
    }

    /**
     * Non-static inner class, so its constructor and click handler can read the adapter's colors
     * and onItemClickListener.
     */
    protected class ViewHolder extends BaseViewHolder {

        @BindView(R.id.beekeeper_user_alphabet)
        TextView alphabet;

        @BindView(R.id.beekeeper_user_alphabet_divider)
        View alphabetDivider;

        @BindView(R.id.beekeeper_user_avatar)
        AvatarView avatar;

        @BindView(R.id.beekeeper_user_display_name)
        TextView displayName;

        @BindView(R.id.beekeeper_user_display_name_extension)
        TextView displayNameExtension;

        @BindView(R.id.beekeeper_user_checkbox)
        TintableCheckBox checkBox;

        public ViewHolder(ViewGroup parent) {
            super(ch.beekeeper.sdk.ui.R.layout.user_item, parent);
            alphabet.setTextColor(colors.getLink());
            checkBox.setTintColor(colors.getLink());
            // Only an initial state; every bind overwrites it from selectedUsers.
            checkBox.setChecked(true);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is not bound to a current adapter position, so
                    // the click is dropped instead of reading a wrong item.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    Profile user = getItem(position);
                    // The listener receives only non-null, valid profiles. While no listener is
                    // set, clicks are ignored.
                    if (user != null && user.isValid() && onItemClickListener != null) {
                        onItemClickListener.onItemClicked(user);
                    }
                }
            });
        }

    }
}
