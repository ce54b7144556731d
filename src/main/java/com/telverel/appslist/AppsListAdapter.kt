/*
 * Chooses a row layout for each apps-list item: AppItem rows get view type 0 and the app layout,
 * and the MissingAppItem row gets view type 1 and the missing-app layout.
 */
package com.telverel.appslist

import adapters.AdapterItem
import adapters.BindingAdapter
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.telverel.app.R

/**
 * An adapter that shows the apps and the missing app item
 */
internal class AppsListAdapter : BindingAdapter<AdapterItem, ViewDataBinding>(null) {
    /**
     * Any other item type throws, so only these two row classes may be put in the list.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is AppItem -> 0
        is MissingAppItem -> missingViewType
        else -> throw UnsupportedOperationException("Invalid view")
    }

    // id of the item's binding variable
    override fun getBindingVariable() = 37
    /**
     * Any view type other than 1 gets the app item layout; attachToParent is false because the
     * RecyclerView adds the row itself.
     */
    override fun createBinding(inflater: LayoutInflater, parent: RecyclerView, viewType: Int) =
        DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            if (viewType == missingViewType) R.layout.telverel_app_missing_item else R.layout.telverel_app_item,
            parent,
            false
        )

    private companion object {
        private const val missingViewType = 1
    }
}
