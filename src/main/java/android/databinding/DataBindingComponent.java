package android.databinding;

/**
 * The component the binding classes are built with. The app's layouts declare no binding
 * adapters, so it has no members; DataBindingUtil's default component is null.
 */
public interface DataBindingComponent {
}
