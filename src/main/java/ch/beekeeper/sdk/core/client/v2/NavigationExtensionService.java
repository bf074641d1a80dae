/*
 * Fetches navigation extensions with fixed query parameters, platform android and expanded
 * placeholders, built into the path.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.model.NavigationExtension;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface NavigationExtensionService {

	@GET("extensions?platform=android&expand_placeholders=true")
	Call<List<NavigationExtension>> getNavigationExtensions();
}
