/*
 * Message input bar that switches between a text field with a send button and an input-options
 * view built from an InputOptionsAddon. Addon changes arrive through a RealmSingleItemData
 * listener, and onInputOptionsChanged rebuilds, reuses or removes the options view depending on
 * input type and UUID. Typed text goes out trimmed as a RawMessage on messageSource; the options
 * view publishes to actionSource. awaitingResponse and the presence of an options view together
 * decide whether regular input is allowed, and updateObserver reapplies spinner, send button and
 * container visibility after every change. start and stop drive the restarter and the current
 * options view.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.data.RealmSingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon;
import ch.beekeeper.sdk.core.model.addons.ProgressAddon;
import ch.beekeeper.sdk.core.model.addons.actions.Action;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.core.util.Restarter;
import ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsView;
import ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsViewFactory;
import ch.beekeeper.sdk.ui.dto.RawMessage;
import ch.beekeeper.sdk.ui.utils.AnimationListener;
import ch.beekeeper.sdk.ui.utils.AnimationUtils;
import ch.beekeeper.sdk.ui.utils.RemoveFormattingTextWatcher;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher;
import ch.beekeeper.sdk.ui.utils.SoftKeyboard;

public class MessageBarView
    extends RelativeLayout
    implements Restartable {

    /**
     * Assigned from outside this class by MessageBarView_ViewBinding during ButterKnife.bind.
     */
    @BindView(R.id.message_input_container) View messageInputContainer;
    @BindView(R.id.beekeeper_messages_addphoto_button) ImageView photoButton;
    @BindView(R.id.beekeeper_messages_addmessage) EditText messageInput;
    @BindView(R.id.beekeeper_messages_addmessage_button) ImageButton sendButton;
    @BindView(R.id.input_options_view_container) FrameLayout inputOptionsViewContainer;
    @BindView(R.id.input_options_progress) View progressSpinner;
    @BindView(R.id.conversation_progress) ConversationProgressView progressBar;

    /**
     * Set only when the factory builds a view for the addon's input type; while it is set, regular
     * text input is off.
     */
    private InputOptionsView inputOptionsView;

    /**
     * UUID of the last addon handled, "" when none; a new UUID under the same input type is pushed
     * to the existing view.
     */
    private String inputOptionsAddonUuid = "";
    private final RealmSingleItemData<InputOptionsAddon> inputOptionsAddon = new RealmSingleItemData<>();
    private final Restarter restarter = new Restarter();

    /**
     * Input type of the last addon handled, null for none; any change rebuilds the options view.
     */
    private String previousInputOptionsType;
    private boolean awaitingResponse;
    /**
     * Null until the first updateSendButton, so the initial state is applied without animation.
     */
    private Boolean sendButtonEnabled;

    private final EventSource<RawMessage> messageSource = new EventSource<>();
    private final EventSource<Action> actionSource = new EventSource<>();

    public MessageBarView(final Context context) {
        this(context, null);
    }

    public MessageBarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageBarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ch.beekeeper.sdk.ui.R.layout.customviews_messagebarview, this);
        // Must run before listener setup, because the bound fields are null until it does.
        ButterKnife.bind(this);

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The IME send action behaves like the send button; for a blank message false
                    // is returned, leaving the action unconsumed.
                    return sendMessage();
                }
                return false;
            }
        });
        messageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                final int count) {
                super.onTextChanged(s, start, before, count);
                updateSendButton();
            }
        });
        // Registered with restarter, which start and stop drive.
        restarter.own(RestarterUtil.attach(messageInput, new RemoveFormattingTextWatcher()));
        sendButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                sendMessage();
            }
        });

        restarter.own(RestarterUtil.attach(inputOptionsAddon, new DataChangedListener() {
            @Override
            public void dataChanged() {
                onInputOptionsChanged();
            }
        }));

        // Initial state: no options view and not awaiting, so the text field shows and the send
        // button only if text is present.
        updateSendButton();
        updateInputElements();
    }

    private void updateSendButton() {
        // Example: text "  " trims to empty, so the button is disabled even with regular input
        // allowed.
        final boolean sendButtonEnabled = isRegularInputAllowed() && hasMessage();
        sendButton.setClickable(sendButtonEnabled);
        // First call sets visibility directly; later calls animate only when the enabled state
        // flips.
        if (this.sendButtonEnabled == null) {
            sendButton.setVisibility(sendButtonEnabled ? VISIBLE : GONE);
        } else if (this.sendButtonEnabled != sendButtonEnabled) {
            if (sendButtonEnabled) {
                AnimationUtils.zoomIn(sendButton);
            } else {
                // Clickable is already false, and GONE is set only when zoom-out ends so the
                // button stays visible while it shrinks.
                AnimationUtils.zoomOut(sendButton, new AnimationListener() {
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        sendButton.setVisibility(GONE);
                    }
                });
            }
        }
        this.sendButtonEnabled = sendButtonEnabled;
    }

    private void updateLoading() {
        progressSpinner.setVisibility(awaitingResponse ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the options view's space while the spinner shows.
        if (inputOptionsView != null) {
            inputOptionsView.setVisibility(awaitingResponse ? INVISIBLE : VISIBLE);
        }
    }

    private boolean hasMessage() {
        return !TextUtils.isEmpty(getMessage().trim());
    }

    public void setMessage(final String message) {
        messageInput.setText(message);
    }

    public String getMessage() {
        return messageInput.getText().toString();
    }

    private boolean sendMessage() {
        if (!hasMessage()) {
            return false;
        } else {
            // Clearing the input afterwards also hides the send button through the text watcher.
            String message = getMessage().trim();
            messageSource.notifyObservers(new RawMessage(message));
            messageInput.setText("");
            return true;
        }
    }

    public void setPhotoButtonClickListener(final OnClickListener listener) {
        photoButton.setOnClickListener(listener);
    }

    public final EventSource<RawMessage> getMessageSource() {
        return messageSource;
    }

    public final EventSource<Action> getActionSource() {
        return actionSource;
    }

    private void updateInputElements() {
        final boolean isRegularInputAllowed = isRegularInputAllowed();
        // Exactly one of the two containers is visible at a time.
        inputOptionsViewContainer.setVisibility(isRegularInputAllowed ? GONE : VISIBLE);
        messageInputContainer.setVisibility(isRegularInputAllowed ? VISIBLE : GONE);
        messageInput.setEnabled(isRegularInputAllowed);
        if (!isRegularInputAllowed) {
            // The keyboard is hidden as the text field becomes disabled.
            SoftKeyboard.hide(getContext(), messageInput);
        }
    }

    private boolean isRegularInputAllowed() {
        return !awaitingResponse && inputOptionsView == null;
    }

    public void setInputOptionsAddon(final InputOptionsAddon inputOptionsAddon) {
        this.inputOptionsAddon.setItem(inputOptionsAddon);
    }

    /**
     * Example: type "buttons" to "buttons" with UUID "a" then "b" reuses the view and passes the
     * new addon; type "buttons" to null tears the view down and restores text input.
     */
    private void onInputOptionsChanged() {
        final String newInputOptionsType;
        if (inputOptionsAddon.hasItem()) {
            newInputOptionsType = inputOptionsAddon.getItem().getInputType();
        } else {
            newInputOptionsType = null;
        }

        // TextUtils.equals treats two nulls as equal, so repeated "no addon" updates do not
        // rebuild anything.
        final boolean inputOptionsTypeChanged = !TextUtils.equals(previousInputOptionsType, newInputOptionsType);
        if (inputOptionsTypeChanged) {
            previousInputOptionsType = newInputOptionsType;

            if (inputOptionsView != null) {
                // Teardown order: stop the view, unsubscribe its updates, remove it from the
                // container, drop the reference.
                inputOptionsView.stop();
                inputOptionsView.getMessageBarUpdateSource().remove(updateObserver);
                clearInputOptionsView();
                inputOptionsView = null;
            }

            if (inputOptionsAddon.hasItem()) {
                // May return null for a type the factory does not handle, leaving regular input
                // allowed.
                inputOptionsView = InputOptionsViewFactory.createView(
                    getContext(),
                    actionSource,
                    inputOptionsAddon.getItem().getInputType());
                if (inputOptionsView != null) {
                    clearInputOptionsView();
                    // clear possibly entered message text when InputOptions come in
                    messageInput.setText("");

                    inputOptionsView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                    // The options view can ask for a refresh of the bar through its update source.
                    inputOptionsView.getMessageBarUpdateSource().add(updateObserver);
                    inputOptionsViewContainer.addView(inputOptionsView);
                    inputOptionsViewContainer.setVisibility(VISIBLE);

                    // The addon is passed before start so the view has its data when started.
                    inputOptionsView.setInputOptionsAddon(inputOptionsAddon.getItem());
                    inputOptionsView.start();
                }
            }
        } else if (inputOptionsView != null
            && inputOptionsAddon.hasItem()
            && !inputOptionsAddonUuid.equals(inputOptionsAddon.getItem().getUuid())) {
            // Same type but a new UUID: the existing view gets the new addon instead of being
            // rebuilt.
            inputOptionsView.setInputOptionsAddon(inputOptionsAddon.getItem());
        }

        inputOptionsAddonUuid = (inputOptionsAddon.hasItem()) ? inputOptionsAddon.getItem().getUuid() : "";
        // Refreshes all derived UI after every addon change, rebuilt or not.
        updateObserver.on(null);
    }

    private void clearInputOptionsView() {
        // the first child stays; an added input options view sits at index 1
        if (inputOptionsViewContainer.getChildCount() > 1) {
            inputOptionsViewContainer.removeViewAt(1);
        }
    }

    /**
     * Shared refresh run after addon changes, awaiting changes and options-view requests.
     */
    private final EventSource.Observer<Void> updateObserver = new EventSource.Observer<Void>() {
        @Override
        public void on(final Void input) {
            updateLoading();
            updateSendButton();
            updateInputElements();
        }
    };

    public void setAwaitingResponse(final boolean awaitingResponse) {
        this.awaitingResponse = awaitingResponse;
        // While awaiting, the spinner shows, the options view turns INVISIBLE, and the text field
        // is hidden and disabled with the keyboard closed.
        updateObserver.on(null);
    }

    @Override
    public void start() {
        restarter.start();
        if (inputOptionsView != null) {
            // The options view is started and stopped with the bar, since it is not owned by
            // restarter.
            inputOptionsView.start();
        }
    }

    @Override
    public void stop() {
        restarter.stop();
        if (inputOptionsView != null) {
            inputOptionsView.stop();
        }
    }

    public void setProgressAddon(final ProgressAddon progressAddon) {
        if (progressAddon != null) {
            // A null addon clears the progress bar instead.
            progressBar.setProgress(progressAddon.getPercentage());
            progressBar.setLabel(progressAddon.getText());
        } else {
            progressBar.clear();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // keep the input options container at its fixed height
        inputOptionsViewContainer.getLayoutParams().height =
            getContext().getResources().getDimensionPixelSize(ch.beekeeper.sdk.ui.R.dimen.conversation_input_options_height);
        // requestLayout makes the changed height take effect.
        inputOptionsViewContainer.requestLayout();
    }
}
