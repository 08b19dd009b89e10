package android.databinding;

/**
 * Stands in for the class that the data binding compiler generates for an app: ViewDataBinding
 * reads the app's minimum SDK from it. The app's bindings are written by hand, so no layout is
 * mapped here.
 */
class DataBinderMapper {
	static final int TARGET_MIN_SDK = 16;
}
