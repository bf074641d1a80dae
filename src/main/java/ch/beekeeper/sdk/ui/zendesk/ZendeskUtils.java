/*
 * Two static hooks that do no work. initZendesk is empty, and registerUser ignores its arguments
 * and returns a promise already resolved with null.
 */
package ch.beekeeper.sdk.ui.zendesk;

import android.content.Context;

import ch.beekeeper.sdk.core.model.User;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Support requests are written as e-mails to the tenant's support address (see
 * {@link ZendeskBuilder}); there is no help-desk service to set up or to sign the user in to.
 */
public class ZendeskUtils {

    /**
     * Called once at start-up. E-mail needs no set-up, so nothing is done here.
     */
    public static void initZendesk(Context context) {
    }

    /**
     * The requester is named in each request itself, so there is nothing to register; the promise
     * is resolved at once and the caller goes on to open the request form.
     */
    public static Promise<Void, Void, Void> registerUser(User user, String domainName) {
        // The deferred is resolved before it is returned, so done callbacks the caller attaches
        // run as soon as they are added.
        return new DeferredObject<Void, Void, Void>().resolve(null);
    }
}
