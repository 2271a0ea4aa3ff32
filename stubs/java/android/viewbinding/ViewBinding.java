// Stand-in for androidx viewbinding's ViewBinding (android.viewbinding), which the data binding
// library 9.3.2 needs and which is not served: a binding gives the root view of its layout.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
