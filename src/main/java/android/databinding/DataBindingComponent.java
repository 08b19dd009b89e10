package android.databinding;

/**
 * Stands in for the interface that the data binding compiler generates for an app; the app has no
 * binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
