/*
 * Hands ButterKnife a new ConversationAdapter$ViewHolder_ViewBinding for each holder it binds, and
 * returns it so the caller can unbind later.
 */
package ch.beekeeper.sdk.ui.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ConversationAdapter$ViewHolder_ViewBinder implements ViewBinder<ConversationAdapter.ViewHolder> {
    @Override
    public Unbinder bind(Finder finder, ConversationAdapter.ViewHolder target, Object source) {
        return new ConversationAdapter$ViewHolder_ViewBinding<>(target, finder, source);
    }
}
