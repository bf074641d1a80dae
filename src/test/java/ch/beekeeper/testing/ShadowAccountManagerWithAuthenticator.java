/*
 * Answers getAuthTokenByFeatures on the calling thread by calling the app's authenticator
 * directly. The public method builds a Future, and handle decides from each authenticator reply
 * whether to wait for a later answer, start a screen, or complete the Future. Each later answer
 * comes through an AccountAuthenticatorResponse built by Future.response, whose AnswerListener
 * either completes the Future or, after an account has been added, chains a getToken call.
 */
package ch.beekeeper.testing;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ch.beekeeper.sdk.ui.authentication.AccountAuthenticator;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Robolectric's ShadowAccountManager plus getAuthTokenByFeatures, done the way the system's account
 * service does it: the app's own AccountAuthenticator is asked (addAccount when there is no account
 * of the type, getAuthToken for the first one otherwise); an intent it returns is started from the
 * given activity, and the answer given through the AccountAuthenticatorResponse (by
 * AuthenticatorActivity) completes the future. An added account is then asked for its token. The
 * callback runs on the handler, or the main looper.
 */
@Implements(AccountManager.class)
public class ShadowAccountManagerWithAuthenticator extends ShadowAccountManager {

    /**
     * Returns at once; the future may already be done, or may finish only when
     * AuthenticatorActivity answers through the response.
     */
    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(final String accountType, final String authTokenType,
            final String[] features, final Activity activity, Bundle addAccountOptions, final Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // A new authenticator is built for each call, on the application context.
        final AbstractAccountAuthenticator authenticator = new AccountAuthenticator(RuntimeEnvironment.getApplication());
        final Future future = new Future(callback, handler);
        try {
            // Reads the accounts kept by the parent ShadowAccountManager, such as those an
            // authenticator added explicitly.
            Account[] accounts = getAccountsByType(accountType);
            if (accounts.length == 0) {
                AccountAuthenticatorResponse response = future.response(new AnswerListener() {
                    @Override
                    public void onAnswer(Bundle result) throws NetworkErrorException {
                        // The added account is asked for its token, as the system does.
                        String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                        // A result with no account name, or one that already carries a token,
                        // completes the future as it is; otherwise the new account is asked for
                        // its token with the same activity, which may start a further screen.
                        if (name == null || result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                            future.set(result);
                        } else {
                            getToken(authenticator, new Account(name, accountType), authTokenType, getAuthTokenOptions,
                                    activity, future);
                        }
                    }
                });
                // Null add-account options are replaced with an empty Bundle before the
                // authenticator gets them.
                handle(authenticator.addAccount(response, accountType, authTokenType, features,
                        addAccountOptions != null ? addAccountOptions : new Bundle()), activity, future);
            } else {
                // When several accounts of the type exist, only the first one is asked.
                getToken(authenticator, accounts[0], authTokenType, getAuthTokenOptions, activity, future);
            }
        } catch (NetworkErrorException e) {
            // A NetworkErrorException from either authenticator call ends the future with this
            // wrapped error, which getResult rethrows.
            future.fail(new AuthenticatorException(e));
        }
        return future;
    }

    private static void getToken(AbstractAccountAuthenticator authenticator, Account account, String authTokenType,
            Bundle options, Activity activity, final Future future) throws NetworkErrorException {
        // Here the answer needs no further step: whatever the response delivers completes the
        // future.
        AccountAuthenticatorResponse response = future.response(new AnswerListener() {
            @Override
            public void onAnswer(Bundle result) {
                future.set(result);
            }
        });
        handle(authenticator.getAuthToken(response, account, authTokenType, options != null ? options : new Bundle()),
                activity, future);
    }

    /**
     * For example, a bundle with KEY_INTENT and an activity starts that screen and leaves the
     * future open; the same bundle with a null activity completes the future, intent and all, as
     * the result.
     */
    private static void handle(Bundle result, Activity activity, Future future) {
        if (result == null) {
            // The authenticator answers later through the response.
            return;
        }
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        if (intent != null && activity != null) {
            activity.startActivity(intent);
        } else {
            future.set(result);
        }
    }

    /**
     * Lets each step define what an answer means: after addAccount it may chain to getToken, while
     * after getAuthToken it completes the future.
     */
    private interface AnswerListener {
        void onAnswer(Bundle result) throws NetworkErrorException;
    }

    /**
     * The callback is posted at most once, by the first of set, fail or cancel, because finish
     * returns early once done is true.
     */
    private static class Future implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private boolean done;
        private boolean cancelled;
        private Bundle result;
        private Exception error;

        Future(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            // With no handler, the callback runs on the main looper at the next idle, not inside
            // the call that completed the future.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        AccountAuthenticatorResponse response(final AnswerListener listener) {
            return new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle value) {
                    try {
                        // A NetworkErrorException thrown by a chained getToken becomes a failure
                        // of this same future.
                        listener.onAnswer(value);
                    } catch (NetworkErrorException e) {
                        fail(new AuthenticatorException(e));
                    }
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The cancel code makes getResult throw OperationCanceledException; any other
                    // code fails the future with the given message.
                    if (errorCode == AccountManager.ERROR_CODE_CANCELED) {
                        cancel(true);
                    } else {
                        fail(new AuthenticatorException(errorMessage));
                    }
                }
            });
        }

        void set(Bundle value) {
            result = value;
            finish();
        }

        void fail(Exception e) {
            error = e;
            finish();
        }

        private void finish() {
            if (done) {
                return;
            }
            done = true;
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(Future.this);
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            if (done) {
                return false;
            }
            cancelled = true;
            finish();
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // Cancellation is checked before completion, so a cancelled future always throws
            // OperationCanceledException.
            if (cancelled) {
                throw new OperationCanceledException();
            }
            // Throws instead of waiting, so a test must let the answer arrive, for example by
            // idling the looper, before it reads the result.
            if (!done) {
                throw new IllegalStateException("getResult called before the authenticator answered");
            }
            if (error != null) {
                throw error instanceof AuthenticatorException ? (AuthenticatorException) error
                        : new AuthenticatorException(error);
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            // The timeout is ignored; the method behaves exactly like getResult().
            return getResult();
        }
    }
}
