// Stands in for kotterknife (Jake Wharton's Kotlin view binder, never published to Maven
// Central): `val x: T by bindView(R.id.x)` looks the view up in the activity, view, fragment or
// view holder it is declared in, on first use and again whenever that root view has been replaced.
package kotterknife

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = ViewLookup(id) { it }

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = ViewLookup(id) { it.window.decorView }

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> = ViewLookup(id) { it.view }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        ViewLookup(id) { it.itemView }

private class ViewLookup<in T, out V : View>(
        private val id: Int,
        private val rootOf: (T) -> View?
) : ReadOnlyProperty<T, V> {

    private var root: View? = null
    private var view: View? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val currentRoot = rootOf(thisRef)
        // Unlike kotterknife, which looks a view up once and keeps it, this looks it up again
        // whenever the root is a different object.
        if (view == null || currentRoot !== root) {
            root = currentRoot
            view = currentRoot?.findViewById(id)
        }
        @Suppress("UNCHECKED_CAST")
        return view as V? ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
    }
}
