/*
 * Exposes the locally stored navigation extensions as a list sorted by localPosition that can also
 * refresh itself from the server. Each read of extensions runs the Realm query at once and
 * attaches an update handle. The handle's initial call fetches the server list. The response
 * handler then numbers the received items in order and replaces the stored rows, using the same
 * query, in one transaction. Because the list is sorted by localPosition, the server's order
 * becomes the displayed order.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.data.DefaultListUpdateHandle
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.database.DatabaseQuery
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.core.utils.RealmUtils
import ch.beekeeper.sdk.core.utils.ResponseHandler
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import retrofit2.Call

class NavigationExtensionController(context: Context) : AbstractController(context) {

    /**
     * Every access builds a new query result and a new update handle, so two reads give two
     * independent list objects.
     */
    val extensions: ListData<NavigationExtension>
        get() {
            val query = object : DatabaseQuery<NavigationExtension> {
                override fun run(realm: Realm): RealmResults<NavigationExtension> {
                    return realm.where(NavigationExtension::class.java)
                            .findAllSorted("localPosition", Sort.ASCENDING)
                }
            }
            val result = RealmResultsData(query.run(realm))
            result.updateHandle = object : DefaultListUpdateHandle<NavigationExtension>() {

                // Returns the Retrofit call without executing it.
                override fun getInitialCall(): Call<List<NavigationExtension>> {
                    return client.extensions().navigationExtensions
                }

                override fun getInitialResponseHandler(): ResponseHandler<List<NavigationExtension>>? {
                    return object : SimpleResponseHandler<List<NavigationExtension>>() {
                        override fun createTransaction(newNavigationExtensions: List<NavigationExtension>): Realm.Transaction? {
                            // keep the order of the response as the local sort position
                            var position = 0
                            for (navigationExtension in newNavigationExtensions) {
                                // The first received extension gets 0, the second 1, and so on.
                                navigationExtension.localPosition = position++
                            }
                            // Passes the same query the list was read with, so the replacement
                            // targets the rows this list shows.
                            return RealmUtils.getReplaceInRealmTransaction(newNavigationExtensions, query)
                        }
                    }
                }
            }
            return result
        }
}
