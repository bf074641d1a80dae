/*
 * Declares the Retrofit endpoints for profiles: one profile looked up by name, a paged and
 * filtered list, and name suggestions.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.client.v2.dto.ProfileWrapper;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.model.Suggestion;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProfileService {

    String PATH_PROFILE_NAME = "profileName";

    String QUERY_ARG_OFFSET = "offset";
    String QUERY_ARG_LIMIT = "limit";
    String QUERY_INCLUDE_BOTS = "include_bots";
    String QUERY_ARG_QUERY = "q";

    @GET("profiles/{" + PATH_PROFILE_NAME + "}")
    Call<ProfileWrapper> get(@Path(PATH_PROFILE_NAME) String profileName);

    /**
     * Sends all four values as query parameters, so offset 20 and limit 10 become
     * offset=20&limit=10, and a null query leaves q out.
     */
    @GET("profiles")
    Call<List<Profile>> getAll(@Query(QUERY_ARG_OFFSET) int offset, @Query(QUERY_ARG_LIMIT) int limit, @Query(QUERY_ARG_QUERY) String query, @Query(QUERY_INCLUDE_BOTS) boolean includeBots);

    @GET("profiles/suggest")
    Call<List<Suggestion>> getProfileSuggestions(@Query(QUERY_ARG_QUERY) String query);

}
