package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose rows are data-binding layouts: each row's binding gets its item as
 * the variable [getBindingVariable] names.
 */
abstract class BindingAdapter<T : AdapterItem, B : ViewDataBinding>(items: List<T>?) :
    RecyclerView.Adapter<BindingAdapter.BindingHolder<B>>() {

    class BindingHolder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

    var items: List<T> = items ?: emptyList()
        private set

    abstract fun getBindingVariable(): Int

    abstract fun createBinding(inflater: LayoutInflater, parent: RecyclerView, viewType: Int): B

    /** Shows [items] in place of the current rows. */
    @Suppress("UNCHECKED_CAST")
    fun submitList(items: List<AdapterItem>) {
        this.items = items as List<T>
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(createBinding(LayoutInflater.from(parent.context), parent as RecyclerView, viewType))

    override fun onBindViewHolder(holder: BindingHolder<B>, position: Int) {
        holder.binding.setVariable(getBindingVariable(), items[position])
        holder.binding.executePendingBindings()
    }
}
