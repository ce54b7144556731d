package adapters

/**
 * One row of a [BindingAdapter]: the adapter binds it as the row layout's variable.
 */
interface AdapterItem {
    fun isSameItem(other: AdapterItem)
    fun isSameContent(other: AdapterItem)
}
