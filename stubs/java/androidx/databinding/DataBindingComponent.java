package androidx.databinding;

/**
 * Stand-in for the interface that the data binding compiler generates in each app (it lists the
 * app's binding adapter holders; this app declares none, so it has no members). The binding
 * runtime's mapper methods take it.
 */
public interface DataBindingComponent {
}
