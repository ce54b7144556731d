package androidx.databinding;

/**
 * Written by hand in place of the one the data binding compiler generates. The app's binding
 * adapters are all static, so it declares no adapter getters.
 */
public interface DataBindingComponent {
}
