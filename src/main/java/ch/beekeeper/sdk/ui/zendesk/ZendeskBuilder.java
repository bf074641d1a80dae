/*
 * Builder that collects a user, the tenant config and a user id through chained setters. show then
 * opens a mailto intent to the config's support address, with a fixed subject and a body that ends
 * in the requester details. The setters may be called in any order. config must be set before
 * show, because both show and getRequesterDetails read it.
 */
package ch.beekeeper.sdk.ui.zendesk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.core.model.User;

/**
 * Opens a new support request: an e-mail to the support address of the tenant's config, naming
 * the requester so that support can answer without asking.
 */
public class ZendeskBuilder {

    private static final String SUBJECT = "Support request";

    private User user;
    private ConfigObject config;
    private String userId;

    /**
     * May be null when no user is signed in; the request is then sent without a name.
     */
    public ZendeskBuilder user(User user) {
        this.user = user;
        return this;
    }

    public ZendeskBuilder config(ConfigObject config) {
        this.config = config;
        return this;
    }

    public ZendeskBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public void show(Context context) {
        // ACTION_SENDTO with a bare mailto: URI limits handlers to e-mail apps. The recipient goes
        // in EXTRA_EMAIL as a one-element array, which is the form that extra takes.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{config.getGeneral().getSupportEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
        intent.putExtra(Intent.EXTRA_TEXT, getRequesterDetails());
        context.startActivity(intent);
    }

    /**
     * Placed below the space the user writes the request in.
     */
    private String getRequesterDetails() {
        // The blank lines and the "--" line keep the details apart from what the user types above
        // them.
        StringBuilder details = new StringBuilder("\n\n--\n");
        if (user != null) {
            details.append("Name: ").append(user.getName()).append('\n');
            details.append("Email: ").append(user.getEmail()).append('\n');
        }
        // User id and tenant URL are appended even when no user is set; a null userId is appended
        // as the text "null" by StringBuilder.
        details.append("User ID: ").append(userId).append('\n');
        details.append("Tenant: ").append(config.getGeneral().getUrl()).append('\n');
        return details.toString();
    }
}
