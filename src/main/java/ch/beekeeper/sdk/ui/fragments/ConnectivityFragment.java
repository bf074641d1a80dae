package ch.beekeeper.sdk.ui.fragments;

/**
 * Named among the injectable classes of BeekeeperUiModule, but nothing in the app shows or
 * uses it; it is kept as a bare fragment so the module can name it.
 */
public class ConnectivityFragment extends BaseFragment {
}
